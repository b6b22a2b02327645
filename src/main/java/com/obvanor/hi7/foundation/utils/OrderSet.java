/*
 * Keeps objects keyed by getObjectKey in a LinkedHashMap and publishes a sorted copy of them as a
 * snapshot list for readers. Each mutator changes the map while holding its monitor and then calls
 * notifyListChanged, which schedules a refresh only when the ResourceLock can be obtained. The
 * refresh copies the map, sorts the copy with compareTo, swaps it in as the snapshot and calls the
 * listener. When the snapshot already has items, the refresh waits delay ms on a worker thread, so
 * a burst of changes is merged into one publish. getList, size and getIndex read the last
 * published snapshot, which can lag the map.
 */
package com.obvanor.hi7.foundation.utils;

import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.thread.ResourceLock;
import com.obvanor.hi7.foundation.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对象列表有序集合
 */
public class OrderSet<K, T extends OrderSetObject<K>>
{
    /**
     * Called after each refresh with the snapshot field as it stands at that moment; each refresh
     * replaces that list instead of changing it.
     */
    public interface OnSnapshotListChangedListener<T>
    {
        @WorkerThread
        void onListChanged(List<T> result);
    }

    private OnSnapshotListChangedListener listener;
    private ArrayList<T> snapshot = new ArrayList<>();
    /**
     * Holds the live contents, and its monitor guards every mutation and the copy taken in
     * refreshSnapshot; snapshot order comes only from sorting, not from insertion order.
     */
    private final LinkedHashMap<K, T> objectMap = new LinkedHashMap<>(2000);
    /**
     * Held from a successful obtain in notifyListChanged until refreshSnapshot, or the early exit
     * when both lists are empty, calls finish.
     */
    private final ResourceLock lock = new ResourceLock();
    private final Object snapshotLock = new Object();
    /**
     * copyVersion numbers each map copy and publishedVersion records the newest copy installed, so
     * an older copy that finishes sorting later cannot overwrite a newer snapshot.
     */
    private long copyVersion;
    private long publishedVersion;
    /**
     * Milliseconds a refresh waits before copying the map; zero or less publishes without waiting.
     */
    private long delay = 1000L;

    GlobalThreadQueue threadQueue;

    public OrderSet()
    {
        threadQueue = GlobalThreadQueue.shareInstance();
    }

    public OrderSet(GlobalThreadQueue queue)
    {
        threadQueue = queue;
    }

    /**
     * 在快照列表中二分查找对象的索引
     *
     * @param object   待查找对象
     * @param snapshot 有序快照列表
     * @return 索引，未找到返回-1
     */
    private int findIndex(T object, List<T> snapshot)
    {
        int result = -1;
        int itemSize = snapshot.size();

        do
        {
            if (0 == itemSize)
            {
                break;
            }

            // The object must still be in the map; otherwise the result is -1 even if an equal
            // element remains in the older snapshot.
            if (null == objectMap.get(object.getObjectKey()))
            {
                break;
            }

            int min = 0;
            int max = itemSize;

            // Binary search over the range [min, max) of the sorted snapshot using compareTo. For
            // example, with size 5 the first mid is 2; if the object compares greater, min becomes
            // 3 and the next mid is 4. The loop ends on a match or when the range can't shrink
            // further.
            while (true)
            {
                int mid = min + (max - min) / 2;
                T middleObject = snapshot.get(mid);
                int cmpResult = object.compareTo(middleObject);

                if (0 == cmpResult)
                {
                    result = mid;
                    break;
                }
                else if (cmpResult < 0)
                {
                    if (min >= mid)
                    {
                        break;
                    }

                    max = mid;
                }
                else
                {
                    min = mid + 1;
                    if (min >= max)
                    {
                        break;
                    }
                }
            }
        } while (false);

        return result;
    }

