/*
 * Shows the bottles received from one sender in a paged, pull-to-refresh list with an empty view.
 * onCreateView inflates the layout, wires the adapter listeners, reads "sendUserId" from the
 * arguments and loads page 1 as a refresh. A load-more raises page and a refresh resets it to 1,
 * and each response is handed to a GlobalThreadQueue task that parses it into Bottle objects. Its
 * onPostExecute then either shows the empty view or updates the footer and appends rows to the
 * BottleReceiveAdapter.
 */
package com.obvanor.hi7.hi7client.activity.bottle.list;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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
import com.obvanor.hi7.hi7client.activity.bottle.adapter.BottleReceiveAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottleListFragment extends Fragment {
    private RecyclerView recyclerView;
    ViewStub emptyViewStub;

    private BottleReceiveAdapter adapter;
    private List<Bottle> bottles;
    String sendUserId=null;
    @TargetApi(23)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_bottle_list,null);
        initViews(rootView);
        // Read before loadBottles because the request sends it; it is null when the argument is
        // absent.
        sendUserId = getArguments().getString("sendUserId");
        loadBottles(1,true);
        return rootView;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bottle_recyclerView);
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter=new BottleReceiveAdapter(getActivity(), recyclerView));
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page advances before the request and onFailure steps it back, so a failed page
                // is asked for again on the next load-more.
                page++;
                loadBottles(page,false);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                loadBottles(page,true);
            }
        });
    }

    private PullRefreshLayout refreshLayout;
    private View rootView;
    private void loadBottles(int page,boolean refresh) {
        // Asks for the "receive" list of sendUserId at the current page, with the fixed arguments
        // 20 and 0.
        final BusinessRequest request = ApiRequests.bottleTimeListRequest("receive",sendUserId,page,20,0);


        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                // On refresh the response is applied only once finishRefresh calls back its done
                // listener.
                if(refresh) {
                    refreshLayout.finishRefresh(new PullRefreshLayout.OnRefreshDoneListener() {
                        @Override
                        public void onRefreshDone() {
                            handleBottleResponse(data,refresh);
                        }
                    });
                }else {
                    handleBottleResponse(data,refresh);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                super.onFailure(request, e, data);
                // A failed refresh ends the indicator and keeps the list; a failed load-more
                // undoes the page step and shows the footer's failure state.
                if(refresh)refreshLayout.finishRefresh(null);
                else {
                    BottleListFragment.this.page--;
                    adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
                }
            }
        });
        request.execute();
    }
    int page=1,pageSize=15;

    private void handleBottleResponse(final Object data, final boolean refresh) {
        GlobalThreadQueue.shareInstance().postToWork(data, new BackgroundTask() {
            // Each response parses into its own list and page size, so two loads finishing
            // together do not overwrite each other's.
            List<Bottle> bottles;
            int pageSize;

            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object object) {

                JSONObject jsonObject = (JSONObject) data;
                try {
                    // optInt gives 0 when "pageSize" is missing, and then the short-page check in
                    // onPostExecute never fires.
                    pageSize=jsonObject.optInt("pageSize");
                    // Created before getJSONArray, so a missing "list" still leaves an empty,
                    // non-null list for onPostExecute.
                    bottles=new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Bottle bottle=new Bottle();
                        JSONObject objectSon = jsonArray.optJSONObject(i);
                        bottle.setTId(objectSon.optString("TId"));
                        bottle.setNickName(objectSon.optString("nickName"));
                        bottle.setHeadImg(objectSon.optString("headImg"));
                        bottle.setMsg(objectSon.optString("msg"));
                        bottle.setIsPub(objectSon.optString("isPub"));
                        bottle.setIsOpen(objectSon.optString("isOpen"));
                        bottle.setOpenDate(objectSon.optString("openDate"));
                        bottle.setOpenDateF(objectSon.optString("openDateF"));
                        bottle.setCommentNum(objectSon.optInt("commentNum"));
                        bottle.setCreateDate(objectSon.optString("createDate"));
                        bottle.setOwnerId(objectSon.optString("userId"));
                        bottles.add(bottle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(@Nullable Object object) {
                List<Bottle> result = (List<Bottle>) object;
                // page here is the fragment's field at the time this runs. An empty first page
                // shows the empty view and leaves the adapter and footer untouched.
                if(page==1 && bottles.isEmpty()){
                    showEmpty();
                }else {
                    hideEmpty();
                    // Load-more marks the footer as having no more on an empty page and as
                    // succeeded otherwise; refresh clears old items only when the new page has
                    // some.
                    if (!refresh) {
                        if (bottles.isEmpty()) {
                            adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                        } else {
                            adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                        }
                    } else {
                        if (bottles.size() > 0) adapter.clearItems();
                    }
                    // A page shorter than the response's pageSize also marks the footer as having
                    // no more, for example 12 rows with a pageSize of 20.
                    if(bottles.size()<pageSize)adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE, true);
                    adapter.addItems(bottles);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    public void showEmpty() {
        refreshLayout.setVisibility(View.GONE);
        // A ViewStub leaves the hierarchy once inflated, so the field keeps it for later calls.
        if (emptyViewStub == null) {
            emptyViewStub = (ViewStub)rootView. findViewById(R.id.bottle_list_viewstub);
        }
        if (emptyViewStub != null) {
            // Making a ViewStub visible inflates its layout the first time, after which tv_empty
            // can be found in rootView and gets the bottle_023 text.
            emptyViewStub.setVisibility(View.VISIBLE);
            TextView tvEmpty = (TextView)rootView.findViewById(R.id.tv_empty);
            tvEmpty.setText(R.string.bottle_023);

        }
    }

    /**
     * Restores the list; if showEmpty never ran, the stub field is null and there is nothing to
     * hide.
     */
    public void hideEmpty() {
        refreshLayout.setVisibility(View.VISIBLE);
        if (emptyViewStub != null) {
            // Once the stub has been inflated, this hides the inflated layout.
            emptyViewStub.setVisibility(View.GONE);
        }
    }
}
