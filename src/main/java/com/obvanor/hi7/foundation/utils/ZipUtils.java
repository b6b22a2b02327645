/*
 * Extracts every entry of a zip archive under a target directory, streaming each file through one
 * shared 8 KB buffer. Each entry's path is resolved against the target and checked before anything
 * is written. Directory entries only create folders, and file entries create any missing parent
 * folders first. A failure ends the loop with an exception, leaving files already extracted in
 * place, and both streams are closed in finally blocks.
 */
package com.obvanor.hi7.foundation.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包工具
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * 把压缩包解压到目录
     *
     * @param zipFileString 压缩包路径
     * @param outPathString 目标目录
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        File outDir = new File(outPathString);
        // The trailing separator makes the prefix test reject sibling names, e.g. a target of
        // /data/out does not accept /data/outside/a.
        String outCanonical = outDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // An entry may not leave the target directory ("../" in its name).
                if (!target.getCanonicalPath().startsWith(outCanonical)) {
                    // The whole extraction stops at the first bad entry.
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // An existing file at the same path is overwritten.
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
