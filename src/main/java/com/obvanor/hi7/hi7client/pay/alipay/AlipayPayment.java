/*
 * Starts an Alipay payment by handing the work to GlobalThreadQueue. The queued work builds a
 * PayTask on the top activity and turns the returned result string into a PayResult, whose status
 * code decides the response.
 */
package com.obvanor.hi7.hi7client.pay.alipay;

import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.pay.PayCallback;
import com.obvanor.hi7.hi7client.pay.PayResultListener;

import org.json.JSONObject;

/**
 * 支付宝支付管理
 */
public class AlipayPayment implements PayCallback {

    /**
     * Static, so every instance shares it, and each startPay call replaces the listener stored by
     * the call before.
     */
    private static PayResultListener callback;

    @Override
    public void startPay(final JSONObject obj, PayResultListener listener) {
        callback = listener;
        // The pay call happens inside the Runnable that postToWork receives, not directly in
        // startPay.
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                String orderInfo = "";    // 订单信息
                runPayTask(orderInfo);
            }
        });
    }

    private static void runPayTask(String orderInfo) {
        // 构造 PayTask 对象
        PayTask payTask = new PayTask(ActivityManager.getActivityManager().getTopActivity());
        // 调用 pay 方法获取支付结果
        String result = payTask.pay(orderInfo, true);

        handleResult(result);
    }

    private static void handleResult(String result) {
        final PayResult payResult = new PayResult(result);
        // TextUtils.equals treats a null status as unequal to every code below, so a null status
        // falls through to the last else.
        String resultInfo = payResult.getResult();
        // 支付结果确认码
        String resultStatus = payResult.getResultStatus();

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // Uses the application context rather than the activity passed to PayTask.
            Toast.makeText(Application.getInstance().getApplicationContext(), "支付成功", Toast.LENGTH_LONG).show();
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {

            } else {
                if (TextUtils.equals(resultStatus, "4000")) {

                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {

                    } else {
                        if (TextUtils.equals(resultStatus, "6002")) {

                        } else {

                        }
                    }
                }
            }
        }
    }
}
