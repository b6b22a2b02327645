/*
 * Shows the warrants the user has published as a paged list loaded from the server. The first load
 * and a pull-to-refresh request page 1 as a refresh, and scrolling to the end asks for the next
 * page as an append. A successful response is parsed on the work queue into the fields warrants,
 * total and pageSize. updateList then reads those fields to clear or extend the adapter, set the
 * load-more footer, or switch to the empty view. The fragment also registers with the default
 * event bus, so a matching WarrantEvent triggers a reload from page 1.
 */
package com.obvanor.hi7.hi7client.activity.warrant.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.obvanor.hi7.hi7client.adapter.IssuedWarrantAdapter;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.warrant.event.WarrantEvent;
import com.obvanor.hi7.hi7client.entity.WarrantEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWarrantListFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private IssuedWarrantAdapter adapter;
    /**
     * Page number last asked for; reset to 1 by refresh and by the event handler, and incremented
     * by load-more before its request is sent.
     */
    int currentPage = 1;
    /**
     * Both values come from the last parsed response: a total of 0 on page 1 selects the empty
     * view, and after a refresh pageSize decides whether another page may exist.
     */
    int total, pageSize;
    /**
     * A fresh list is made for each response whose total is positive; updateList reads this field,
     * not the task's result.
     */
    private List<WarrantEntity> warrants;
    /**
     * Stays null until showEmpty first finds the stub, so hideEmpty does nothing before any empty
     * state has been shown.
     */
    ViewStub emptyViewStub;


    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied
        // against the container.
        rootView = inflater.inflate(com.obvanor.hi7.hi7client.R.layout.fragment_warrant_list, null);
        initViews();
        // The first load runs as a refresh, so its result replaces the adapter's rows and the
        // refresh indicator is closed.
        loadPage(1, true);
        // EventBus rejects a second registration of the same subscriber, and the view can be
        // created again while the fragment is still registered, because unregistering happens only
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(com.obvanor.hi7.hi7client.R.id.bottle_recyclerView);
        refreshLayout = (PullRefreshLayout) rootView.findViewById(com.obvanor.hi7.hi7client.R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new IssuedWarrantAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advancing the page before the request, with refresh false, makes the response
                // append to the list.
                currentPage++;
                loadPage(currentPage, false);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadPage(currentPage, true);
            }
        });


    }

    /**
     * Sends the published-list request for one page. The refresh flag decides whether the pull
     * indicator is closed before parsing and whether the adapter is cleared.
     */
    private void loadPage(int pageIndex, final boolean refresh) {
        BusinessRequest getWantedPublishLst = ApiRequests.wantedPublishedListRequest(pageIndex);
        getWantedPublishLst.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                if (refresh) {
                    // Let the pull-to-refresh animation finish before showing the data
                    refreshLayout.finishRefresh(new PullRefreshLayout.OnRefreshDoneListener() {
                        @Override
                        public void onRefreshDone() {
                            // Parsing waits for the refresh-done callback; a null body is dropped
                            // and the list stays as it was.
                            if (data != null) {
                                handleResponse(data, refresh);
                            }
                        }
                    });
                } else {
                    if (data != null) {
                        handleResponse(data, refresh);
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object extra) {
                super.onFailure(request, exception, extra);
                // A failure needs the indicator closed only for a refresh; after a failed
                // load-more the footer keeps whatever state it had.
                if (refresh) {
                    refreshLayout.finishRefresh(null);
                }
            }
        });
        getWantedPublishLst.execute();

    }

    /**
     * Parses on the work queue and updates views in onPostExecute. The values travel through
     * fields, so the task's result object is null.
     */
    private void handleResponse(final Object info, final boolean refresh) {
        GlobalThreadQueue.shareInstance().postToWork(info, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object data) {
                // The parsed page is kept in the fields; nothing is returned
                final JSONObject resp = (JSONObject) info;
                try {
                    // optInt gives 0 when total is missing, which is handled the same as an empty
                    // result.
                    total = resp.optInt("total");
                    // When total is 0, warrants and pageSize keep their values from the previous
                    // response.
                    if (total > 0) {
                        pageSize = resp.optInt("pageSize");
                        warrants = new ArrayList<>();
                        // The list is created before this call, so if list is missing the
                        // JSONException is caught below and warrants stays empty.
                        JSONArray array = resp.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            WarrantEntity warrant = new WarrantEntity();
                            JSONObject respObj = array.optJSONObject(i);
                            warrant.setWpId(respObj.optString("wpId"));
                            warrant.setUserId(respObj.optString("userId"));
                            warrant.setTag(respObj.optString("tag"));
                            warrant.setContent(respObj.optString("content"));
                            warrant.setOpenWantedCount(respObj.optInt("openWantedCount"));
                            warrant.setCreateDate(respObj.optString("createDate"));
                            warrant.setUserId(respObj.optString("userId"));
                            warrant.setStatus(respObj.optInt("status"));
                            warrant.setWantedType(respObj.optInt("wantedType"));
                            warrant.setBefriendCount(respObj.optInt("befriendCount"));
                            warrant.setFreshWpCount(respObj.optInt("freshWpCount"));
                            warrant.setIsDelete(respObj.optInt("isDelete"));
                            warrant.setFormatCreateDate(respObj.optString("formatCreateDate"));
                            warrants.add(warrant);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(@Nullable Object data) {
                // data here is the null from doInBackground; updateList works from the fields.
                updateList((List<WarrantEntity>) data);
            }

            protected void updateList(@Nullable final List<WarrantEntity> data) {
                // The empty view is shown only when page 1 reports total 0; for example, total 0
                // on page 3 takes the list branch instead.
                if (currentPage == 1 && total == 0) {
                    showEmpty();
                } else {
                    hideEmpty();
                    if (!refresh) {
                        // For load-more, an empty page marks the end (for example, page 4 with no
                        // items shows no-more); otherwise the footer returns to its ready state.
                        if (warrants.isEmpty()) {
                            adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                        } else {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        }
                    } else {
                        // The old rows are cleared only when the refreshed page has items, so a
                        // refresh that returns none keeps them.
                        if (warrants.size() > 0) {
                            adapter.clearWarrants();
                        }
                        // A short first page means there is nothing more: with pageSize 20, 12
                        // items show no-more, while 20 items allow another load.
                        if (warrants.size() < pageSize) {
                            adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                        } else {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        }
                    }
                    // New items go after any rows that were kept, and notifyDataSetChanged redraws
                    // the whole list.
                    adapter.addWarrants(warrants);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Reloads the list once a friend request has been agreed to
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatEvent(WarrantEvent event) {
        // Other event types are ignored; the match is an exact, case-sensitive string comparison.
        if (event.type.equals("send_agree_friend_flag")) {
            currentPage = 1;
            loadPage(currentPage, true);
        }
    }


    /**
     * Hides the list and shows the stub-backed empty view with its message.
     */
    public void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        // inflate replaces the stub in the hierarchy, so this lookup finds it only the first time;
        // later calls get null and reuse the stored stub, which then shows the inflated view.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.bottle_list_viewstub);
        if (stub != null) {
            emptyViewStub = stub;
        }
        if (emptyViewStub != null) {
            emptyViewStub.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_empty)).setText(R.string.warrant_005);
        }
    }

    /**
     * Shows the list again and hides the empty view if it has been shown before.
     */
    public void hideEmpty() {
        refreshLayout.setVisibility(View.VISIBLE);
        if (emptyViewStub != null) {
            emptyViewStub.setVisibility(View.GONE);
        }
    }
}
