/*
 * Reads a public notice's content, id, creator, time window and paging values from JSON. Every key
 * falls back to "", so no field is null after parsing, and numbers stay as text.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 公共通知
 * 
 */
public class PubNoticeElement extends BaseElement {
	public String endRow, startTime, noticeContent, createTime, noticeId, startRow, pageSize, endTime, createUserId;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		endRow = jsonObj.optString("endRow", "");
		startTime = jsonObj.optString("startTime", "");
		noticeContent = jsonObj.optString("noticeContent", "");
		createTime = jsonObj.optString("createTime", "");
		noticeId = jsonObj.optString("noticeId", "");
		startRow = jsonObj.optString("startRow", "");
		pageSize = jsonObj.optString("pageSize", "");
		endTime = jsonObj.optString("endTime", "");
		createUserId = jsonObj.optString("createUserId", "");
	}
}
