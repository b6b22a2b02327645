// Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushManager): there is no push channel here, so a
// registration fails with that message.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushManager {
    private XGPushManager() {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        // XG's own manager calls onSuccess with the device token once registration works; this
        // stub never does.
        callback.onFail(null, -1, "no push channel");
    }
}
