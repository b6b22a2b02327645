/*
 * Receives a payment's outcome: success, failure with a reason, or cancellation.
 */
package com.obvanor.hi7.hi7client.pay;

public interface PayResultListener {
    /**
     * 支付成功
     */
    void onSuccess();

    /**
     * 支付失败
     */
    void onError(String reason);

    /**
     * 支付取消
     */
    void onCancel();
}
