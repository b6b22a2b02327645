// Stand-in for the com.external.logger helper LogPrinter: print(format, args) writes a debug line
// to android.util.Log.
package com.external.logger;

public final class LogPrinter {

    private static final String TAG = "LogPrinter";

    private LogPrinter() {
    }

    public static void print(String message, Object... args) {
        android.util.Log.d(TAG, args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args));
    }
}
