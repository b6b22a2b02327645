/*
 * Static helpers that show a toast or a top toast on the activity currently on top, from any
 * thread. Each checks that the top activity is a ToolbarActivity. It then shows the message
 * directly on the main thread, or posts it through runOnUiThread from other threads. The
 * resource-id overloads resolve the string through the current application and delegate. If the
 * top activity is not a ToolbarActivity, nothing is shown.
 */
package com.obvanor.hi7.hi7client.widget;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.StringRes;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.TopToast;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

public class ToastHelper {

    public static void showToast(final String message) {
        // Read at call time and held final so the posted runnable shows on the same activity even
        // if another comes to the top first.
        final Activity topActivity = ActivityManager.getActivityManager().getTopActivity();
        if (topActivity instanceof ToolbarActivity) {
            // Comparing the main looper with this thread's looper tells whether the call is
            // already on the UI thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ((ToolbarActivity) topActivity).toast(message);
            } else {
                topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ToolbarActivity) topActivity).toast(message);
                    }
                });
            }
        }
    }

    public static void showToast(@StringRes int resId) {
        showToast(Foundation.shareInstance().currentApplication().getString(resId));
    }

    /**
     * x, y and duration go to TopToast unchanged.
     */
    public static void showTopToast(final String message, final int x, final int y, final int duration) {
        final Activity topActivity = ActivityManager.getActivityManager().getTopActivity();
        if (topActivity instanceof ToolbarActivity) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                TopToast.shareInstance().topToastShow(topActivity, message, x, y, duration);
            } else {
                topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TopToast.shareInstance().topToastShow(topActivity, message, x, y, duration);
                    }
                });
            }
        }
    }

    public static void showTopToast(@StringRes int resId, final int x, final int y, final int duration) {
        showTopToast(Foundation.shareInstance().currentApplication().getString(resId), x, y, duration);
    }
}
