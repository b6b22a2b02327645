/*
 * Sends a WeChat payment request built from a server JSON object and routes the WeChat result back
 * to the caller's listener. startPay stores the listener in a static field before sending, and
 * onPayFinish later reads it, reports exactly one outcome and clears it, so only one pay flow is
 * tracked at a time.
 */
package com.obvanor.hi7.hi7client.pay.wxpay;

import android.util.Log;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.pay.PayCallback;
import com.obvanor.hi7.hi7client.pay.PayResultListener;
import com.obvanor.hi7.hi7client.widget.ToastHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WxPayHandler implements PayCallback {

    private static final String TAG = WxPayHandler.class.getSimpleName();

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Shared between startPay and the static onPayFinish; a second startPay before the first
     * result arrives replaces the earlier listener.
     */
    private  static PayResultListener callback;

    @Override
    public void startPay(JSONObject json, PayResultListener callback) {
        WxPayHandler.callback = callback;
        sendPayRequest(json);
    }

    public static void onPayFinish(BaseResp baseResp) {
        // 5: 微信支付的响应类型
        if (baseResp.getType() == 5) {
            Log.d(TAG, "onPayFinish,errCode=" + baseResp.errCode);
            if (callback != null) {
                // errCode 0 reports success, -1 reports an error carrying errStr, and any other
                // code is reported as a cancel.
                if (baseResp.errCode == 0) {
                    callback.onSuccess();
                } else if (baseResp.errCode == -1) {
                    callback.onError(baseResp.errStr);
                } else {
                    callback.onCancel();
                }
                // Cleared so a later response with no new startPay reaches no listener.
                callback = null;
            }
        }
    }


    private static void sendPayRequest(JSONObject json) {
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(Application.getInstance(), null);

        wxapi.registerApp(APP_ID);

        PayReq request = new PayReq();
        request.appId = APP_ID;
        request.partnerId = json.optString("partnerid");
        request.prepayId= json.optString("prepayid");
        request.nonceStr= json.optString("noncestr");
        request.timeStamp = json.optString("timestamp");
        request.packageValue = json.optString("package");
        request.sign= json.optString("sign");
        // A false return from sendReq is treated as WeChat being absent; the toast is shown and
        // the error callback is posted to the main thread.
        boolean result = wxapi.sendReq(request);
        if (!result) {
            ToastHelper.showToast("微信未安装");
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError("微信未安装");
                    }
                }
            });
        }
    }
}
