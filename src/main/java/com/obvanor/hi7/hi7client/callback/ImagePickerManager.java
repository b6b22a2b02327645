/*
 * Singleton holding at most one pending GridCallback. startGridSelect stores it, sets single or
 * multi mode on the picker's shared instance and starts the grid. onActivityResult then takes the
 * callback and clears it. Calls must come in that order, and a second start before the result
 * replaces the first callback, which is then never called.
 */
package com.obvanor.hi7.hi7client.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.obvanor.hi7.hi7client.adapter.ImagePickerAdapter;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the image picker's grid and hands the picked images to one pending GridCallback. The grid
 * answers the host activity (a ToolbarActivity) with ImagePicker.RESULT_CODE_ITEMS and
 * ImagePicker.EXTRA_RESULT_ITEMS, and the host passes its results on to onActivityResult.
 */
public class ImagePickerManager {
    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static ImagePickerManager instance;

    /**
     * Cleared by every result for the picker request code, whether or not it is called.
     */
    private GridCallback gridCallback;

    public static synchronized ImagePickerManager getInstance() {
        if (instance == null) {
            instance = new ImagePickerManager();
        }
        return instance;
    }

    private ImagePickerManager() {
    }

    /**
     * @param multi  多选（true）或单选
     * @param config the picking screen's grid; not needed to open the picker
     */
    public void startGridSelect(Boolean multi, Context context, ImagePickerAdapter config, GridCallback callback) {
        // Overwrites any callback still waiting.
        gridCallback = callback;
        // The mode goes on ImagePicker's shared instance, so it stays set for later picks until it
        // is changed.
        ImagePicker.getInstance().setMultiMode(multi);
        ((Activity) context).startActivityForResult(new Intent(context, ImageGridActivity.class),
                ToolbarActivity.REQUEST_CODE_IMAGE_PICKER);
    }

    /**
     * A cancelled or empty pick drops the pending callback without calling it.
     */
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes leave the pending callback in place.
        if (requestCode != ToolbarActivity.REQUEST_CODE_IMAGE_PICKER) {
            return;
        }
        // Cleared before the call, so a callback that starts a new pick keeps its own new
        // callback.
        GridCallback callback = gridCallback;
        gridCallback = null;
        if (callback != null && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            // The extra is cast unchecked to a list of ImageItem.
            ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (items != null && !items.isEmpty()) {
                callback.onGridResult(items);
            }
        }
    }

    public interface GridCallback {
        void onGridResult(List<ImageItem> data);
    }
}
