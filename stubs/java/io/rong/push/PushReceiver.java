// Stand-in for the RongCloud push SDK's broadcast receiver (io.rong.push.PushReceiver): the app's
// receivers extend it and call super.onReceive; the stand-in has no push channel, so it does nothing.
package io.rong.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
