package com.obvanor.hi7.hi7client.activity.peipei.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 配配卡片上的用户（配配推荐列表的一项）
 */
public class PeipeiUserInfo {
    private String userId;
    private String photo;
    private String nickName;
    private String userSex;
    private String age;
    private String horoscope;
    private String locationDesc;
    private String userMood;

    /**
     * 没有 userId 时返回 null
     */
    public static PeipeiUserInfo fromJson(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("userId"))) {
            return null;
        }
        PeipeiUserInfo info = new PeipeiUserInfo();
        info.setUserId(json.optString("userId"));
        info.setPhoto(json.optString("photo"));
        info.setNickName(json.optString("nickName"));
        info.setUserSex(json.optString("userSex"));
        info.setAge(json.optString("age"));
        info.setHoroscope(json.optString("horoscope"));
        info.setLocationDesc(json.optString("locationDesc"));
        info.setUserMood(json.optString("userMood"));
        return info;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getUserMood() {
        return userMood;
    }

    public void setUserMood(String userMood) {
        this.userMood = userMood;
    }
}
