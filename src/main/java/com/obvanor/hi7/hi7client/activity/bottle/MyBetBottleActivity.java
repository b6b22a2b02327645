/*
 * Shows the current user's own bets as a paged list with pull-to-refresh and load-more. onCreate
 * wires the list and listeners, then fetches page 1. A pull resets pageNum to 1, and a load-more
 * raises it by one before calling loadBets. A successful response goes to handleResponse, which
 * parses the JSON into the shared bets field and pageSize, then picks the empty view or the list
 * and sets the load-more footer. Because pageNum, pageSize and bets are shared between these
 * callbacks, each load overwrites what the previous one left.
 */
package com.obvanor.hi7.hi7client.activity.bottle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.adapter.BetBottleAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleDetail;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的打赌列表页
 */

public class MyBetBottleActivity extends ToolbarActivity {
    /**
     * Looked up lazily on the first showEmptyView call and null until then, so showListView has
     * nothing to hide before the empty state has been shown once.
     */
    ViewStub emptyViewStub;
    private RecyclerView recyclerView;
    private BetBottleAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private LoadMoreAdapter.OnLoadMoreListener loadMoreListener;
    private List<BottleDetail> bets;

    /**
     * One-based index of the last requested page; onPostExecute reads it to tell a first page from
     * a later one.
     */
    int pageNum = 1;
    /**
     * Expected items per page; every parsed response replaces it with the server's pageSize before
     * the short-page check uses it.
     */
    int pageSize = 15;
    public static final String BOTTLEID = "bottleId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.fragment_bottle_list);
        setNavigationRightButtonIcon(R.drawable.bet_add_img);
        // Must run before the first loadBets, because the request callbacks use the refreshLayout
        // and adapter set up here.
        updateVirtualKeyHeight();
        //请求我发布的接口
        loadBets(1, true);

    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        BottleActions.getInstance().startSendBottle(null);

    }

    private void updateVirtualKeyHeight() {
        this.refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.bottle_recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new BetBottleAdapter(this, recyclerView);
        this.recyclerView.setAdapter(adapter);
        // Load-more advances pageNum before the request; if that request fails, onFailure steps it
        // back so the same page is asked for again.
        this.adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNum += 1;
                loadBets(pageNum, false);
            }
        });
        this.refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 1 with refresh set, which makes onPostExecute clear
                // the old items before adding the new ones.
                pageNum = 1;
                loadBets(pageNum, true);
            }
        });

    }

    /**
     * Requests page p of the user's bets. For a refresh the list is rebuilt only after the pull
     * animation ends; for load-more the response is handled at once.
     */
    private void loadBets(int p, final boolean refresh) {

        BusinessRequest r = ApiRequests.bottleBetMyRequest(p);
        r.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                if (refresh) {
                    // handleResponse is deferred to onRefreshDone so the list changes only after
                    // the refresh indicator has closed.
                    refreshLayout.finishRefresh(new PullRefreshLayout.OnRefreshDoneListener() {
                        @Override
                        public void onRefreshDone() {
                            handleResponse(data, refresh);
                        }
                    });
                } else {
                    handleResponse(data, false);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, @Nullable Object resp) {
                super.onFailure(request, error, resp);
                if (refresh) {
                    refreshLayout.finishRefresh(null);
                } else {
                    // Example: if loading page 3 fails, pageNum goes back to 2, so the next
                    // onLoadMore requests page 3 again while the footer shows the failure state.
                    pageNum -= 1;
                    adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
                }

            }
        });
        r.execute();

    }

    private void handleResponse(final Object response, final boolean refresh) {
        // Parsing is handed to GlobalThreadQueue.postToWork. doInBackground passes the parsed page
        // on through the bets field, not through its return value, which is null.
        GlobalThreadQueue.shareInstance().postToWork(response, new BackgroundTask<Object, List<BottleDetail>>() {
            @Nullable
            @Override
            protected List<BottleDetail> doInBackground(@Nullable Object result) {
                //组装数据
                JSONObject jsonObject = (JSONObject) response;
                JSONArray jsonArray;
                BottleDetail entity;
                try {
                    pageSize = jsonObject.optInt("pageSize");
                    // bets is replaced before the list is read, so if "list" is missing and
                    // getJSONArray throws, bets stays an empty list and the page counts as having
                    // no items.
                    bets = new ArrayList<>();
                    jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        entity = new BottleDetail();
                        JSONObject obj = jsonArray.optJSONObject(i);
                        entity.setTId(obj.optString("TId"));
                        entity.setNickName(obj.optString("nickName"));
                        entity.setHeadImg(obj.optString("headImg"));
                        entity.setMsg(obj.optString("msg"));
                        entity.setType(obj.optString("type"));
                        entity.setStatus(obj.optInt("status"));
                        entity.setEndTime(obj.optString("endTime"));
                        entity.setEndTimeF(obj.optString("endTimeF"));
                        entity.setCommentNum(obj.optInt("commentNum"));
                        entity.setAgreeNum(obj.optInt("agreeNum"));
                        entity.setDisagreeNum(obj.optInt("disagreeNum"));
                        entity.setCreateDate(obj.optString("createDate"));
                        entity.setUserId(obj.optString("userId"));
                        bets.add(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            // Example with pageSize 15: a first page with 0 items shows the empty view. A refresh
            // with 7 items clears the list, adds the 7 and marks no more. A load-more with 15
            // items marks success and leaves load-more open.
            @Override
            protected void onPostExecute(@Nullable List<BottleDetail> object) {
                //显示数据
                if (pageNum == 1 && bets.isEmpty()) {
                    showEmptyView();
                } else {
                    showListView();
                    if (!refresh) {
                        if (bets.isEmpty()) {
                            adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                        } else {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        }
                    } else {
                        // A refresh replaces the whole list, so the old items are removed before
                        // the new page is appended.
                        adapter.clearItems();
                    }

                    // A page shorter than pageSize is taken as the last one, whether it came from
                    // a refresh or a load-more.
                    if (bets.size() < pageSize) {
                        adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                    }
                    adapter.addItems(bets);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void showEmptyView() {
        refreshLayout.setVisibility(View.GONE);
        // An inflated ViewStub leaves the view tree, so the reference is kept in the field instead
        // of being found again by id.
        if (null == emptyViewStub) {
            emptyViewStub = (ViewStub) findViewById(R.id.bottle_list_viewstub);
        }
        if (null != emptyViewStub) {
            // Making the stub visible inflates its layout the first time; tv_empty only exists
            // after that, so its text is set afterwards.
            emptyViewStub.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_empty)).setText(R.string.bottle_026);
        }
    }

    public void showListView() {
        refreshLayout.setVisibility(View.VISIBLE);
        if (null != emptyViewStub) {
            emptyViewStub.setVisibility(View.GONE);
        }
    }

}
