/*
 * Shows the publicly opened warrants as a paged list loaded from the server. The first load and a
 * pull-to-refresh request page 1 as a refresh, and reaching the list's end requests the next page
 * to append. A successful response is parsed on the work queue into the fields warrants, total and
 * pageSize. updateList then reads those fields to clear or extend the adapter, set the load-more
 * footer state, or swap in an empty view backed by a ViewStub.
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
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.adapter.RevealedWarrantAdapter;
import com.obvanor.hi7.hi7client.entity.WarrantEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicWarrantListFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private RevealedWarrantAdapter adapter;
    /**
     * Last page asked for; refresh resets it to 1, and load-more increments it before sending the
     * request.
     */
    int currentPage = 1;
    /**
     * Replaced by a new list for each response with a positive total; updateList reads this field
     * instead of the task result.
     */
    private List<WarrantEntity> warrants;
    /**
     * A total of 0 on page 1 selects the empty view, and after a refresh pageSize decides whether
     * more pages may exist.
     */
    int total, pageSize;
    /**
     * Null until showEmpty first inflates the stub, so hideEmpty has nothing to hide before then.
     */
    ViewStub emptyViewStub;

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_warrant_list, null);
        initViews();
        // The first load is a refresh, so it replaces any adapter rows and closes the refresh
        // indicator.
        loadPage(1, true);
        return rootView;
    }


    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bottle_recyclerView);
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RevealedWarrantAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incrementing first and passing refresh false makes the response append below the
                // current rows.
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

    private void loadPage(int pageIndex, final boolean refresh) {
        // Requests one page of the opened-warrant list. The refresh flag controls indicator
        // handling and whether the adapter is cleared.
        BusinessRequest getWantedOpenLst = ApiRequests.wantedOpenedListRequest(pageIndex);
        getWantedOpenLst.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                if (refresh) {
                    // Let the pull-to-refresh animation finish before showing the data
                    refreshLayout.finishRefresh(new PullRefreshLayout.OnRefreshDoneListener() {
                        @Override
                        public void onRefreshDone() {
                            // A refresh parses only after the indicator's done callback, and a
                            // null body leaves the list untouched.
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
                // Only a refresh has an indicator to close on failure; a failed load-more leaves
                // the footer as it was.
                if (refresh) {
                    refreshLayout.finishRefresh(null);
                }
            }
        });
        getWantedOpenLst.execute();

    }

    /**
     * Parsing runs on the work queue and view updates run in onPostExecute, with the parsed page
     * passed through fields rather than returned.
     */
    private void handleResponse(final Object info, final boolean refresh) {
        GlobalThreadQueue.shareInstance().postToWork(info, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object data) {
                // The parsed page is kept in the fields; nothing is returned
                final JSONObject resp = (JSONObject) info;
                try {
                    // A missing total reads as 0 and counts as an empty result, leaving warrants
                    // from the previous response in place.
                    total = resp.optInt("total");
                    if (total > 0) {
                        pageSize = resp.optInt("pageSize");
                        warrants = new ArrayList<>();
                        // warrants already exists here, so a missing list throws into the catch
                        // below and leaves it empty.
                        JSONArray array = resp.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            WarrantEntity warrantInfo = new WarrantEntity();
                            JSONObject respObj = array.optJSONObject(i);
                            warrantInfo.setWpId(respObj.optString("wpId"));
                            warrantInfo.setUserId(respObj.optString("userId"));
                            warrantInfo.setTag(respObj.optString("tag"));
                            warrantInfo.setNickName(respObj.optString("nickName"));
                            warrantInfo.setContent(respObj.optString("content"));
                            warrantInfo.setUserId(respObj.optString("userId"));
                            warrantInfo.setHeadImg(respObj.optString("headImg"));
                            // This list's num field is stored as the open-wanted count.
                            warrantInfo.setOpenWantedCount(respObj.optInt("num"));
                            warrantInfo.setStatus(respObj.optInt("status"));
                            warrantInfo.setWantedType(respObj.optInt("wantedType"));
                            warrantInfo.setFreshWpCount(respObj.optInt("freshWpCount"));
                            warrantInfo.setAwardPhotos(respObj.optString("awardPhotos"));
                            warrantInfo.setIsDelete(respObj.optInt("isDelete"));
                            warrants.add(warrantInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(@Nullable Object data) {
                // The argument is the null returned above; updateList uses the fields.
                updateList((List<WarrantEntity>) data);
            }

            protected void updateList(@Nullable final List<WarrantEntity> data) {
                // The empty view appears only for total 0 on page 1; the same total on a later
                // page goes to the list branch.
                if (currentPage == 1 && total == 0) {
                    showEmpty();
                } else {
                    hideEmpty();
                    if (!refresh) {
                        // During load-more, an empty page shows no-more; any items return the
                        // footer to ready.
                        if (warrants.isEmpty()) {
                            adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                        } else {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        }
                    } else {
                        // Rows are cleared only if the refreshed page brought items, so an empty
                        // refresh keeps the previous rows.
                        if (warrants.size() > 0) {
                            adapter.clearWarrants();
                        }
                        // With pageSize 20, a refresh returning 15 items marks the end, while 20
                        // items leave load-more enabled.
                        if (warrants.size() < pageSize) {
                            adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                        } else {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        }
                    }
                    // Appends after any kept rows, then redraws the whole list.
                    adapter.addWarrants(warrants);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        // inflate swaps the stub out of the hierarchy, so this lookup succeeds only once. The
        // first call inflates and sets the text; later calls reuse the stored stub, whose
        // visibility then applies to the inflated view.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.bottle_list_viewstub);
        if (stub != null) {
            emptyViewStub = stub;
            emptyViewStub.inflate();
            ((TextView) rootView.findViewById(R.id.tv_empty)).setText(R.string.warrant_006);
        } else if (emptyViewStub != null) {
            emptyViewStub.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmpty() {
        refreshLayout.setVisibility(View.VISIBLE);
        // Through the stored stub this hides the already inflated empty view.
        if (emptyViewStub != null) {
            emptyViewStub.setVisibility(View.GONE);
        }
    }
}
