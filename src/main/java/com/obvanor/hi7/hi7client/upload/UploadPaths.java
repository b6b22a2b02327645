/*
 * Builds remote upload paths from static settings. A path is the fixed chat media directory plus a
 * time-based suffix from NameSuffix, followed by a file name whose base is rewritten by NameFormat
 * and whose extension is kept. With the defaults, "photo.jpg" becomes the suffixed directory
 * followed by a 32-hex-digit UUID and ".jpg".
 */
package com.obvanor.hi7.hi7client.upload;

import java.io.File;
import java.util.List;

public class UploadPaths {
    private static long lastUploadTime = 0;

    private static long lastRetryTime = 0;

    /**
     * 路径里是否带扩展名
     */
    private static boolean withExtension = true;

    private static List<String> ignoredNames = null;

    /**
     * 生成文件名模式
     */
    private static NameFormat nameFormat = NameFormat.RANDOM_UUID;

    /**
     * 添加后缀模式
     */
    private static NameSuffix suffixMode = NameSuffix.SUFFIX_TIMESTAMP;

    //对目录添加后缀
    public static String appendTimestamp(String path) {
        return suffixMode.format(path);
    }

    //生成文件名
    public static String buildFileName(String fileName) {
        String[] nameAndExt = splitName(fileName);

        String result;
        // The name is split on every dot but only the first two parts are used. For example,
        // "a.b.jpg" gives ["a","b","jpg"] and becomes format("a") + ".b". A name with no dot keeps
        // no extension.
        if (withExtension && nameAndExt.length > 1) {
            result = nameFormat.format(nameAndExt[0]) + "." + nameAndExt[1];
        } else {
            result = nameFormat.format(nameAndExt[0]);
        }

        return result;
    }

    //生成上传路径
    public static String buildFilePath(File file) {
        // No separator is inserted between the suffixed directory and the file name here.
        return appendTimestamp("/media/hi7/chat") + buildFileName(file.getName());
    }

    //得到根路径
    public static String getRootPath() {
        // Every call reads the current time again, so two calls in different hours can differ.
        return appendTimestamp("/media/hi7/chat");
    }

    public static String buildFileName(File file) {
        return buildFileName(file.getName());
    }

    public static String passthrough(String path) {
        return path;
    }

    private static String[] splitName(String fileName) {
        // split removes trailing empty strings, so "photo." yields only ["photo"].
        return fileName.split("\\.");
    }
}
