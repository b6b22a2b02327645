/*
 * Reads type, url and preUrl from JSON; toString joins them, e.g. "1", "a" and "b" give "1 ,a, b".
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

public class PhotoBElement extends BaseElement {
	public String type;
	public String url;
	public String preUrl;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		type = jsonObj.optString("type");
		url = jsonObj.optString("url");
		preUrl = jsonObj.optString("preUrl");
	}

	@Override
	public String toString() {
		return type + " ," + url + ", " + preUrl;
	}
}
