/*
 * Shows the signed-in account's comments as a paged list with load-more. Once the view is posted,
 * a cached first page, if any, is drawn at once and page 1 is then requested; each load-more asks
 * for the page after pageNo. Every response, cached or fresh, goes through handleResponse, which
 * sets pageNo from the server's page number, replaces the list on page 1 and appends on later
 * pages. The adapter picks each row's cell type from the comment's topic data.
 */
package com.obvanor.hi7.hi7client.activity.forum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.factory.ContentCellFactory;
import com.obvanor.hi7.hi7client.activity.forum.entity.CommentPage;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyReplyListFragment extends ForumListFragment {
    /**
     * Only page-1 responses are written under this key in the account cache, and it is read back
     * once when the view is created.
     */
    private static final String REPLY_CACHE_KEY = "my_reply_comments_list";

    private View root;
    private RecyclerView topicList;
    //布局管理器
    private TopicListLinearLayoutManager layoutManager;
    //适配器
    private ReplyAdapter replyAdapter;
    //数据List
    private List<ForumComment> forumCommentList = new ArrayList<>();
    //默认页码
    private int pageNo = 0;
    /**
     * Set the first time the empty view is shown; showListView uses it to hide that view again.
     */
    private ViewStub emptyStub;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_topic_list, null);
        initRecyclerView();
        // Posted so the cache read and the first request run after onCreateView has returned and
        // the adapter is in place.
        root.post(new Runnable() {
            @Override
            public void run() {
                // 尝试从缓存中读取数据
                Object cacheObj = SessionManager.getInstance().getAccount().getCacheObject(REPLY_CACHE_KEY);
                if (cacheObj instanceof JSONObject) {
                    handleResponse((JSONObject) cacheObj);
                }
                // handleResponse has just set pageNo from the cached page, for example 1;
                // resetting it to 0 makes loadData ask for page 1 again instead of page 2.
                pageNo = 0;

                loadData();
            }
        });
        return root;
    }

    private void initRecyclerView() {
        topicList = (RecyclerView) root.findViewById(R.id.topic_list);
        layoutManager = new TopicListLinearLayoutManager(getActivity());
        topicList.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool recycledViewPool = topicList.getRecycledViewPool();
        // Data view types are the factory's indices 0 to count()-1, and each gets a pool of up to
        // 10 recycled views; the load-more row's type, count() itself, is not raised here.
        final int itemCount = ContentCellFactory.count();
        for (int i = 0; i < itemCount; i++) {
            recycledViewPool.setMaxRecycledViews(i, 10);
        }
        replyAdapter = new ReplyAdapter(getActivity(), topicList);
        topicList.setAdapter(replyAdapter);
        // Load-more requests the page after the last one handled, pageNo + 1.
        replyAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    @Override
    public void setScrollLocked(boolean locked) {
        layoutManager.setScrollLocked(locked);
    }

    @Override
    public boolean isListAtTop() {
        // 列表为空, 或第一项可见且顶端对齐时, 视为处于顶部
        return forumCommentList.size() == 0
                || (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findViewByPosition(0).getTop() == 0);
    }

    private void loadData(){
        replyAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOADING);
        // Captured so the callback can tell whether this was a first-page request, since pageNo
        // changes once a response is handled.
        final int requestedPage = pageNo + 1;
        BusinessRequest request = ApiRequests.dcCommentListRequest(
                SessionManager.getInstance().getAccount().getUserId(), pageNo + 1, true);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object jsonResult) {
                // A result that is not a JSONObject is dropped without changing the list or the
                // load state.
                if (jsonResult instanceof JSONObject) {
                    if (requestedPage == 1) {
                        SessionManager.getInstance().getAccount().putCacheObject(REPLY_CACHE_KEY, jsonResult);
                    }
                    JSONObject jsonObject = (JSONObject) jsonResult;
                    handleResponse(jsonObject);
                }
            }
        });
        request.execute();
    }

    private void handleResponse(JSONObject json) {
        CommentPage commentPage = CommentPage.fromJson(json);
        // Taken from the response rather than the requested page, so the next load-more follows
        // the server's numbering.
        pageNo = commentPage.getPageNum();

        // On page 1, an empty result shows the empty view and returns early, keeping the LOADING
        // state set before the request; a non-empty page 1 clears the list so that a fresh
        // response replaces the cached rows.
        if (pageNo == 1) {
            if (commentPage.getList().size() == 0) {
                showEmptyView();
                return;
            }
            showListView();
            forumCommentList.clear();
        }

        // On later pages, an empty result marks the end with LOAD_NOT_MORE, and pageNo still moves
        // to that page number.
        if (commentPage.getList().size() != 0) {
            forumCommentList.addAll(commentPage.getList());
            replyAdapter.notifyDataSetChanged();
            replyAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
        } else {
            replyAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_NOT_MORE);
        }
    }

    private void showEmptyView() {
        topicList.setVisibility(View.GONE);
        // Looked up on each call; once inflate has swapped the stub out of the layout, the lookup
        // can return null, and the check then skips inflating.
        emptyStub = (ViewStub) root.findViewById(R.id.topic_list_viewstub);
        if (emptyStub != null) {
            emptyStub.inflate();
            ((TextView)root.findViewById(R.id.tv_empty)).setText(R.string.topic_004);
        }
    }


    private void showListView() {
        topicList.setVisibility(View.VISIBLE);
        // After inflation, setting the stub's visibility is passed on to the inflated empty view.
        if (emptyStub != null) {
            emptyStub.setVisibility(View.GONE);
        }
    }

    private class ReplyAdapter extends LoadMoreAdapter {

        public ReplyAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewTypeIndex) {
            ForumCell forumCell = ContentCellFactory.create(getActivity(), viewTypeIndex);
            return new RecyclerView.ViewHolder(forumCell) {
            };
        }

        @Override
        public int getDataCount() {
            return forumCommentList.size();
        }

        @Override
        public int getLoadMoreViewType() {
            // One past the last data index, so the load-more row never shares a type or a pool
            // with a data cell.
            return ContentCellFactory.count();
        }

        @Override
        protected int getDataViewType(int position) {
            // A comment with hasSupTopic, or with neither check true, uses the cell at index 0;
            // only a comment with hasSupTopicTid but not hasSupTopic takes its cell type from its
            // topic's type and contentType.
            ForumComment forumComment = forumCommentList.get(position);
            if (forumComment.hasSupTopic()){
                return ContentCellFactory.indexOf(0);
            } else if (forumComment.hasSupTopicTid()) {
                return ContentCellFactory.indexOf(forumComment.getTopic().getType(),
                        forumComment.getTopic().getContentType()); //论题
            } else {
                return ContentCellFactory.indexOf(0);
            }
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            ForumCell cell = (ForumCell)holder.itemView;
            if (cell != null) {
                cell.setEntity(forumCommentList.get(position));
            }
        }
    }
}
