/*
 * Shows a paged list of bottles fetched from the server, with pull-to-refresh reloading page 1 and
 * scrolling to the end loading the next page. Both paths go through loadPage, whose callback hands
 * the response to parseResponse; parsing runs as a BackgroundTask and onResult then updates the
 * adapter, the load-more footer and the empty view. The page field is shared state: it is advanced
 * before a load-more request, reset to 1 on refresh, and rolled back when a load-more fails.
 * sendUserId, read from the fragment arguments, filters parsed items by their receiveId.
 */
package com.obvanor.hi7.hi7client.activity.bottle.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.adapter.BottleSendAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottleListFragment2 extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private BottleSendAdapter adapter;
    /**
     * 1-based number of the last page requested; onResult compares it with 1 to decide whether an
     * empty result means an empty list.
     */
    int page = 1;
    private List<Bottle> bottles;
    /**
     * Null until showEmpty first looks it up; showList can hide it only after that.
     */
    ViewStub emptyStub;
    /**
     * When null or empty every parsed bottle is kept; otherwise only bottles whose receiveId
     * equals it.
     */
    String sendUserId = null;

    int total;
    int pageSize;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bottle_list, null);
        initViews();
        // getArguments() must be non-null here, and the value has to be set before the first
        // loadPage because parsing reads it.
        sendUserId = getArguments().getString("sendUserId");
        loadPage(1, true);
        return rootView;
    }


    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bottle_recyclerView);
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new BottleSendAdapter(getActivity(), recyclerView));
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if it fails, loadPage's failure branch
                // moves it back so the next scroll asks for the same page again.
                page++;
                loadPage(page, false);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1, so onResult can treat an empty result as an
                // empty list.
                page = 1;
                loadPage(page, true);
            }
        });
    }

    private void loadPage(final int page, final boolean refresh) {
        // Requests 20 items per page for the session account's userId; the remaining arguments are
        // passed as they stand.
        BusinessRequest request = ApiRequests.bottleTimeListRequest("send", String.valueOf(SessionManager.getInstance().getAccount().getUserId()), page, 20, 0);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // On refresh, parsing waits until refreshLayout reports the refresh done, so the
                // rows are replaced only after the header has finished.
                if (refresh) {
                    refreshLayout.finishRefresh(new PullRefreshLayout.OnRefreshDoneListener() {
                        @Override
                        public void onRefreshDone() {
                            parseResponse(data, refresh);
                        }
                    });
                } else {
                    parseResponse(data, refresh);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object data) {
                super.onFailure(request, exception, data);
                // A failed refresh only closes the header and keeps the current rows; a failed
                // load-more restores page to the one before this request, e.g. a failed request
                // for page 3 leaves page at 2, and shows the footer's failure state.
                if (refresh) {
                    refreshLayout.finishRefresh(null);
                } else {
                    BottleListFragment2.this.page = page - 1;
                    adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
                }
            }
        });
        request.execute();
    }

    private void parseResponse(final Object object, final boolean refresh) {
        // The response is parsed in a BackgroundTask; onPostExecute passes on to onResult, which
        // works from the fields this task filled.
        GlobalThreadQueue.shareInstance().postToWork(object, new BackgroundTask() {
            // Each response parses into its own list and counts, so two loads finishing together
            // do not overwrite each other's.
            List<Bottle> bottles;
            int total, pageSize;
            int received;

            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object input) {
                return parseInBackground(input);
            }

            @Override
            protected void onPostExecute(@Nullable Object input) {
                onResult((List<Bottle>) input);
            }

            @Nullable
            protected List<Bottle> parseInBackground(@Nullable Object input) {
                JSONObject object1 = (JSONObject)object;
                try {
                    // A missing total or pageSize reads as 0 through optInt, so with no pageSize
                    // the end-of-list check below never fires.
                    total = object1.optInt("total");
                    pageSize = object1.optInt("pageSize");
                    JSONArray jsonArray;
                    // The list is created before getJSONArray, so a response without a "list"
                    // array lands in the catch with bottles empty and received 0, and onResult
                    // still runs.
                    bottles = new ArrayList<>();
                    jsonArray = object1.getJSONArray("list");
                    // For example, 20 items of which 5 match sendUserId give received 20 and 5
                    // bottles.
                    received = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Bottle bottle = new Bottle();
                        JSONObject json = jsonArray.optJSONObject(i);
                        bottle.setTId(json.optString("TId"));
                        bottle.setNickName(json.optString("nickName"));
                        bottle.setHeadImg(json.optString("headImg"));
                        bottle.setMsg(json.optString("msg"));
                        bottle.setIsPub(json.optString("isPub"));
                        bottle.setIsOpen(json.optString("isOpen"));
                        bottle.setOpenDate(json.optString("openDate"));
                        bottle.setOpenDateF(json.optString("openDateF"));
                        bottle.setCommentNum(json.optInt("commentNum"));
                        bottle.setCreateDate(json.optString("createDate"));
                        bottle.setOwnerId(json.optString("userId"));
                        bottle.setSendType(json.optInt("sendType"));
                        // receiveId is stored through setAgreeNum and read back with getAgreeNum
                        // for the filter below; optString yields an empty string for a missing
                        // key, so such items never match a non-empty sendUserId.
                        bottle.setAgreeNum(json.optString("receiveId"));
                        if (!TextUtils.isEmpty(sendUserId) && bottle.getAgreeNum().equals(sendUserId)) {
                            bottles.add(bottle);
                        } else if (TextUtils.isEmpty(sendUserId)) {
                            bottles.add(bottle);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onResult(@Nullable List<Bottle> output) {
                // page is the fragment field here. A first page with nothing left after filtering
                // shows the empty view instead of the list.
                if (page == 1 && bottles.isEmpty()) {
                    showEmpty();
                } else {
                    showList();
                    // For load-more, an empty batch marks the end in the footer; otherwise the
                    // footer returns to its succeeded state.
                    if (!refresh) {
                        if (bottles.isEmpty()) {
                            adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                        } else {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        }
                    } else if (bottles.size() > 0) {
                        adapter.clear();
                    }
                    // A server batch, counted before filtering, shorter than pageSize is the last
                    // one. For example, 7 items with pageSize 20 means no more pages.
                    if (received < pageSize) {
                        adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                    }
                    adapter.addItems(bottles);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hides the refresh layout holding the list and shows the empty-state stub, which a ViewStub
     * inflates on its first setVisibility(VISIBLE).
     */
    public void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        // findViewById finds the stub only until its first inflate, so the field keeps it for
        // later calls.
        if (emptyStub == null) {
            emptyStub = (ViewStub) rootView.findViewById(R.id.bottle_list_viewstub);
        }
        if (emptyStub != null) {
            emptyStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the list again; the stub is hidden only if showEmpty has looked it up before.
     */
    public void showList() {
        refreshLayout.setVisibility(View.VISIBLE);
        if (emptyStub != null) {
            emptyStub.setVisibility(View.GONE);
        }
    }
}
