/*
 * Reads the reply's "data" array into PhotoElement objects in arr, then copies the "points" value
 * as a string.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.PhotoElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoIDResponse extends JsonResponse{

	public ArrayList<PhotoElement> arr = new ArrayList<PhotoElement>();
	
	public String points = "";
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		// getJSONArray throws JSONException when "data" is absent, which leaves parserJson before
		// points is read, so points keeps its empty default.
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		if(JsonArr!= null){
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				PhotoElement el = new PhotoElement();
				el.parseJson(obj);
				arr.add(el);
			}
			
			points = jsonObj.optString("points");
		}
	}

}
