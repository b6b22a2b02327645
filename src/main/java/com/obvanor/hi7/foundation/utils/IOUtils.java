/*
 * Closes resources without throwing and reads a whole InputStream into a String, using UTF-8 when
 * no charset is given.
 */
package com.obvanor.hi7.foundation.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * IO操作类
 *
 */
public class IOUtils
{
    private IOUtils()
    {
    }

    /**
     * 不引起异常的关闭
     *
     * @param closeable 需要关闭的对象
     */
    public static void closeSilently(Closeable closeable)
    {
        if(null != closeable)
        {
            try
            {
                closeable.close();
            } catch(IOException e)
            {
                // A failed close is only logged with the resource's class name, and the caller is
                // not told.
                Log.e("IOException", closeable.getClass().getSimpleName() + " can't be closed!!");
            }
        }
    }

    /**
     * 将输入流转化为文本以UTF-8编码
     *
     * @param input 输入流对象
     * @return 内容对应的文本
     */
    public static String stream2String(InputStream input) throws IOException
    {
        return stream2String(input, "utf-8");
    }

    /**
     * 将输入流转化为文本以charSet编码
     *
     * @param input   输入流对象
     * @param charSet 字符集编码
     * @return 内容对应的文本
     */
    public static String stream2String(InputStream input, String charSet) throws IOException
    {
        // A null or empty charSet falls back to UTF-8; an unknown name makes the InputStreamReader
        // constructor throw UnsupportedEncodingException.
        charSet = TextUtils.isEmpty(charSet) ? "utf-8" : charSet;
        InputStreamReader isr = new InputStreamReader(input, charSet);
        StringBuilder sb = new StringBuilder();
        int size;
        char[] buffer = new char[10240];

        // Reads 10240 chars at a time until read returns -1 at end of stream; the stream is not
        // closed here, so the caller still owns it.
        while((size = isr.read(buffer, 0, buffer.length)) > 0)
        {
            sb.append(buffer, 0, size);
        }

        return sb.toString();
    }
}
