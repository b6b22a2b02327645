/*
 * Indexes the users in the payload's "data" array by userId, each one parsed with
 * UserElement.parseJson.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.UserElement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionUserResponse extends JsonResponse {
    public HashMap<String, UserElement> userHash = new HashMap<String, UserElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if (JsonArr != null) {
            for (int i = 0; i < JsonArr.length(); i++) {
                JSONObject obj = (JSONObject) JsonArr.get(i);
                UserElement el = new UserElement();

                el.parseJson(obj);
                // A repeated userId replaces the earlier entry, so the last occurrence wins, and
                // the map's order does not follow the array's order.
                this.userHash.put(el.userId, el);
            }
        }
    }
}
