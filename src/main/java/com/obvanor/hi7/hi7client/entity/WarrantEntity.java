/*
 * Holds one record's fields as plain mutable data: every field is private and reached only through
 * a matching getter and setter, none of which validates, converts or derives anything. Strings
 * start as null, and counts, status and type flags start at 0 until a caller sets them.
 */
package com.obvanor.hi7.hi7client.entity;

/**
 * 欲联实体
 */
public class WarrantEntity {
    private String wpId;
    private String userId;
    private String tag;
    private String headImg;
    private String nickName;
    /**
     * Kept as a single string exactly as set; this class does not split or parse it.
     */
    private String awardPhotos;
    private String content;
    /**
     * The raw and formatted creation dates are separate fields, and nothing here fills one from
     * the other, so whoever sets createDate must also set formatCreateDate if both are read.
     */
    private String createDate;
    private String formatCreateDate;
    private int befriendCount;// 复联数
    private int openWantedCount;//未复联数
    /**
     * Status, type and the delete marker are plain ints stored exactly as set; no range is
     * checked, so what each value means is up to the callers.
     */
    private int status;
    private int wantedType;
    private int freshWpCount;
    private int isDelete;

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getFormatCreateDate() {
        return formatCreateDate;
    }

    public void setFormatCreateDate(String formatCreateDate) {
        this.formatCreateDate = formatCreateDate;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Despite its parameter name, this writes createDate and leaves formatCreateDate untouched.
     */
    public void setCreateDate(String startDate) {
        createDate = startDate;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public int getBefriendCount() {
        return befriendCount;
    }

    public void setBefriendCount(int befriendCount) {
        this.befriendCount = befriendCount;
    }

    public void setOpenWantedCount(int openWantedCount) {
        this.openWantedCount = openWantedCount;
    }

    public int getOpenWantedCount() {
        return this.openWantedCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setWantedType(int wantedType) {
        this.wantedType = wantedType;
    }

    public int getWantedType() {
        return this.wantedType;
    }

    public void setWpId(String wpId) {
        this.wpId = wpId;
    }

    public String getWpId() {
        return this.wpId;
    }

    public int getFreshWpCount() {
        return freshWpCount;
    }

    public void setFreshWpCount(int freshWpCount) {
        this.freshWpCount = freshWpCount;
    }

    public String getAwardPhotos() {
        return awardPhotos;
    }

    public void setAwardPhotos(String awardPhotos) {
        this.awardPhotos = awardPhotos;
    }

}
