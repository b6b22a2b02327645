/*
 * Parses the "data" array into BottleCommentsElement objects, each filled by its own parseJson,
 * and appends them to dataArr in order. Each raw entry is written to the Android log, and each
 * parsed element is printed to standard output with its index.
 */
package com.obvanor.hi7.hi7client.ui.response;

import android.util.Log;

import com.obvanor.hi7.hi7client.ui.elements.BottleCommentsElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottleCommentsResponse extends JsonResponse {
    public ArrayList<BottleCommentsElement> dataArr = new ArrayList<BottleCommentsElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // getJSONArray throws when "data" is missing; the exception reaches parseBody and dataArr
        // stays empty.
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if (JsonArr!=null){
            for(int i=0;i< JsonArr.length();i++){
                JSONObject obj = (JSONObject)JsonArr.get(i);
                BottleCommentsElement el = new BottleCommentsElement();
                Log.i("roman",obj.toString());
                el.parseJson(obj);
                System.out.println("["+i+"] "+ el.toString());
                this.dataArr.add(el);
            }
        }
    }
}
