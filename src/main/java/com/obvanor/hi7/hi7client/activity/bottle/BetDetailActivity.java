/*
 * Shows a bet-type bottle with a paged, pull-to-refresh list of its comments and a bottom bar
 * whose look follows the bet's end time and status. Each onResume reads the intent. A bottleId
 * extra makes it fetch the bet from the server; otherwise a serialized entity supplies it. Page 1
 * is then reloaded. loadPage requests a page, handleCommentsResponse parses it off the caller's
 * thread and appends it to the adapter, and the page field tracks the last page asked for.
 * EventBus events, received on the main thread between onCreate and onDestroy, either reload the
 * comments or set the bet's status to 2 and rebind the bar.
 */
package com.obvanor.hi7.hi7client.activity.bottle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.adapter.BottleDetailAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleComment;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleDetail;
import com.obvanor.hi7.hi7client.activity.bottle.model.BottleBet;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;
import com.obvanor.hi7.hi7client.widget.ShareDialog;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetDetailActivity extends ToolbarActivity {
    private PullRefreshLayout refreshLayout;
    private RecyclerView commentList;
    private BottleDetailAdapter commentAdapter;
    private ViewStub emptyStub;
    /**
     * Holds only the comments of the most recently parsed page; the adapter keeps the accumulated
     * rows.
     */
    private List<BottleComment> comments;
    String bottleId;
    /**
     * 1 when the screen was opened with a bottleId extra and the bet is fetched, 2 when the bet
     * came as a serialized entity; the fetch callback reads it.
     */
    int mode;
    /**
     * Last page requested. Load-more increments it before loading, refresh resets it to 1, and a
     * failed load-more rolls it back.
     */
    int page = 1;
    /**
     * Overwritten by each parsed response's pageSize and compared against that page's size to
     * detect the end of the list.
     */
    int pageSize = 15;
    int commentTotal;

    private ImageView betIcon;
    private LinearLayout betLayout,betEndLayout;
    private TextView emptyTipView;

    /**
     * Null until the intent entity or the fetch supplies it. onClick and updateShu check for null,
     * but loadPage passes it to the adapter as it stands.
     */
    private BottleDetail bet;
    private CircleImageView avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bet_bottle_detail);
        // Paired with unregister in onDestroy; without this registration the two @Subscribe
        // methods never receive events.
        EventBus.getDefault().register(this);
        setTitle("打赌");
        setNavigationRightButtonIcon(R.drawable.bet_detail_share);
        betLayout = (LinearLayout) findViewById(R.id.ll_bottle_bet);
        betEndLayout = (LinearLayout)findViewById(R.id.ll_bottle_bet_end);
        betIcon = (ImageView)findViewById(R.id.img_bet_renshu);
        emptyTipView = (TextView)findViewById(R.id.tv_empty_tip);
        // The activity itself is the listener, and onClick dispatches on the view id.
        betLayout.setOnClickListener(this);
        commentList = (RecyclerView) findViewById(R.id.bottle_comment_recyclerView);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(commentAdapter = new BottleDetailAdapter(this, commentList,"bet"));
        commentAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request, so the failure path can compare the field with
                // the requested page and roll it back.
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
        com.obvanor.hi7.hi7client.callback.AnalyticsManager.getInstance().
                onEvent("打赌流程", "打赌_查看打赌详情页");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so returning to the screen re-runs the fetch or rebinds the entity
        // and reloads page 1.
        bottleId = getIntent().getStringExtra("bottleId");
        if(bottleId != null){
            updateVirtualKeyHeight();
            mode = 1;
        }else{
            mode = 2;
            // Mode 2 binds the adapter and bottom bar at once from the entity, with no network
            // fetch.
            bet = (BottleDetail) getIntent().getSerializableExtra("entity");
            if(bet != null){
                bottleId = bet.getTId();
                commentAdapter.setBottleDetail(bet);
                bindBetState(bet);
            }
        }
        // Reset so that a later load-more continues from page 2.
        page = 1;
        loadPage(1, true);
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // Share content is fetched per bottleId. Success shows a ShareDialog of type 3; failure
        // only shows a toast.
        BottleActions.getInstance().fetchShareContent(bottleId, new DataCallback<ShareContentEntity, Object>() {
            @Override
            public void onSuccess(@Nullable ShareContentEntity shareContentEntity) {
                new ShareDialog(shareContentEntity, 3).show();
            }

            @Override
            public void onFailure(@Nullable Object data) {
                toast("获取分享内容失败，请稍后重试");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateComment(BottleActions.BottleEvent event){
        // Both subscribers take the same event type, so every BottleEvent reaches both, and the
        // what field selects the action. Here 1 reloads the first page of comments with refresh
        // semantics.
        if(event.what == 1){
            loadPage(1,true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateShu(BottleActions.BottleEvent event){
        // For what 2, status is forced to 2 locally and the bar is rebound, switching it to the
        // second icon and the w3 background without a refetch. The event is ignored until bet is
        // set.
        if(event.what == 2 && bet != null){
            bet.setStatus(2);
            bindBetState(bet);
        }
    }


    /**
     * 加载打赌底部栏信息
     */
    private void updateVirtualKeyHeight() {
        // Runs only in mode 1. The callback replaces bet, discarding any earlier value, then binds
        // the adapter and the bottom bar.
        BottleActions.getInstance().fetchBet(bottleId, new DataCallback<BottleBet, Object>() {
            @Override
            public void onSuccess(@Nullable BottleBet bottleDetail) {
                bet = bottleDetail;
                if(mode == 1){
                    bet.setHeadImg("");
                }
                commentAdapter.setBottleDetail(bet);
                bindBetState(bet);
            }

            @Override
            public void onFailure(@Nullable Object data) {
                toast("获取瓶子内容失败");
            }
        });
    }

    private void bindBetState(BottleDetail bet){
        // An end time of "-1" takes priority over status: the active bar is hidden and the ended
        // bar is shown. Otherwise status 1 and status 2 pick different icons, and status 2 also
        // recolours the bar. Any other status leaves the views as laid out.
        if(bet.getEndTimeF().equals("-1")){
            betLayout.setVisibility(View.GONE);
            betEndLayout.setVisibility(View.VISIBLE);
        }else {
            if(bet.getStatus() == 1)
                betIcon.setImageResource(R.drawable.dadu_renshu2);
            else if(bet.getStatus() == 2){
                betIcon.setImageResource(R.drawable.dadu_renshu);
                betLayout.setBackgroundColor(getResources().getColor(R.color.w3));
            }
        }
    }

    private void loadPage(final int page, final boolean refresh) {
        // Hands the adapter the current bet on every load, so a bet that arrived after the
        // previous load is picked up.
        commentAdapter.setBottleDetail(bet);
        BusinessRequest request = ApiRequests.bottleCommentListRequest(bottleId, page);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                // On refresh, parsing waits until the pull-to-refresh animation reports done, so
                // the rows are replaced after the indicator closes.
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
                    // Rolls back only if no newer request has moved page on. For example, if page
                    // 3 fails while page is still 3, page becomes 2 and the next load-more asks
                    // for page 3 again.
                    if (BetDetailActivity.this.page == page) {
                        BetDetailActivity.this.page = page - 1;
                    }
                    commentAdapter.getLoadMoreView().setLoadState(
                            LoadMoreView.LoadState.LOAD_FAIL);
                }
            }
        });
        request.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_bottle_bet:
                // Ignored until bet is loaded. An expired end time wins first, then status 1 or 2
                // means a bet was already placed. Only other statuses reach the betting call.
                if(bet != null) {
                    if(bet.getEndTimeF().equals("-1")){
                        ToastHelper.showToast("话题已过期");
                    } else {
                        if(bet.getStatus() == 1 || bet.getStatus() == 2){
                            ToastHelper.showToast("你已经对该话题打过赌");
                        } else{
                            BottleActions.showToastAndRegisterCallback(bottleId, null);
                        }
                    }
                }
                break;
            default:

                break;
        }

    }

    private void handleCommentsResponse(final Object response,final boolean refresh) {
        // doInBackground only parses into locals. The fields and the adapter are written only in
        // onPostExecute.
        GlobalThreadQueue.shareInstance().postToWork(response, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object input) {
                // 获取评论列表
                JSONObject data = (JSONObject) response;
                // Runs on a worker thread. It fills local values that onPostExecute copies into the
                // comments, pageSize and commentTotal fields.
                List<BottleComment> comments = new ArrayList<>();
                int pageSize = 0;
                int commentTotal = 0;
                try {
                    pageSize = data.optInt("pageSize");
                    commentTotal = data.optInt("total");
                    // A total of 0 or a missing total (optInt gives 0) skips reading the list, so
                    // an empty page is returned.
                    if (commentTotal > 0) {
                        // getJSONArray throws if "list" is absent. The catch then returns the
                        // still-empty list.
                        JSONArray list = data.getJSONArray("list");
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
                // Packed as list, Integer, Integer. onPostExecute unpacks by these positions, so
                // the order must match.
                return new Object[]{comments, pageSize, commentTotal};
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                Object[] parsed = (Object[]) result;
                comments = (List<BottleComment>) parsed[0];
                pageSize = (Integer) parsed[1];
                commentTotal = (Integer) parsed[2];
                // For load-more, an empty page marks the end; otherwise the footer shows success.
                // For refresh, old rows are cleared only when the new first page has comments, so
                // an empty reply leaves the previous rows in place.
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
                // For example, pageSize 15 with 9 comments marks the end of the list. With
                // pageSize 0, from a missing key, this never fires.
                if (comments.size() < pageSize) {
                    // no more data
                    commentAdapter.getLoadMoreView().applyState(
                            LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                }
                // Appends after any kept rows. On a non-empty refresh, the clear above makes this
                // the whole list.
                commentAdapter.addComments(comments);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the register in onCreate; otherwise the bus keeps a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
