/*
 * Registers this app with the WeChat SDK whenever the broadcast arrives, using the same app id
 * that WxPayHandler puts into its payment requests.
 */
package com.obvanor.hi7.hi7client.pay.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 收到广播时将app注册到微信
 */
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        wxAPI.registerApp(WxPayHandler.APP_ID);
    }
}
