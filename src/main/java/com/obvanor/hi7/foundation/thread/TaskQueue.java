/*
 * Limits how many Task objects run at once on a GlobalThreadQueue's workers. addTask,
 * setMaxAsyncTaskCount and onTaskFinished change the pending list or running count under the
 * queue's lock and then call schedule(), which starts waiting tasks until the limit is reached; a
 * slot is freed only through Task.finish().
 */
package com.obvanor.hi7.foundation.thread;

import java.util.LinkedList;

/**
 * 任务队列：按提交顺序在线程队列的工作线程上执行 Task，同时进行中的任务数不超过 maxAsyncTaskCount。
 * 异步任务（perform 返回false）在调用 finish() 之前一直占用名额。
 */
public class TaskQueue {
    private final GlobalThreadQueue threadQueue;
    private final LinkedList<Task> pending = new LinkedList<>();
    private int maxAsyncTaskCount = 1;
    private int runningCount = 0;

    protected TaskQueue(GlobalThreadQueue threadQueue) {
        this.threadQueue = threadQueue;
    }

    /**
     * 创建在指定线程队列的工作线程上执行的任务队列
     */
    public static TaskQueue createBackgroundQueue(GlobalThreadQueue threadQueue) {
        return new TaskQueue(threadQueue);
    }

    public synchronized void setMaxAsyncTaskCount(int count) {
        // Values below 1 become 1; raising the limit starts waiting tasks right away.
        maxAsyncTaskCount = Math.max(1, count);
        schedule();
    }

    /**
     * 添加任务。等待中的同标签任务被新任务取代。
     */
    public void addTask(Task task) {
        if (task == null) {
            return;
        }
        String tag = task.getTag();
        synchronized (this) {
            boolean replaced = false;
            if (tag != null) {
                for (int i = 0; i < pending.size(); i++) {
                    if (tag.equals(pending.get(i).getTag())) {
                        // The newer task takes the older one's place in line instead of going to
                        // the back.
                        pending.set(i, task);
                        replaced = true;
                        break;
                    }
                }
            }
            if (!replaced) {
                pending.add(task);
            }
            schedule();
        }
    }

    synchronized void onTaskFinished(Task task) {
        runningCount--;
        schedule();
    }

    private void schedule() {
        while (runningCount < maxAsyncTaskCount && !pending.isEmpty()) {
            final Task task = pending.removeFirst();
            task.attach(this);
            runningCount++;
            threadQueue.postToWork(new Runnable() {
                @Override
                public void run() {
                    // Starting at true means a task whose perform() throws is still finished and
                    // frees its slot; only an explicit false keeps the slot until finish().
                    boolean done = true;
                    try {
                        done = task.perform();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        if (done) {
                            task.finish();
                        }
                    }
                }
            });
        }
    }
}
