/*
 * Parses one collection record from JSON: eleven string fields are copied directly, then the
 * nested userVo object is handed to a UserElement made in the constructor.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import org.json.JSONObject;

/**
 * 收藏
 *
 */
public class CollectionElement extends BaseElement {

	public String collectionId;		// 收藏id
	public String collectionType;	// 收藏类型
	public String collectionContent;//收藏内容
	public String colleCotentPreview;//收藏内容预览
	public String collectionDynamicId;
	public String status;
	public String collectionTime;		//收藏时间
	public String collectUserId;		//收藏的用户id
	public String collectedUserId;		//被收藏人的id
	public JSONObject userObject;
	public UserElement createUser;

	public String endRow;
	public String startRow;

	/**
	 * createUser exists before parseJson runs so it can be filled there; parsing again into the
	 * same instance reuses this one UserElement.
	 */
	public CollectionElement() {
		createUser = new UserElement();
	}


	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		collectionId = jsonObj.optString("collectionId");
		collectionType = jsonObj.optString("collectionType");
		collectionContent = jsonObj.optString("collectionContent");
		colleCotentPreview = jsonObj.optString("colleCotentPreview");
		collectionDynamicId = jsonObj.optString("collectionDynamicId");
		status = jsonObj.optString("status");
		collectionTime = jsonObj.optString("collectionTime");
		collectUserId = jsonObj.optString("collectUserId");
		collectedUserId = jsonObj.optString("collectedUserId");
		endRow = jsonObj.optString("endRow");
		startRow = jsonObj.optString("startRow");


		// optJSONObject returns null if userVo is missing or not an object, and that null is
		// passed on to createUser.parseJson as is.
		userObject = jsonObj.optJSONObject("userVo");
		createUser.parseJson(userObject);
	}

	@Override
	public String toString() {
		// Joins five fields with no separator, so values run together: collectionId 1 with
		// collectionType 23 prints the same start as 12 with 3.
		String temp =collectionId+collectionType+collectionContent
				+collectionTime+collectUserId;
		return temp;
	}
}
