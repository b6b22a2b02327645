/*
 * Binds the payload's "data" array to a list of CloudEventElement with fastjson.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.hi7client.ui.elements.CloudEventElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudEventResponse extends JsonResponse {
    public ArrayList<CloudEventElement> datas = new ArrayList<>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        // Replaces the list instead of appending to it, so datas holds only this body's entries.
        // If "data" is missing, getJSONArray throws and the initial empty list remains.
        datas = (ArrayList<CloudEventElement>) JSON.parseArray(JsonArr.toString(), CloudEventElement.class);
    }
}
