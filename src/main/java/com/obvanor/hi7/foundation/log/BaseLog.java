/*
 * Prints a top or bottom frame line at debug level under the caller's tag, so a block of log lines
 * can be boxed.
 */
package com.obvanor.hi7.foundation.log;

import android.util.Log;

/**
 * 日志输出的公共部分：框线。
 */
class BaseLog implements LogConstants {

    /**
     * 打印框线，isTop 为 true 时是上边框，否则是下边框。
     */
    static void printLine(String tag, boolean isTop) {
        Log.d(tag, isTop ? "╔═══════════════════════════════════════════════════════════════"
                : "╚═══════════════════════════════════════════════════════════════");
    }
}
