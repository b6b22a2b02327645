/*
 * Collects request parameters in three insertion-ordered maps, for plain values, files and input
 * streams, and turns them into a URL query or an OkHttp request body. getBody chooses the
 * encoding: any file or stream forces a multipart form, and otherwise contentType picks JSON,
 * Base64-encoded JSON or a url-encoded form. isMustPost reports the same file-or-stream condition,
 * so MSHttpRequest sends such requests as POST. The query, form and multipart builders keep only
 * Number, Boolean and String values, while the JSON bodies hand the whole map to JSONObject.
 */
package com.obvanor.hi7.foundation.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.obvanor.hi7.foundation.utils.FileUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

/**
 * <p>http请求参数对象封装
 */
public class MSHttpRequestParams implements Cloneable {

    public static final String APPLICATION_JSON = "application/json";
    /**
     * Serves both as the switch value in getBody and as the media type sent with the Base64 body.
     */
    public static final String APPLICATION_JSON_BASE64 = "text/html";
    public static final String APPLICATION_FORM = "application/x-www-form-urlencoded";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    /**
     * Marks setContentType's argument; any value other than the JSON and Base64 constants yields a
     * form body.
     */
    @Retention(RetentionPolicy.SOURCE) // 不写入类信息
    public @interface ContentType {
    }

    public static final String UTF_8_STR = "utf-8";

    // 数据json请求
    private String contentType = APPLICATION_JSON;

    // 请求参数, value只能为String、Boolean、Number三种类型使用toString方法形成请求参数
    private LinkedHashMap<String, Object> params = new LinkedHashMap<>();

    // 文件上传
    private LinkedHashMap<String, FileWrapper> files = new LinkedHashMap<>();

    // 字节流上传
    private LinkedHashMap<String, StreamWrapper> streams = new LinkedHashMap<>();

    /**
     * Empty hook; a subclass can override it to add shared parameters.
     */
    public void appendCommonParams() {
    }

    /**
     * 清空所有参数
     */
    public void clear() {
        // contentType is left as set.
        params.clear();
        files.clear();
        streams.clear();
    }

    /**
     * 获取请求body信息
     *
     * @return
     */
    public RequestBody getBody() {
        RequestBody body;
        if (!streams.isEmpty() || !files.isEmpty()) {
            // In this branch, values other than Number, Boolean and String in params are dropped,
            // since buildMultipartBody keeps only those types, even when contentType is JSON.
            body = buildMultipartBody();
        } else if (TextUtils.equals(contentType, APPLICATION_JSON)) {
            // json请求 注: 仅在文件、字节流为空时才有效
            body = buildJsonBody();
        } else if (TextUtils.equals(contentType, APPLICATION_JSON_BASE64)) {
            // json base64
            body = buildBase64Body();
        } else {
            // 表单请求
            body = buildFormBody();
        }
        return body;
    }

    /**
     * 获取相应的json对象
     *
     * @return
     */
    public JSONObject getJsonObjectBody() {
        // Every value type is handed to JSONObject, unlike the query and form builders.
        return new JSONObject(params);
    }

