/*
 * Builds a fragment's content view once and hands back that same view on every later onCreateView
 * call. Subclasses create the view, then load data, then attach listeners, with activity already
 * cast to ToolbarActivity.
 */
package com.obvanor.hi7.hi7client.activity.home.forum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.hi7client.app.ToolbarActivity;

public abstract class BaseForumFragment extends Fragment {
    private View rootView;
    protected ToolbarActivity activity;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is set only here, so initData and initListener run once per fragment instance.
        if (rootView==null){
            activity=(ToolbarActivity)getActivity();
            rootView=createContentView();
            initData();
            initListener();
        }
        return rootView;
    }

    protected abstract View createContentView();

    protected abstract void initData();

    protected abstract void initListener();
}
