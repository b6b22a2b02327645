/*
 * Adapts a DataCallback into share-result toasts, routing each outcome to an overridable hook that
 * shows a fixed success or failure message.
 */
package com.obvanor.hi7.hi7client.share;

import android.support.annotation.Nullable;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

/**
 * 分享结果显示Toast
 */
public class ShareResultToaster implements DataCallback<String, String> {
    @Override
    public void onSuccess(@Nullable String s) {
        onShareSuccess(s);
    }

    @Override
    public void onFailure(@Nullable String s) {
        onShareFailure(s);
    }

    /**
     * The message argument is ignored, so neither ShareHelper's "success" string nor any error
     * text reaches the toast; subclasses can override these hooks to use it.
     */
    public void onShareSuccess(@Nullable String s) {
        ToastHelper.showToast(Application.getInstance().getString(R.string.shareSuccess));
    }

    public void onShareFailure(@Nullable String s) {
        ToastHelper.showToast(Application.getInstance().getString(R.string.share_fail_006));
    }
}
