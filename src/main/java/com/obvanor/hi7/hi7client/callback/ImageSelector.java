/*
 * Static entry points that all work from ActivityManager's top activity: viewing full images,
 * picking from the grid, and previewing picked images with delete. Grid picks go through
 * ImagePickerManager, and its result list is copied into a fresh ArrayList for the SelectCallback.
 * The delete preview keeps its callback in a static field until the host activity forwards the
 * REQUEST_CODE_PREVIEW result to onActivityResult here.
 */
package com.obvanor.hi7.hi7client.callback;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.activity.common.OpenImageActivity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看入口：打开大图浏览页OpenImageActivity；选图入口：在当前页面打开图片选择网格；
 * 已选图片的预览可删图，留下的图片经宿主页面的onActivityResult交回回调
 */
public class ImageSelector {

    /**
     * Only one preview can be pending; a second startPreviewDel replaces the callback.
     */
    private static SelectCallback previewCallback;

    public interface SelectCallback {
        void onImagesSelected(@Nullable ArrayList<ImageItem> items);
    }

    /**
     * Opens the picker grid over the top activity for up to max images.
     */
    public static void openGrid(int max, boolean crop, final SelectCallback callback) {
        // Limit and crop go on the picker's shared instance before the grid opens, so the grid
        // reads them.
        ImagePicker.getInstance().setSelectLimit(max).setCrop(crop);
        // max above 1 turns on multi mode and max 1 gives single mode; no grid config is passed.
        ImagePickerManager.getInstance().startGridSelect(max > 1, ActivityManager.getActivityManager().getTopActivity(),
                null, new ImagePickerManager.GridCallback() {
                    @Override
                    public void onGridResult(List<ImageItem> data) {
                        // Copied because SelectCallback takes an ArrayList while the grid hands
                        // over a List.
                        callback.onImagesSelected(new ArrayList<>(data));
                    }
                });
    }

    public static void previewImages(ArrayList<String> urls) {
        // Starts at the first image.
        previewImagesAt(urls, 0);
    }

    public static void previewImagesAt(ArrayList<String> urls, int position) {
        // A null or empty list opens nothing.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        OpenImageActivity.open(urls, position);
    }

    /**
     * 在当前页面打开可删图的预览，返回时把留下的图片交给callback
     */
    public static void startPreviewDel(ArrayList<ImageItem> items, int position, SelectCallback callback) {
        previewCallback = callback;
        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        Intent intent = new Intent(activity, ImagePreviewDelActivity.class);
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, items);
        intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        intent.putExtra("extra_image_delete", true);
        // The result comes back to the top activity, which must pass it to onActivityResult here.
        activity.startActivityForResult(intent, ToolbarActivity.REQUEST_CODE_PREVIEW);
    }

    /**
     * @return 是否已处理该结果
     */
    @SuppressWarnings("unchecked")
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ToolbarActivity.REQUEST_CODE_PREVIEW) {
            return false;
        }
        SelectCallback callback = previewCallback;
        // Cleared before the call, so the callback can start a new preview.
        previewCallback = null;
        // Only a RESULT_CODE_BACK result with data calls the callback. The list may be null if the
        // extra is missing, which the @Nullable parameter allows.
        if (callback != null && resultCode == ImagePicker.RESULT_CODE_BACK && data != null) {
            callback.onImagesSelected((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS));
        }
        // True for any preview result, even when no callback ran, so the caller knows this request
        // code was consumed.
        return true;
    }
}
