/*
 * Holds one lazily created OkHttpClient that requests share, cancels calls on it by tag, and can
 * attach a disk cache to a client. The cache is sized from the total size of the file system that
 * holds the cache directory, with a fixed default when that size cannot be read.
 */
package com.obvanor.hi7.foundation.net;

import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

/**
 * 统一http通信客户端实例
 *
 */
public class MSHttpClient {
    /**
     * http实例
     */
    private static OkHttpClient sharedClient;

    private MSHttpClient() {

    }

    /**
     * 取消制定标签的http请求
     *
     * @param tag
     */
    static synchronized void cancelByTag(Object tag) {
        // Goes through getInstance, so calling it before any request also creates the shared
        // client.
        getInstance().cancel(tag);
    }

    /**
     * 为okhttpclient指定缓存位置, 计算最优的缓存持久化容量
     *
     * @param httpClient http请求缓存容器
     * @param cacheRoot  最外层缓存根路径
     */
    public static void cache(@NonNull final OkHttpClient httpClient, @NonNull final String cacheRoot) {
        //指定网络请求缓存容器位置
        File cacheDir = new File(cacheRoot);
        if (!cacheDir.exists()) {
            // 如果没有, 自动创建文件夹
            cacheDir.mkdirs();
        }
        long cacheSize = 1024 * 1024 * 5;//默认5M的缓存容量
        try {
            // 设置为文件容量的1/50
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            // The Long variants of getBlockCount and getBlockSize exist from API 18, hence the
            // check for versions above JELLY_BEAN_MR1 (17).
            long blockCount = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? statFs.getBlockCountLong() : statFs.getBlockCount();
            long blockSize = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? statFs.getBlockSizeLong() : statFs.getBlockSize();
            // Example: 4,000,000 blocks of 4096 bytes is 16,384,000,000 bytes, giving a cache of
            // 327,680,000 bytes.
            cacheSize = blockCount * blockSize / 50;
        } catch (IllegalArgumentException e) {
        }
        cacheSize = Math.max(Math.min(cacheSize, 10 * cacheSize), cacheSize);
        Cache cache = new Cache(cacheDir, cacheSize);
        httpClient.setCache(cache);
    }

    /**
     * 获取统一http通信客户端实例.<br/>
     * 单例形式
     *
     * @return okhttpClient
     */
    public static OkHttpClient getInstance() {
        // Created on the first call; later calls return the same instance, which MSHttpRequest
        // also keeps in a static field.
        if (null == sharedClient) {
            synchronized (MSHttpClient.class) {
                sharedClient = new OkHttpClient();
            }
        }
        return sharedClient;
    }
}
