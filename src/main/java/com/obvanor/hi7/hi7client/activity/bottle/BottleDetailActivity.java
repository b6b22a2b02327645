/*
 * Shows a time bottle with a paged, pull-to-refresh comment list, a bottom bar with play and
 * comment actions, and an input row for posting a comment. onCreate binds views and listeners
 * through updateVirtualKeyHeight. Each onResume then takes the bottle from a server fetch
 * (bottleId extra) or from a serialized entity, and reloads page 1. loadPage requests a page and
 * handleCommentsResponse parses it on a worker before appending it to the adapter; the page field
 * tracks the last page requested. Showing or hiding the soft keyboard swaps the input row with the
 * bottom bar.
 */
package com.obvanor.hi7.hi7client.activity.bottle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.SystemUtil;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.adapter.BottleDetailAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.activity.bottle.model.BottleTime;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleComment;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottleDetailActivity extends ToolbarActivity{

    private PullRefreshLayout refreshLayout;
    private RecyclerView commentList;
    private BottleDetailAdapter commentAdapter;
    /**
     * Holds only the last parsed page; the adapter holds the accumulated rows.
     */
    private List<BottleComment> comments;
    int page = 1;
    int pageSize = 15;
    int total;
    /**
     * The text taken from the input when the send button was last pressed.
     */
    String commentText;

    String bottleId;

    private LinearLayout playLayout, commentLayout;
    private EditText commentInput;
    private Button commentButton;
    private View inputLayout;

    private Bottle cachedBottle;
    /**
     * Null until the entity or the fetch supplies it. loadPage passes it to the adapter as it
     * stands.
     */
    private Bottle bottle;

    private LinearLayout bottomLayout;
    private TextView emptyTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_bottle_detail);
        setTitle("时光瓶详情");
        // Must run before onResume, which uses commentAdapter; this call builds the adapter and
        // wires every listener.
        updateVirtualKeyHeight();
        com.obvanor.hi7.hi7client.callback.AnalyticsManager.getInstance().
                onEvent("时光瓶光流程", "时光瓶_查看时光瓶详情页");
    }

    private void updateVirtualKeyHeight() {


        inputLayout = findViewById(R.id.rl_input);
        commentInput = (EditText) findViewById(R.id.et_comment_content);
        emptyTipView = (TextView) findViewById(R.id.tv_empty_tip);
        commentButton = (Button) findViewById(R.id.btn_comment);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        playLayout = (LinearLayout) findViewById(R.id.ll_bottle_play);
        commentLayout = (LinearLayout) findViewById(R.id.ll_bottle_comment);
        // The activity handles these three clicks in onClick by view id.
        commentButton.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        commentList = (RecyclerView) findViewById(R.id.bottle_comment_recyclerView);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(commentAdapter = new BottleDetailAdapter(this, commentList,"time"));
        commentAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before loading, so a failed request can roll it back.
                page++;
                loadPage(page, false);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadPage(page, true);
            }
        });
    }

    @Override
    protected void onSystemSoftKeyboardChanged(boolean visible, int height) {
        super.onSystemSoftKeyboardChanged(visible, height);
        // When the keyboard hides, the input row hides and the bottom bar returns. When it shows,
        // focus moves to the input and the bar hides, so only one of the two is visible.
        if(!visible){
            inputLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }else{
            commentInput.requestFocus();
            inputLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so returning to the screen re-fetches or rebinds and reloads page
        // 1.
        bottleId = getIntent().getStringExtra("bottleId");
        if(bottleId != null){
            // The fetched bottle arrives asynchronously. Until then bottle is null, and the first
            // loadPage hands null to the adapter.
            findRightButtonItem();
        }else{
            bottle = (Bottle) getIntent().getSerializableExtra("entity");
            if(bottle != null){
                bottleId = bottle.getTId();
                commentAdapter.setBottle(bottle);
            }
        }
        loadPage(1, true);
    }

    private void loadPage(final int page, final boolean refresh) {
        commentAdapter.setBottle(bottle);
        // A refresh sets the field here, while load-more relies on the listener having already
        // advanced it.
        if (refresh) {
            BottleDetailActivity.this.page = page;
        }
        BusinessRequest request = ApiRequests.bottleCommentListRequest(bottleId, page);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                if (refresh) {
                    refreshLayout.finishRefresh(new PullRefreshLayout.OnRefreshDoneListener() {
                        @Override
                        public void onRefreshDone() {
                            handleCommentsResponse(data, refresh);
                        }
                    });
                } else {
                    handleCommentsResponse(data, false);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                super.onFailure(request, e, data);
                if (refresh) {
                    refreshLayout.finishRefresh(null);
                } else {
                    // Rolls back only if page still equals the failed page. For example, page 4
                    // fails and page becomes 3, so the next load-more asks for page 4 again.
                    if (BottleDetailActivity.this.page == page) {
                        BottleDetailActivity.this.page = page - 1;
                    }
                    commentAdapter.getLoadMoreView().setLoadState(
                            LoadMoreView.LoadState.LOAD_FAIL);
                }
            }
        });
        request.execute();
    }

    private void findRightButtonItem() {
        // The callback stores the fetched BottleTime, clears its head image, may close the screen,
        // and then binds it to the adapter.
        BottleActions.getInstance().fetchTimeBottle(bottleId, new DataCallback<BottleTime, Object>() {
            @Override
            public void onSuccess(@Nullable BottleTime bottle) {
                BottleDetailActivity.this.bottle = bottle;
                bottle.setHeadImg("");
                String accountId = SessionManager.getInstance().getAccount().getUserId();
                // An open date other than "-1", together with a receiveId equal to the current
                // user's id, closes the screen with a message.
                if(!bottle.getOpenDateF().equals("-1") && bottle.getReceiveId().equals(accountId)){
                    ToastHelper.showToast(R.string.forum_message_004);
                    // finish() does not leave the method, so setBottle below still runs.
                    BottleDetailActivity.this.finish();

                }
                commentAdapter.setBottle(bottle);
            }

            @Override
            public void onFailure(@Nullable Object data) {
                toast("获取瓶子内容失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_comment:
                // Read at press time. Empty or null text stops with a toast before any request is
                // made.
                commentText = commentInput.getText().toString();

                if(TextUtils.isEmpty(commentText)){
                    toast("请输入评论内容");
                }else{
                    BottleActions.getInstance().sendBottleComment(bottleId, commentText, new DataCallback<Integer, Object>() {
                        @Override
                        public void onSuccess(Integer status) {
                           // Only status 1 counts as success: it shows a toast and reloads page 1
                           // with refresh. The keyboard is hidden whatever the status, and also on
                           // failure.
                           if(status == 1){
                                toast("评论成功");
                                loadPage(1,true);
                            }
                            SystemUtil.hideSoftInputFromWindow(commentInput);
                        }

                        @Override
                        public void onFailure(Object data) {
                            SystemUtil.hideSoftInputFromWindow(commentInput);
                        }
                    });
                }
                break;
            case R.id.ll_bottle_play:
                BottleActions.getInstance().startTimeBottle(null);
                break;
            case R.id.ll_bottle_comment:
                // Makes the input row visible before asking for the keyboard, rather than waiting
                // for onSystemSoftKeyboardChanged.
                inputLayout.setVisibility(View.VISIBLE);
                SystemUtil.showSoftInput(commentInput);
                break;
        }
    }

    private void handleCommentsResponse(final Object data, final boolean refresh) {
        // Parsing runs in doInBackground. The fields and the adapter are updated only in
        // onPostExecute.
        GlobalThreadQueue.shareInstance().postToWork(data, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object input) {
                // 获取评论列表
                JSONObject data1 = (JSONObject) data;
                // Runs on a worker thread. It fills local values that onPostExecute copies into the
                // comments, pageSize and total fields.
                List<BottleComment> comments = new ArrayList<>();
                int pageSize = 0;
                int total = 0;
                try {
                    pageSize = data1.optInt("pageSize");
                    total = data1.optInt("total");
                    // A total of 0 or a missing total skips reading the list and returns an empty
                    // page.
                    if (total > 0) {
                        // A missing "list" throws JSONException. It is caught below, leaving
                        // comments empty.
                        JSONArray list = data1.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            BottleComment comment = new BottleComment();
                            JSONObject json = list.optJSONObject(i);
                            comment.setId(json.optString("TId"));
                            comment.setContent(json.optString("content"));
                            comment.setPhoto(json.optString("photo"));
                            comment.setNoanName(json.optString("noanName"));
                            comment.setCreateDate(json.optString("createDate"));
                            comment.setUserId(json.optString("userId"));

                            comments.add(comment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The order (list, pageSize, total) must match the indices read in onPostExecute.
                return new Object[]{comments, pageSize, total};
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                Object[] parsed = (Object[]) result;
                comments = (List<BottleComment>) parsed[0];
                pageSize = (Integer) parsed[1];
                total = (Integer) parsed[2];
                // For load-more, an empty page means the end; otherwise the footer shows success.
                // For refresh, old rows are cleared only if the new first page has comments, so an
                // empty reply keeps the previous rows.
                if (!refresh) {
                    if (comments.isEmpty()) {
                        commentAdapter.getLoadMoreView().applyState(
                                LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                    } else {
                        commentAdapter.getLoadMoreView().setLoadState(
                                LoadMoreView.LoadState.LOAD_SUCCEED);
                    }
                } else {
                    if (comments.size() > 0) {
                        commentAdapter.clearComments();
                    }
                }
                // For example, pageSize 15 with 15 comments keeps load-more active, while 7
                // comments end it. A pageSize of 0 never ends the list here.
                if (comments.size() < pageSize) {
                    // no more data
                    commentAdapter.getLoadMoreView().applyState(
                            LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                }
                // Appends. On a non-empty refresh, the clear above makes this the full list.
                commentAdapter.addComments(comments);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

}
