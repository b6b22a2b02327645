/*
 * Sleeps without a checked exception; restoring the interrupt flag lets callers further up still
 * see the interruption.
 */
package com.obvanor.hi7.foundation.thread;

/**
 * 线程工具
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * 休眠指定毫秒数，被中断时恢复中断标记后返回
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
