// Stand-in for the com.log.util logging helper Logger: debug(message) and info(message) write a
// line to android.util.Log.
package com.log.util;

public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }
}
