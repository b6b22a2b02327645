/*
 * Shows the user agreement page in WebViewActivity by putting its address into the acURL extra
 * before super.onCreate. An acURL passed by the caller is kept instead.
 */
package com.obvanor.hi7.hi7client.ucenter.usetting;

import android.os.Bundle;

import com.obvanor.hi7.hi7client.activity.common.WebViewActivity;

/**
 * 用户协议：与注册页协议链接相同的页面（assets/show_vc.config 的 UserAgreement）
 */
public class UserProtocolActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("acURL")) {
            getIntent().putExtra("acURL", "msvr://appUser/agreement.html");
        }
        super.onCreate(savedInstanceState);
    }
}
