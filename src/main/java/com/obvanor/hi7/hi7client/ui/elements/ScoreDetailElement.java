/*
 * Reads one points record from JSON into strings: its type, amount, behavior name, input date,
 * status, ids and paging values.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class ScoreDetailElement extends BaseElement {

	public String endRow, pointsType, id, inputDate, status, startRow, userId, pageSize, pointsNumber, behaviorName;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		endRow = jsonObj.optString("endRow", "");
		pointsType = jsonObj.optString("pointsType", "");
		id = jsonObj.optString("id", "");
		inputDate = jsonObj.optString("inputDate", "");
		status = jsonObj.optString("status", "");
		// These two keys use optString without a fallback. The org.json default for a missing key
		// is also "", so the result matches the other fields.
		startRow = jsonObj.optString("startRow");
		userId = jsonObj.optString("userId");
		pageSize = jsonObj.optString("pageSize", "");
		pointsNumber = jsonObj.optString("pointsNumber", "");
		behaviorName = jsonObj.optString("behaviorName", "");
	}
}
