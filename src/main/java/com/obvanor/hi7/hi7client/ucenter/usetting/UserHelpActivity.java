/*
 * Shows the help page in WebViewActivity. The acURL extra is filled with the help address before
 * super.onCreate, unless the caller already supplied one.
 */
package com.obvanor.hi7.hi7client.ucenter.usetting;

import android.os.Bundle;

import com.obvanor.hi7.hi7client.activity.common.WebViewActivity;

/**
 * 使用帮助：服务器的帮助页面
 */
public class UserHelpActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("acURL")) {
            getIntent().putExtra("acURL", "msvr://common/help.html");
        }
        super.onCreate(savedInstanceState);
    }
}
