/*
 * Turns the reply's "data" array into UserElement objects, each filled by its own parseJson and
 * appended to userArr in order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.UserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUserResponse extends JsonResponse{
		
	public ArrayList<UserElement> userArr = new ArrayList<UserElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		// getJSONArray throws JSONException when "data" is absent, ending the parse with userArr
		// empty.
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		if(JsonArr != null){
		for (int i = 0; i < JsonArr.length(); i++) {
			JSONObject obj = (JSONObject) JsonArr.get(i);
			UserElement el = new UserElement();
			el.parseJson(obj);
			userArr.add(el);
		}
	  }
	}

}
