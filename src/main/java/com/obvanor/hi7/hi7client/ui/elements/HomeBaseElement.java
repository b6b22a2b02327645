/*
 * Base of home-feed items, read by field name. homeType tells which concrete kind an item is.
 */
package com.obvanor.hi7.hi7client.ui.elements;

/**
 * 首页推荐流中的一项（fastjson 按字段名读取）：homeType 指明其种类。
 */
public class HomeBaseElement {
    private String homeType;

    public String getHomeType() {
        return homeType;
    }

    public void setHomeType(String homeType) {
        this.homeType = homeType;
    }
}
