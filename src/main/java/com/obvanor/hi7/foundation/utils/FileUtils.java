/*
 * Static helpers for files on disk and in the app's assets: creating, appending, overwriting and
 * reading text or bytes, copying assets out to storage, deleting and measuring folder trees,
 * renaming, and zipping or unzipping. createFile is the shared step that makes missing parent
 * folders and an empty file before the write methods open a stream. Asset access goes through
 * Foundation.shareInstance().currentApplication().getAssets(), and isDirInAssets decides whether
 * an asset path is a folder, which steers the recursion in copyAssetDirectory. Several methods
 * report failure by returning false, null or an empty string, while compress, unpack, copyFile and
 * rename throw IOException instead.
 */
package com.obvanor.hi7.foundation.utils;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    private FileUtils() {}
    /**
     * 在文件末尾追加内容。注意：如果文件在指定路径不存在，则会自动创建该文件
     *
     * @param content 要追加的内容
     * @param file    要追加到的文件对象
     * @return true 追加成功, false 追加失败
     */
    public static boolean appendFileContent(String content, File file) {
        if (content == null || file == null)
            return false;
        // The result is ignored; FileWriter in append mode still creates the file once the parent
        // folder exists, and any failure is caught and reported as false.
        createFile(file);
        BufferedWriter bw = null;
        try {
            // The true flag appends to existing content instead of truncating it.
            bw = new BufferedWriter(new FileWriter(file, true));
            bw.append(content);
            bw.flush();
            return true;
        } catch (Exception ex) {
        } finally {
            // Runs on both paths, so the writer is closed even when append throws.
            IOUtils.closeSilently(bw);
        }
        return false;
    }

    /**
     * 在文件末尾追加内容。注意：如果文件在指定路径不存在，则会自动创建该文件
     *
     * @param content  要追加的内容
     * @param filePath 要追加到的文件路径
     * @return true 追加成功, false 追加失败
     */
    public static boolean appendFileContent(String content, String filePath) {
        // An empty path is rejected here before a File is built from it.
        if (content == null || filePath == null || filePath.equals(""))
            return false;
        return appendFileContent(content, new File(filePath));
    }

    /**
     * ZIP压缩文件
     * @param srcPathName	 需要被压缩的文件或文件路径
     * @param targetZipPathName  压缩后保存到的路径
     * @throws IOException
     */
    public static void compress(String srcPathName, String targetZipPathName) throws IOException {
        File file = new File(srcPathName);
        // Ensures the target folder ends with a separator so the zip name can be concatenated onto
        // it directly.
        if (!targetZipPathName.endsWith(File.separator))
            targetZipPathName += File.separator;
        ZipOutputStream out;
        FileInputStream in;
        SimpleDateFormat fomat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (!file.isDirectory()) {

            // 创建ZIP
            int dotIndex = srcPathName.lastIndexOf(".");
            // If the dot is at or before the last separator, it belongs to a folder name, or there
            // is no dot at all, so the whole base name is used. For example "/d/a.txt" into "/out"
            // gives "/out/a.zip", and "/d.x/a" gives "/out/a.zip".
            if (dotIndex <= srcPathName.lastIndexOf(File.separator))
                dotIndex = srcPathName.length();
            File zipFile = new File(targetZipPathName + srcPathName.substring(srcPathName.lastIndexOf(File.separator) + 1, dotIndex) + ".zip");
            // The target folder is not created here, so it must already exist or FileOutputStream
            // throws.
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            // 创建文件
            in = new FileInputStream(file);
            // 创建Zip实体
            out.putNextEntry(new ZipEntry(file.getName()));
            // 设置注释
            out.setComment(fomat.format(new Date()));
            int temp = 0;
            // Copies one byte per call; the ZipOutputStream compresses the bytes as they arrive.
            while ((temp = in.read()) != -1) {
                out.write(temp);
            }
            in.close();
            out.close();
            return;
        }

        // A folder "/d/photos" becomes "/out/photos.zip", with entries named "photos/" plus each
        // file name.
        File zipFile = new File(targetZipPathName + srcPathName.substring(srcPathName.lastIndexOf(File.separator) + 1) + ".zip");
        out = new ZipOutputStream(new FileOutputStream(zipFile));
        // 设置注释
        out.setComment(fomat.format(new Date()));
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Only files directly inside the folder are packed; subfolders are skipped by the
            // continue below, so nested content is left out.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    continue;
                // 创建文件
                in = new FileInputStream(files[i]);
                // 创建Zip实体
                out.putNextEntry(new ZipEntry(file.getName() + File.separator + files[i].getName()));
                int temp = 0;
                while ((temp = in.read()) != -1) {
                    out.write(temp);
                }
                in.close();
            }
        }
        // Closing the stream writes the zip's central directory; without it the archive is
        // incomplete.
        out.close();
    }

    /**
     * 将assets包下的文件复制到指定目录
     *
     * @param assetsFolder assets包下的目录
     * @param targetFolder 要复制到的目标目录
     */
    public static void copyAssetDirectory(String assetsFolder, String targetFolder) {
        try {
            AssetManager assets = Foundation.shareInstance().currentApplication().getAssets();
            // Mirrors the asset path under the target, so assets "a/b" copied to "/t" land in
            // "/t/a/b".
            File mWorkingPath = new File(targetFolder + File.separator + assetsFolder);
            // if this directory does not exists, make one.
            if (!mWorkingPath.exists() && !mWorkingPath.isDirectory()) {
                mWorkingPath.mkdirs();
            }

            // assets.list returns names relative to the folder, so each one is joined back onto
            // assetsFolder before use.
            for (String file : assets.list(assetsFolder)) {
                String fileName = assetsFolder + File.separator + file;
                // Folders recurse with the same targetFolder, because the recursive call appends
                // the longer asset path itself.
                if (isDirInAssets(fileName)) {
                    copyAssetDirectory(fileName, targetFolder);
                    continue;
                }
                InputStream inputStream = assets.open(fileName);
                inputStream.close();
                // If copying fails, the entry is retried as a folder through the same recursion.
                if (!FileUtils.copyAssetFileToDirectory(fileName, mWorkingPath.getPath())) {
                    copyAssetDirectory(fileName, targetFolder);
                }
                IOUtils.closeSilently(inputStream);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 将assets目录下的文件复制到指定路径
     * @param assetsPath assets目录下的文件路径
     * @param targetPath 目标文件路径
     * @return true 复制成功，否则失败
     */
    public static boolean copyAssetFile(String assetsPath, String targetPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            AssetManager as = Foundation.shareInstance().currentApplication().getAssets();
            in = as.open(assetsPath);
            File file = new File(targetPath);
            // createFile makes missing parent folders, which FileOutputStream alone would fail on.
            if (!file.exists()) {
                FileUtils.createFile(file);
            }
            out = new FileOutputStream(file);
            // Copies in 10 KB chunks until read returns 0 or -1.
            byte[] buffer = new byte[10240];
            for (int i = 0; (i = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, i);
            }
            // The finally block still runs after this return and closes both streams.
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
        return false;
    }

    /**
     * 将assets中指定的文件复制到指定目录
     * @param assetsPath assets目录下的文件路径
     * @param targetPath 要复制到的文件夹
     * @return true 复制成功，否则失败
     */
    public static boolean copyAssetFileToDirectory(String assetsPath, String targetPath) {

        InputStream in = null;
        FileOutputStream out = null;
        try {

            File mWorkingPath = new File(assetsPath);
            in = Foundation.shareInstance().currentApplication().getAssets().open(assetsPath);

            // The target keeps only the last segment of the asset path, so "fonts/a.ttf" copied to
            // "/t" becomes "/t/a.ttf".
            File file = new File(targetPath + File.separator + mWorkingPath.getName());

            if (!file.exists()) {
                FileUtils.createFile(file);
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[10240];

            for (int i = 0; (i = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, i);
            }
            return true;
        } catch (Exception ex) {
            // Unlike copyAssetFile, any exception, not just IOException, leads to false here.
            ex.printStackTrace();
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
        return false;
    }

    /**
     * 拷贝文件
     * @param source 源文件流
     * @param dest 拷贝到指定的路径
     */
    public static void copyFile(InputStream source, String dest) throws IOException {
        // Overwrites dest if it exists and does not create missing parent folders.
        FileOutputStream output = new FileOutputStream(dest);
        byte[] buffer = new byte[4096];
        int read;
        while ((read = source.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }

        // The caller's source stream is closed by this method once copying completes.
        source.close();
        output.close();
    }

    /**
     * 创建文件，如果目录不存在，便创建目录
     * @return null 创建失败
     */
    public static File createFile(File file) {
        // An existing path, file or folder, is returned as it is without checking its type.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                // createNewFile returns false if the path appeared in the meantime; that case and
                // any IOException return null.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
            return null;
        }

        return file;
    }

    /**
     * 根据路径创建文件，如果目录不存在，便创建目录
     * @return null 创建失败
     */
    public static File createFile(String path) {
        return createFile(new File(path));
    }

    /**
     * 删除指定的文件或文件夹
     * @param file 要删除的文件或文件夹
     */
    public static void deleteFile(File file) {
        // A missing path is a no-op.
        if (file.exists()) {
            if (!file.isDirectory()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                // Empty or unlistable folders, for which listFiles gives null, are deleted
                // directly.
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                // Children go first because File.delete removes a folder only when it is empty;
                // nested folders recurse depth-first.
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteFile(f);
                    } else {
                        f.delete();
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * 校正文件目录格式
     * @param path 本地文件路径
     * @return 返回处理后的文件路径
     */
    public static String formatDirectoryPath(String path) {
        String temp = path;
        // A trailing separator is added first, then each non-overlapping pair of separators is
        // collapsed into one, so "/a//b" gives "/a/b/".
        if (!temp.endsWith(File.separator))
            temp = temp + File.separator;
        return temp.replaceAll(String.format("%s%s", File.separator, File.separator), File.separator);
    }

    /**
     * 格式化文件大小
     * @param size      文件字节数
     * @param inputNull 文件字节为0时的显示值
     * @return 返回格式化后的字符串
     */
    public static String formatFileSize(long size, String inputNull) {
        // "#.00" always prints two decimals: 1536 gives "1.50K" and 512 gives "512.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        long kb = 1024;
        long mb = kb * kb;
        long G = kb * mb;
        String fileSizeString = inputNull;
        // Zero returns inputNull unchanged; the units step by 1024, so 1048576 gives "1.00M".
        if (size != 0) {
            if (size < kb) {
                fileSizeString = df.format((double) size) + "B";
            } else if (size < mb) {
                fileSizeString = df.format((double) size / kb) + "K";
            } else if (size < G) {
                fileSizeString = df.format((double) size / mb) + "M";
            } else {
                fileSizeString = df.format((double) size / G) + "G";
            }
        }
        return fileSizeString;
    }

    /**
     * @param path 文件路径
     * @return 如果当前路径是文件夹则直接返回当前路径，若是文件则返回父级文件夹路径。
     */
    public static String getDirectoryFromPath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        File file = new File(path);
        // A path that does not exist is not a folder, so its parent is returned; a bare name with
        // no parent yields null.
        if (file.isDirectory()) return path;
        return file.getParent();
    }

    /**
     * 返回文件后缀名
     * @param filePath  文件路径
     * @return 文件后缀名 如 txt、jpg、mp3
     */
    public static String getExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) return "";
        File file = new File(filePath);
        if (file.isDirectory()) return "";
        // Takes the text after the last dot of the whole path, so "a.tar.gz" gives "gz", and a
        // trailing dot as in "a." gives "".
        int indexSeparator = filePath.lastIndexOf(".");
        if (indexSeparator > -1 && indexSeparator < filePath.length() - 1)
            return filePath.substring(indexSeparator + 1);
        else
            return "";
    }

    /**
     * 获取文件夹大小
     * @param files 要统计的文件或文件夹
     * @return 文件大小，单位字节(byte)
     */
    public static long getFileSize(File... files) {
        long size = 0;
        // Sums the lengths of plain files and recurses into folders; length() is 0 for a missing
        // file, so missing paths add nothing.
        for (File file : files) {
            if (!file.isDirectory()) {
                size += file.length();
            } else {
                File[] subFiles = file.listFiles();
                if (null != subFiles && subFiles.length > 0) {
                    for (File sf : subFiles) {
                        if (sf.isDirectory()) {
                            size += getFileSize(sf);
                        } else {
                            size += sf.length();
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * 判断assets包下的文件是否是文件夹
     * @param fileName 文件名
     * @return 是否是文件夹
     */
    public static boolean isDirInAssets(String fileName) {
        boolean isDir = false;
        InputStream in = null;
        try {
            in = Foundation.shareInstance().currentApplication().getAssets().open(fileName);
        } catch (IOException ex) {
            isDir = true;
        } finally {
            IOUtils.closeSilently(in);
        }
        return isDir;
    }

    /**
     * 检查文件是否存在
     * @param fileName 文件路径
     * @return true 存在,false 不存在
     */
    public static boolean isExists(String fileName) {
        if (TextUtils.isEmpty(fileName)) return false;
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 读取assets包下文件内容
     * @param fileName 文件路径
     * @return 空字符串或文件内容
     */
    @NonNull
    public static String readAssetsFileContent(String fileName) {
        InputStream in = null;
        try {
            in = Foundation.shareInstance().currentApplication().getAssets().open(fileName);
            return IOUtils.stream2String(in, null);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeSilently(in);
        }
        // Reached only after an IOException, so callers cannot tell a missing asset from an empty
        // one.
        return "";
    }

    /**
     * 读取文件内容
     * @param fileName 文件路径
     * @return 空字符串或文件内容
     */
    @NonNull
    public static String readFileContent(String fileName) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(fileName));
            return IOUtils.stream2String(inputStream);
        } catch (Exception ex) {
            // Any exception, including a missing file, is logged and turned into "".
            Logger.e(ex, "can't read file at %", fileName);
        } finally {
            IOUtils.closeSilently(inputStream);
        }
        return "";
    }

    /**
     * 重命名，文件或文件夹
     * @param filePath	需要被重命名的文件或文件夹路径
     * @param fileName	文件新名字
     * @throws IOException
     */
    public static void rename(String filePath, String fileName) throws IOException {
        File myfilePath = new File(filePath);
        if (!myfilePath.exists()) {
            // The error messages come from this module's string resources.
            throw new IOException(Foundation.shareInstance().currentApplication().getResources().getString(R.string.rename_003));

        } else {
            String filePathName = "";
            String name = "";
            File newfile = null;
            if (myfilePath.isDirectory()) {
                // For folders the whole last segment is the name, so renaming "/d/old" to "new"
                // targets "/d/new".
                filePathName = filePath.substring(0, filePath.lastIndexOf(File.separator));
                newfile = new File(filePathName + File.separator + fileName);
                name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            } else {
                filePathName = filePath.substring(0, filePath.lastIndexOf(File.separator));
                // A file keeps its old extension, if its name has one: "/d/a.txt" renamed to "b"
                // becomes "/d/b.txt", and "/d/a" becomes "/d/b".
                int dot = filePath.lastIndexOf(".");
                if (dot <= filePath.lastIndexOf(File.separator)) {
                    dot = filePath.length();
                }
                newfile = new File(filePathName + File.separator + fileName + filePath.substring(dot));
                name = filePath.substring(filePath.lastIndexOf(File.separator) + 1, dot);
            }
            // A matching name or an existing target both throw before renameTo is tried, each with
            // its own message resource.
            if (name.equals(fileName)) {
                throw new IOException(Foundation.shareInstance().currentApplication().getResources().getString(R.string.rename_001));

            } else if (newfile.exists()) {
                throw new IOException(Foundation.shareInstance().currentApplication().getResources().getString(R.string.rename_002));
            }
            myfilePath.renameTo(newfile);
        }
    }

    /**
     * ZIP解压压缩文件
     * @param srcPathName		压缩文件路径
     * @param targetUnZipPathName	文件解压后要保存到的路径
     * @throws IOException
     */
    public static void unpack(String srcPathName, String targetUnZipPathName) throws IOException {
        File file = new File(srcPathName);
        if (!targetUnZipPathName.endsWith(File.separator))
            targetUnZipPathName += File.separator;
        // Every entry is compared against this canonical target, which carries a trailing
        // separator.
        String targetDirPath = new File(targetUnZipPathName).getCanonicalPath();
        if (!targetDirPath.endsWith(File.separator))
            targetDirPath += File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            szName = zipEntry.getName();
            File targetFile = new File(targetUnZipPathName + szName);
            String targetFilePath = targetFile.getCanonicalPath();
            // Each entry name is resolved to a canonical path and must stay inside the target
            // folder. A name such as "../x" resolves outside it and stops the unpack with an
            // IOException, while entries already written stay on disk. An entry that resolves to
            // the target folder itself passes the second test.
            if (!targetFilePath.startsWith(targetDirPath)
                    && !(targetFilePath + File.separator).equals(targetDirPath)) {
                zipInputStream.close();
                throw new IOException("Zip entry is outside of the target directory: " + szName);
            }
            // Parent folders are created here because an archive may hold file entries without
            // separate folder entries.
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            if (zipEntry.isDirectory()) {
                if (!targetFile.exists()) {
                    targetFile.mkdir();
                }
            } else {
                // An existing file is overwritten from the start, because FileOutputStream
                // truncates it.
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                int len;
                byte[] buffer = new byte[1024];
                // The stream reports the end of the current entry, so this loop copies only this
                // entry's bytes.
                while ((len = zipInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        zipInputStream.close();
    }

    /**
     * 重写写入文件内容。注意：如果文件在指定路径不存在，则会自动创建该文件
     *
     * @param content 要写入的内容
     * @param file    要写入的文件对象
     * @return true 写入成功, false 写入失败
     */
    public static boolean writeFileContent(String content, File file) {
        boolean success = false;
        if (content == null || file == null)
            return success;
        createFile(file);
        BufferedWriter bw = null;
        try {
            // Without the append flag FileWriter truncates, so afterwards the file holds only the
            // new content.
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(content);
            bw.flush();
            success = true;
        } catch (Exception ignore) {
        } finally {
            IOUtils.closeSilently(bw);
        }
        return success;
    }

    /**
     * 重写写入文件内容。注意：如果文件在指定路径不存在，则会自动创建该文件
     *
     * @param content  要写入的内容
     * @param filePath 要写入的文件路径
     * @return true 写入成功, false 写入失败
     */
    public static boolean writeFileContent(String content, String filePath) {
        if (content == null || filePath == null || filePath.equals(""))
            return false;
        return writeFileContent(content, new File(filePath));
    }

    public static boolean writeFileContent(byte[] bytes, String file) {
        if (bytes != null && file != null && !file.equals("")) {
            File f = new File(file);
            // Unlike the String versions, a null from createFile stops the write and returns
            // false.
            f = createFile(f);
            if (f != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    out.write(bytes);
                    out.flush();
                    return true;
                } catch (Exception ex) {
                } finally {
                    IOUtils.closeSilently(out);
                }
            }
        }
        return false;
    }

}
