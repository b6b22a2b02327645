/*
 * Holds the reply to the nearby-users query: a message and status string, plus a list of entries
 * that each wrap one user's profile map with paging and time fields. Every class here is a plain
 * mutable holder. It uses the implicit no-argument constructor, and its setters and getters only
 * assign or return the stored field. Values are filled in after construction, and nothing is
 * checked or derived. Fields missing from a reply stay null for objects and 0 for ints.
 */
package com.obvanor.hi7.hi7client.net;

import java.util.List;

public class HomeUserResponse {

    /**
     * MSG and STATUS are spelled in upper case. Code that maps reply keys to fields by name binds
     * them only to keys spelled the same way, so renaming either field would leave it unset.
     */
    private String MSG;
    private String STATUS;

    /**
     * This is null when the reply carries no list, so a caller looping over getData() must check
     * for null as well as for an empty list.
     */
    private List<DataEntity> data;

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    /**
     * Stores the given reference itself, so if the caller later changes that list, this response
     * sees the change.
     */
    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getMSG() {
        return MSG;
    }

    public String getSTATUS() {
        return STATUS;
    }

    /**
     * Returns the stored list rather than a copy, so adding or removing items through it changes
     * this response.
     */
    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One element of the list. The user's details sit in homeDataMap, and the paging and time
     * fields sit beside it at the entry level.
     */
    public static class DataEntity {

        private HomeDataMapEntity homeDataMap;
        private String homeId;
        private String homePic;
        private String homeType;
        /**
         * sort, order, endTime and startTime are typed Object, so they keep whatever value the
         * reply supplies. Callers must check the type or cast before use, and the value is null
         * when absent.
         */
        private Object sort;
        private Object order;
        /**
         * The int paging fields default to 0 when missing, so a 0 read here cannot be told apart
         * from a value that was never sent.
         */
        private int pageSize;
        private int currentPage;
        private int rows;
        private int startRow;
        private int endRow;
        private Object endTime;
        private Object startTime;
        private int page;

        public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
            this.homeDataMap = homeDataMap;
        }

        public void setHomeId(String homeId) {
            this.homeId = homeId;
        }

        public void setHomePic(String homePic) {
            this.homePic = homePic;
        }

        public void setHomeType(String homeType) {
            this.homeType = homeType;
        }

        public void setSort(Object sort) {
            this.sort = sort;
        }

