/*
 * Plain data holder for the full view of one bottle, built by BottleCommentFragment from the bet
 * info response and handed to BottleDetailAdapter. Shared fields such as tId, msg, headImg and
 * ownerId come from BaseEntity; this class adds status, endTime, endTimeF, vote counts kept as
 * int, and a type string.
 */
package com.obvanor.hi7.hi7client.activity.bottle.entity;

public class BottleDetail extends BaseEntity {
    /**
     * Filled with optInt, so a missing or non-numeric status reads as 0.
     */
    private int status;
    /**
     * endTime and endTimeF come from separate JSON keys of the same names; neither is parsed into
     * a date.
     */
    private String endTime,endTimeF;
    private int agreeNum;
    private int disagreeNum;
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public String getEndTimeF() {
        return endTimeF;
    }

    public void setEndTimeF(String endTimeF) {
        this.endTimeF = endTimeF;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public String getTId() {
        return tId;
    }

    /**
     * optInt stores 0 when the response has no agreeNum; unlike in Bottle, the count is numeric.
     */
    public void setAgreeNum(int agreeNum) {
        this.agreeNum = agreeNum;
    }

    public int getAgreeNum() {
        return agreeNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setDisagreeNum(int disagreeNum) {
        this.disagreeNum = disagreeNum;
    }

    public int getDisagreeNum() {
        return disagreeNum;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setIsPub(String isPub) {
        this.isPub = isPub;
    }

    public String getIsPub() {
        return isPub;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The detail parser fills this from the JSON "userId" key, leaving userId unset.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
