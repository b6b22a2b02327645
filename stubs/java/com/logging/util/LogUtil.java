// Stand-in for the com.logging helper LogUtil: log(message) writes a debug line to android.util.Log.
package com.logging.util;

public final class LogUtil {

    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void log(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
