/*
 * Base for home tabs. It keeps the HomeActivity passed to bindActivity, and getHomeActivity
 * returns null until that call. Its navigation hooks do nothing by default, and with
 * allowsBackNavigation returning true they are not needed.
 */
package com.obvanor.hi7.hi7client.activity.home.fragment;

import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.obvanor.hi7.hi7client.activity.home.HomeActivity;

/**
 * 首页Tab的基类。HomeActivity通过反射以无参构造创建，每次切换到该Tab时调用bindActivity。
 * allowsBackNavigation返回false的Tab把自己的导航栏放进HomeActivity的工具栏容器。
 */
public class BaseTabFragment extends Fragment {
    private HomeActivity homeActivity;

    public BaseTabFragment() {
    }

    public void bindActivity(HomeActivity activity) {
        homeActivity = activity;
    }

    public HomeActivity getHomeActivity() {
        return homeActivity;
    }

    /**
     * true：使用HomeActivity自己的工具栏；false：由attachNavigation提供导航栏
     */
    public boolean allowsBackNavigation() {
        return true;
    }

    public void attachNavigation(FrameLayout container) {
    }

    public void onNavigationLeftClick() {
    }
}
