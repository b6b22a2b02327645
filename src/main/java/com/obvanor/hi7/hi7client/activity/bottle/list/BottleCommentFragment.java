/*
 * Shows the comments of one bottle in a paged, pull-to-refresh list. onCreate reads the "entity"
 * detail and "bottleId" from the arguments and requests the detail only when none was passed;
 * onCreateView inflates the layout, wires the adapter and loads page 1 as a refresh. A load-more
 * raises page and a refresh resets it to 1, and each response is handed to a GlobalThreadQueue
 * task that parses it into comments and then updates the adapter and footer. The page counter and
 * the detail are shared between the callbacks and each load.
 */
package com.obvanor.hi7.hi7client.activity.bottle.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.bottle.adapter.BottleDetailAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleComment;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleDetail;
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

public class BottleCommentFragment extends Fragment {
    private RecyclerView recyclerView;
    private BottleDetailAdapter adapter;
    private List<BottleComment> comments;
    private BottleDetail detail;
    /**
     * Read in onCreate, which runs before onCreateView, and sent with both the detail and the
     * comment requests.
     */
    String bottleId;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_bottle_comment_list,null);
        initViews();
        // initViews must run first, because loadComments uses adapter and the refresh path needs
        // refreshLayout.
        loadComments(1,true);
        return rootView;
    }
    private View rootView;
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bottle_comment_recyclerView);
        refreshLayout= (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter=new BottleDetailAdapter(getActivity(), recyclerView,"bet"));
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page advances before the request and a failed load-more steps it back, so 1
                // becomes 2, falls back to 1 on failure, and the retry asks for page 2 again.
                page++;
                loadComments(page,false);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 and replaces the list once the response is
                // applied.
                page=1;
                loadComments(page,true);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; without an "entity" argument detail is null and is
        // fetched by bottleId.
        detail= (BottleDetail) getArguments().getSerializable("entity");
        bottleId=getArguments().getString("bottleId");
        if(detail==null)loadBottleDetail();
    }


    private void loadBottleDetail() {
        BusinessRequest request = ApiRequests.bottleBetInfoRequest(bottleId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // org.json's optString and optInt give an empty string or 0 for missing keys, so a
                // partial response still builds an entity.
                JSONObject jsonObject= (JSONObject) data;
                BottleDetail entity=new BottleDetail();
                entity.setTId(jsonObject.optString("TId"));
                entity.setNickName(jsonObject.optString("nickName"));
                entity.setHeadImg(jsonObject.optString("headImg"));
                entity.setMsg(jsonObject.optString("msg"));
                entity.setIsPub(jsonObject.optString("isPub"));
                entity.setStatus(jsonObject.optInt("status"));
                entity.setEndTime(jsonObject.optString("endTime"));
                entity.setEndTimeF(jsonObject.optString("endTimeF"));
                entity.setCommentNum(jsonObject.optInt("commentNum"));
                entity.setAgreeNum(jsonObject.optInt("agreeNum"));
                entity.setDisagreeNum(jsonObject.optInt("disagreeNum"));
                entity.setCreateDate(jsonObject.optString("createDate"));
                // The response's "userId" goes into ownerId, not userId.
                entity.setOwnerId(jsonObject.optString("userId"));
                // Storing it in detail lets later loadComments calls pass the same entity to the
                // adapter.
                detail=entity;
                adapter.setBottleDetail(entity);

            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                super.onFailure(request, e, data);
            }
        });
        request.execute();
    }

    int total;
    private PullRefreshLayout refreshLayout;
    private void loadComments(int page,boolean refresh) {
        // Passes whatever detail is known now, which is null while the detail request is still
        // pending.
        adapter.setBottleDetail(detail);
        final BusinessRequest request = ApiRequests.bottleCommentListRequest(bottleId, page);


        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, final Object data) {
                // On refresh the list is updated only once finishRefresh calls back its done
                // listener.
                if(refresh) {
                    refreshLayout.finishRefresh(new PullRefreshLayout.OnRefreshDoneListener() {
                        @Override
                        public void onRefreshDone() {
                            handleCommentResponse(data, refresh);
                        }
                    });
                }else {
                    handleCommentResponse(data, false);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
                super.onFailure(request, e, data);

                // A failed refresh just ends the indicator and keeps the current list; a failed
                // load-more undoes the page step and shows the footer's failure state.
                if(refresh) {
                    refreshLayout.finishRefresh(null);
                }else {
                    BottleCommentFragment.this.page--;
                    adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_FAIL);
                }
            }
        });
        request.execute();
    }

    int page=1;

    private void handleCommentResponse(final Object data, final boolean refresh) {
        // doInBackground parses the response and onPostExecute applies the result to the adapter.
        GlobalThreadQueue.shareInstance().postToWork(data, new BackgroundTask() {
            // Each response parses into its own list and total, so two loads finishing together
            // do not overwrite each other's.
            List<BottleComment> comments;
            int total;

            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object object) {
                JSONObject jsonObject= (JSONObject) data;
                comments=new ArrayList<>();
                try {
                    // A missing "total" makes get throw JSONException, caught below; the value
                    // must arrive as an Integer for the cast.
                    total = (int) jsonObject.get("total");
                    // With total at 0 the "list" array is not read and an empty list is returned.
                    if(total>0){
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BottleComment bottleComment = new BottleComment();
                            JSONObject objectSon = jsonArray.optJSONObject(i);
                            bottleComment.setId(objectSon.optString("TId"));
                            bottleComment.setContent(objectSon.optString("content"));
                            bottleComment.setPhoto(objectSon.optString("photo"));
                            bottleComment.setNoanName(objectSon.optString("noanName"));
                            bottleComment.setCreateDate(objectSon.optString("createDate"));
                            bottleComment.setUserId(objectSon.optString("userId"));
                            comments.add(bottleComment);
                        }
                    }
                    return comments;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only after a JSONException; comments was already set to an empty list,
                // so onPostExecute still sees a non-null list.
                return null;
            }

            @Override
            protected void onPostExecute(@Nullable Object object) {
                List<BottleComment> result= (List<BottleComment>) object;
                // Load-more marks the footer as having no more on an empty page and as succeeded
                // otherwise. Refresh clears old comments only when the new page has some, so an
                // empty page or a failed parse leaves the previous list shown.
                if(!refresh) {
                    if(comments.isEmpty()){
                        adapter.getLoadMoreView().applyState(LoadMoreView.LoadState.LOAD_NOT_MORE,true);
                    }else {
                        adapter.getLoadMoreView().setLoadState(LoadMoreView.LoadState.LOAD_SUCCEED);
                    }
                }else {
                    if(comments.size()>0)adapter.clearComments();
                }
                // A null result from a parse failure adds nothing.
                if(result!=null){
                    adapter.addComments(result);
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }
}
