/*
 * Copies the reply's "url" string into headImgUrl, which is empty text when the key is absent.
 */
package com.obvanor.hi7.hi7client.ui.response;

import org.json.JSONObject;

public class UploadHeadImgResponse extends JsonResponse {
	public String headImgUrl;
	public String headImgPreviewUrl;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		headImgUrl = jsonObj.optString("url");
	}
}
