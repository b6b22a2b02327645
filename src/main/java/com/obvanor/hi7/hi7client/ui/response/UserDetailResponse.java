/*
 * Fills userEl from the reply's nested "user" object. optJSONObject hands null to parseJson when
 * that object is absent.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.UserElement;

import org.json.JSONObject;

public class UserDetailResponse extends JsonResponse {
	public UserElement userEl = new UserElement();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		userEl.parseJson(jsonObj.optJSONObject("user"));
	}
}
