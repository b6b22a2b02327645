/*
 * Parses the data array into UserConfigElement objects appended to configArr. A missing data array
 * leaves the list empty.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.UserConfigElement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 用户设置项的列表（data 数组）。
 */
public class UserConfigResponse extends JsonResponse {
	public ArrayList<UserConfigElement> configArr = new ArrayList<UserConfigElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray arr = jsonObj.optJSONArray("data");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			UserConfigElement el = new UserConfigElement();
			// getJSONObject throws if an entry is not an object, and the entries read before it
			// stay in the list. configArr is never cleared, so a second parse appends again.
			el.parseJson(arr.getJSONObject(i));
			configArr.add(el);
		}
	}
}
