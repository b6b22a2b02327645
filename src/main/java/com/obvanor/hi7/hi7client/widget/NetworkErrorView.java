/*
 * Error page built in code as a centred text view on a white background. It listens to its own
 * clicks and passes each one to the reload listener, with itself as the argument.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

/**
 * 网络错误提示页：整块可点击，点击后回调OnReloadListener重新加载
 */
public class NetworkErrorView extends TextView implements View.OnClickListener {

    public interface OnReloadListener {
        void onReload(NetworkErrorView view);
    }

    private OnReloadListener reloadListener;

    /**
     * Only a Context constructor exists, so this view is created in code, not inflated from layout
     * XML.
     */
    public NetworkErrorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setText(R.string.network_error_reload);
        setOnClickListener(this);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        reloadListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap does nothing.
        if (reloadListener != null) {
            reloadListener.onReload(this);
        }
    }
}
