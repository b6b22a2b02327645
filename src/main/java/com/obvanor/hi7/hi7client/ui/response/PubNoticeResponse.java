/*
 * Turns the reply's "data" array into PubNoticeElement objects, each filled by its own parseJson
 * and appended to noticeArr in array order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.PubNoticeElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PubNoticeResponse extends JsonResponse{

	public ArrayList<PubNoticeElement> noticeArr = new ArrayList<PubNoticeElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		
		// optJSONArray returns null when "data" is absent or not an array, so noticeArr stays
		// empty instead of the parse failing.
		JSONArray JsonArr = jsonObj.optJSONArray("data");
		if(JsonArr != null){
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				PubNoticeElement el = new PubNoticeElement();
				el.parseJson(obj);
				noticeArr.add(el);
			}
		}
		
	}

}
