/*
 * Pretty-prints a JSON object or array string with an indent of JSON_INDENT spaces and writes it
 * to the debug log one line per Log.d call, each prefixed with a bar, with the header first and
 * printLine called before (true) and after (false) the block.
 */
package com.obvanor.hi7.foundation.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据格式的日志
 */
public class JsonLog extends BaseLog {

    /**
     * json格式化输出
     * @param TAG
     * @param msg
     * @param headString
     */
    public static void printJson(String TAG, String msg, String headString) {
        // Text that fails to parse, or starts with neither '{' nor '[', is logged as given.
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                String message = jsonObject.toString(JSON_INDENT);
                msg = message;
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                String message = jsonArray.toString(JSON_INDENT);
                msg = message;
            }
        } catch (JSONException e) {
        }
        printLine(TAG, true);
        msg = headString + LINE_SEPARATOR + msg;
        // The header is joined to the body and then split, so it gets its own line and bar prefix.
        String[] lines = msg.split(LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(TAG, "║ " + line);
        }
        printLine(TAG, false);
    }
}
