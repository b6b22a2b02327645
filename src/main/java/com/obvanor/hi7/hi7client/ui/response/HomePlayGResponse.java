/*
 * Turns the payload's "data" array into HomePlayGElement objects, each filled by its own
 * parseJson, and appends them to gArr in array order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.HomePlayGElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePlayGResponse extends JsonResponse {
    public ArrayList<HomePlayGElement> gArr = new ArrayList<HomePlayGElement>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // A missing "data" key makes getJSONArray throw; parseBody prints the exception and gArr
        // keeps whatever was added before.
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if(JsonArr != null){
            for(int i=0;i<JsonArr.length();i++){
                JSONObject obj = (JSONObject)JsonArr.get(i);
                HomePlayGElement el = new HomePlayGElement();
                el.parseJson(obj);
                this.gArr.add(el);
            }
        }
    }
}
