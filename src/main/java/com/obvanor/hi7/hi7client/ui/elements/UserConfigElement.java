/*
 * Copies one configuration record's date, user id, name and value from JSON as strings; a null
 * object throws before any field is set.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class UserConfigElement extends BaseElement {

	public String lastUpdateDate;
	public String userId;
	public String configName;
	public String configValue;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		lastUpdateDate = jsonObj.optString("lastUpdateDate");
		userId = jsonObj.optString("userId");
		configName = jsonObj.optString("configName");
		configValue = jsonObj.optString("configValue");
	}
}
