/*
 * Reads the required "mediaUrl" and then "picUrl" strings. getString throws on the first one that
 * is absent.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class UploadMediaFileResponse extends JsonResponse {

	public String mediaUrl;
	public String picUrl;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		mediaUrl = jsonObj.getString("mediaUrl");
		picUrl = jsonObj.getString("picUrl");
	}
}
