/*
 * Reports the current network type from ConnectivityManager and, once register() has been called,
 * turns each connectivity broadcast into two FoundationEvents posted on the default EventBus. The
 * receiver is kept in a static field, so repeated register() calls do nothing and only one
 * receiver is ever registered.
 */
package com.obvanor.hi7.foundation.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.app.FoundationEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络状态检查。register 之后，网络变化时发出 FoundationEvents：
 * EVENT_NET_CHANGED，然后 EVENT_NETWORK_APPEAR 或 EVENT_NETWORK_NONE。
 */
public final class NetStateCheck {
    private static BroadcastReceiver receiver;

    private NetStateCheck() {
    }

    /**
     * 当前网络类型（ConnectivityManager.TYPE_XXX），没有网络连接时返回-1
     */
    public static int netStateValue() {
        Context context = Foundation.shareInstance().currentApplication();
        // Without an application context the state is reported as no network.
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isNetConnected() {
        // ConnectivityManager.TYPE_MOBILE is 0, so the test is >= 0 rather than > 0.
        return netStateValue() >= 0;
    }

    /**
     * 监听网络变化
     */
    public static synchronized void register(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EventBus.getDefault().post(new FoundationEvents(FoundationEvents.EVENT_NET_CHANGED));
                // The state is read again when the broadcast arrives, not taken from the intent.
                EventBus.getDefault().post(new FoundationEvents(isNetConnected()
                        ? FoundationEvents.EVENT_NETWORK_APPEAR : FoundationEvents.EVENT_NETWORK_NONE));
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
