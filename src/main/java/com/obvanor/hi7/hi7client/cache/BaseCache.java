/*
 * Skeleton Cache2 that splits each operation into a storage step and a follow-up hook: put calls
 * store then onPut, remove calls removeEntry then onEvict, and reads go through getOrLoad, which
 * falls back to loadEntry and stores any non-null result.
 */
package com.obvanor.hi7.hi7client.cache;

public abstract class BaseCache<K, V> implements Cache2<K, V> {

    @Override
    public Cache2 put(K key, V value) {
        // A null key makes put a no-op that still returns this for chaining.
        if (key != null) {
            store(key, value);
            onPut(key, value);
        }

        return this;
    }

    @Override
    public V get(K key) {
        return getOrLoad(key, null);
    }

    @Override
    public V getOrLoad(K key, V aValueToIngore) {
        // A key already present is read through loadEntry without storing it again.
        if (contains(key)) {
            return loadEntry(key);
        }

        V val = loadEntry(key);
        if (val != null) {
            store(key, val);
            return val;
        } else {
            return aValueToIngore;
        }
    }

    /**
     * 删除指定key的缓存
     *
     * @param key
     */
    @Override
    public Cache2 remove(K key) {
        removeEntry(key);
        onEvict(key);
        return this;
    }

    protected abstract void store(K key, V value);

    protected abstract void removeEntry(K key);

    protected abstract void onEvict(K key);

    protected abstract void onPut(K key, V value);

    protected abstract V loadEntry(K key);
}
