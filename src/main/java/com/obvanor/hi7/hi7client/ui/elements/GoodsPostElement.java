/*
 * Wraps one goods post for the home feed: the outer element carries only a HomeDataMapEntity, and
 * that nested bean holds the post's values. Nothing here parses JSON. Each value comes in through
 * a setter and is returned unchanged by the matching getter, so whatever code fills the bean
 * decides all defaults and formats.
 */
package com.obvanor.hi7.hi7client.ui.elements;

/**
 * 闪亮好货信息
 *
 */
public class GoodsPostElement extends HomeBaseElement {

    /**
     * Stays null until setHomeDataMap is called, so getHomeDataMap can return null and callers
     * must check for it.
     */
    private HomeDataMapEntity homeDataMap;

    public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
        this.homeDataMap = homeDataMap;
    }

    public HomeDataMapEntity getHomeDataMap() {
        return homeDataMap;
    }

    /**
     * This is a static nested class, so its instances can exist without an outer GoodsPostElement
     * and can be attached to any of them.
     */
    public static class HomeDataMapEntity {
        private String locationDesc;
        private String createTime;
        private String praiseCount;
        private String dislikeCount;
        private String status;
        /**
         * Paging and id values are ints here and are 0 if never set, while counts such as
         * praiseCount stay Strings and are null if never set.
         */
        private int pageSize;
        private String goodsWord;
        private String id;
        private int endRow;
        private String goodsUrl;
        private int startRow;
        /**
         * userId is an int in this bean, unlike the String userId in DynamicElement and
         * LovePostElement.
         */
        private int userId;
        private String ifAttention;
        /**
         * goodsPrice holds only whole numbers because it is an int.
         */
        private int goodsPrice;
        private String longitude;
        private String goodsSex;
        private String latitude;
        private int goodsType;
        /**
         * createUser has no initializer, so, unlike in DynamicElement, it is null until
         * setCreateUser runs.
         */
        private UserElement createUser;

        /**
         * Returns the stored instance itself, so changes made through it also change this bean.
         */
        public UserElement getCreateUser() {
            return createUser;
        }

        public void setCreateUser(UserElement createUser) {
            this.createUser = createUser;
        }

        public void setLocationDesc(String locationDesc) {
            this.locationDesc = locationDesc;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setPraiseCount(String praiseCount) {
            this.praiseCount = praiseCount;
        }

        public void setDislikeCount(String dislikeCount) {
            this.dislikeCount = dislikeCount;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setGoodsWord(String goodsWord) {
            this.goodsWord = goodsWord;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setEndRow(int endRow) {
            this.endRow = endRow;
        }

        public void setGoodsUrl(String goodsUrl) {
            this.goodsUrl = goodsUrl;
        }

        public void setStartRow(int startRow) {
            this.startRow = startRow;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setIfAttention(String ifAttention) {
            this.ifAttention = ifAttention;
        }

        public void setGoodsPrice(int goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setGoodsSex(String goodsSex) {
            this.goodsSex = goodsSex;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setGoodsType(int goodsType) {
            this.goodsType = goodsType;
        }

        /**
         * Getters return the fields unchanged, so latitude and longitude come back as the Strings
         * they were set with, with no numeric check.
         */
        public String getLocationDesc() {
            return locationDesc;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getPraiseCount() {
            return praiseCount;
        }

        public String getDislikeCount() {
            return dislikeCount;
        }

        public String getStatus() {
            return status;
        }

        public int getPageSize() {
            return pageSize;
        }

        public String getGoodsWord() {
            return goodsWord;
        }

        public String getId() {
            return id;
        }

        public int getEndRow() {
            return endRow;
        }

        public String getGoodsUrl() {
            return goodsUrl;
        }

        public int getStartRow() {
            return startRow;
        }

        public int getUserId() {
            return userId;
        }

        public String getIfAttention() {
            return ifAttention;
        }

        public int getGoodsPrice() {
            return goodsPrice;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getGoodsSex() {
            return goodsSex;
        }

        public String getLatitude() {
            return latitude;
        }

        /**
         * goodsType is a plain int code; this class gives no meaning to its values.
         */
        public int getGoodsType() {
            return goodsType;
        }
    }
}
