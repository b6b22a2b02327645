/*
 * Two-level cache whose reads and writes run as tasks on a TaskQueue: values live in an in-memory
 * map, are read from local storage by loadEntry (supplied by subclasses) and are otherwise fetched
 * over HTTP by a FetchTask. A load registers its callback under the key and queues a LoadTask,
 * which may hand over to a FetchTask and then a NetworkResultTask; whichever step ends the chain
 * calls notifyListeners, which delivers one result to every callback waiting on that key. Writes
 * through put and remove are mirrored to persistent storage by UpdateTask and DeleteTask, and a
 * LoadAllTask queued through scheduleTask bulk-fills the memory map.
 */
package com.obvanor.hi7.hi7client.cache;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.thread.Task;
import com.obvanor.hi7.foundation.thread.TaskQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步载入缓存基类
 */
public abstract class AsyncCache<K, V> extends BaseCache<K, V> {
    /**
     * Memory layer; ConcurrentHashMap accepts no null keys or values, which is why store removes
     * the key when given null.
     */
    protected ConcurrentHashMap<K, V> entries = new ConcurrentHashMap<>(100);
    protected TaskQueue taskQueue;
    /**
     * Callbacks waiting on a key's pending load; every access locks on this map because queued
     * tasks read and change it.
     */
    protected final HashMap<K, List<Callback2<V>>> listeners = new HashMap<>(100);


    public AsyncCache(TaskQueue aTaskQueue) {
        // Without a queue, a background queue on the global thread queue is created with its max
        // async task count set to 5.
        if (aTaskQueue == null) {
            aTaskQueue = TaskQueue.createBackgroundQueue(GlobalThreadQueue.shareInstance());
            aTaskQueue.setMaxAsyncTaskCount(5);
        }
        taskQueue = aTaskQueue;
    }

    public void scheduleTask(LoadAllTask<K, V> anEntries) {
        // LoadAllTask.perform writes into owner, so owner must be set before the task is queued; a
        // LoadAllTask queued any other way has no owner.
        anEntries.owner = this;
        taskQueue.addTask(anEntries);
    }

    @Override
    public V getOrLoad(K key, V aValueToIngore) {
        // Unlike the base version, a memory hit is returned directly; a miss calls loadEntry
        // synchronously on the caller's thread and keeps any non-null result in memory.
        V val = entries.get(key);
        if (val != null) {
            return val;
        }

        val = loadEntry(key);
        if (val != null) {
            store(key, val);
            return val;
        } else {
            return aValueToIngore;
        }
    }

    @Override
    protected void store(K key, V value) {
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }

    @Override
    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    protected void removeEntry(K key) {
        entries.remove(key);
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    protected final void onPut(K key, V value) {
        // Runs after BaseCache.put has stored the value in memory; persisting is queued, and a
        // subclass returning null from createUpdateTask keeps puts memory-only.
        UpdateTask<K, V> task = createUpdateTask();
        if (task != null) {
            task.key = key;
            task.value = value;
            taskQueue.addTask(task);
        }
    }

    @Override
    protected void onEvict(K key) {
        // Runs after removeEntry; a null DeleteTask leaves persistent storage untouched.
        DeleteTask<K, V> task = createDeleteTask();
        if (task != null) {
            task.key = key;
            taskQueue.addTask(task);
        }
    }

    /**
     * 载入一个缓存对象，结果在后台线程回调
     *
     * @param key
     * @param callback
     */
    public void load(final K key, @Nullable Callback2<V> callback) {
        load(key, null, callback);
    }

    /**
     * 载入一个缓存对象，结果在后台线程回调
     *
     * @param key
     * @param callback
     */
    public void load(final K key, final V val, @Nullable final Callback2<V> callback) {
        // Even a memory hit is delivered through a queued task, so the callback runs from a task
        // on taskQueue rather than on the caller's thread, as it does on the other paths.
        V product = entries.get(key);
        if (product != null) {
            taskQueue.addTask(new Task() {
                @Override
                public boolean perform() {
                    if (callback != null) {
                        callback.onResult(product);
                    }
                    return true;
                }
            });
            return;
        }

        LoadTask<K, V> task = createLoadTask();
        if (task != null) {
            task.key = key;
            task.owner = this;
            // The listener is registered before the task is queued, otherwise a fast task could
            // notify first and the callback would be missed. Repeated loads of one key each queue
            // a task, and the first to notify delivers its result to every callback registered so
            // far.
            if (callback != null) {
                addListener(key, callback);
            }
            taskQueue.addTask(task);
        } else {
            // With no LoadTask, local storage is skipped and the key goes straight to the network;
            // if neither task can be created nothing is queued and the callback is not called.
            FetchTask<K, V> fetchTask = createFetchTask();
            if (fetchTask != null) {
                fetchTask.owner = this;
                fetchTask.key = key;
                if (callback != null) {
                    addListener(key, callback);
                }
                taskQueue.addTask(fetchTask);
            }
        }
    }

    /**
     * 强制下载，忽略缓存
     *
     * @param key
     * @param aCallback
     */
    public void fetch(K key, Callback2<V> aCallback) {
        // Skips both the memory map and loadEntry; a non-null result still replaces the memory
        // entry, and the result is persisted through NetworkResultTask.
        FetchTask<K, V> task = createFetchTask();
        if (task != null) {
            task.owner = this;
            task.key = key;
            if (aCallback != null) {
                addListener(key, aCallback);
            }
            taskQueue.addTask(task);
        }
    }

    /**
     * 批量增加对象到缓存中
     *
     * @param values
     */
    protected void putAll(Map<K, V> values) {
        // Bulk insert into memory only: it bypasses onPut, so nothing is persisted again, and as a
        // ConcurrentHashMap it rejects null keys or values.
        entries.putAll(values);
    }

    /**
     * 删除一个缓存，同步的
     */
    protected abstract DeleteTask<K, V> createDeleteTask();

    /**
     * 更新一个缓存，同步的
     */
    protected abstract UpdateTask<K, V> createUpdateTask();

    /**
     * 读入一个缓存，同步的
     */
    protected LoadTask<K, V> createLoadTask() {
        return new LoadTask<K, V>();
    }

    /**
     * 从网络中获取缓存
     */
    protected abstract FetchTask<K, V> createFetchTask();

    /**
     * 增加监听
     *
     * @param key
     * @param callback
     */
    private void addListener(K key, Callback2<V> callback) {
        synchronized (listeners) {
            List<Callback2<V>> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<Callback2<V>>();
                listeners.put(key, list);
            }
            list.add(callback);
        }
    }

