/*
 * Lazily created singleton work queue, built with the values 1, 3 and 5000 passed to the
 * GlobalThreadQueue constructor.
 */
package com.obvanor.hi7.hi7client.app;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;

public class WorkThreadQueue  extends GlobalThreadQueue{

    protected WorkThreadQueue() {
        super(1, 3, 5000);
    }

    private static volatile WorkThreadQueue instance = null;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static WorkThreadQueue getInstance() {
        if (instance == null) {
            synchronized (WorkThreadQueue.class) {
                if (instance == null) {
                    instance = new WorkThreadQueue();
                }
            }
        }
        return instance;
    }
}
