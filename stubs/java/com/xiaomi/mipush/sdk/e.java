// Stand-in for Xiaomi push's client (com.xiaomi.mipush.sdk.e in the app's obfuscated calls):
// resume c(..), pause b(..), local notification type a(..), clear notifications j(..).
// Keeps the push state; no push channel exists, so nothing is shown and clearing has nothing to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class e {

    private static boolean paused;
    private static int notifyType = -1;

    private e() {
    }

    /** Resumes push for the category (null: all). */
    public static synchronized void c(Context context, String category) {
        paused = false;
    }

    /** Pauses push for the category (null: all). */
    public static synchronized void b(Context context, String category) {
        paused = true;
    }

    /** Sets how push notifications alert: android.app.Notification DEFAULT_* flags. */
    public static synchronized void a(Context context, int type) {
        notifyType = type;
    }

    /** Clears the push notifications shown in the status bar. */
    public static void j(Context context) {
    }
}
