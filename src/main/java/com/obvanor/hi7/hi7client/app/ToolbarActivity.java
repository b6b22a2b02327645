/*
 * Base toolbar activity that routes activity results through the photo and image pickers, reports
 * resume and pause to analytics, and offers toast helpers backed by TopToast or Snackbar.
 * Subclasses inherit the request codes and the toast overloads.
 */
package com.obvanor.hi7.hi7client.app;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;

import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.widget.TopToast;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.ImagePickerManager;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.callback.PhotoPicker;

public class ToolbarActivity extends BaseToolbarActivity {

    /**
     * Codes 100 to 107 are distinct; any new code must not collide with them.
     */
    public static final int REQUEST_CODE_SELECT_PHOTO = 100;
    public static final int REQUEST_CODE_GET_PHOTO = 101;
    public static final int REQUEST_CODE_RESIZE_PHOTO = 102;
    public static final int REQUEST_CODE_SELECT = 103;
    public static final int REQUEST_CODE_PREVIEW = 104;
    public static final int REQUEST_CODE_VIDEO_RECORD = 105;
    public static final int REQUEST_CODE_IMAGE_PICKER = 106;
    public static final int REQUEST_CODE_IMAGE_PICKER_EDIT = 107;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handler returns true when it has consumed the result, and the chain stops at the
        // first one. ImagePickerManager receives whatever the other two decline, and its result is
        // not checked.
        if (PhotoPicker.getInstance().onActivityResult(requestCode, resultCode, data)) {

        } else if (ImageSelector.onActivityResult(requestCode, resultCode, data)) {

        }else {
            ImagePickerManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onPause(this);
    }

    public void toast(@StringRes int resid) {
        toast(getString(resid));
    }

    /**
     * Plain text toasts go through TopToast; the overloads that take a callback use a Snackbar
     * instead.
     */
    public void toast(@NonNull CharSequence text) {
        TopToast.shareInstance().ToastShow(this, text.toString());
    }

    public void toast(@NonNull CharSequence text, Snackbar.Callback callback) {
        // Without a container view nothing is shown, and the callback never fires.
        if (null!= getContainerView())
            Snackbar.make(getContainerView(), text, Snackbar.LENGTH_SHORT)
                    .setCallback(callback)
                    .show();
    }

    public void toast(@StringRes int resid, Snackbar.Callback callback) {
        toast(getString(resid), callback);
    }

    /**
     * duration is passed straight to Snackbar, for example LENGTH_SHORT or LENGTH_LONG.
     */
    public void toast(@NonNull CharSequence text, int duration, Snackbar.Callback callback) {
        if (null!= getContainerView())
            Snackbar.make(getContainerView(), text, duration)
                    .setCallback(callback)
                    .show();
    }

    @Override
    protected int getBackButtonResId() {
        return R.mipmap.gongyong_fanhui;
    }
}
