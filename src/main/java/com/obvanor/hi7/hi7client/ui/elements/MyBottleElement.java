/*
 * Holds one bottle record that parseJson reads from a JSON object, copying eleven string keys into
 * same-named public fields. The getters and setters work on those same public fields, so direct
 * access and accessors share one state. Every field is a String, so dates, status and ids stay as
 * text and callers must convert them.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.io.Serializable;

import org.json.JSONObject;

public class MyBottleElement extends BaseElement implements Serializable {
	public String buttleId;//	瓶子id
	public String buttleUserId;//	扔瓶子人id
	public String buttleContent;//	瓶子内容
	public String buttleLocation;//	瓶子位置
	public String createDate;//	日期
	public String replyUserId;//	是否回复
	public String userSex;
	public String nickName;//  扔瓶子人昵称
	public String status;//是否已经开启
	public String headImgPreview;
	public String phoneUniqueKey;//设备独特的key
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception{
		// Every field is overwritten on each call, so parsing into a reused instance replaces all
		// earlier values.
		buttleId = jsonObj.optString("buttleId");
		buttleUserId = jsonObj.optString("buttleUserId");
		buttleContent = jsonObj.optString("buttleContent");
		buttleLocation = jsonObj.optString("buttleLocation");
		createDate = jsonObj.optString("createDate");
		replyUserId = jsonObj.optString("replyUserId");
		userSex = jsonObj.optString("userSex");
		nickName = jsonObj.optString("nickName");
		status = jsonObj.optString("status");
		headImgPreview = jsonObj.optString("headImgPreview");
		phoneUniqueKey = jsonObj.optString("phoneUniqueKey");
	}

	public String getButtleId() {
		return buttleId;
	}

	public void setButtleId(String buttleId) {
		this.buttleId = buttleId;
	}

	public String getButtleUserId() {
		return buttleUserId;
	}

	public void setButtleUserId(String buttleUserId) {
		this.buttleUserId = buttleUserId;
	}

	public String getButtleContent() {
		return buttleContent;
	}

	public void setButtleContent(String buttleContent) {
		this.buttleContent = buttleContent;
	}

	public String getButtleLocation() {
		return buttleLocation;
	}

	public void setButtleLocation(String buttleLocation) {
		this.buttleLocation = buttleLocation;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhoneUniqueKey() {
		return phoneUniqueKey;
	}

	public void setPhoneUniqueKey(String phoneUniqueKey) {
		this.phoneUniqueKey = phoneUniqueKey;
	}

	public String getHeadImgPreview() {
		return headImgPreview;
	}

	public void setHeadImgPreview(String headImgPreview) {
		this.headImgPreview = headImgPreview;
	}
}
