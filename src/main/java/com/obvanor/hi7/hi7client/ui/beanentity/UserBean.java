/*
 * Plain mutable holder for one user's account, profile, location and session values. Every value
 * is a String with its own getter and setter. Nothing links, checks or converts the fields, so
 * each one reads null until something sets it.
 */
package com.obvanor.hi7.hi7client.ui.beanentity;

/**
 * Has only the implicit no-argument constructor, so an instance starts with every field null and
 * is filled one setter call at a time, in any order.
 */
public class UserBean {
    /**
     * loginName	String	登陆使用的Mobile
     * userPwd	String	密码
     * phoneUniqueKey	String	获取推送厂商返回的唯一key值
     * longitude	String	经度
     * latitude	String	纬度
     * locationDesc	String	位置
     * openKey	String	厂商返回的唯一token
     */

    private String userPraise;
    /**
     * thirdPartyType, thirdPartyToken and thirdPartyId are independent fields; setting one neither
     * clears nor checks the other two, so callers must keep them consistent themselves.
     */
    private String thirdPartyType;
    private String userPhizEndTime;
    private String thirdPartyToken;
    private String headImg;
    private String thirdPartyId;
    private String userSort;
    private String userPhizId;
    private String status;
    /**
     * Held as text even where the name suggests a number, so any caller needing arithmetic must
     * parse it and handle null or non-numeric content.
     */
    private String bubbleNumber;
    private String qrcodeUrl;
    /**
     * Stored unparsed with no enforced format, so any ordering on it is plain string comparison
     * unless the caller parses it first.
     */
    private String registerDate;
    private String userVcr;
    private String userSex;
    private String userCategoryId;
    private String headImgPreview;
    private String nickName;
    private String userSource;
    private String mobileNo;
    private String userH2Value;
    private String isTrueHeadimg;
    private String userId;
    private String topicUrl;
    /**
     * The getter and setter repeat this spelling exactly, so the exposed bean property name is
     * lastLogStringime.
     */
    private String lastLogStringime;
    private String userPoStrings;
    private String userMood;
    private String openKey;
    private String loginName;// 登陆使用的Mobile
    private String userPwd;// 密码
    private String phoneUniqueKey;//	获取推送厂商返回的唯一key值
    /**
     * Longitude and latitude are strings rather than numbers, so no range or format check applies
     * and an unset coordinate stays null.
     */
    private String longitude;//	经度
    private String latitude;//纬度
    private String locationDesc;//	位置
    /**
     * Because the first two letters are capitals, JavaBeans introspection keeps the property name
     * from getSTOKEN/setSTOKEN as STOKEN instead of lower-casing it.
     */
    private String STOKEN;// 客户端身份标识
    /**
     * Independent of STOKEN; neither setter copies into the other, so each token must be set on
     * its own.
     */
    private String clientToken;

    /**
     * Each setter stores the reference exactly as passed, with no trimming, empty check or null
     * check, and the matching getter returns that same reference.
     */
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setPhoneUniqueKey(String phoneUniqueKey) {
        this.phoneUniqueKey = phoneUniqueKey;
    }

    public String getPhoneUniqueKey() {
        return phoneUniqueKey;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    /**
     * openKey is kept apart from phoneUniqueKey and the third-party fields; setting it does not
     * touch them.
     */
    public void setOpenKey(String openKey) {
        this.openKey = openKey;
    }

    public String getOpenKey() {
        return openKey;
    }

    public void setUserPraise(String userPraise) {
        this.userPraise = userPraise;
    }

    public String getUserPraise() {
        return userPraise;
    }

    public void setThirdPartyType(String thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }

    public void setUserPhizEndTime(String userPhizEndTime) {
        this.userPhizEndTime = userPhizEndTime;
    }

    public String getUserPhizEndTime() {
        return userPhizEndTime;
    }

    public void setThirdPartyToken(String thirdPartyToken) {
        this.thirdPartyToken = thirdPartyToken;
    }

    public String getThirdPartyToken() {
        return thirdPartyToken;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setUserSort(String userSort) {
        this.userSort = userSort;
    }

    public String getUserSort() {
        return userSort;
    }

    public void setUserPhizId(String userPhizId) {
        this.userPhizId = userPhizId;
    }

    public String getUserPhizId() {
        return userPhizId;
    }

    public void setBubbleNumber(String bubbleNumber) {
        this.bubbleNumber = bubbleNumber;
    }

    public String getBubbleNumber() {
        return bubbleNumber;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setUserVcr(String userVcr) {
        this.userVcr = userVcr;
    }

    public String getUserVcr() {
        return userVcr;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setUserCategoryId(String userCategoryId) {
        this.userCategoryId = userCategoryId;
    }

    public String getUserCategoryId() {
        return userCategoryId;
    }

    public void setHeadImgPreview(String headImgPreview) {
        this.headImgPreview = headImgPreview;
    }

    public String getHeadImgPreview() {
        return headImgPreview;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getClientToken() {
        return clientToken;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setUserSource(String userSource) {
        this.userSource = userSource;
    }

    public String getUserSource() {
        return userSource;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setIsTrueHeadimg(String isTrueHeadimg) {
        this.isTrueHeadimg = isTrueHeadimg;
    }

    public String getIsTrueHeadimg() {
        return isTrueHeadimg;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    /**
     * Renaming this pair changes the property name a bean-based reader or writer sees, so both
     * accessors must keep the field's spelling.
     */
    public void setLastLogStringime(String lastLogStringime) {
        this.lastLogStringime = lastLogStringime;
    }

    public String getLastLogStringime() {
        return lastLogStringime;
    }

    public void setUserPoStrings(String userPoStrings) {
        this.userPoStrings = userPoStrings;
    }

    public String getUserPoStrings() {
        return userPoStrings;
    }

    public void setUserMood(String userMood) {
        this.userMood = userMood;
    }

    public String getUserMood() {
        return userMood;
    }

    public void setUserH2Value(String userH2Value) {
        this.userH2Value = userH2Value;
    }

    public String getUserH2Value() {
        return userH2Value;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changing this setter's name to the usual camel case would change the introspected property
     * from STOKEN to a different name.
     */
    public void setSTOKEN(String STOKEN) {
        this.STOKEN = STOKEN;
    }

    public String getSTOKEN() {
        return STOKEN;
    }
}
