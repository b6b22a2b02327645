/*
 * Turns the reply's "data" array into PubQuestionElement objects, each filled by its own parseJson
 * and appended to dataArr in order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.PubQuestionElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PubQuestionResponse extends JsonResponse{

	public ArrayList<PubQuestionElement> dataArr = new ArrayList<PubQuestionElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		// getJSONArray throws JSONException when "data" is absent, so that case aborts the parse
		// with dataArr empty.
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		if(JsonArr != null){
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				PubQuestionElement el = new PubQuestionElement();
				el.parseJson(obj);
				dataArr.add(el);
			}
		}
	}

}
