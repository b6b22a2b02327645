/*
 * Shows text messages as toasts with custom layouts through one shared instance. Each call
 * inflates a fresh content view and puts it into one of two Toast objects, which are created on
 * first use and then reused. The toast is then shown, and the view's TextView is returned so the
 * public methods can set the text afterwards.
 */
package com.obvanor.hi7.foundation.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.utils.SystemUtil;

public class TopToast {
    /**
     * toast serves the top-positioned messages and topToast the caller-positioned full-width ones;
     * each is created with the context of its first call.
     */
    private Toast toast,topToast;

    private static TopToast instance;

    private TopToast() {
    }
    /**
     * 在顶部展示toast
     */
    private TextView showToast(Context context){
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_toast_tips, null);
        if (toast == null) {
            toast = new Toast(context);
        }
        TextView tvToast = (TextView) contentView.findViewById(R.id.toast_tips);
        // Top gravity with a 140-pixel vertical offset and no horizontal offset.
        toast.setGravity(Gravity.TOP, 0, 140);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(contentView);

        toast.show();

        return tvToast;
    }

    /**
     * 展示屏幕宽度的toast
     */
    private TextView showTopToast(Context context, int location, int x, int y){
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_top_toast_tips, null);
        if (topToast == null) {
            topToast = new Toast(context);
        }
        TextView tvToast = (TextView) contentView.findViewById(R.id.toast_tips);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text view is given the width from SystemUtil.getScreenWidth, replacing the
        // MATCH_PARENT set just above.
        params.width = SystemUtil.getScreenWidth();
        tvToast.setLayoutParams(params);
        // location is a Gravity value and x and y are pixel offsets, as Toast.setGravity takes
        // them.
        topToast.setGravity(location, x, y);
        topToast.setDuration(Toast.LENGTH_LONG);
        topToast.setView(contentView);

        topToast.show();

        return tvToast;
    }

    /**
     * 单例
     */
    public static TopToast shareInstance() {
        if (instance == null) {
            instance = new TopToast();
        }

        return instance;
    }

    public void ToastShow(Context context, @StringRes int resid) {
        TextView tvToast = showToast( context);
        // Text is set after show on the view the toast already holds, so it appears in that toast.
        tvToast.setText(resid);
    }

    public void ToastShow(Context context, @NonNull String tvString) {
        TextView tvToast = showToast(context);
        tvToast.setText(tvString);
    }

    public void topToastShow(Context context, String tvString, int location, int x, int y) {
        TextView tvToast = showTopToast(context, location, x, y);
        tvToast.setText(tvString);
    }
}
