/*
 * Replaces Glide's default disk cache with an LRU disk cache of 100 MiB (100 * 1024 * 1024 bytes),
 * stored in the directory that SessionManager reports; no extra components are registered.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.obvanor.hi7.hi7client.session.SessionManager;

// overide glide cache size
public class CustomCachingGlideModule implements GlideModule {
    int cacheSize = 100 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String cachePath = SessionManager.getInstance().getGlideCacheDirectory();
        builder.setDiskCache(new DiskLruCacheFactory(cachePath, cacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
