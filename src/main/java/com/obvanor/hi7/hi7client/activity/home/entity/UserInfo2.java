/*
 * Holds a user's sex, location text, head image, nickname, login type and id, read from a JSON
 * string by fromJson and otherwise read and written through plain getters and setters.
 */
package com.obvanor.hi7.hi7client.activity.home.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 {
    private int    userSex;
    private String locationDesc;
    private String headImg;
    private String nickName;
    private int    loginType;
    private String userId;

    /**
     * Unlike the bottle parsers, it does not check for an empty string first and catches only
     * JSONException. Empty or malformed text returns null, while missing keys give 0 for the int
     * fields and an empty string for the String fields. Example: {"nickName":"a","userSex":1}
     * gives nickName "a", userSex 1, loginType 0 and an empty userId.
     */
    public static UserInfo2 fromJson(String json) {
        try {
            UserInfo2 entity = new UserInfo2();
            JSONObject jo = new JSONObject(json);
            entity.userSex = jo.optInt("userSex");
            entity.locationDesc = jo.optString("locationDesc");
            entity.headImg = jo.optString("headImg");
            entity.nickName = jo.optString("nickName");
            entity.loginType = jo.optInt("loginType");
            entity.userId = jo.optString("userId");
            return entity;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
