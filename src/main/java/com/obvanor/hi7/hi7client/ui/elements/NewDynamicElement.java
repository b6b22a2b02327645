/*
 * Holds a home-feed post with up to nine image addresses in homeDataMap. Each address has its own
 * numbered field with a getter and setter, so the parser can map it by field name. The two lists
 * start empty and have no setters, so whoever reads the entity fills them through the getters.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐流中的动态（homeType 222222，fastjson 读取）：homeDataMap 中最多九张图片。
 */
public class NewDynamicElement extends HomeBaseElement {
    private HomeDataMapEntity homeDataMap;

    public HomeDataMapEntity getHomeDataMap() {
        return homeDataMap;
    }

    public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
        this.homeDataMap = homeDataMap;
    }

    /** 图片地址（picUrl1..9 为缩略图），picUrls 与 picPreviewUrls 由读取者填入 */
    public static class HomeDataMapEntity {
        /**
         * picUrl1 to picUrl9 are independent. An image the data lacks leaves its field null, and
         * nothing here orders or compacts them.
         */
        private String picUrl1;
        private String picUrl2;
        private String picUrl3;
        private String picUrl4;
        private String picUrl5;
        private String picUrl6;
        private String picUrl7;
        private String picUrl8;
        private String picUrl9;
        /**
         * Both lists start empty, so their getters return an empty list rather than null until
         * something is added.
         */
        private List<String> picUrls = new ArrayList<String>();
        private List<String> picPreviewUrls = new ArrayList<String>();

        public String getPicUrl1() {
            return picUrl1;
        }

        public void setPicUrl1(String picUrl1) {
            this.picUrl1 = picUrl1;
        }

        public String getPicUrl2() {
            return picUrl2;
        }

        public void setPicUrl2(String picUrl2) {
            this.picUrl2 = picUrl2;
        }

        public String getPicUrl3() {
            return picUrl3;
        }

        public void setPicUrl3(String picUrl3) {
            this.picUrl3 = picUrl3;
        }

        public String getPicUrl4() {
            return picUrl4;
        }

        public void setPicUrl4(String picUrl4) {
            this.picUrl4 = picUrl4;
        }

        public String getPicUrl5() {
            return picUrl5;
        }

        public void setPicUrl5(String picUrl5) {
            this.picUrl5 = picUrl5;
        }

        public String getPicUrl6() {
            return picUrl6;
        }

        public void setPicUrl6(String picUrl6) {
            this.picUrl6 = picUrl6;
        }

        public String getPicUrl7() {
            return picUrl7;
        }

        public void setPicUrl7(String picUrl7) {
            this.picUrl7 = picUrl7;
        }

        public String getPicUrl8() {
            return picUrl8;
        }

        public void setPicUrl8(String picUrl8) {
            this.picUrl8 = picUrl8;
        }

        public String getPicUrl9() {
            return picUrl9;
        }

        public void setPicUrl9(String picUrl9) {
            this.picUrl9 = picUrl9;
        }

        /**
         * Returns the live list, not a copy, so adding to the result changes this entity.
         */
        public List<String> getPicUrls() {
            return picUrls;
        }

        /**
         * Also returns the live list, so additions made through it stay on the entity.
         */
        public List<String> getPicPreviewUrls() {
            return picPreviewUrls;
        }
    }
}
