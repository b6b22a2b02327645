/*
 * Base for work that GlobalThreadQueue splits across threads; subclasses must implement
 * doInBackground, while overriding onPostExecute is optional.
 */
package com.obvanor.hi7.foundation.thread;

import android.support.annotation.Nullable;

/**
 * 后台任务：doInBackground 在工作线程执行，其返回值交给主线程的 onPostExecute。
 * 由 GlobalThreadQueue.postToWork 提交。
 *
 * @param <P> 提交时传入的参数类型
 * @param <R> 后台执行结果类型
 */
public abstract class BackgroundTask<P, R> {

    public BackgroundTask() {
    }

    /**
     * 工作线程中执行
     */
    @Nullable
    protected abstract R doInBackground(@Nullable P param);

    /**
     * 主线程中执行，参数为 doInBackground 的返回值
     */
    protected void onPostExecute(@Nullable R result) {
    }
}