        public void setOrder(Object order) {
            this.order = order;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setRows(int rows) {
            this.rows = rows;
        }

        public void setStartRow(int startRow) {
            this.startRow = startRow;
        }

        public void setEndRow(int endRow) {
            this.endRow = endRow;
        }

        public void setEndTime(Object endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(Object startTime) {
            this.startTime = startTime;
        }

        public void setPage(int page) {
            this.page = page;
        }

        /**
         * Returns null if the entry had no map, so reading any user field through it needs a null
         * check first.
         */
        public HomeDataMapEntity getHomeDataMap() {
            return homeDataMap;
        }

        public String getHomeId() {
            return homeId;
        }

        public String getHomePic() {
            return homePic;
        }

        public String getHomeType() {
            return homeType;
        }

        /**
         * Returns the raw Object as stored; no conversion to a number or string is done here.
         */
        public Object getSort() {
            return sort;
        }

        public Object getOrder() {
            return order;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public int getRows() {
            return rows;
        }

        public int getStartRow() {
            return startRow;
        }

        public int getEndRow() {
            return endRow;
        }

        public Object getEndTime() {
            return endTime;
        }

        public Object getStartTime() {
            return startTime;
        }

        public int getPage() {
            return page;
        }

        /**
         * Profile of one listed user. Coordinates and distance are Strings rather than numbers, so
         * any arithmetic or sorting must parse them first and must handle blank or non-numeric
         * text at that point.
         */
        public static class HomeDataMapEntity {

            private String registerDate;
            private String clientToken;
            private String nickName;
            private String userId;
            /**
             * Kept as text exactly as set, and the same holds for latitude. Nothing here checks
             * that it is a valid coordinate.
             */
            private String longitude;
            private String userSex;
            /**
             * Because this is a String, ordering by it is character by character. For example,
             * "900".compareTo("1000") is positive because '9' sorts after '1', so parse it to a
             * number before sorting users by distance.
             */
            private String userDistance;
            private String lastLoginTime;
            private String loginName;
            private String locationDesc;
            private String operSystem;
            private String status;
            private String mobileNo;
            /**
             * An int, so it reads as 0 when the key is absent.
             */
            private int userH2Value;
            private String phoneUniqueKey;
            private String latitude;

            /**
             * pageSize, startRow and endRow also exist on the enclosing entry. The two sets are
             * separate fields, and no code here keeps them in step.
             */
            private int pageSize;

            private int startRow;
            private int endRow;

            private String downloadSource;

            private String userSource;
            private String bubbleNumber;
            private String useCategoryId;
            private int userPoints;
            private int userPraise;
            private String headImg;
            private String headImgPreview;
            /**
             * Held as a String rather than a boolean, so any check on it must compare text, and it
             * is null when absent.
             */
            private String isTrueHeadImg;
            private int userSort;

            public void setBubbleNumber(String bubbleNumber) {
                this.bubbleNumber = bubbleNumber;
            }

            public void setPhoneUniqueKey(String phoneUniqueKey) {
                this.phoneUniqueKey = phoneUniqueKey;
            }

            public void setRegisterDate(String registerDate) {
                this.registerDate = registerDate;
            }

            public void setUserSource(String userSource) {
                this.userSource = userSource;
            }

            public void setClientToken(String clientToken) {
                this.clientToken = clientToken;
            }

            public void setUserPraise(int userPraise) {
                this.userPraise = userPraise;
            }

            public void setUserH2Value(int userH2Value) {
                this.userH2Value = userH2Value;
            }

            public void setHeadImgPreview(String headImgPreview) {
                this.headImgPreview = headImgPreview;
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

            public void setUserDistance(String userDistance) {
                this.userDistance = userDistance;
            }

            public void setLastLoginTime(String lastLoginTime) {
                this.lastLoginTime = lastLoginTime;
            }

            public void setLoginName(String loginName) {
                this.loginName = loginName;
            }

            public void setUserSort(int userSort) {
                this.userSort = userSort;
            }

            public void setLocationDesc(String locationDesc) {
                this.locationDesc = locationDesc;
            }

            public void setOperSystem(String operSystem) {
                this.operSystem = operSystem;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setPageSize(int pageSize) {
                this.pageSize = pageSize;
            }

            public void setEndRow(int endRow) {
                this.endRow = endRow;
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

            public void setUserSex(String userSex) {
                this.userSex = userSex;
            }

            public void setIsTrueHeadImg(String isTrueHeadImg) {
                this.isTrueHeadImg = isTrueHeadImg;
            }

            public void setUseCategoryId(String useCategoryId) {
                this.useCategoryId = useCategoryId;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public void setUserPoints(int userPoints) {
                this.userPoints = userPoints;
            }

            public void setMobileNo(String mobileNo) {
                this.mobileNo = mobileNo;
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

            public String getUserSource() {
                return userSource;
            }

            public String getClientToken() {
                return clientToken;
            }

            public int getUserPraise() {
                return userPraise;
            }

            /**
             * Returns 0 when the value was never set.
             */
            public int getUserH2Value() {
                return userH2Value;
            }

            public String getHeadImgPreview() {
                return headImgPreview;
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

            /**
             * Returns the raw distance text, which may be null; see the ordering note on the
             * field.
             */
            public String getUserDistance() {
                return userDistance;
            }

            public String getLastLoginTime() {
                return lastLoginTime;
            }

            public String getLoginName() {
                return loginName;
            }

            public int getUserSort() {
                return userSort;
            }

            public String getLocationDesc() {
                return locationDesc;
            }

            public String getOperSystem() {
                return operSystem;
            }

            public String getStatus() {
                return status;
            }

            public int getPageSize() {
                return pageSize;
            }

            public int getEndRow() {
                return endRow;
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

            public String getUserSex() {
                return userSex;
            }

            /**
             * Returns the stored text unchanged; callers decide which values count as true.
             */
            public String getIsTrueHeadImg() {
                return isTrueHeadImg;
            }

            public String getUseCategoryId() {
                return useCategoryId;
            }

            public String getLatitude() {
                return latitude;
            }

            public int getUserPoints() {
                return userPoints;
            }

            /**
             * Returns the stored text or null; no formatting or masking is applied.
             */
            public String getMobileNo() {
                return mobileNo;
            }
        }
    }
}
