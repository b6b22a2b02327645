// Stand-in for the com.logger.core logging helper Logger: log(message) writes a debug line to
// android.util.Log.
package com.logger.core;

public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
