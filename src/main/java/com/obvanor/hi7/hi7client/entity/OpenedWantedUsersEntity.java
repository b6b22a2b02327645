/*
 * Holds one row of the list of users who opened a wanted request: user id, head image, name, an
 * int status and the creation date as a string. It is a plain bean without checks, so strings stay
 * null and status stays 0 until their setters are called.
 */
package com.obvanor.hi7.hi7client.entity;

/**
 * A user who opened a wanted request: who, when (formatCreateDate) and the answer's status.
 */
public class OpenedWantedUsersEntity {
    private String userId;
    private String headImg;
    private String userName;
    private int status;
    private String formatCreateDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFormatCreateDate() {
        return formatCreateDate;
    }

    public void setFormatCreateDate(String formatCreateDate) {
        this.formatCreateDate = formatCreateDate;
    }
}
