/*
 * Holds one VersionElement, created in the constructor so verEl is never null, and fills it from
 * the payload object through that element's own parseJson.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.VersionElement;

import org.json.JSONObject;

public class CheckVersionResponse extends JsonResponse {
	
	public VersionElement verEl;
	
	public CheckVersionResponse(){
		verEl = new VersionElement();
	}

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		verEl.parseJson(jsonObj);
	}

}
