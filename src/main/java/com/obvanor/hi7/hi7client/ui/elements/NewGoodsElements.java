/*
 * Wraps a home-list entry whose payload is a goods record held in the nested HomeDataMapEntity.
 * The record is a plain holder with a getter and setter per field and no parsing, so its fields
 * stay null or 0 until the setters are called. Unlike the bottle entry types, neither class here
 * implements Serializable.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class NewGoodsElements extends HomeBaseElement{

    /**
     * Null until setHomeDataMap runs. The stored reference is returned as is, so edits made
     * through the getter change this entry.
     */
    private HomeDataMapEntity homeDataMap;

    public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
        this.homeDataMap = homeDataMap;
    }

    public HomeDataMapEntity getHomeDataMap() {
        return homeDataMap;
    }

    /**
     * Static nested, so instances exist without an outer NewGoodsElements and hold no link back to
     * one.
     */
    public static class HomeDataMapEntity {
        /**
         * The paging values pageSize, startRow and endRow sit beside the goods data as ints,
         * defaulting to 0.
         */
        private int pageSize;
        /**
         * There are nine picture URL fields, picUrl1 to picUrl9, each with its own accessor pair,
         * declared out of numeric order. There is no collection or count, so a caller that needs
         * all pictures must read each getter.
         */
        private String picUrl5;
        private String picUrl4;
        private String picUrl7;
        private String picUrl6;
        private String picUrl9;
        private String picUrl8;
        private String picUrl1;
        private String picUrl3;
        private String picUrl2;
        private String goodsDesc;
        /**
         * goodsNum and goodsId are ints that read as 0 when unset, so an unset id cannot be told
         * apart from an id of 0.
         */
        private int goodsNum;
        /**
         * The price is kept as text, and nothing here converts or checks it.
         */
        private String goodsPrice;
        private int endRow;
        /**
         * insertTime and updateTime are stored as strings without parsing, so their format is
         * whatever the setter was given.
         */
        private String insertTime;
        private String goodsName;
        private int startRow;
        private int goodsId;
        private String updateTime;
        private String status;

        /**
         * Setters assign without validation, so null or empty strings are kept as given.
         */
        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public void setPicUrl2(String picUrl2) {
            this.picUrl2 = picUrl2;
        }

        public void setPicUrl1(String picUrl1) {
            this.picUrl1 = picUrl1;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPicUrl4(String picUrl4) {
            this.picUrl4 = picUrl4;
        }

        public void setPicUrl3(String picUrl3) {
            this.picUrl3 = picUrl3;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
        }

        public void setEndRow(int endRow) {
            this.endRow = endRow;
        }

        public void setInsertTime(String insertTime) {
            this.insertTime = insertTime;
        }

        public void setStartRow(int startRow) {
            this.startRow = startRow;
        }

        public void setPicUrl5(String picUrl5) {
            this.picUrl5 = picUrl5;
        }

        public void setPicUrl6(String picUrl6) {
            this.picUrl6 = picUrl6;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setPicUrl7(String picUrl7) {
            this.picUrl7 = picUrl7;
        }

        public void setPicUrl8(String picUrl8) {
            this.picUrl8 = picUrl8;
        }

        public void setGoodsDesc(String goodsDesc) {
            this.goodsDesc = goodsDesc;
        }

        public void setPicUrl9(String picUrl9) {
            this.picUrl9 = picUrl9;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public String getPicUrl2() {
            return picUrl2;
        }

        public String getPicUrl1() {
            return picUrl1;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getStatus() {
            return status;
        }

        public String getPicUrl4() {
            return picUrl4;
        }

        public String getPicUrl3() {
            return picUrl3;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getGoodsNum() {
            return goodsNum;
        }

        public int getEndRow() {
            return endRow;
        }

        public String getInsertTime() {
            return insertTime;
        }

        public int getStartRow() {
            return startRow;
        }

        public String getPicUrl5() {
            return picUrl5;
        }

        public String getPicUrl6() {
            return picUrl6;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public String getPicUrl7() {
            return picUrl7;
        }

        public String getPicUrl8() {
            return picUrl8;
        }

        public String getGoodsDesc() {
            return goodsDesc;
        }

        public String getPicUrl9() {
            return picUrl9;
        }

        public String getGoodsName() {
            return goodsName;
        }
    }
}
