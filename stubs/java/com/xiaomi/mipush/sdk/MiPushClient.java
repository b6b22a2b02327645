// Stand-in for Xiaomi push's client (com.xiaomi.mipush.sdk.MiPushClient): resumePush(..), pausePush(..),
// setLocalNotificationType(..), clearNotification(..).
// Keeps the push state; no push channel exists, so nothing is shown and clearing has nothing to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private static boolean paused;
    private static int notifyType = -1;

    private MiPushClient() {
    }

    /** Resumes push for the category (null: all). */
    public static synchronized void resumePush(Context context, String category) {
        paused = false;
    }

    /** Pauses push for the category (null: all). */
    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    /** Sets how push notifications alert: android.app.Notification DEFAULT_* flags. */
    public static synchronized void setLocalNotificationType(Context context, int type) {
        notifyType = type;
    }

    /** Clears the push notifications shown in the status bar. */
    public static void clearNotification(Context context) {
    }
}
