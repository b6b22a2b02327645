/*
 * Keeps decoded bitmaps in one process-wide map keyed by name and requested size, holding each
 * bitmap only through a soft reference so the garbage collector may reclaim it under memory
 * pressure. Every entry is registered with one shared reference queue. After each put, entries
 * whose bitmaps were reclaimed are drained from that queue and their keys are removed from the
 * map. A lookup therefore returns null both for a key never cached and for one whose bitmap was
 * collected but not yet purged.
 */
package com.obvanor.hi7.hi7client.callback;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 内存缓存：缓存图片，以减少读取
 */
public class BitmapCache {
    private static BitmapCache instance;

    //BitmapCache是单例对象，常驻内存，故以名称为key

    private HashMap<String, CacheEntry<Bitmap>> cache;
    private ReferenceQueue<Bitmap> queue;

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    private BitmapCache() {
        cache = new HashMap<>(100);
        queue = new ReferenceQueue<>();
    }

    public void put(@NonNull Bitmap bitmap, @NonNull String name, int width, int height) {
        // For example, name "avatar" with width 100 and height 80 gives "avatar.100.80", so one
        // name cached at two sizes makes two separate entries.
        String key = buildKey(name, width, height);
        CacheEntry<Bitmap> entry = new CacheEntry<>(bitmap, queue);
        // The queue hands back the reference object, not the bitmap, so the key is stored on the
        // entry to find its map slot after the bitmap is reclaimed.
        entry.key = key;  // for later removal from cache

        cache.put(key, entry);

        // Purging runs only here, so stale entries stay in the map until the next put.
        expungeStale();
    }

    @Nullable
    public Bitmap get(@NonNull String name, int width, int height) {
        String key = buildKey(name, width, height);

        CacheEntry<Bitmap> entry = cache.get(key);
        // entry.get() returns null once the collector has cleared the soft reference, even though
        // the key is still present.
        return entry == null ? null : entry.get();
    }

    public void clear() {
        cache.clear();
        //'poll' all available entry in the queue
        while (queue.poll() != null) ;
    }

    //处理queue中已被回收的缓存元素，将其从cache中移除，当没有元素时，queue.poll返回null
    private void expungeStale() {
        CacheEntry<Bitmap> entry;
        while ((entry = (CacheEntry<Bitmap>) queue.poll()) != null) {
            cache.remove(entry.key);
        }
    }

    private String buildKey(@NonNull String name, int width, int height) {
        return String.format("%s.%d.%d", name, width, height);
    }

    /**
     * 缓存条目
     *
     * @param <T> 缓存类型
     */
    private static class CacheEntry<T> extends SoftReference<T> {

        /**
         * Set by put() right after construction; expungeStale() relies on it being non-null.
         */
        String key;

        /**
         * Entries made with this constructor have no queue, so they would never be purged from the
         * map after collection.
         */
        public CacheEntry(T referent) {
            super(referent);
        }

        public CacheEntry(T referent,
                          ReferenceQueue<? super T> q) {
            super(referent, q);
        }
    }
}
