/*
 * Collects the payload's "data" array into CommentElement objects, each parsed by
 * CommentElement.parseJson, and keeps them in array order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.CommentElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentResponse extends JsonResponse {
    public ArrayList<CommentElement> commentArr = new ArrayList<CommentElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // optJSONArray returns null for a missing or non-array "data", so such a body leaves
        // commentArr empty instead of throwing.
        JSONArray JsonArr = jsonObj.optJSONArray("data");
        if (JsonArr != null) {
            for (int i = 0; i < JsonArr.length(); i++) {
                JSONObject obj = (JSONObject) JsonArr.get(i);
                CommentElement el = new CommentElement();
                el.parseJson(obj);
                commentArr.add(el);
            }
        }
    }

}
