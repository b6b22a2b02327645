/*
 * Turns the payload's "data" array into FaceingElement objects, each filled by its own parseJson,
 * and appends them to faceArr in array order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.FaceingElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceingListResponse extends JsonResponse {
    public ArrayList<FaceingElement> faceArr = new ArrayList<FaceingElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // getJSONArray throws when "data" is missing; parseBody catches the exception and faceArr
        // stays empty.
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if(JsonArr != null){
            for(int i=0;i<JsonArr.length();i++){
                JSONObject obj = (JSONObject)JsonArr.get(i);
                FaceingElement el = new FaceingElement();
                el.parseJson(obj);
                this.faceArr.add(el);
            }
        }
    }
}
