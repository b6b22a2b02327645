// Stand-in for TalkingData's ad tracking (com.tendcloud.appcpa.TalkingDataAppCpa): init, register
// and login are written to android.util.Log; nothing is sent.
package com.tendcloud.appcpa;

import android.content.Context;

public final class TalkingDataAppCpa {

    private static final String TAG = "TalkingDataAppCpa";

    private static String appId;
    private static String channelId;

    private TalkingDataAppCpa() {
    }

    public static synchronized void init(Context context, String appKey, String channel) {
        appId = appKey;
        channelId = channel;
        android.util.Log.d(TAG, "init " + appKey + " channel " + channel);
    }

    public static void onRegister(String accountId) {
        android.util.Log.d(TAG, "register " + accountId);
    }

    public static void onLogin(String accountId) {
        android.util.Log.d(TAG, "login " + accountId);
    }
}
