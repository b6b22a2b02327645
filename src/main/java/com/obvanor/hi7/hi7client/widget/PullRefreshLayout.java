/*
 * Wraps SwipeRefreshLayout with its own refresh interface and a one-shot completion callback.
 * finishRefresh stores the callback, stops the spinner and posts a task that takes the stored
 * callback and clears the field. As a result, one finish runs at most one callback.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局。下拉时回调OnRefreshListener；数据到达后调用finishRefresh或setOnRefreshDoneListener，
 * 刷新动画结束后回调OnRefreshDoneListener（为null时只结束刷新）。
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshDoneListener {
        void onRefreshDone();
    }

    private OnRefreshDoneListener refreshDoneListener;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // A null listener is passed on as null, not wrapped, which removes any earlier listener.
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /**
     * 结束刷新，动画结束后回调listener（只回调一次）
     */
    public void setOnRefreshDoneListener(OnRefreshDoneListener listener) {
        finishRefresh(listener);
    }

    public void finishRefresh(OnRefreshDoneListener listener) {
        refreshDoneListener = listener;
        setRefreshing(false);
        // The callback runs on a later pass of the message queue. If finishRefresh is called twice
        // before then, the second listener replaces the first: the first post calls it, and the
        // second post finds null.
        post(new Runnable() {
            @Override
            public void run() {
                OnRefreshDoneListener done = refreshDoneListener;
                refreshDoneListener = null;
                if (done != null) {
                    done.onRefreshDone();
                }
            }
        });
    }
}
