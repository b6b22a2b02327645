// Stand-in for the lzy image picker's ImagePicker singleton (com.lzy.imagepicker.ImagePicker):
// keeps the picker options and the image loader the app sets; starts nothing. The setters return
// the picker, as the app chains them.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";

    /** A listener the app registers with the picker. */
    public interface OnImageSelectedListener {
    }

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private final List<OnImageSelectedListener> listeners = new ArrayList<>();
    private int selectLimit = 9;
    private boolean multiMode = true;
    private boolean crop = true;
    private boolean saveRectangle = false;
    private boolean showCamera = true;
    private int outPutX = 800;
    private int outPutY = 800;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImagePicker setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Listeners are only stored here and never called, since this stub picks nothing; the library
     * calls them as images are selected or deselected.
     */
    public ImagePicker addOnImageSelectedListener(OnImageSelectedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public ImagePicker setSelectLimit(int limit) {
        selectLimit = limit;
        return this;
    }

    public ImagePicker setMultiMode(boolean multi) {
        multiMode = multi;
        return this;
    }

    public ImagePicker setCrop(boolean cropImage) {
        crop = cropImage;
        return this;
    }

    public ImagePicker setSaveRectangle(boolean rectangle) {
        saveRectangle = rectangle;
        return this;
    }

    public ImagePicker setShowCamera(boolean camera) {
        showCamera = camera;
        return this;
    }

    public ImagePicker setOutPutX(int width) {
        outPutX = width;
        return this;
    }

    public ImagePicker setOutPutY(int height) {
        outPutY = height;
        return this;
    }
}
