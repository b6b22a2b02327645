package com.obvanor.hi7.hi7client.pay;

import org.json.JSONObject;

/**
 * App 支付管理实现接口
 */
public interface PayCallback {
    /**
     * 开始支付
     * @param obj 通用支付 JSONObject
     * @param listener 支付结果回调
     */
    void startPay(JSONObject obj, PayResultListener listener);
}
