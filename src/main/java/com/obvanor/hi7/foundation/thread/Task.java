/*
 * Base for tasks run by TaskQueue, holding the owning queue and a flag that lets finish() report
 * completion only once.
 */
package com.obvanor.hi7.foundation.thread;

/**
 * TaskQueue 中的任务。perform() 在后台线程执行：返回true表示任务已完成；
 * 返回false表示任务仍在异步进行，完成时须调用 finish()，队列才会释放它占用的并发名额。
 */
public abstract class Task {
    private TaskQueue queue;
    private boolean finished;

    /**
     * 执行任务
     *
     * @return true 已完成；false 异步进行中，完成后调用 finish()
     */
    public abstract boolean perform();

    /**
     * 任务标签。队列中尚未开始执行的任务若与新任务标签相同，则由新任务取代；null 表示不合并。
     */
    public String getTag() {
        return null;
    }

    /**
     * 异步任务完成时调用
     */
    public void finish() {
        TaskQueue owner;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            owner = queue;
        }
        // The queue is called outside this task's lock, because schedule() holds the queue lock
        // while taking the task lock in attach; nesting them the other way could deadlock.
        if (owner != null) {
            owner.onTaskFinished(this);
        }
    }

    synchronized void attach(TaskQueue owner) {
        queue = owner;
        finished = false;
    }
}
