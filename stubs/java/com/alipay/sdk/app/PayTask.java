// Stand-in for Alipay's payment call (com.alipay.sdk.app.PayTask): there is no Alipay here, so
// every payment ends unpaid, as if the user cancelled it (resultStatus 6001). Only a test may set
// another answer through setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay ignores orderInfo and showLoading and shows no Alipay screen; Alipay's pay starts the
 * payment that orderInfo describes.
 */
public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }

    /** For a test's own call only; null restores the unpaid answer. */
    public static void setAnswer(String result) {
        answer = result == null ? UNPAID : result;
    }
}
