/*
 * Bridges the image picker's loader interface to Glide, wrapping each path as a file Uri and
 * loading it into the view.
 */
package com.obvanor.hi7.hi7client.callback;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 图片选择器使用的图片加载器，用Glide显示本地图片
 */
public class GlideImageLoader implements com.lzy.imagepicker.loader.ImageLoader, com.lzy.imagepicker.ImagePicker.OnImageSelectedListener {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The path is taken as a local file; Glide.with(activity) ties the load to that activity's
        // lifecycle.
        Glide.with(activity).load(Uri.fromFile(new File(path))).into(imageView);
    }
}
