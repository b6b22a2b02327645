/*
 * Holds one comment notification parsed from JSON; it also implements Serializable, so all its
 * fields must stay serializable types.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 评论  通知
 */
public class CommentNotifyElement extends BaseElement implements Serializable {

	/**
	 * These fields start as empty strings, so an instance read before parseJson shows blanks
	 * rather than null.
	 */
	public String dynamicId="";
	public String nickName="";
	public String headImgPreview="";
	public String commentContent="";
	public String type="";
	public String date="";
	public String userId="";
	public String pointsNum ="";
	public String unit="";
	public String dynamicContent="";
	public String dynamicPic="";
	public String dynamicType="";
	/**
	 * Starts null unlike the rest, but after parseJson it is an empty string when the key is
	 * missing, like every other field.
	 */
	public String replyToNickName;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		dynamicId = jsonObj.optString("dynamicId");
		nickName = jsonObj.optString("nickName");
		headImgPreview = jsonObj.optString("headImgPreview");
		commentContent = jsonObj.optString("commentContent");
		type = jsonObj.optString("type");
		date = jsonObj.optString("date");
		userId = jsonObj.optString("userId");
		pointsNum = jsonObj.optString("pointsNum");
		unit = jsonObj.optString("unit");
		dynamicContent = jsonObj.optString("dynamicContent");
		dynamicPic = jsonObj.optString("dynamicPic");
		dynamicType = jsonObj.optString("dynamicType");
		replyToNickName = jsonObj.optString("replyToNickName");
	}

}
