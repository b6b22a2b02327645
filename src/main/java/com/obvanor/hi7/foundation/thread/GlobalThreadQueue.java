/*
 * Owns one worker pool and one main-thread Handler per instance and moves work between them.
 * postToWork with a BackgroundTask runs doInBackground on a pool thread, then posts onPostExecute
 * to the main looper with its result; postToMain and removeFromMain go straight to the Handler.
 * shareInstance lazily creates one shared queue with up to five workers.
 */
package com.obvanor.hi7.foundation.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局线程队列：postToWork 把工作交给后台线程池，postToMain 把工作交给主线程。
 */
public class GlobalThreadQueue {
    /**
     * volatile so the double-checked locking in shareInstance never returns a partly built
     * instance.
     */
    private static volatile GlobalThreadQueue instance = null;

    private final ThreadPoolExecutor workExecutor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param coreThreadCount 常驻工作线程数
     * @param maxThreadCount  最大工作线程数
     * @param keepAliveMillis 空闲线程存活时间，毫秒
     */
    protected GlobalThreadQueue(int coreThreadCount, int maxThreadCount, long keepAliveMillis) {
        // Threads are numbered from 1 and named after the runtime class, such as
        // GlobalThreadQueue-1, so subclasses get their own names.
        final AtomicInteger count = new AtomicInteger(1);
        final String name = getClass().getSimpleName();
        // An unbounded queue keeps the pool at its core size, so every thread up to the maximum
        // is made a core thread, and keepAlive lets idle ones end.
        workExecutor = new ThreadPoolExecutor(maxThreadCount, maxThreadCount, keepAliveMillis,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.getAndIncrement());
                // Workers run at priority 4, one below normal, leaving the main thread ahead of
                // them.
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        });
        // Idle threads time out only when a smaller core count was asked for: with the defaults 2
        // and 5, all five may end after 10 s idle; otherwise threads stay.
        workExecutor.allowCoreThreadTimeOut(coreThreadCount < maxThreadCount);
    }

    public static GlobalThreadQueue shareInstance() {
        if (instance == null) {
            synchronized (GlobalThreadQueue.class) {
                if (instance == null) {
                    instance = new GlobalThreadQueue(2, 5, 10000);
                }
            }
        }
        return instance;
    }

    /**
     * 在工作线程中执行
     */
    public void postToWork(Runnable runnable) {
        workExecutor.execute(runnable);
    }

    /**
     * 在工作线程中执行 task.doInBackground(null)，结果交给主线程的 onPostExecute
     */
    public void postToWork(BackgroundTask task) {
        postToWork(null, task);
    }

    /**
     * 在工作线程中执行 task.doInBackground(param)，结果交给主线程的 onPostExecute
     */
    @SuppressWarnings("unchecked")
    public void postToWork(final Object param, final BackgroundTask task) {
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the exception leaves this runnable and onPostExecute
                // is not posted.
                final Object result = task.doInBackground(param);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }

    /**
     * 在主线程中执行
     */
    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 延迟指定毫秒后在主线程中执行
     */
    public void postToMain(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 移除尚未执行的主线程任务
     */
    public void removeFromMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }
}
