/*
 * Models a user profile as public string fields with matching getters and setters, filled from a
 * JSON object by parseJson and from a JSON array of name/value records by parseConfig. parseJson
 * reads each value with an empty-string fallback, so after it runs none of the fields it touches
 * is null, including userId, whose "0" default is replaced by "" when the key is missing. The
 * config map and the isApply and isMe flags are never written by parseJson; they change only
 * through parseConfig or their setters.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserElement extends BaseElement implements Serializable{

	/**
	 * An instance String, so it is not the static final long that Java serialization reads as the
	 * version id; parseJson fills it from the JSON like any other field.
	 */
	public String serialVersionUID;

	public String phoneUniqueKey;
	public String operSystem;
	public String userPwd;
	public String registerDate;
	public String pageSize;
	public String userSource;
	public String clientToken;
	public String endRow;
	public String totalNum;
	public String nickName;
	public String startRow;
	public String downloadSource;
	/**
	 * Defaults to "0" for objects built by the no-argument constructor, but parseJson sets it to
	 * "" when the JSON has no userId.
	 */
	public String userId = "0";
	public String userSex;

	public String longitude;
	public String currentPage;
	public String latitude;
	public String mobileNo;
	public String lastLoginTime;
	public String loginName;
	public String userPoints;
	public String useCategoryId;
	public String status;
	/**
	 * Read from the "STOKEN" key rather than a key named after the field.
	 */
	public String sessionId;
	public String headImg;
	public String headImgPreview;
	public String userMood;
	public String locationDesc;
	public String userDistance;
	public String userVCR;
	public String userH2Value;
	public String userPraise;
	public String bubbleNumber;
	public String userPhizId;
	public String userPhizEndTime;

	/**
	 * Starts empty and is replaced, not merged, by each parseConfig call.
	 */
	public HashMap<String, String> config = new HashMap<String, String>();

	public String relation;

	public String QRCodeUrl;
	public String openKey;
	public String topicUrl;
	/**
	 * Neither flag is read from JSON; both stay false until setIsApply or setIsMe is called.
	 */
	public boolean isApply;
	public boolean isMe;


	/**
	 * Returns null before any parse and "" after a parse without a relation key.
	 */
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public UserElement() {

	}

	/**
	 * Builds a user from just an id and head image; every other string field stays null and config
	 * stays an empty map.
	 */
	public UserElement(String user_id, String user_image) {
		userId = user_id;
		headImg = user_image;
	}

	public String getUserPhizId() {
		return userPhizId;
	}

	public void setUserPhizId(String userPhizId) {
		this.userPhizId = userPhizId;
	}

	public String getUserPhizEndTime() {
		return userPhizEndTime;
	}

	public void setUserPhizEndTime(String userPhizEndTime) {
		this.userPhizEndTime = userPhizEndTime;
	}

	@Override
	public void parseJson(JSONObject j_user_info) throws Exception {
		// Every read uses optString with an explicit "" fallback, so a missing key overwrites any
		// earlier value with an empty string instead of keeping it.
		phoneUniqueKey = j_user_info.optString("phoneUniqueKey", "");
		operSystem = j_user_info.optString("operSystem", "");
		userPwd = j_user_info.optString("userPwd", "");
		registerDate = j_user_info.optString("registerDate", "");
		pageSize = j_user_info.optString("pageSize", "");
		userSource = j_user_info.optString("userSource", "");
		clientToken = j_user_info.optString("clientToken", "");
		endRow = j_user_info.optString("endRow", "");
		totalNum = j_user_info.optString("totalNum", "");
		nickName = j_user_info.optString("nickName", "");
		startRow = j_user_info.optString("startRow", "");
		downloadSource = j_user_info.optString("downloadSource", "");
		userId = j_user_info.optString("userId", "");
		userSex = j_user_info.optString("userSex", "");
		serialVersionUID = j_user_info.optString("serialVersionUID", "");
		longitude = j_user_info.optString("longitude", "");
		currentPage = j_user_info.optString("currentPage", "");
		latitude = j_user_info.optString("latitude", "");
		mobileNo = j_user_info.optString("mobileNo", "");
		lastLoginTime = j_user_info.optString("lastLoginTime", "");
		loginName = j_user_info.optString("loginName", "");
		userPoints = j_user_info.optString("userPoints", "");
		useCategoryId = j_user_info.optString("useCategoryId", "");
		status = j_user_info.optString("status", "");
		sessionId = j_user_info.optString("STOKEN", "");
		headImg = j_user_info.optString("headImg", "");
		headImgPreview = j_user_info.optString("headImgPreview", "");
		userMood = j_user_info.optString("userMood", "");
		locationDesc = j_user_info.optString("locationDesc", "");
		userDistance = j_user_info.optString("userDistance", "");
		userVCR = j_user_info.optString("userVCR", "");
		relation = j_user_info.optString("relation", "");
		openKey = j_user_info.optString("openKey", "");
		topicUrl = j_user_info.optString("topicUrl", "");
		userH2Value = j_user_info.optString("userH2Value", "");
		userPraise = j_user_info.optString("userPraise", "");
		bubbleNumber = j_user_info.optString("bubbleNumber", "");
		QRCodeUrl = j_user_info.optString("QRCodeUrl", "");
		userPhizId = j_user_info.optString("userPhizId", "");
		userPhizEndTime = j_user_info.optString("userPhizEndTime", "");
	}

	/**
	 * Builds a fresh map from each entry's configName and configValue; when two entries share a
	 * name the later one wins, and an entry missing either key stores "" for it. getJSONObject
	 * throws if an entry is not an object, leaving config holding only the entries read so far.
	 */
	public void parseConfig(JSONArray j_user_info) throws Exception {
		config = new HashMap<String, String>();
		for (int i = 0; i < j_user_info.length(); i++) {
			JSONObject obj = j_user_info.getJSONObject(i);
			config.put(obj.optString("configName"),
					obj.optString("configValue"));
		}
	}

	@Override
	public String toString() {
		// Prints only id and coordinates separated by spaces, so userId 7 with latitude 30.5 and
		// longitude 120.1 gives "7 30.5 120.1"; unparsed coordinates print as null.
		return userId + " " + latitude + " " + longitude;
	}

	public String getPhoneUniqueKey() {
		return phoneUniqueKey;
	}

	public void setPhoneUniqueKey(String phoneUniqueKey) {
		this.phoneUniqueKey = phoneUniqueKey;
	}

	public String getOperSystem() {
		return operSystem;
	}

	public void setOperSystem(String operSystem) {
		this.operSystem = operSystem;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getUserSource() {
		return userSource;
	}

	public void setUserSource(String userSource) {
		this.userSource = userSource;
	}

	public String getClientToken() {
		return clientToken;
	}

	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}

	public String getEndRow() {
		return endRow;
	}

	public void setEndRow(String endRow) {
		this.endRow = endRow;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getStartRow() {
		return startRow;
	}

	public void setStartRow(String startRow) {
		this.startRow = startRow;
	}

	public String getDownloadSource() {
		return downloadSource;
	}

	public void setDownloadSource(String downloadSource) {
		this.downloadSource = downloadSource;
	}

	/**
	 * May return "0" when never parsed, "" when parsed without a userId key, or the parsed value.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getSerialVersionUID() {
		return serialVersionUID;
	}

	public void setSerialVersionUID(String serialVersionUID) {
		this.serialVersionUID = serialVersionUID;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserPoints() {
		return userPoints;
	}

	public void setUserPoints(String userPoints) {
		this.userPoints = userPoints;
	}

	public String getUseCategoryId() {
		return useCategoryId;
	}

	public void setUseCategoryId(String useCategoryId) {
		this.useCategoryId = useCategoryId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getHeadImgPreview() {
		return headImgPreview;
	}

	public void setHeadImgPreview(String headImgPreview) {
		this.headImgPreview = headImgPreview;
	}

	public String getUserMood() {
		return userMood;
	}

	public void setUserMood(String userMood) {
		this.userMood = userMood;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public String getUserDistance() {
		return userDistance;
	}

	public void setUserDistance(String userDistance) {
		this.userDistance = userDistance;
	}

	public String getUserVCR() {
		return userVCR;
	}

	public void setUserVCR(String userVCR) {
		this.userVCR = userVCR;
	}

	public String getUserH2Value() {
		return userH2Value;
	}

	public void setUserH2Value(String userH2Value) {
		this.userH2Value = userH2Value;
	}

	public String getUserPraise() {
		return userPraise;
	}

	public void setUserPraise(String userPraise) {
		this.userPraise = userPraise;
	}

	public String getBubbleNumber() {
		return bubbleNumber;
	}

	public void setBubbleNumber(String bubbleNumber) {
		this.bubbleNumber = bubbleNumber;
	}

	public String getQRCodeUrl() {
		return QRCodeUrl;
	}

	public void setQRCodeUrl(String QRCodeUrl) {
		this.QRCodeUrl = QRCodeUrl;
	}

	/**
	 * Returns the live map, so changes made by the caller show up in this object.
	 */
	public HashMap<String, String> getConfig() {
		return config;
	}

	/**
	 * Stores the caller's map by reference; passing null makes later getConfig calls return null
	 * until parseConfig runs again.
	 */
	public void setConfig(HashMap<String, String> config) {
		this.config = config;
	}

	public boolean isApply() {
		return isApply;
	}

	public void setIsApply(boolean isApply) {
		this.isApply = isApply;
	}

	public boolean isMe() {
		return isMe;
	}

	public void setIsMe(boolean isMe) {
		this.isMe = isMe;
	}

}
