/*
 * Writes single messages at debug, info or error level under the fixed tag "hi7"; String.valueOf
 * lets a null message print as "null".
 */
package com.obvanor.hi7.foundation.log;

import android.util.Log;

/**
 * 简单日志
 */
public final class LogUtils {
    private static final String TAG = "hi7";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
