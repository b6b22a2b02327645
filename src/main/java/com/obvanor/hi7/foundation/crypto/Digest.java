/*
 * Computes MD5 and SHA-1 digests of files, streams, strings and byte arrays with
 * java.security.MessageDigest. A file is opened as a stream and passed to digestStream, which
 * reads it in 2048-byte chunks. A string is UTF-8 encoded and passed to digestBytes. The text
 * results come from StringUtils.bytes2HexString. The text paths catch failures and return an empty
 * string, while the byte-array path throws IllegalStateException when the algorithm is
 * unavailable.
 */
package com.obvanor.hi7.foundation.crypto;

import com.obvanor.hi7.foundation.utils.IOUtils;
import com.obvanor.hi7.foundation.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5, SHA1 摘要函数
 */
public class Digest {
    private static String digestFile(File src, String algorithm) {
        FileInputStream fis = null;
        String result = "";

        try {
            fis = new FileInputStream(src);
            result = digestStream(fis, algorithm);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            // Closing is done in finally, so a read error does not leave the opened stream behind;
            // a file that cannot be opened leaves result as the empty string.
            IOUtils.closeSilently(fis);
        }

        return result;
    }

    private static String digestStream(InputStream is, String algorithm) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] cache = new byte[2048];
            int readSize = -1;
            // read() may return fewer bytes than the buffer holds, so each round feeds only
            // readSize bytes to the digest.
            while ((readSize = is.read(cache)) != -1) {
                digest.update(cache, 0, readSize);
            }
            result = StringUtils.bytes2HexString(digest.digest());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String digestString(String str, String algorithm) {
        byte[] buffer = new byte[0];
        try {
            buffer = digestBytes(str.getBytes("utf-8"), algorithm);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String result = StringUtils.bytes2HexString(buffer);
        // A null hex result is mapped to the empty string.
        return (result == null) ? "" : result;
    }

    private static byte[] digestBytes(byte[] buffer, String algorithm) {
        final byte[] result;
        // A null buffer yields an empty array rather than a digest of nothing.
        if (buffer == null) {
            result = new byte[0];
        } else {
            final MessageDigest digest;
            try {
                digest = MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("System doesn't support MD5 algorithm.");
            }
            digest.update(buffer);
            result = digest.digest();
        }
        return result;
    }

    /**
     * 求文件的 md5 值
     *
     * @param file 原文件
     * @return md5 摘要的十六进制字符串
     */
    public static String md5(File file) {
        return digestFile(file, "MD5");
    }

    /**
     * 求输入流的 md5 值
     *
     * @param inputStream 输入流
     * @return md5 摘要的十六进制字符串
     */
    public static String md5(InputStream inputStream) {
        // The stream is read to its end but not closed; closing is left to the caller.
        return digestStream(inputStream, "MD5");
    }

    /**
     * 求字符串的 md5 摘要
     *
     * @param text 文本
     * @return md5 摘要的十六进制字符串
     */
    public static String md5(String text) {
        return digestString(text, "MD5");
    }

    /**
     * 求字节数组的 md5 摘要
     *
     * @param buffer 文本字节流
     * @return 字节数组形式的 md5 摘要结果, 输入为空时返回空数组; 当系统不支持md5算法时抛出异常
     * @throws IllegalStateException 系统不支持 md5 算法
     */
    public static byte[] md5(byte[] buffer) {
        return digestBytes(buffer, "MD5");
    }

    /**
     * 安全哈希算法
     *
     * @param src 源文本
     * @return 摘要结果文本
     */
    public static String sha1(String src) {
        return digestString(src, "SHA-1");
    }
}
