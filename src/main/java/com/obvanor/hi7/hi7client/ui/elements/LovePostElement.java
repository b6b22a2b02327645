/*
 * Wraps one love post for the home feed: the outer element carries only a HomeDataMapEntity, whose
 * fields hold the post. No JSON is parsed here. Each value comes in through a setter and is
 * returned unchanged by its getter, so whoever fills the bean decides its defaults.
 */
package com.obvanor.hi7.hi7client.ui.elements;

/**
 * 爱情帖子信息
 *
 */
public class LovePostElement extends HomeBaseElement {

    /**
     * Null until setHomeDataMap is called, so getHomeDataMap may return null.
     */
    private HomeDataMapEntity homeDataMap;

    public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
        this.homeDataMap = homeDataMap;
    }

    public HomeDataMapEntity getHomeDataMap() {
        return homeDataMap;
    }

    /**
     * This static nested class is separate from GoodsPostElement.HomeDataMapEntity despite the
     * shared name, and the two cannot be used in place of each other.
     */
    public static class HomeDataMapEntity {

        private String locationDesc;
        private String createTime;
        private String praiseCount;
        /**
         * Both userHeadImg and createUser are kept, and nothing here keeps the two consistent with
         * each other.
         */
        private String userHeadImg;
        private String status;
        private int pageSize;
        /**
         * userId is a String in this bean, while GoodsPostElement's entity stores it as an int.
         */
        private String userId;
        private String content;
        private String id;
        private int endRow;
        /**
         * matching is an int that is 0 if never set; this class gives no meaning to its values.
         */
        private int matching;
        private int startRow;
        private String ifAttention;
        private String longitude;
        private String latitude;
        /**
         * Has no initializer, so createUser is null until setCreateUser runs.
         */
        private UserElement createUser;

        /**
         * Returns the stored UserElement itself, so edits made through it change this bean's user.
         */
        public UserElement getCreateUser() {
            return createUser;
        }

        public void setCreateUser(UserElement createUser) {
            this.createUser = createUser;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setLocationDesc(String locationDesc) {
            this.locationDesc = locationDesc;
        }

        public void setUserHeadImg(String userHeadImg) {
            this.userHeadImg = userHeadImg;
        }

        public void setPraiseCount(String praiseCount) {
            this.praiseCount = praiseCount;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setEndRow(int endRow) {
            this.endRow = endRow;
        }

        public void setMatching(int matching) {
            this.matching = matching;
        }

        public void setStartRow(int startRow) {
            this.startRow = startRow;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setIfAttention(String ifAttention) {
            this.ifAttention = ifAttention;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getLocationDesc() {
            return locationDesc;
        }

        public String getUserHeadImg() {
            return userHeadImg;
        }

        public String getPraiseCount() {
            return praiseCount;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The paging ints pageSize, startRow and endRow are 0 if never set, whereas unset String
         * fields stay null.
         */
        public int getPageSize() {
            return pageSize;
        }

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public int getEndRow() {
            return endRow;
        }

        public int getMatching() {
            return matching;
        }

        public int getStartRow() {
            return startRow;
        }

        public String getUserId() {
            return userId;
        }

        public String getIfAttention() {
            return ifAttention;
        }

        public String getLongitude() {
            return longitude;
        }

        /**
         * Coordinates are returned as the Strings that were set, with no numeric parsing or
         * validation.
         */
        public String getLatitude() {
            return latitude;
        }
    }
}
