/*
 * Holds the reply to the login call: a message and status string, plus one data object describing
 * the user. As in the nearby-users reply, every member is a private field with a setter that only
 * assigns and a getter that only returns, so unset fields stay null or 0. The nested DataEntity
 * has the same simple name as the one in HomeUserResponse but is a different type, so code that
 * uses both must qualify the name.
 */
package com.obvanor.hi7.hi7client.net;

public class LoginResponse {

    /**
     * A single object rather than a list. It is null when the reply carries no data, so check it
     * before reading any user field.
     */
    private DataEntity data;
    /**
     * Named in upper case like the nearby-users reply, so a name-matching mapping binds these only
     * to keys spelled the same way.
     */
    private String MSG;
    private String STATUS;

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getMSG() {
        return MSG;
    }

    public DataEntity getData() {
        return data;
    }

    public String getSTATUS() {
        return STATUS;
    }

    /**
     * Many fields overlap with the nearby-user profile map. This class adds openKey, userPhizId,
     * userPhizEndTime, topicUrl and STOKEN, and has no userDistance. No code here converts one
     * type into the other.
     */
    public static class DataEntity {

        private String registerDate;
        private String clientToken;
        private String nickName;
        private String userId;
        private String longitude;
        private String lastLoginTime;
        private String loginName;
        private String locationDesc;
        private String operSystem;
        private String status;
        private String mobileNo;
        /**
         * An int, so it is 0 when the key is missing.
         */
        private int userH2Value;
        private String phoneUniqueKey;
        private String latitude;


        private String downloadSource;
        /**
         * openKey and clientToken are kept as plain Strings and returned as stored; nothing in
         * this class checks them, clears them or persists them.
         */
        private String openKey;
        private String userSource;
        private String bubbleNumber;
        private String useCategoryId;
        private int userPoints;
        private int userPraise;
        private String headImg;
        private String headImgPreview;
        private String isTrueHeadImg;
        private int userSort;
        private String userPhizId;
        /**
         * The end time is stored as text, so any comparison with the current time must parse it
         * first.
         */
        private String userPhizEndTime;
        private String topicUrl;
        /**
         * Paging ints also appear on this single-user object; each defaults to 0 when absent.
         */
        private int pageSize;
        private int startRow;
        private int endRow;
        private String userSex;
        /**
         * The upper-case name STOKEN also shapes setSTOKEN and getSTOKEN, so a name-based mapping
         * links it only to a key spelled exactly STOKEN.
         */
        private String STOKEN;

        public void setBubbleNumber(String bubbleNumber) {
            this.bubbleNumber = bubbleNumber;
        }

        public void setPhoneUniqueKey(String phoneUniqueKey) {
            this.phoneUniqueKey = phoneUniqueKey;
        }

        public void setRegisterDate(String registerDate) {
            this.registerDate = registerDate;
        }

        public void setUserPhizEndTime(String userPhizEndTime) {
            this.userPhizEndTime = userPhizEndTime;
        }

        public void setUserSource(String userSource) {
            this.userSource = userSource;
        }

        public void setUserPhizId(String userPhizId) {
            this.userPhizId = userPhizId;
        }

        public void setOpenKey(String openKey) {
            this.openKey = openKey;
        }

        public void setClientToken(String clientToken) {
            this.clientToken = clientToken;
        }

        public void setUserPraise(int userPraise) {
            this.userPraise = userPraise;
        }

        public void setHeadImgPreview(String headImgPreview) {
            this.headImgPreview = headImgPreview;
        }

        public void setUserH2Value(int userH2Value) {
            this.userH2Value = userH2Value;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLastLoginTime(String lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public void setUserSort(int userSort) {
            this.userSort = userSort;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public void setLocationDesc(String locationDesc) {
            this.locationDesc = locationDesc;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setOperSystem(String operSystem) {
            this.operSystem = operSystem;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setSTOKEN(String STOKEN) {
            this.STOKEN = STOKEN;
        }

        public void setEndRow(int endRow) {
            this.endRow = endRow;
        }

        public void setTopicUrl(String topicUrl) {
            this.topicUrl = topicUrl;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setStartRow(int startRow) {
            this.startRow = startRow;
        }

        public void setDownloadSource(String downloadSource) {
            this.downloadSource = downloadSource;
        }

        public void setIsTrueHeadImg(String isTrueHeadImg) {
            this.isTrueHeadImg = isTrueHeadImg;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
        }

        public void setUseCategoryId(String useCategoryId) {
            this.useCategoryId = useCategoryId;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setUserPoints(int userPoints) {
            this.userPoints = userPoints;
        }

        public String getBubbleNumber() {
            return bubbleNumber;
        }

        public String getPhoneUniqueKey() {
            return phoneUniqueKey;
        }

        public String getRegisterDate() {
            return registerDate;
        }

        /**
         * Returns the end time text as received, or null.
         */
        public String getUserPhizEndTime() {
            return userPhizEndTime;
        }

        public String getUserSource() {
            return userSource;
        }

        public String getUserPhizId() {
            return userPhizId;
        }

        public String getOpenKey() {
            return openKey;
        }

        public String getClientToken() {
            return clientToken;
        }

        public int getUserPraise() {
            return userPraise;
        }

        public String getHeadImgPreview() {
            return headImgPreview;
        }

        public int getUserH2Value() {
            return userH2Value;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUserId() {
            return userId;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLastLoginTime() {
            return lastLoginTime;
        }

        public int getUserSort() {
            return userSort;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getLocationDesc() {
            return locationDesc;
        }

        public String getStatus() {
            return status;
        }

        public String getOperSystem() {
            return operSystem;
        }

        public int getPageSize() {
            return pageSize;
        }

        /**
         * Returns null until setSTOKEN has been called.
         */
        public String getSTOKEN() {
            return STOKEN;
        }

        public int getEndRow() {
            return endRow;
        }

        public String getTopicUrl() {
            return topicUrl;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getStartRow() {
            return startRow;
        }

        public String getDownloadSource() {
            return downloadSource;
        }

        public String getIsTrueHeadImg() {
            return isTrueHeadImg;
        }

        public String getUserSex() {
            return userSex;
        }

        public String getUseCategoryId() {
            return useCategoryId;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        /**
         * Returns 0 when no points value was set.
         */
        public int getUserPoints() {
            return userPoints;
        }
    }
}
