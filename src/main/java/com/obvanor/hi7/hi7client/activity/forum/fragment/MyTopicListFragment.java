/*
 * Lists the topics posted by one user, taken from the arguments or else from the signed-in
 * account, with refresh and load-more. A refresh passes a null lastTid and resets pageNo to 1;
 * load-more passes the last row's tid with flagType -1. Responses, and the cached first page when
 * the user is the account owner, are parsed on a worker through GlobalThreadQueue and applied in
 * updateList, which replaces the list on refresh and appends otherwise. EventBus delete events
 * tagged from_myself_list remove a row by position.
 */
package com.obvanor.hi7.hi7client.activity.forum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.cell.base.ForumCell;
import com.obvanor.hi7.hi7client.activity.forum.cell.factory.CellFactory;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.activity.forum.event.ForumSourceEvent;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自己发的论题列表.
 */
public class MyTopicListFragment extends ForumListFragment {
    /**
     * Holds the raw JSON of the latest refresh response; it is shown at start only when userId
     * names the signed-in account.
     */
    private static final String MY_TOPIC_CACHE_KEY = "my_topic_list";

    private String userId;
    private View root;
    private TopicListLinearLayoutManager layoutManager;
    private RecyclerView topicList; //列表UI
    private TopicAdapter topicAdapter;
    private List<ForumTopic2> topics = new ArrayList<>(); //数据List
    /**
     * Starts at 1, goes back to 1 for a top-of-list refresh, and rises after every successful
     * response, both refreshes and load-more.
     */
    private int pageNo = 1; // 当前page
    /**
     * -1 means no topic has been parsed yet; parsing then tracks the smallest updatedFlag seen,
     * which is sent with load-more requests.
     */
    private long minUpdatedFlag = -1;
    private ViewStub emptyStub;
    /**
     * Starts at 0 and is raised by parsing; it is sent on requests whose flagType is 1, such as
     * the first request.
     */
    private long maxUpdatedFlag;  //每页最大的flag时间 需要记录，以便刷新的时候使用

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Uses the existing userId as the fallback, so arguments without this key leave it
        // unchanged.
        userId = args.getString("intent_key_user_id", userId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_topic_list, null);
        initRecyclerView();
        // Registered per view and unregistered in onDestroyView, so events reach this fragment
        // only while its view exists.
        EventBus.getDefault().register(this);
        root.post(new Runnable() {
            @Override
            public void run() {
                // The cache belongs to the account, so it is shown only for the account's own
                // list; a null cache still runs through processData as a refresh and shows the
                // empty view until the network answers.
                if (SessionManager.getInstance().isUserName(userId)) {
                    Object cache = SessionManager.getInstance().getAccount().getCacheObject(MY_TOPIC_CACHE_KEY);
                    processData(cache, null);
                }
                // A refresh with flagType 1, which sends maxUpdatedFlag.
                requestPage(null, 1);
            }
        });
        return root;
    }

    private void initRecyclerView() {
        topicList = (RecyclerView) root.findViewById(R.id.topic_list);
        layoutManager = new TopicListLinearLayoutManager(getActivity());
        topicList.setLayoutManager(layoutManager);
        topicAdapter = new TopicAdapter(getActivity(), topicList);
        topicList.setAdapter(topicAdapter);
        RecyclerView.RecycledViewPool recycledViewPool = topicList.getRecycledViewPool();
        final int itemCount = CellFactory.count();
        for (int i = 0; i < itemCount; i++) {
            recycledViewPool.setMaxRecycledViews(i, 10);
        }
        topicAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 取最后一条的tid, 用于加载其后的数据
                String lastTid = null;
                // With no rows yet, lastTid stays null, so this load-more behaves as a refresh and
                // resets pageNo to 1.
                if ((topics.size() > 0)) {
                    lastTid = topics.get(topics.size() - 1).getTid();
                }
                requestPage(lastTid, -1);
            }
        });
    }


    private void requestPage(final String lastTid, final int flagType) {
        topicAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOADING);
        // Falls back lazily to the account's user id when none came in the arguments.
        if (TextUtils.isEmpty(userId)) {
            userId = SessionManager.getInstance().getAccount().getUserId();
        }

        // A null lastTid marks a refresh, which always starts again from page 1.
        if (lastTid == null) {
            pageNo = 1;
        }

        // Example: after parsing topics with flags 500, 300 and 400, a refresh (flagType 1) sends
        // 500 and a load-more (flagType -1) sends 300.
        long flag;
        if (flagType == 1) {
            flag = maxUpdatedFlag;
        } else {
            flag = minUpdatedFlag;
        }
        ApiRequests.dcListRequest(-1, "", lastTid, userId, null, flag, flagType, 15, pageNo)
                .setCallback(new HttpCallbackEmptyImplements(){
                    @Override
                    public void onSuccess(MSHttpRequest request, Object jsonResult) {
                        // Only refresh responses are cached, stored as the raw result before
                        // parsing.
                        if (lastTid == null) {
                            SessionManager.getInstance().getAccount().putCacheObject(MY_TOPIC_CACHE_KEY, jsonResult);
                        }
                        processData(jsonResult, lastTid);
                        // processData only posts the parsing work, so pageNo rises before the list
                        // is updated; parsing does not read it.
                        pageNo++;
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object data) {
                        // A failure only flags the load-more row; the list and pageNo are left as
                        // they were.
                        topicAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
                    }
                })
                .execute();
    }

    private void processData(final Object jsonResult, final String lastTid) {
        // doInBackground parses the result, and onPostExecute passes the list to updateList, the
        // one place where the shared topics list changes.
        GlobalThreadQueue.shareInstance().postToWork(jsonResult, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object data) {
                return parseTopics(data);
            }

            @Override
            protected void onPostExecute(@Nullable Object list) {
                updateList((List<ForumTopic2>) list);
            }

            @Nullable
            protected List<ForumTopic2> parseTopics(@Nullable Object json) {
                List<ForumTopic2> list;
                if (json instanceof JSONObject) {
                    list = new ArrayList<>();
                    JSONObject pageObj = (JSONObject) json;
                    JSONArray jsonArray = pageObj.optJSONArray("list");

                    for(int i = 0; jsonArray != null && i < jsonArray.length(); i++){
                        JSONObject topicInfoJsonObject = jsonArray.optJSONObject(i);

                        // Each element is serialized and reparsed through
                        // ForumTopic2.fromJsonString, which fills missing keys with defaults.
                        ForumTopic2 forumTopic = ForumTopic2.fromJsonString(topicInfoJsonObject.toString());
                        list.add(forumTopic);

                        // The -1 sentinel is replaced by the first flag so that the minimum starts
                        // from real data. The flags are never reset, so they span every page
                        // parsed, cached pages included, and an absent flag counts as 0.
                        if (minUpdatedFlag == -1) {
                            minUpdatedFlag = forumTopic.getUpdatedFlag();
                        }
                        minUpdatedFlag = Math.min(minUpdatedFlag, forumTopic.getUpdatedFlag());
                        maxUpdatedFlag = Math.max(maxUpdatedFlag, forumTopic.getUpdatedFlag());
                    }
                } else {
                    // Anything but a JSONObject, including a null cache, yields null rather than
                    // an empty list.
                    list = null;
                }
                return list;
            }


            protected void updateList(@Nullable List<ForumTopic2> list) {
                // On refresh, a null or empty list shows the empty view, and the old rows are
                // cleared either way.
                if (lastTid == null) {
                    if (list == null || list.size() == 0) {
                        showEmptyView();
                    } else {
                        showListView();
                    }
                    topics.clear();
                }
                // A null list leaves the load state untouched; an empty one, on refresh or
                // load-more, sets LOAD_NOT_MORE.
                if (list != null) {
                    topics.addAll(list);
                    topicAdapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        topicAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_NOT_MORE);
                    } else {
                        topicAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDeleteForumRefreshItemEvent(ForumSourceEvent event) {
        // Only events carrying the source string that bound cells are tagged with are handled;
        // out-of-range positions are ignored.
        if (TextUtils.equals(event.source, "from_myself_list")) {
            int position = event.position;
            if (position >= 0 && position < topics.size()) {
                topics.remove(position);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void showEmptyView() {
        topicList.setVisibility(View.GONE);
        emptyStub = (ViewStub) root.findViewById(R.id.topic_list_viewstub);
        if (emptyStub != null) {
            emptyStub.inflate();
            ((TextView)root.findViewById(R.id.tv_empty)).setText(R.string.topic_003);
        }
    }

    public void showListView() {
        topicList.setVisibility(View.VISIBLE);
        if (emptyStub != null) {
            emptyStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void setScrollLocked(boolean locked) {
        layoutManager.setScrollLocked(locked);
    }

    @Override
    public boolean isListAtTop() {
        // 列表为空, 或第一项可见且顶端对齐时, 视为处于顶部
        return topics.size() == 0
                || (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findViewByPosition(0).getTop() == 0);
    }

    private class TopicAdapter extends LoadMoreAdapter {
        public TopicAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewTypeIndex) {
            // The factory may return null for an index; a bare View stands in, and
            // bindDataViewHolder then skips it because it is not a ForumCell.
            View cell = CellFactory.createByIndex(getActivity(), viewTypeIndex);
            if (cell == null) {
                cell = new View(parent.getContext());
            }
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public int getDataCount() {
            return topics.size();
        }

        @Override
        public int getLoadMoreViewType() {
            // One past the last data index, so the load-more row gets its own type.
            return CellFactory.count();
        }

        @Override
        protected int getDataViewType(int position) {
            return CellFactory.indexOf(topics.get(position).getType(), topics.get(position).getContentType());
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            ForumCell cell = holder.itemView instanceof ForumCell ? (ForumCell) holder.itemView : null;
            if (cell != null) {
                cell.setIsOpenUserInfo(false);
                cell.setEntity(topics.get(position));
                // This tag is the source string that OnDeleteForumRefreshItemEvent filters on, and
                // the position is the list index it bounds-checks and removes.
                cell.setFromTag("from_myself_list");
                cell.setPosition(position);
            }
        }

    }
}
