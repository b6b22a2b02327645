/*
 * Copies the reply's "QRCodeUrl" string into data. A null reply or a missing key leaves empty
 * text.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class QRcodeResponse extends JsonResponse{
	
	public String data = "";
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		
		if(jsonObj != null){
			data = jsonObj.optString("QRCodeUrl");
		}		
		
	}

}
