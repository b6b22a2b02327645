/*
 * Keeps a process-wide bitmap cache keyed by string. A static initializer builds it as an LruCache
 * whose budget is an eighth of the runtime's maximum memory, measured in bytes.
 */
package com.obvanor.hi7.hi7client.cards.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    private static LruCache<String, Bitmap> cache;

    static {
        int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    onEntryRemoved(evicted, key, oldValue, newValue);
                }

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are byte counts, matching the budget unit. For example, a 256 MB heap
                    // allows about 32 MB of bitmaps before the least recently used entries are
                    // evicted.
                    return sizeOfBitmap(key, value);
                }

                protected int sizeOfBitmap(String key, Bitmap value) {
                    return value.getByteCount();
                }

                protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

                }
            };
        }
    }

    public static Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
