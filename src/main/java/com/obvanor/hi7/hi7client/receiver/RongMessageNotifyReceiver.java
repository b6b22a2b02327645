package com.obvanor.hi7.hi7client.receiver;

import android.content.Context;

import com.obvanor.hi7.hi7client.im.PushNotifier;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Passes each arriving or clicked push notification to PushNotifier, with the flag set only for
 * clicks, and returns true in both cases to report the event as handled.
 */
public class RongMessageNotifyReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        PushNotifier.handlePushNotification(context, pushNotificationMessage, false);
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        PushNotifier.handlePushNotification(context, pushNotificationMessage, true);
        return true;
    }
}
