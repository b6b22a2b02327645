/*
 * Reads a task record's id, code and order from JSON as strings; a null object leaves all three
 * fields unchanged.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class TaskElement extends BaseElement {
	public String taskId;
	public String taskCode;
	public String taskOrder;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		if (jsonObj != null) {
			taskId = jsonObj.optString("taskId");
			taskCode = jsonObj.optString("taskCode");
			taskOrder = jsonObj.optString("taskOrder");
		}
	}
}
