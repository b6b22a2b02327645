/*
 * Keeps the whole reply as text in rawJson and copies the "data", "dynamicId" and "praiseCount"
 * values as strings.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class ThumbResponse extends JsonResponse {

	public String rawJson;

	public String points;

	public String dynamicId;
	
	public String praiseCount;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {

		rawJson = jsonObj.toString();

		// The "data" value is stored as points.
		points = jsonObj.optString("data");

		dynamicId = jsonObj.optString("dynamicId");
		
		praiseCount = jsonObj.optString("praiseCount");
	}

}
