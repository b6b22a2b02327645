/*
 * Fills the three public fields from a version JSON object. optString gives "" for any missing
 * key, so none of the fields is left null.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 客户端版本：下载地址、版本名与更新说明。
 */
public class VersionElement extends BaseElement {
	public String url;
	public String vername;
	public String descrip;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		url = jsonObj.optString("url");
		vername = jsonObj.optString("vername");
		descrip = jsonObj.optString("descrip");
	}
}
