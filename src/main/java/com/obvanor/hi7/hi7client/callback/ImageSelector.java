package com.obvanor.hi7.hi7client.callback;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.lzy.imagepicker.b.b_2;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.activity.common.OpenImageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看入口：打开大图浏览页OpenImageActivity；选图入口：在当前页面打开图片选择网格
 */
public class ImageSelector {

    public interface SelectCallback {
        void onImagesSelected(@Nullable ArrayList<b_2> items);
    }

    /**
     * Opens the picker grid over the top activity for up to max images.
     */
    public static void openGrid(int max, boolean crop, final SelectCallback callback) {
        com.lzy.imagepicker.c_2.a().a(max).b(crop);
        ImagePickerManager.getInstance().startGridSelect(max > 1, ActivityManager.getActivityManager().getTopActivity(),
                null, new ImagePickerManager.GridCallback() {
                    @Override
                    public void onGridResult(List<b_2> data) {
                        callback.onImagesSelected(new ArrayList<>(data));
                    }
                });
    }

    public static void previewImages(ArrayList<String> urls) {
        previewImagesAt(urls, 0);
    }

    public static void previewImagesAt(ArrayList<String> urls, int position) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        OpenImageActivity.open(urls, position);
    }

    /**
     * 预览已选的图片；大图浏览页不删图，已选的图片原样保留，不回调
     */
    public static void startPreviewDel(ArrayList<b_2> items, int position, SelectCallback callback) {
        ArrayList<String> paths = new ArrayList<>();
        for (b_2 item : items) {
            paths.add(item.b);
        }
        previewImagesAt(paths, position);
    }

    /**
     * 大图浏览不返回结果，这里没有需要处理的请求码
     *
     * @return 是否已处理该结果
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
