// Stand-in for the com.logging logger Logger: log(format, args) writes a debug line to android.util.Log.
package com.logging.core;

public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String format, Object... args) {
        android.util.Log.d(TAG, args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args));
    }
}
