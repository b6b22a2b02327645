/*
 * Maps one JSON reply record onto public string fields, reading each key spelled exactly like its
 * field, odd spellings included.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 心情瓶反馈  表情
 */
public class BottleCommentsElement extends BaseElement {

	public String buttleId;
	public String replyId;
	public String replyContent;
	public String buttleUserNickName;
	public String replyNickName;
	public String buttleUserHeadImgPreview;
	public String replyUserHeadImgPreview;
	public String buttleUserId;
	public String createDate;
	public String replyUserId;
	public String status;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// optString yields an empty string for an absent key, so after parsing no field is null;
		// status and createDate stay as raw text and are not converted.
		buttleId = jsonObj.optString("buttleId");
		replyId = jsonObj.optString("replyId");
		replyContent = jsonObj.optString("replyContent");
		buttleUserNickName = jsonObj.optString("buttleUserNickName");
		replyNickName = jsonObj.optString("replyNickName");
		buttleUserHeadImgPreview = jsonObj.optString("buttleUserHeadImgPreview");
		replyUserHeadImgPreview = jsonObj.optString("replyUserHeadImgPreview");
		buttleUserId = jsonObj.optString("buttleUserId");
		createDate = jsonObj.optString("createDate");
		replyUserId = jsonObj.optString("replyUserId");
		status = jsonObj.optString("status");
	}

}
