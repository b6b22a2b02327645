package com.obvanor.hi7.hi7client.callback;

import android.content.Intent;

import com.obvanor.hi7.hi7client.activity.common.OpenImageActivity;

import java.util.ArrayList;

/**
 * 图片查看入口：打开大图浏览页OpenImageActivity
 */
public class ImageSelector {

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
     * 大图浏览不返回结果，这里没有需要处理的请求码
     *
     * @return 是否已处理该结果
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
