/*
 * Takes the "url" string of the first object in the reply's "result" array. An empty or absent
 * array makes the parse throw.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class UploadFileResponse extends JsonResponse {

	public String url;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {

		url = ((JSONObject) jsonObj.getJSONArray("result").get(0))
				.getString("url");
	}
}
