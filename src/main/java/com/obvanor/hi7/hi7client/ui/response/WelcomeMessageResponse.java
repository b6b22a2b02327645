/*
 * Copies the reply's "content" string into contentMessage, which is empty text when that key is
 * absent.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

/**
 * 欢迎信息
 * 
 */
public class WelcomeMessageResponse extends JsonResponse {

	public String contentMessage;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		contentMessage = jsonObj.optString("content");
	}

}
