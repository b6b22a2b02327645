/*
 * Sets the activity window's soft input mode to adjust-resize, so the window shrinks instead of
 * being covered when the keyboard opens.
 */
package com.obvanor.hi7.hi7client.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 全屏界面弹出软键盘时让内容随之缩小，输入框不被遮住。
 */
public class AndroidBug5497Workaround {
    public static void assistActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
