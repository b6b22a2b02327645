// Stand-in for the lzy image picker's ImagePicker singleton (com.lzy.imagepicker.c_2 in the app's
// obfuscated calls): keeps the picker options and the image loader the app sets; starts nothing.
// a() instance; a(loader.ImageLoader) image loader, l() the loader; a(c_2.a_2) listener; a(int) select limit;
// c(boolean) multi mode; b(boolean) crop; d(boolean) save rectangle; e(boolean) show camera;
// b(int)/c(int) crop output width/height.
package com.lzy.imagepicker;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    /** A listener the app registers with the picker. */
    public interface a_2 {
    }

    private static c_2 instance;

    private com.lzy.imagepicker.loader.ImageLoader imageLoader;
    private final List<a_2> listeners = new ArrayList<>();
    private int selectLimit = 9;
    private boolean multiMode = true;
    private boolean crop = true;
    private boolean saveRectangle = false;
    private boolean showCamera = true;
    private int outPutX = 800;
    private int outPutY = 800;

    private c_2() {
    }

    public static synchronized c_2 a() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public c_2 a(com.lzy.imagepicker.loader.ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public com.lzy.imagepicker.loader.ImageLoader l() {
        return imageLoader;
    }

    public c_2 a(a_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public c_2 a(int limit) {
        selectLimit = limit;
        return this;
    }

    public c_2 c(boolean multi) {
        multiMode = multi;
        return this;
    }

    public c_2 b(boolean cropImage) {
        crop = cropImage;
        return this;
    }

    public c_2 d(boolean rectangle) {
        saveRectangle = rectangle;
        return this;
    }

    public c_2 e(boolean camera) {
        showCamera = camera;
        return this;
    }

    public c_2 b(int width) {
        outPutX = width;
        return this;
    }

    public c_2 c(int height) {
        outPutY = height;
        return this;
    }
}
