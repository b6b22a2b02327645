/*
 * Copies one comment record from JSON into twelve public string fields, each read with optString
 * under a key equal to the field name.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 评论  表情
 */
public class CommentElement extends BaseElement {

	public String dynamicId;
	public String commentContent;
	public String commentUserId;
	public String commentNickName;
	public String replyToUserId;
	public String replyToNickName;
	public String commentId;
	public String commentTime;
	public String commentHeadImg;
	public String replyToHeadImg;
	public String status;
	public String type;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		dynamicId = jsonObj.optString("dynamicId");
		commentContent = jsonObj.optString("commentContent");
		commentUserId = jsonObj.optString("commentUserId");
		commentNickName = jsonObj.optString("commentNickName");
		// The replyTo fields come back as empty strings when their keys are absent, so callers
		// should test with isEmpty rather than against null.
		replyToUserId = jsonObj.optString("replyToUserId");
		replyToNickName = jsonObj.optString("replyToNickName");
		commentId = jsonObj.optString("commentId");
		commentTime = jsonObj.optString("commentTime");
		commentHeadImg = jsonObj.optString("commentHeadImg");
		replyToHeadImg = jsonObj.optString("replyToHeadImg");
		status = jsonObj.optString("status");
		type = jsonObj.optString("type");
	}

}
