/*
 * Adds load-more and pull-to-refresh callbacks to the waterfall list. A scroll listener installed
 * in the constructor fires onLoadMore once the last item is visible during a user scroll.
 * dispatchTouchEvent fires onRefresh on a downward release at the top. The loading flag blocks
 * repeat load-more calls until stopLoadMore clears it, so callers must call stopLoadMore after
 * every load.
 */
package com.obvanor.hi7.hi7client.waterfallview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * 作品图片列表：用户滚到底时（允许加载更多时）回调 onLoadMore；在顶部下拉（允许刷新时）回调 onRefresh。
 */
public class ImageListView extends PLA_AdapterView<ListAdapter> {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private boolean loadEnable;
    private boolean refreshEnable;
    /**
     * Set when onLoadMore fires; only stopLoadMore clears it.
     */
    private boolean loading;
    private String refreshTime;
    /**
     * Latest scroll state reported by the listener below; starts as idle.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private float downY;

    public ImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed here, so any later setOnScrollListener call replaces it and load-more stops
        // firing.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ImageListView.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Only a scroll of the user's reaches the end: a list that fits the screen never loads more.
                if (scrollState != OnScrollListener.SCROLL_STATE_IDLE && loadEnable && !loading && listener != null && total > 0 && first + visible >= total) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && refreshEnable && listener != null
                && !canScrollVertically(-1) && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
            listener.onRefresh();
        }
        // The event still reaches the list in every case, so a refreshing release also scrolls or
        // taps as usual.
        return super.dispatchTouchEvent(ev);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
        loading = false;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }
}
