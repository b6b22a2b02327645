/*
 * Reads one photo's id, URLs, owner, status, type, upload date and paging values from JSON into
 * strings, using optString without an explicit fallback.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 照片 element
 * 
 */
public class PhotoElement extends BaseElement {
	public String endRow, startRow;
	public String photoId;
	public String photoUrl;
	public String photoPreviewUrl;
	public String userId;
	public String status;
	public String uploadDate;
	public String photoType;
	public String pageSize;
	/**
	 * parseJson never touches this field, so it stays "" unless other code assigns it.
	 */
	public String date = "";

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		endRow = jsonObj.optString("endRow");
		startRow = jsonObj.optString("startRow");
		photoId = jsonObj.optString("photoId");
		photoUrl = jsonObj.optString("photoUrl");
		this.photoPreviewUrl = jsonObj.optString("photoPreviewUrl");
		userId = jsonObj.optString("userId");
		status = jsonObj.optString("status");
		uploadDate = jsonObj.optString("uploadDate");
		photoType = jsonObj.optString("photoType");
		pageSize = jsonObj.optString("pageSize");
	}

	@Override
	public String toString() {
		// Joins three fields with spaces, e.g. userId "7", preview "p.jpg" and type "1" give "7
		// p.jpg 1".
		return userId + " " + photoPreviewUrl + " " + photoType;
	}
}