    /**
     * 根据键值在快照列表中二分查找对象的索引
     *
     * @param key      对象键值
     * @param snapshot 有序快照列表
     * @return 索引，未找到返回-1
     */
    private int findIndex(K key, List<T> snapshot)
    {
        int result = -1;
        int itemSize = snapshot.size();

        do
        {
            if (0 == itemSize)
            {
                break;
            }

            // Searches with the object stored under key, so a key that is not in the map returns
            // -1 without searching.
            T object = objectMap.get(key);
            if (null == object)
            {
                break;
            }

            int min = 0;
            int max = itemSize;

            while (true)
            {
                int mid = min + (max - min) / 2;
                T middleObject = snapshot.get(mid);
                int cmpResult = object.compareTo(middleObject);

                if (0 == cmpResult)
                {
                    result = mid;
                    break;
                }
                else if (cmpResult < 0)
                {
                    if (min >= mid)
                    {
                        break;
                    }

                    max = mid;
                }
                else
                {
                    min = mid + 1;
                    if (min >= max)
                    {
                        break;
                    }
                }
            }
        } while (false);

        return result;
    }

    /**
     * 通知快照列表改变
     */
    private void notifyListChanged()
    {
        // finish runs inside the same objectMap monitor as the map copy, so when obtain fails the
        // pending refresh has not copied yet and its copy will include this change.
        if (lock.obtain())
        {
            final long delayMillis;
            // size() counts the snapshot and mapSize the live map; when both are zero there is
            // nothing to publish, so the lock is released and the listener is not called.
            int listSize = size();
            int mapSize = objectMap.size();

            do
            {
                if (0 == listSize && 0 == mapSize)
                {
                    lock.finish();
                    break;
                }

                // An empty snapshot (the first fill) or a non-positive delay publishes at once.
                // For example, adding to a set whose snapshot holds 10 items with delay 1000 waits
                // one second, and changes made meanwhile are picked up by the same copy.
                if (0 == listSize || 0 >= delay)
                {
                    delayMillis = 0;
                }
                else
                {
                    delayMillis = delay;
                }

                // The work goes to the worker queue when called on the main thread or when it must
                // wait, so the main thread never sleeps or sorts. Otherwise the refresh runs on
                // the caller's thread, which still holds the objectMap monitor; monitors are
                // reentrant, so refreshSnapshot can lock it again.
                if (Looper.getMainLooper() == Looper.myLooper() || delayMillis > 0)
                {
                    threadQueue.postToWork(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (delayMillis > 0)
                            {
                                ThreadUtil.sleep(delayMillis);
                            }

                            refreshSnapshot();
                            // Reads the field once so the null check and the call see the same
                            // listener.
                            OnSnapshotListChangedListener l = listener;
                            if (null != l)
                            {
                                l.onListChanged(snapshot);
                            }
                        }
                    });
                }
                else
                {
                    refreshSnapshot();
                    OnSnapshotListChangedListener l = listener;
                    if (null != l)
                    {
                        l.onListChanged(snapshot);
                    }
                }
            } while (false);
        }
    }

    /**
     * 刷新可读快照
     */
    private void refreshSnapshot()
    {
        ArrayList<T> result;
        long version;

        //双缓存刷新有序列表快照
        synchronized (objectMap)
        {
            // The copy and its version are taken under the map monitor, so each version matches
            // one map state; after finish below, new changes schedule a fresh refresh.
            result = new ArrayList<>(objectMap.size());
            version = ++copyVersion;

            Set<Map.Entry<K, T>> set = objectMap.entrySet();
            for (Map.Entry<K, T> entry : set)
            {
                result.add(entry.getValue());
            }

            lock.finish();
        }

        // Sorting happens outside the map monitor so mutators are not blocked; findIndex's binary
        // search depends on this same compareTo order.
        Collections.sort(result);
        synchronized (snapshotLock)
        {
            // Only a newer copy replaces the snapshot; readers receive the new list by reference,
            // and the old list is left as it was.
            if (version > publishedVersion)
            {
                publishedVersion = version;
                snapshot = result;
            }
        }
    }

    /**
     * 添加一个对象
     *
     * @param newObject 待添加对象
     */
    public void add(T newObject)
    {
        synchronized (objectMap)
        {
            // An existing key is overwritten and keeps its map position; the snapshot is re-sorted
            // either way.
            objectMap.put(newObject.getObjectKey(), newObject);
            notifyListChanged();
        }
    }

    /**
     * 批量添加一个对象列表
     *
     * @param list 待添加列表
     */
    public void add(List<T> list)
    {
        synchronized (objectMap)
        {
            int itemSize = list.size();
            T newObject;

            // All items go in under one monitor hold and trigger one notify; a later item with the
            // same key replaces an earlier one.
            for (int i = 0; i < itemSize; i++)
            {
                newObject = list.get(i);
                objectMap.put(newObject.getObjectKey(), newObject);
            }

            notifyListChanged();
        }
    }

    /**
     * 清空所有对象
     */
    public void clear()
    {
        synchronized (objectMap)
        {
            objectMap.clear();
            notifyListChanged();
        }
    }

    /**
     * 获得某个对象在当前快照中的索引
     *
     * @param object 对象
     * @return 索引
     */
    public int getIndex(T object)
    {
        synchronized (objectMap)
        {
            // Searches the published snapshot, so an object added since the last refresh is in the
            // map but can still give -1.
            return findIndex(object, snapshot);
        }
    }

    /**
     * 获得某个对象在当前快照中的索引
     *
     * @param objectKey 对象键值
     * @return 索引
     */
    public int getIndex(K objectKey)
    {
        synchronized (objectMap)
        {
            return findIndex(objectKey, snapshot);
        }
    }

    /**
     * 获取当前快照列表
     *
     * @return 快照列表
     */
    public List<T> getList()
    {
        // Returns the snapshot list itself without copying it; refreshes replace the field rather
        // than change the list, so a held reference keeps its contents.
        return snapshot;
    }

    /**
     * 获取特定对象
     *
     * @param key 对象键值
     */
    @Nullable
    public T getObject(K key)
    {
        synchronized (objectMap)
        {
            return objectMap.get(key);
        }
    }

    /**
     * 使用某列表重新添加
     *
     * @param list 重新添加的列表
     */
    public void reAdd(List<T> list)
    {
        synchronized (objectMap)
        {
            // The clear and the refill happen in one monitor hold, so a refresh copy sees either
            // the old or the new contents, never an empty map in between.
            objectMap.clear();

            int itemSize = list.size();
            T newObject;

            for (int i = 0; i < itemSize; i++)
            {
                newObject = list.get(i);
                objectMap.put(newObject.getObjectKey(), newObject);
            }

            notifyListChanged();
        }
    }

    /**
     * 删除某个对象
     *
     * @param object 需要删除的对象
     */
    public void remove(T object)
    {
        synchronized (objectMap)
        {
            objectMap.remove(object.getObjectKey());
            notifyListChanged();
        }
    }

    /**
     * 删除有序列表中的指定对象
     *
     * @param objectKey 指定对象键值
     */
    public void remove(String objectKey)
    {
        synchronized (objectMap)
        {
            objectMap.remove(objectKey);
            notifyListChanged();
        }
    }

    /**
     * 替换跟当前对象某个对象
     *
     * @param newObject 新对象
     */
    public void replace(T newObject)
    {
        synchronized (objectMap)
        {
            K newKey = newObject.getObjectKey();
            // An unknown key is ignored and triggers no refresh.
            if (objectMap.containsKey(newKey))
            {
                objectMap.put(newKey, newObject);
                notifyListChanged();
            }
        }
    }

    /**
     * 设置快照列表更新回调延时,所有的添加、删除操作都在该事件之内操作
     *
     * @param mills 毫秒
     */
    public void setDelay(long mills)
    {
        // Takes effect at the next notifyListChanged; a refresh that is already sleeping keeps the
        // delay it captured.
        delay = mills;
    }

    /**
     * 设置内部列表可读快照更改监听器
     *
     * @param listener 内部列表可读快照更改监听器
     */
    public void setOnSnapshotListChangedListener(OnSnapshotListChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * 获得内部列表数量
     *
     * @return 快照数量
     */
    public int size()
    {
        // Counts the published snapshot rather than the map, so it lags pending changes;
        // notifyListChanged uses it to detect the first fill.
        return snapshot.size();
    }
}
