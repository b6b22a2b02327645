/*
 * Copies the reply's "result" and "isTrueHeadImg" values as strings. optString yields empty text
 * for a missing key.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class ResultStatusResponse extends JsonResponse{

	public String dataStr = "";
	
	public String isTrueHeadImg = "";
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		dataStr = jsonObj.optString("result");
		isTrueHeadImg = jsonObj.optString("isTrueHeadImg");
		
	}

}
