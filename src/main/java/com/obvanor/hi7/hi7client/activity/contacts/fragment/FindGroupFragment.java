/*
 * Shows two recommended-group lists, newest and hottest, plus entries to create a group or browse
 * more. Each view creation wires the views and then fires two independent list requests. Each
 * request's success fills its own adapter, and failure shows a toast.
 */
package com.obvanor.hi7.hi7client.activity.contacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.group.GroupListLoader;
import com.obvanor.hi7.hi7client.activity.group.adapter.GroupRecommendAdapter;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

public class FindGroupFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView newGroupList;
    private RecyclerView hotGroupList;
    private GroupRecommendAdapter newGroupAdapter;
    private GroupRecommendAdapter hotGroupAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_find_group, null);
        setupViews(rootView);
        // Must follow setupViews, because the callbacks write into the adapters it creates; both
        // requests run again each time the view is recreated.
        loadGroups();
        return rootView;
    }

    private void setupViews(View rootView) {
        rootView.findViewById(R.id.rl_create_group).setOnClickListener(this);
        rootView.findViewById(R.id.tv_look_more_new).setOnClickListener(this);
        rootView.findViewById(R.id.tv_look_more_hot).setOnClickListener(this);
        newGroupList = (RecyclerView) rootView.findViewById(R.id.lv_new_group);
        hotGroupList = (RecyclerView) rootView.findViewById(R.id.lv_hot_group);
        newGroupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        hotGroupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        newGroupAdapter = new GroupRecommendAdapter("newGroup", getContext(), newGroupList);
        hotGroupAdapter = new GroupRecommendAdapter("hotGroup", getContext(), hotGroupList);
        newGroupList.setAdapter(newGroupAdapter);
        hotGroupList.setAdapter(hotGroupAdapter);
    }

    private void loadGroups() {
        // 获取最新的群列表
        GroupListLoader.getInstance().requestGroupList(2, 1, new DataCallback<Object, Object>() {
            @Override
            public void onSuccess(@Nullable Object object) {
                GroupListLoader.getInstance().loadGroupList(newGroupAdapter, object, true);
            }

            @Override
            public void onFailure(@Nullable Object object) {
                ToastHelper.showToast(R.string.anonymous_get_list_error_004);
            }
        });
        //获取最热群列表
        GroupListLoader.getInstance().requestGroupList(1, 1, new DataCallback<Object, Object>() {
            @Override
            public void onSuccess(@Nullable Object object) {
                GroupListLoader.getInstance().loadGroupList(hotGroupAdapter, object, true);
            }

            @Override
            public void onFailure(@Nullable Object object) {
                ToastHelper.showToast(R.string.anonymous_get_list_error_004);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is built on each click; the create-group case starts its screen without
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_create_group:
                //创建群
                WebViewActivityManager.getActivityManager().startWithAction(".activity.group.CreateGroup");
                break;
            case R.id.tv_look_more_new:
                //查看更多最新群
                intent.putExtra("type_group", 1);
                WebViewActivityManager.getActivityManager().startWithAction(".activity.group.MoreGroup", intent);
                break;
            case R.id.tv_look_more_hot:
                //查看更多最热群
                intent.putExtra("type_group", 0);
                WebViewActivityManager.getActivityManager().startWithAction(".activity.group.MoreGroup", intent);
                break;
        }
    }
}
