/*
 * Shows the hot group list (list type 1) in a pull-to-refresh RecyclerView backed by a
 * GroupRecommendAdapter tagged "hot". The fragment registers on EventBus when its view is created
 * and unregisters in onDestroy. Every request goes through GroupListLoader with the page number
 * kept in page. The first load and pull-to-refresh ask for page 1 and pass true to loadGroupList,
 * while load-more asks for the next page and passes false. Bus events end the refresh, and a join
 * made in the "new" list reloads this list from page 1.
 */
package com.obvanor.hi7.hi7client.activity.group.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.group.GroupListLoader;
import com.obvanor.hi7.hi7client.activity.group.adapter.GroupRecommendAdapter;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.widget.PullRefreshLayout;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HotGroupFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private GroupRecommendAdapter adapter;
    /**
     * Page last requested. Refresh and a join event reset it to 1, and each load-more raises it by
     * one before sending, so three load-mores after a refresh ask for pages 2, 3 and 4.
     */
    private int page = 1;
    private PullRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // EventBus throws if the same subscriber registers twice, and this can run again for a
        // live instance because unregistering waits for onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_list_anon_group, null);

        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_hot_anon_group);
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter has to exist before the first request, because each callback hands it to
        // loadGroupList.
        adapter = new GroupRecommendAdapter("hot", getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);

        // list type 1: hot groups
        GroupListLoader.getInstance().requestGroupList(1, page, new DataCallback<Object, Object>() {
            @Override
            public void onFailure(@Nullable Object o) {
                ToastHelper.showToast(R.string.anonymous_get_list_error_004);
            }

            @Override
            public void onSuccess(@Nullable Object o) {
                GroupListLoader.getInstance().loadGroupList(adapter, o, true);
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1, so a later load-more continues from page 2.
                page = 1;
                GroupListLoader.getInstance().requestGroupList(1, page, new DataCallback<Object, Object>() {
                    @Override
                    public void onFailure(@Nullable Object o) {
                        ToastHelper.showToast(R.string.anonymous_get_list_error_004);

                    }

                    @Override
                    public void onSuccess(@Nullable Object o) {
                        GroupListLoader.getInstance().loadGroupList(adapter, o, true);
                    }
                });
            }
        });

        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page += 1;
                GroupListLoader.getInstance().requestGroupList(1, page, new DataCallback<Object, Object>() {
                    @Override
                    public void onFailure(@Nullable Object o) {
                        ToastHelper.showToast(R.string.anonymous_get_list_error_004);
                    }

                    @Override
                    public void onSuccess(@Nullable Object o) {
                        GroupListLoader.getInstance().loadGroupList(adapter, o, false);
                    }
                });
            }
        });


    }

    // what 1 ends the refresh; what 2 follows a join in the other list
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetResult(GroupListLoader.RefreshEvent refreshEvent) {
        // Delivered on the main thread, so the handler can touch refreshLayout and start requests
        // directly.
        if (refreshEvent.what == 1) {
            // Guards against an event arriving while refreshLayout has not been set.
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(null);
            }
        } else if (refreshEvent.what == 2) {
            // Only a join posted by the "new" adapter reloads this list. Events carrying "hot"
            // come from this fragment's own adapter and are ignored here.
            if (refreshEvent.objArg.equals("new")) {
                // page is reset together with the page 1 request, so load-more afterwards asks for
                // page 2.
                page = 1;
                GroupListLoader.getInstance().requestGroupList(1, 1, new DataCallback<Object, Object>() {
                    @Override
                    public void onFailure(@Nullable Object o) {
                        ToastHelper.showToast(R.string.anonymous_get_list_error_004);
                    }

                    @Override
                    public void onSuccess(@Nullable Object o) {
                        GroupListLoader.getInstance().loadGroupList(adapter, o, true);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreateView, so the bus keeps no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
