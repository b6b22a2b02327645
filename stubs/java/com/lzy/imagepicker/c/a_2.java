// Stand-in for the lzy image picker's ImageLoader interface (com.lzy.imagepicker.c.a_2 in the app's
// obfuscated calls): a(activity, path, imageView, width, height) shows one image.
package com.lzy.imagepicker.c;

import android.app.Activity;
import android.widget.ImageView;

public interface a_2 {

    void a(Activity activity, String path, ImageView imageView, int width, int height);
}
