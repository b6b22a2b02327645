/*
 * Atomic busy flag that lets one flow run at a time.
 */
package com.obvanor.hi7.foundation.thread;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 非阻塞的资源占用标记：obtain() 成功后，在 finish() 之前再次 obtain() 都返回 false。
 * 用于保证同一时间只有一个加载/刷新流程在进行。
 */
public class ResourceLock {
    private final AtomicBoolean busy = new AtomicBoolean(false);

    public ResourceLock() {
    }

    /**
     * 尝试占用资源
     *
     * @return 占用成功返回true，资源正被占用返回false
     */
    public boolean obtain() {
        // compareAndSet makes check-and-take one atomic step, so two threads calling obtain() at
        // once never both get true.
        return busy.compareAndSet(false, true);
    }

    /**
     * 释放资源
     */
    public void finish() {
        busy.set(false);
    }
}
