/*
 * Reads the required "smsCode" string. getString throws JSONException when the key is absent.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class SmsVerifyResponse extends JsonResponse {

	public String smsCode;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		smsCode = jsonObj.getString("smsCode");
	}
}
