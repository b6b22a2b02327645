/*
 * Parses either a list or a single dynamic. When there is a "data" array, each entry becomes a
 * DynamicElement; otherwise the payload itself fills dynamic, and bubbleArr, getSize and
 * lastDynamicId keep their defaults.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.DynamicElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicResponse extends JsonResponse {
	public ArrayList<DynamicElement> bubbleArr = new ArrayList<DynamicElement>();
    public DynamicElement dynamic = new DynamicElement();
	public String lastDynamicId;
    /**
     * Counts every entry in the array, including hidden ones, so it can be larger than
     * bubbleArr.size().
     */
    public int getSize = 0;
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {

        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if(jsonArr == null){
            if(jsonObj != null)this.dynamic.parseJson(jsonObj);
            return;
        }
        getSize = jsonArr.length();

        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject obj = (JSONObject) jsonArr.get(i);
            DynamicElement el = new DynamicElement();
            el.parseJson(obj);
            // Entries whose unSee is "yes" are left out of bubbleArr but still count toward
            // getSize and can still supply lastDynamicId. With 3 entries where only the last has
            // unSee "yes", bubbleArr holds 2 and lastDynamicId is the third entry's id.
            if(!el.unSee.equals("yes"))bubbleArr.add(el);
            if(i==jsonArr.length()-1){
                lastDynamicId = el.dynamicId;
            }
        }

	}
}
