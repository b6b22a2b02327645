/*
 * Encodes a typed value into one key-value row and decodes it back. putExtra picks a type code
 * from the value's runtime class and stores everything except byte arrays as the UTF-8 bytes of
 * toString(). getExtra reads the type code and data of the cursor's first row and parses the text
 * back into the matching Java type, so a value written by putExtra returns as the same kind of
 * object, except that Short and Byte come back as Integer.
 */
package com.obvanor.hi7.foundation.database;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 键值扩展表（DataKey TEXT, DataType INTEGER, Data BLOB）的读写：
 * 值按类型编码为 DataType，内容以 UTF-8 文本存入 Data（byte[] 原样存入）。
 */
public class TableExtraData {
    public static final String KEY_COLUMN = "DataKey";
    public static final String TYPE_COLUMN = "DataType";
    public static final String DATA_COLUMN = "Data";

    public static final int TYPE_STRING = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_LONG = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_FLOAT = 5;
    public static final int TYPE_DOUBLE = 6;
    public static final int TYPE_JSON_OBJECT = 7;
    public static final int TYPE_JSON_ARRAY = 8;
    public static final int TYPE_BYTES = 9;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 把键和值编码为一行的内容。其他类型的值按 toString() 存为文本。
     */
    public static ContentValues putExtra(String key, Object value) {
        ContentValues values = new ContentValues();
        values.put(KEY_COLUMN, key);
        int type;
        byte[] data;
        if (value instanceof byte[]) {
            type = TYPE_BYTES;
            data = (byte[]) value;
        } else {
            // Short and Byte share the integer code, so (short) 7 is stored as type 2 with text
            // "7" and read back as Integer 7.
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                type = TYPE_INTEGER;
            } else if (value instanceof Long) {
                type = TYPE_LONG;
            } else if (value instanceof Boolean) {
                type = TYPE_BOOLEAN;
            } else if (value instanceof Float) {
                type = TYPE_FLOAT;
            } else if (value instanceof Double) {
                type = TYPE_DOUBLE;
            } else if (value instanceof JSONObject) {
                type = TYPE_JSON_OBJECT;
            } else if (value instanceof JSONArray) {
                type = TYPE_JSON_ARRAY;
            } else {
                type = TYPE_STRING;
            }
            // A null value is stored with the string code and a null blob, and getExtra returns
            // null for it.
            data = value == null ? null : value.toString().getBytes(UTF8);
        }
        values.put(TYPE_COLUMN, type);
        values.put(DATA_COLUMN, data);
        return values;
    }

    /**
     * 读取游标第一行的值，没有行或无法解码时返回null
     */
    public static Object getExtra(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        // getColumnIndex returns -1 for a missing column, so the cursor must select both DataType
        // and Data.
        int type = cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN));
        byte[] data = cursor.getBlob(cursor.getColumnIndex(DATA_COLUMN));
        if (data == null) {
            return null;
        }
        if (type == TYPE_BYTES) {
            return data;
        }
        String text = new String(data, UTF8);
        try {
            switch (type) {
                case TYPE_INTEGER:
                    return Integer.valueOf(text);
                case TYPE_LONG:
                    return Long.valueOf(text);
                case TYPE_BOOLEAN:
                    // Boolean.valueOf never throws: any text other than "true", ignoring case,
                    // gives false.
                    return Boolean.valueOf(text);
                case TYPE_FLOAT:
                    return Float.valueOf(text);
                case TYPE_DOUBLE:
                    return Double.valueOf(text);
                case TYPE_JSON_OBJECT:
                    return new JSONObject(text);
                case TYPE_JSON_ARRAY:
                    return new JSONArray(text);
                // TYPE_STRING and any unknown code both return the decoded text itself.
                default:
                    return text;
            }
        } catch (NumberFormatException | JSONException e) {
            return null;
        }
    }
}
