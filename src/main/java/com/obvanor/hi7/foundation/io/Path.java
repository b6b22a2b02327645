/*
 * Builds the app's storage root paths from the application context held by Foundation, preferring
 * the app-specific external files directory and falling back to the internal files directory, and
 * creates directories on demand.
 */
package com.obvanor.hi7.foundation.io;

import android.content.Context;
import android.os.Environment;

import com.obvanor.hi7.foundation.Foundation;

import java.io.File;

/**
 * 应用的存储路径
 */
public final class Path {

    private Path() {
    }

    /**
     * 应用私有存储根目录（内部存储 files 目录），以分隔符结尾
     */
    public static String getPrivateStorageRootPath() {
        return getPrivateStorageRootPathNoSeparator() + File.separator;
    }

    public static String getPrivateStorageRootPathNoSeparator() {
        Context context = Foundation.shareInstance().currentApplication();
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 应用的外部存储根目录，外部存储不可用时为私有存储根目录，以分隔符结尾
     */
    public static String getStorageRootPath() {
        Context context = Foundation.shareInstance().currentApplication();
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can also return null while storage is mounted, so this one check
        // covers both cases.
        if (dir == null) {
            return getPrivateStorageRootPath();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 确保目录存在
     *
     * @return 目录存在或创建成功返回true
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parents; false means the path exists as a file or could not
        // be created.
        return dir.isDirectory() || dir.mkdirs();
    }
}