    /**
     * 获取里边的query信息格式化, key=value&的形式
     *
     * @return ?key=value&xxx=xxx
     */
    public String getQuery() {
        // Example: {page=2, q="a b", tags=a list} gives "?page=2&q=a%20b", since the list is
        // skipped. An empty map gives an empty string, so the url is left unchanged.
        StringBuilder builder = new StringBuilder();
        if (!params.isEmpty()) {
            builder.append("?");
            Iterator<Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, Object> entry = it.next();
                Object value = entry.getValue();
                // Other value types are skipped silently. Keys and values are appended as
                // URL-encoded toString() text.
                if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                    // 只能传递数字类型、Boolean类型、String类型
                    builder.append(encodeQueryPart(entry.getKey())).append("=").append(encodeQueryPart(value.toString()));
                    builder.append("&");
                }
            }
            // Removes the trailing '&'; if every value was skipped, it removes the lone '?'
            // instead, again giving an empty string.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private static String encodeQueryPart(String text) {
        try {
            // URLEncoder writes a space as '+', which is turned into %20; a literal '+' in the
            // text is already encoded as %2B and is unaffected. A null key becomes the text
            // "null".
            return URLEncoder.encode(String.valueOf(text), UTF_8_STR).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so the unencoded text here is returned only if
            // that requirement does not hold.
            return String.valueOf(text);
        }
    }

    /**
     * 是否包含制定key的参数
     *
     * @param key 参数key
     * @return 是否包含
     */
    public boolean has(String key) {
        // Checks all three maps, so a key held as a file or stream also counts.
        return params.containsKey(key) || streams.containsKey(key) || files.containsKey(key);
    }

    /**
     * 是否没有任何参数
     *
     * @return
     */
    public boolean isEmpty() {
        return params.isEmpty() && files.isEmpty() && streams.isEmpty();
    }

    /**
     * 文件和字节流上传必须采用post提交
     *
     * @return
     */
    public boolean isMustPost() {
        // The same condition getBody uses to choose the multipart body.
        return !streams.isEmpty() || !files.isEmpty();
    }

    /**
     * 整体修改参数
     *
     * @param requestParams
     */
    public void put(MSHttpRequestParams requestParams) {
        // putAll copies the entries, so later changes to the source maps do not reach this object;
        // the wrappers and streams themselves are shared. contentType is not copied.
        if (null != requestParams) {
            params.putAll(requestParams.params);
            streams.putAll(requestParams.streams);
            files.putAll(requestParams.files);
        }
    }

    /**
     * 添加一个文件, 直接设置
     *
     * @param name 模型中name
     * @param file 要上传的文件
     */
    public void put(String name, File file) {
        put(name, file, null);
    }

    /**
     * 添加一个文件, 直接设置
     *
     * @param name        模型中name
     * @param file        要上传的文件
     * @param contentType
     */
    public void put(String name, File file, String contentType) {
        // Null or missing files and empty names are dropped without notice; a repeated name
        // replaces the earlier file.
        if (file != null && file.exists() && !TextUtils.isEmpty(name)) {
            files.put(name, new FileWrapper(file, contentType));
        }
    }

    /**
     * 添加字节流
     *
     * @param name        模型中name
     * @param inputStream 字节流
     */
    public void put(String name, InputStream inputStream) {
        put(name, inputStream, null);
    }

    /**
     * 添加字节流
     *
     * @param name        模型中name
     * @param inputStream 字节流
     * @param fileName    上传至服务器的文件名
     */
    public void put(String name, InputStream inputStream, String fileName) {
        put(name, inputStream, fileName, null);
    }

    /**
     * 添加字节流
     *
     * @param name        模型中name
     * @param inputStream 字节流
     * @param fileName    上传至服务器的文件名
     * @param contentType mine type
     */
    public void put(String name, InputStream inputStream, String fileName, String contentType) {
        // Null streams and empty names are ignored; fileName may be null, and then the part's
        // filename is written as "null".
        if (!TextUtils.isEmpty(name) && inputStream != null) {
            streams.put(name, new StreamWrapper(inputStream, fileName,
                    contentType));
        }
    }

    /**
     * 设置一个value<br/>
     *
     * 类型注意: 构成query参数的value只能是number boolean string三中值，如果是其他类型请传递json
     *
     * 构成http请求body如果contentType为APPLICATION_JSON,
     * 则key对应的value值可以为任意类型<br/>
     *
     * 构成http请求body如果contentType为APPLICATION_FORM
     * 或者存在字节流和文件的表单上传中
     * key对应的value只能是number boolean string三中值，如果是其他类型请传递json
     *
     * @param key   键
     * @param value 值
     */
    public void put(String key, Object value) {
        // Any value type is stored, null included; which encodings use it is decided when the body
        // or query is built.
        params.put(key, value);
    }

    /**
     * 设置一个map
     *
     * 类型注意: 构成query参数的value只能是number boolean string三中值，如果是其他类型请传递json
     *
     * 构成http请求body如果contentType为APPLICATION_JSON,
     * 则key对应的value值可以为任意类型<br/>
     *
     * 构成http请求body如果contentType为APPLICATION_FORM
     * 或者存在字节流和文件的表单上传中
     * key对应的value只能是number boolean string三中值，如果是其他类型请传递json
     *
     * @param entry map内容
     */
    @SuppressWarnings("unchecked")
    public void put(Map<String, Object> entry) {
        if (entry != null) {
            Iterator<Entry<String, Object>> it = entry.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, Object> item = it.next();
                params.put(item.getKey(), item.getValue());
            }
        }
    }

    /**
     * 添加json对象进来, 注意参数必须是 基本类型如number boolean string类型
     *
     * @param json
     */
    public void put(JSONObject json) {
        if (null != json && json.length() != 0) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // opt returns null only for a missing key; JSONObject.NULL is stored as that
                // object and is later skipped by the query and form builders.
                Object value = json.opt(key);
                if (value != null) {
                    put(key, value);
                }
            }
        }
    }

    /**
     * 删除参数
     *
     * @param key 键
     */
    public void remove(String key) {
        params.remove(key);
        streams.remove(key);
        files.remove(key);
    }

    /**
     * 设置数据Content-Type
     * 
     * @param contentType
     */
    public void setContentType(@ContentType String contentType) {
        // Takes effect only when no files or streams are present.
        this.contentType = contentType;
    }

    /**
     * @return MultipartBody
     */
    private RequestBody buildMultipartBody() {
        // Parts are added in order: plain values, then streams, then files, each in insertion
        // order.
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        for (Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                // 只能传递数字类型、Boolean类型、String类型
                builder.addFormDataPart(entry.getKey(), value.toString());
            }
        }

        for (Entry<String, StreamWrapper> entry : streams.entrySet()) {
            // Example: key "avatar" with stream name "a.png" gives
            // form-data;name="avatar";filename="a.png".
            Headers headers = Headers
                    .of("Content-Disposition",
                            String.format("form-data;name=\"%s\";filename=\"%s\"", entry.getKey(), entry.getValue().name),
                            "Content-Transfer-Encoding",
                             "binary");
            builder.addPart(headers, createStreamBody(entry.getValue().contentType, entry.getValue().inputStream));
        }

        for (Entry<String, FileWrapper> entry : files.entrySet()) {
            Headers headers = Headers.of("Content-Disposition",
                    String.format("form-data;name=\"%s\";filename=\"%s\"", entry.getKey(), entry.getValue().file.getName()));
            // The part's media type comes from FileWrapper, which picks a default from the file
            // extension when none was given.
            builder.addPart(headers,
                    RequestBody.create(MediaType.parse(entry.getValue().contentType), entry.getValue().file));
        }

        return builder.build();
    }

    /**
     * 采用json直接上传
     *
     * @return 直接构成的json请求对象
     */
    private RequestBody buildJsonBody() {
        // Sends the params map as JSON text with media type application/json; charset=utf-8.
        MediaType mediaType = MediaType.parse(String.format("%s; charset=%s",
                APPLICATION_JSON, UTF_8_STR));

        return RequestBody.create(mediaType, getJsonObjectBody().toString());
    }

    /**
     * 构成base64的body请求数据
     *
     * @return
     */
    private RequestBody buildBase64Body() {
        MediaType mediaType = MediaType.parse(String.format("%s; charset=%s", APPLICATION_JSON_BASE64, UTF_8_STR));
        JSONObject jsonObject = getJsonObjectBody();
        byte[] bytes;
        RequestBody requestBody;
        try {
            bytes = jsonObject.toString().getBytes(UTF_8_STR);
            // Base64 without padding or line breaks. Example: the 7-byte text {"a":1} encodes to
            // 10 characters instead of the 12 it would take with padding.
            requestBody = RequestBody.create(mediaType, Base64.encode(bytes, Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            // If converting to utf-8 throws, the platform default charset is used instead.
            bytes = jsonObject.toString().getBytes();
            requestBody = RequestBody.create(mediaType, Base64.encode(bytes, Base64.NO_PADDING | Base64.NO_WRAP));
        }
        return requestBody;
    }

    /**
     * 表单方式上传<br/>
     *
     * @return
     */
    private RequestBody buildFormBody() {
        // Only Number, Boolean and String values are added; FormEncodingBuilder url-encodes both
        // names and values.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                // 只能传递数字类型、Boolean类型、String类型
                builder.add(entry.getKey(), value.toString());
            }
        }
        return builder.build();
    }

    /**
     * The stream is read once in writeTo and closed afterwards, so a second write of this body
     * finds it closed.
     */
    private RequestBody createStreamBody(@NonNull final String mimeType, @NonNull final InputStream inputStream) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return MediaType.parse(mimeType);
            }

            @Override
            public long contentLength() throws IOException {
                // The superclass returns -1, OkHttp's value for an unknown length.
                try {
                    // The full stream length is not known in advance, so it is reported as
                    // unknown.
                    return super.contentLength();
                } catch (Exception e) {
                    // ignore
                }
                return super.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(inputStream);
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }

    /**
     * 文件封装
     */
    public static class FileWrapper {

        public final File file;
        public final String contentType;

        public FileWrapper(File file, String contentType) {
            this.file = file;
            // With no explicit type, the extension decides it: "jpg" and "jpge" give image/jpeg,
            // while "png" and "gif" give their image types, ignoring case. Example: "photo.PNG"
            // gives image/png, and "data.bin" gives application/octet-stream.
            if (TextUtils.isEmpty(contentType)) {
                String sub = FileUtils.getExtension(file.getName());
                if (sub.equalsIgnoreCase("jpg") || sub.equalsIgnoreCase("jpge")) {
                    contentType = "image/jpeg";
                } else if (sub.equalsIgnoreCase("png")) {
                    contentType = "image/png";
                } else if (sub.equalsIgnoreCase("gif")) {
                    contentType = "image/gif";
                } else {
                    contentType = APPLICATION_OCTET_STREAM;
                }
            }
            this.contentType = contentType;
        }
    }

    /**
     * 字节流封装
     */
    public static class StreamWrapper {

        public final InputStream inputStream;
        public final String name;
        public final String contentType;

        /**
         * @param inputStream
         * @param name        上传到服务器的文件名
         * @param contentType
         */
        public StreamWrapper(InputStream inputStream, String name, String contentType) {
            this.inputStream = inputStream;
            this.name = name;
            // A null or empty type falls back to application/octet-stream; name is kept as given,
            // possibly null.
            this.contentType = TextUtils.isEmpty(contentType) ? APPLICATION_OCTET_STREAM : contentType;
        }
    }
}
