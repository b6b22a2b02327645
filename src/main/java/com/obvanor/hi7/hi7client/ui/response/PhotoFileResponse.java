/*
 * Turns the reply's "data" array into PhotoBElement objects, each filled by its own parseJson and
 * appended to photoArr in array order.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.PhotoBElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoFileResponse extends JsonResponse{

	/**
	 * Never cleared, so a second parserJson call on the same instance appends after the first
	 * batch.
	 */
	public ArrayList<PhotoBElement> photoArr = new ArrayList<PhotoBElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {

		// optJSONArray returns null when "data" is absent or not an array, and photoArr then stays
		// empty.
		JSONArray JsonArr = jsonObj.optJSONArray("data");
		if(JsonArr != null){
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				PhotoBElement el = new PhotoBElement();
				el.parseJson(obj);
				photoArr.add(el);
			}
		}
	}

}
