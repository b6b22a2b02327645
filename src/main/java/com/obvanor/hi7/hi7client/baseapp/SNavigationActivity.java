package com.obvanor.hi7.hi7client.baseapp;

import com.bravobex.studio.client.NavigationActivity;

/**
 * 本应用带头部导航栏（布局 ov_head_bar）的界面基类。
 */
public class SNavigationActivity extends NavigationActivity {
}
