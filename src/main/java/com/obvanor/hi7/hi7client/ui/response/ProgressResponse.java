/*
 * Reads the reply's "data" value as the int progress, which is 0 when the value is absent or not
 * numeric.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class ProgressResponse extends JsonResponse {

	public int progress;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		progress = jsonObj.optInt("data");
	}

}
