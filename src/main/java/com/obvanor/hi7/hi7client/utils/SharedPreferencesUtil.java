/*
 * Reads and writes string values in the private preferences file DBaseConst.APP_SHARE_NAME. The
 * phone, token and workFaceImg accessors are fixed-key shortcuts over getValue and setValue.
 */
package com.obvanor.hi7.hi7client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvanor.hi7.hi7client.baseapp.DBaseConst;

import java.util.Map;

/**
 * 用户偏好：保存在 DBaseConst.APP_SHARE_NAME（SHOWMEUSER）文件中的字符串。
 */
public class SharedPreferencesUtil {
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(DBaseConst.APP_SHARE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstances(Context context) {
        // Each call returns a new wrapper, but every wrapper opens the same preferences file, so
        // values written through one are seen through all.
        return new SharedPreferencesUtil(context);
    }

    public String getValue(String key) {
        // A missing key reads as "", not null.
        return prefs.getString(key, "");
    }

    public String getValue(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setValue(String key, String value) {
        // commit writes synchronously on the calling thread, and its result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public void setValues(Map<String, String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        // All entries go into one commit, so they are saved together.
        editor.commit();
    }

    public String getPhone() {
        return getValue(DBaseConst.USER_NAME);
    }

    public void setPhone(String phone) {
        setValue(DBaseConst.USER_NAME, phone);
    }

    public String getToken() {
        return getValue(DBaseConst.USER_TOKEN);
    }

    public void setToken(String token) {
        setValue(DBaseConst.USER_TOKEN, token);
    }

    public String getworkFaceImg() {
        return getValue("workFaceImg");
    }

    public void setworkFaceImg(String img) {
        setValue("workFaceImg", img);
    }
}
