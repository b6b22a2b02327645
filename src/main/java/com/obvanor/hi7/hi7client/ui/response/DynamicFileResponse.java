/*
 * Collects the payload's "data" array as strings in photoArr. A missing array leaves the list
 * empty, and optString turns each entry into text.
 */
package com.obvanor.hi7.hi7client.ui.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFileResponse extends JsonResponse {
    public ArrayList<String> photoArr = new ArrayList<String>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.optJSONArray("data");
        if(JsonArr != null){
            for(int i=0;i<JsonArr.length();i++){
                photoArr.add(JsonArr.optString(i));
            }
        }
    }
}
