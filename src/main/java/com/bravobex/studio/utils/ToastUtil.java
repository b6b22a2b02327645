/*
 * Static toast helper; Toast.makeText needs a thread with a Looper, so call it from the main
 * thread.
 */
package com.bravobex.studio.utils;

import android.content.Context;
import android.widget.Toast;

/** Shows a short toast. */
public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