    /**
     * 通知监听，后台线程调用
     *
     * @param key
     */
    private void notifyListeners(K key, V data) {
        List<Callback2<V>> list = null;
        synchronized (listeners) {
            // Removing the list means each registered callback fires once per completed load; a
            // callback that calls load again for the same key starts a fresh list.
            list = listeners.remove(key);
            if (list == null) {
                return;
            }

            if (list.size() == 0) {
                return;
            }

            list = new ArrayList<Callback2<V>>(list);
        }

        // Callbacks run after the lock is released, so a slow callback does not hold up
        // addListener calls from other threads.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onResult(data);
        }
    }

    /**
     * 缓存载入结果回调
     */
    public interface Callback2<T> {
        /**
         * Receives null when the value is missing locally and no fetch task exists, when the
         * request cannot be built or fails, or when parsing returns null.
         */
        @WorkerThread
        void onResult(@Nullable T data);
    }

    /**
     * 载入缓存任务，本地没有可用对象时转为从网络获取
     */
    public static class LoadTask<K2, V2> extends Task {
        private K2 key;
        private AsyncCache<K2, V2> owner;

        protected LoadTask() {
        }

        @Override
        public String getTag() {
            // Tags are prefixed per task kind and built from key.toString(), so keys must be
            // non-null.
            return "DQ" + key.toString();
        }

        @Override
        public final boolean perform() {
            boolean createNewTask = true;
            // A non-null local value is used unless isAcceptable returns true; a null or rejected
            // value falls through to a FetchTask, and the listeners stay registered so the network
            // result reaches them.
            V2 val = owner.loadEntry(key);
            if (val != null && !isAcceptable(key, val)) {
                owner.store(key, val);
                owner.notifyListeners(key, val);
            } else {
                FetchTask<K2, V2> fetchTask = owner.createFetchTask();
                if (fetchTask != null) {
                    fetchTask.owner = owner;
                    fetchTask.key = key;
                    owner.taskQueue.addTask(fetchTask);
                } else {
                    owner.notifyListeners(key, null);
                }
            }

            return createNewTask;
        }

        /**
         * 返回true时，载入到的对象不被采用，改为从网络重新获取
         *
         * @param key
         * @param value
         * @return
         */
        protected boolean isAcceptable(K2 key, V2 value) {
            // Default false: every non-null local value is taken as final; an override returning
            // true forces a network fetch for that value.
            return false;
        }
    }

    /**
     * 从网络加载缓存任务
     */
    public abstract static class FetchTask<K2, V2> extends Task {
        private K2 key;
        private AsyncCache<K2, V2> owner;

        protected FetchTask() {
        }

        @WorkerThread
        protected abstract MSHttpRequest createRequest(K2 key);

        /**
         * 解析HTTP返回的数据
         *
         * @param data
         * @return
         */
        @WorkerThread
        protected abstract V2 parseResponse(Object data);

        @Override
        public String getTag() {
            return "NQ" + key.toString();
        }

        @Override
        public final boolean perform() {
            boolean createNewTask = true;
            // createRequest returning null ends the load at once with a null result.
            MSHttpRequest request = createRequest(key);
            if (request == null) {
                owner.notifyListeners(key, null);
            } else {
                // Both outcomes queue a NetworkResultTask on the cache's queue, so parsing,
                // storing and notifying run as queue tasks; failure leaves data null, which that
                // task turns into a null result.
                request.setCallback(new HttpCallbackEmptyImplements() {
                    public void onSuccess(MSHttpRequest request,
                                          Object data) {
                        NetworkResultTask<K2, V2> task = new NetworkResultTask<K2, V2>();
                        task.key = key;
                        task.data = data;
                        task.fetchTask = FetchTask.this;
                        task.owner = owner;
                        owner.taskQueue.addTask(task);

                        // The task is finished explicitly from the callback because perform
                        // returns false once the request has been started.
                        FetchTask.this.finish();
                    }

                    public void onFailure(MSHttpRequest request,
                                          MSHttpException e,
                                          @Nullable Object aDescription) {
                        NetworkResultTask<K2, V2> task = new NetworkResultTask<K2, V2>();
                        task.key = key;
                        task.fetchTask = FetchTask.this;
                        task.owner = owner;
                        owner.taskQueue.addTask(task);

                        FetchTask.this.finish();
                    }
                });
                request.execute();
                createNewTask = false;
            }

            return createNewTask;
        }
    }

    /**
     * 更新缓存任务
     */
    public abstract static class UpdateTask<K2, V2> extends Task {
        private K2 key;
        private V2 value;

        protected UpdateTask() {
        }

        @Override
        public String getTag() {
            return "UD" + key.toString();
        }

        @Override
        public final boolean perform() {
            saveEntry(key, value);
            return true;
        }

        @WorkerThread
        protected abstract void saveEntry(K2 key, V2 value);
    }

    /**
     * 删除缓存任务
     */
    public abstract static class DeleteTask<K2, V2> extends Task {
        private K2 key;

        protected DeleteTask() {
        }

        @Override
        public String getTag() {
            return "DD" + key.toString();
        }

        @Override
        public final boolean perform() {
            deleteEntry(key);
            return true;
        }

        @WorkerThread
        protected abstract void deleteEntry(K2 key);
    }

    /**
     * 网络数据的后处理，写入缓存并提交更新任务
     */
    private static class NetworkResultTask<K2, V2> extends Task {
        private AsyncCache<K2, V2> owner;
        private K2 key;
        private Object data;
        private FetchTask<K2, V2> fetchTask;

        @Override
        public String getTag() {
            return "NDP" + key.toString();
        }

        @Override
        public boolean perform() {
            // Failed requests arrive here with data null and skip parsing, storing and persisting.
            if (data == null) {
                owner.notifyListeners(key, null);
                return true;
            }

            // parseResponse is called on the FetchTask that built the request, so its subclass
            // decides how raw data becomes a value.
            V2 val = fetchTask.parseResponse(data);
            if (val != null) {
                owner.store(key, val);
            }
            // An UpdateTask is queued even when parsing returned null, so saveEntry must accept a
            // null value.
            UpdateTask<K2, V2> fetchTask = owner.createUpdateTask();
            if (fetchTask != null) {
                fetchTask.key = key;
                fetchTask.value = val;
                owner.taskQueue.addTask(fetchTask);
            }
            // Listeners are notified after the memory store, so a callback reading the cache finds
            // the fresh non-null value.
            owner.notifyListeners(key, val);
            return true;
        }
    }

    /**
     * 一次加载所有缓存到内存里的任务，加载完成后调用onComplete
     */
    public static abstract class LoadAllTask<K2, V2> extends Task {
        private AsyncCache<K2, V2> owner;

        @Override
        public String getTag() {
            // A bulk load has no key, so the tag comes from the current time in milliseconds.
            return String.format("BUD%d", Long.valueOf(System.currentTimeMillis()));
        }

        @Override
        public final boolean perform() {
            // onComplete runs whether or not loadAll returned anything; a null map just skips the
            // memory fill.
            Map<K2, V2> entries = loadAll();
            if (entries != null) {
                owner.putAll(entries);
            }
            onComplete();
            return true;
        }

        @WorkerThread
        protected abstract Map<K2, V2> loadAll();

        /**
         * 载入完成，后台线程调用
         */
        @WorkerThread
        protected void onComplete() {

        }
    }
}
