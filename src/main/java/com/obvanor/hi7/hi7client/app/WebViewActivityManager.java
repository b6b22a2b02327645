/*
 * Activity manager that maps the type "webview", in any letter case, to WebViewActivity and hands
 * every other type to the base class. Application installs it at startup.
 */
package com.obvanor.hi7.hi7client.app;

import android.content.Context;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.activity.common.WebViewActivity;

public class WebViewActivityManager extends ActivityManager {

    public WebViewActivityManager(){
        super();
    }

    @Override
    protected String getClassNameByType(Context context, String type, String params) {
        String className = "";
        if ("webview".equalsIgnoreCase(type)){
            className = WebViewActivity.class.getName();
        }else{
            className = super.getClassNameByType(context, type, params);
        }
        return className;
    }
}
