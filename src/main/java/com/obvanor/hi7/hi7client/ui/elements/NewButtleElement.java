/*
 * Wraps a home-list entry whose payload is a MyBottleElement held in homeDataMap, on top of what
 * HomeBaseElement supplies. It also declares HomeDataMapEntity, a separate static nested type with
 * its own bottle fields plus paging ints. The outer class's homeDataMap is typed as
 * MyBottleElement, not as this nested type.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.io.Serializable;

public class NewButtleElement extends HomeBaseElement implements Serializable {

    /**
     * Null until setHomeDataMap is called. The getter returns the stored reference itself, so
     * changes made through it affect this element.
     */
    private MyBottleElement homeDataMap;

    public MyBottleElement getHomeDataMap() {
        return homeDataMap;
    }

    public void setHomeDataMap(MyBottleElement homeDataMap) {
        this.homeDataMap = homeDataMap;
    }

    /**
     * Static, so it can be created without an outer instance and holds no reference to one. It has
     * no parsing code, and its fields stay null or 0 until each setter is called.
     */
    public static class HomeDataMapEntity implements Serializable {

        /**
         * Its string fields mirror those of MyBottleElement, except that this type has no
         * replyUserId.
         */
        private String buttleContent;
        private String buttleId;
        private String buttleLocation;
        private String buttleUserId;
        private String createDate;
        /**
         * endRow, pageSize and startRow are ints here, so they read as 0 when never set, while the
         * String fields read as null.
         */
        private int endRow;
        private String headImgPreview;
        private String nickName;
        private int pageSize;
        private String phoneUniqueKey;
        private int startRow;
        private String status;
        private String userSex;

        /**
         * Setters store values as given without checks, and the getters return them unchanged.
         */
        public void setPhoneUniqueKey(String phoneUniqueKey) {
            this.phoneUniqueKey = phoneUniqueKey;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setButtleLocation(String buttleLocation) {
            this.buttleLocation = buttleLocation;
        }

        public void setButtleContent(String buttleContent) {
            this.buttleContent = buttleContent;
        }

        public void setButtleId(String buttleId) {
            this.buttleId = buttleId;
        }

        public void setEndRow(int endRow) {
            this.endRow = endRow;
        }

        public void setHeadImgPreview(String headImgPreview) {
            this.headImgPreview = headImgPreview;
        }

        public void setButtleUserId(String buttleUserId) {
            this.buttleUserId = buttleUserId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setStartRow(int startRow) {
            this.startRow = startRow;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getPhoneUniqueKey() {
            return phoneUniqueKey;
        }

        public String getStatus() {
            return status;
        }

        public int getPageSize() {
            return pageSize;
        }

        public String getButtleLocation() {
            return buttleLocation;
        }

        public String getButtleContent() {
            return buttleContent;
        }

        public String getButtleId() {
            return buttleId;
        }

        public int getEndRow() {
            return endRow;
        }

        public String getHeadImgPreview() {
            return headImgPreview;
        }

        public String getButtleUserId() {
            return buttleUserId;
        }

        public String getNickName() {
            return nickName;
        }

        public int getStartRow() {
            return startRow;
        }

        public String getUserSex() {
            return userSex;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
