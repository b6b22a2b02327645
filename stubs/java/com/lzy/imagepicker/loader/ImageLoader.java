// Stand-in for the lzy image picker's ImageLoader interface (com.lzy.imagepicker.loader.ImageLoader):
// displayImage(activity, path, imageView, width, height) shows one image.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
