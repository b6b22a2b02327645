/*
 * Base RecyclerView adapter that appends one load-more footer after the subclass's data rows and
 * asks a listener for the next page. Subclasses supply the data count, their data view types and
 * their data holders. This class fixes item count, view type and binding around the footer slot at
 * position getDataCount(). A scroll listener added in the constructor fires onLoadMore once the
 * footer sits flush with the list's bottom edge and its state allows a request. It sets LOADING
 * first, so only a later state change reopens the trigger.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.hi7client.widget.LoadMoreView;

/**
 * 可加载更多的{@link RecyclerView.Adapter}
 */
public abstract class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected RecyclerView recyclerView;
    // 是否可加载更多
    private boolean loadMoreEnabled = true;
    // 加载更多回调监听
    private OnLoadMoreListener loadMoreListener;

    /**
     * The footer currently tracked; it is replaced by whichever footer holder is bound last.
     */
    private LoadMoreView loadMoreView;

    protected LoadMoreAdapter() {
    }

    public LoadMoreAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Takes the last attached child; its adapter position equals getDataCount() only
                // when that child is the footer.
                View view = layoutManager.getChildAt(recyclerView.getChildCount() - 1);
                if (view != null) {
                    int adapterPosition = layoutManager.getPosition(view);
                    if (adapterPosition == getDataCount()) {
                        View view1 = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                        if (view1 instanceof LoadMoreView) {
                            LoadMoreView loadMoreView = (LoadMoreView) view1;
                            // Fires only when the footer is fully shown at the bottom edge and in
                            // none of the three blocking states. Setting LOADING before the call
                            // stops repeated onScrolled events from requesting the same page
                            // again.
                            if (recyclerView.getHeight() == loadMoreView.getBottom()
                                    && loadMoreListener != null
                                    && getLoadMoreView().getLoadState() != LoadMoreView.LoadState.LOADING
                                    && getLoadMoreView().getLoadState() != LoadMoreView.LoadState.LOAD_NOT_MORE
                                    && getLoadMoreView().getLoadState() != LoadMoreView.LoadState.LOAD_FAIL) {
                                getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOADING);
                                loadMoreListener.onLoadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Creates the footer view lazily and returns the one last bound. Its hidden flag is recomputed
     * on every call: hidden while there is no data.
     */
    public LoadMoreView getLoadMoreView() {
        if (loadMoreView == null) {
            loadMoreView = new LoadMoreView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadMoreView.setLayoutParams(params);
            loadMoreView.setOnClickLoadListener(new LoadMoreView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
        if (getDataCount() == 0) {
            loadMoreView.setHidden(true);
        } else {
            loadMoreView.setHidden(false);
        }
        return loadMoreView;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == getLoadMoreViewType()) {
            // Every footer holder wraps its own view; the bound one becomes the current footer.
            LoadMoreView current = getLoadMoreView();
            // Nulling the field makes getLoadMoreView build a fresh footer. The previous one is
            // then restored, so the state it holds is still there when binding copies it.
            loadMoreView = null;
            LoadMoreView view = getLoadMoreView();
            loadMoreView = current;
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return createDataViewHolder(parent, viewType);
    }

    protected int getDataViewType(int position) {
        return 0;
    }

    public int getLoadMoreViewType() {
        return 1;
    }

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isLoadMorePosition(position)) {
            bindDataViewHolder(holder, position);
        } else if (holder.itemView != loadMoreView) {
            LoadMoreView.LoadState state = getLoadMoreView().getLoadState();
            loadMoreView = (LoadMoreView) holder.itemView;
            getLoadMoreView().setLoadState(state);
        }
    }

    public boolean isLoadMorePosition(int position) {
        return position == getDataCount();
    }

    public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public final int getItemViewType(int position) {
        // This check ignores loadMoreEnabled. When that flag is off, getItemCount stops before
        // this position, so it is never requested.
        if (position == getDataCount()) {
            return getLoadMoreViewType();
        }
        return getDataViewType(position);
    }

    @Override
    public final int getItemCount() {
        // For example, 10 data rows give 11 items with the footer at position 10. With no data the
        // footer is still counted, but getLoadMoreView hides it.
        return loadMoreEnabled ? getDataCount() + 1 : getDataCount();
    }

    public abstract int getDataCount();

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
