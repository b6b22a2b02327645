package com.obvanor.hi7.hi7client.waterfallview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * 作品图片列表：滚到底时（允许加载更多时）回调 onLoadMore；onRefresh 由下拉刷新回调。
 */
public class ImageListView extends PLA_AdapterView<ListAdapter> {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private boolean loadEnable;
    private boolean refreshEnable;
    private boolean loading;
    private String refreshTime;

    public ImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (loadEnable && !loading && listener != null && total > 0 && first + visible >= total) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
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
