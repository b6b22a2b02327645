/*
 * Immutable record of one selectable country or region: its code, the string resource id of its
 * display name, and its dialling code written as digits without a plus sign.
 */
package com.obvanor.hi7.hi7client.country;

/**
 * 国家或地区：简称（ISO 代码）、名称的字符串资源与电话区号。
 */
public class Country {
    public final String shortName;
    public final int fullNameRes;
    public final String phoneCode;

    public Country(String shortName, int fullNameRes, String phoneCode) {
        this.shortName = shortName;
        this.fullNameRes = fullNameRes;
        this.phoneCode = phoneCode;
    }
}
