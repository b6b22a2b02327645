package com.obvanor.hi7.hi7client.cache;

import android.support.annotation.Nullable;

/**
 * 缓存管理器接口
 */
public interface Cache2<K, V> {
    /**
     * 缓存一个对象
     *
     * @param key
     * @param value
     */
    Cache2 put(K key, V value);

    /**
     * 获取指定key所对应的缓存对象
     *
     * @param key
     * @return
     */
    V get(K key);

    /**
     * 清除所有缓存
     */
    void clear();

    /**
     * 移除指定key的缓存，当此缓存是异步缓存的，会被添加的任务队列
     *
     * @param key
     */
    Cache2 remove(K key);

    /**
     * 获取，如果没有，则aIgnore返回
     *
     * @param key
     * @param aValueToIngore
     * @return
     */
    @Nullable
    V getOrLoad(K key, V aValueToIngore);

    /**
     * Only reports whether the key is currently held. It never triggers a load.
     */
    boolean contains(K key);
}
