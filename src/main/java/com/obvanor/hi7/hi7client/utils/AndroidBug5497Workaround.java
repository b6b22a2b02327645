package com.obvanor.hi7.hi7client.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 全屏界面弹出软键盘时让内容随之缩小，输入框不被遮住。
 * A full-screen window ignores the resize input mode, so the content view itself is made as tall
 * as the part of the window that the keyboard leaves visible, and given its height back when the
 * keyboard goes.
 */
public class AndroidBug5497Workaround {
    public static void assistActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        final int height = child.getLayoutParams().height;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int visibleBottom;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                if (visible.bottom == visibleBottom) {
                    return;
                }
                visibleBottom = visible.bottom;
                int[] at = new int[2];
                child.getLocationInWindow(at);
                int screen = child.getRootView().getHeight();
                // A keyboard covers more than a quarter of the screen; less is a system bar.
                ViewGroup.LayoutParams params = child.getLayoutParams();
                params.height = screen - visible.bottom > screen / 4 ? visible.bottom - at[1] : height;
                child.requestLayout();
            }
        });
    }
}
