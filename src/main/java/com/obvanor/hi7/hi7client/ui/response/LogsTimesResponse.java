/*
 * Reads the flag and time strings and a "result" list of strings from the payload.
 */
package com.obvanor.hi7.hi7client.ui.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogsTimesResponse extends JsonResponse {
    public String flag;
    public String time;
    /**
     * This field hides JsonResponse.result, so inside this class the name result means the string
     * list, not the parent's JSON object.
     */
    public ArrayList<String> result = new ArrayList<>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        flag = jsonObj.optString("flag");
        time = jsonObj.optString("time");
        // A top-level "result" array is not an object, so parseBody passes the whole body and this
        // line reads that array directly.
        JSONArray arr = jsonObj.optJSONArray("result");
        for (int i = 0;i<arr.length();i++){
            result.add(arr.optString(i));
        }
    }
}
