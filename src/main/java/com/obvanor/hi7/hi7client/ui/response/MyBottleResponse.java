/*
 * Binds each object in the payload's "data" array to a MyBottleElement with fastjson and appends
 * it to dataArr in array order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.hi7client.ui.elements.MyBottleElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBottleResponse extends JsonResponse {
    public ArrayList<MyBottleElement> dataArr = new ArrayList<MyBottleElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if (JsonArr != null) {
            for (int i = 0; i < JsonArr.length(); i++) {
                JSONObject obj = (JSONObject) JsonArr.get(i);
                // Each entry is turned back into text and bound by fastjson, so the fields are
                // filled from MyBottleElement's properties, not by a parseJson method.
                MyBottleElement el = JSON.parseObject(obj.toString(), MyBottleElement.class);
                this.dataArr.add(el);
            }
        }
    }
}
