/*
 * Lists the topics that carry one tag, with pull-to-refresh and load-more. loadTopics sends the
 * tag id, a cursor, a direction and the current page. On success the raw reply goes to
 * renderTopics, which parses it on a worker thread and applies it in the task's post-execute step.
 * Parsing also updates latestId and earliestId, the newest and oldest update flags seen so far,
 * and the next request picks one of them by its direction. A refresh resets the page and both ids,
 * and pageNumber goes up by one after every successful load.
 */
package com.obvanor.hi7.hi7client.activity.forum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.adapter.ForumListAdapter;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签关键词搜索界面
 */
public class TagTopicActivity extends ToolbarActivity {

    /**
     * Intent extras: KEY_TAG is the text shown in the title as "#tag", and KEY_TAG_ID is the id
     * sent with each request.
     */
    public static final String KEY_TAG = "tag";
    public static final String KEY_TAG_ID = "tagId";

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ForumListAdapter topicAdapter;
    private String tagId;

    private int pageNumber = 1;
    /**
     * latestId starts at 0 and earliestId at -1, which parseTopics treats as "no topic seen yet".
     */
    private long latestId, earliestId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recylerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        topicAdapter = new ForumListAdapter(this, recyclerView);
        recyclerView.setAdapter(topicAdapter);

        String tag = getIntent().getStringExtra(KEY_TAG);
        tagId = getIntent().getStringExtra(KEY_TAG_ID);

        setTitle(String.format("#%s", tag));


        loadTopics(null, 1);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the page and the ids, so the list is reloaded from the start.
                pageNumber = 1;
                latestId = 0L;
                earliestId = -1L;
                loadTopics(null, 1);
            }
        });

        topicAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The cursor is the tid of the last topic shown. With an empty list it stays null,
                // and loadTopics then handles the reply like a refresh.
                String updateFlag = null;
                if (topicAdapter.getItems().size() > 0) {
                    updateFlag = topicAdapter.getItems().get(topicAdapter.getItems().size() - 1).getTid();
                }
                loadTopics(updateFlag, -1);
            }
        });
    }

    // direction 1 loads newer topics, -1 loads older ones
    private void loadTopics(final String cursor, int direction) {

        // Direction 1 sends the newest flag seen, and -1 sends the oldest.
        long id = (direction == 1 ? latestId : earliestId);
        BusinessRequest request = ApiRequests.dcListRequest(-1, "", cursor, "", tagId, id, direction, 15, pageNumber);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {

                // A null or empty cursor marks a refresh. The list is cleared only after the pull
                // animation finishes, so the old items stay visible until then.
                if (TextUtils.isEmpty(cursor)) {
                    refreshLayout.finishRefresh(new PullRefreshLayout.OnRefreshDoneListener() {
                        @Override
                        public void onRefreshDone() {
                            renderTopics(true, data);
                        }
                    });
                } else {
                    renderTopics(false, data);
                }

                // The page goes up on every success, refreshes included. The refresh listener puts
                // it back to 1 before sending its request.
                pageNumber++;
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object errorData) {
                // Both indicators are reset on failure, because the request may have come from
                // either a refresh or a load-more.
                topicAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
                refreshLayout.finishRefresh(null);
            }

        });

        request.execute();
    }

    private void renderTopics(final boolean refresh, final Object data) {

        GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object input) {
                return parseTopics(input);
            }

            @Override
            protected void onPostExecute(@Nullable Object output) {
                applyTopics((List<ForumTopic2>) output);
            }

            @Nullable
            protected List<ForumTopic2> parseTopics(@Nullable Object input) {
                List<ForumTopic2> topics = new ArrayList<>();
                // Reads the captured reply, because the task is posted with a null input.
                JSONArray jsArray = ((JSONObject) data).optJSONArray("list");
                if (jsArray == null) return topics;
                for (int i = 0; i < jsArray.length(); i++) {
                    ForumTopic2 topic = ForumTopic2.fromJsonString(jsArray.optJSONObject(i).toString());
                    topics.add(topic);

                    // The first topic replaces the -1 marker. Example: after a refresh, flags 30,
                    // 10 and 20 give earliestId 10 and latestId 30. These fields are written on
                    // the worker thread.
                    if (earliestId == -1) earliestId = topic.getUpdatedFlag();

                    earliestId = Math.min(earliestId, topic.getUpdatedFlag());
                    latestId = Math.max(latestId, topic.getUpdatedFlag());
                }
                return topics;
            }

            protected void applyTopics(@Nullable List<ForumTopic2> topics) {
                if (refresh) {
                    topicAdapter.clearItems();
                }
                topicAdapter.addItems(topics);
                // An empty page ends load-more. A refresh that returns nothing shows the same end
                // state.
                if (topics.size() == 0) {
                    topicAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_NOT_MORE);
                } else {
                    topicAdapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                }
            }
        });
    }
}
