/*
 * Parses the asset's JSON object and copies every key's value, as text, into a static map under
 * the map's lock. A second load adds to the existing entries or overwrites them; no entry is ever
 * removed.
 */
package com.obvanor.hi7.hi7client.callback;

import android.text.TextUtils;

import com.obvanor.hi7.foundation.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 服务端错误码对应的提示文字：启动时从 assets/error_messages.json（错误码 → 文字的 JSON 对象）读入。
 * A missing or malformed file leaves the table empty.
 */
public class ErrorMessages {
    /**
     * Static, so one table is shared by the whole process; writes hold its monitor.
     */
    private static final Map<String, String> MESSAGES = new HashMap<>();

    public static void loadErrorMessages() {
        String content = FileUtils.readAssetsFileContent("error_messages.json");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // The whole text is parsed before the loop, so malformed JSON adds nothing rather than
            // part of the table.
            JSONObject object = new JSONObject(content);
            synchronized (MESSAGES) {
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String code = keys.next();
                    // optString turns number or boolean values into their text, so every entry is
                    // a string.
                    MESSAGES.put(code, object.optString(code));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
