/*
 * Plain data holder for one bottle in the lists: every accessor only reads or writes a field, and
 * tId, commentNum, createDate, photo, headImg, extra, isPub, msg, nickName, userId and ownerId
 * come from BaseEntity since they are not declared here. Flags and dates are kept as strings,
 * which the adapter compares to literals such as "1" and "-1".
 */
package com.obvanor.hi7.hi7client.activity.bottle.entity;

public class Bottle extends BaseEntity {

    /**
     * An openDateF of "-1" makes BottleSendAdapter show the row as closed; an isOpen of "1" marks
     * it opened.
     */
    private String remark,isOpen,openDate,openDateF;
    /**
     * Kept as strings here, while BottleDetail stores its counts as int.
     */
    private String agreeNum,disagreeNum;
    /**
     * How the bottle was sent: 2 QQ, 3 WeChat, 4 SMS; any other value is a Hi7 friend.
     */
    private int sendType;

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    /**
     * Exposes sendType under another name; an unset sendType reads as 0 and so falls to the last
     * case in the field's comment.
     */
    public int getShareType() {
        return sendType;
    }

    public String getOpenDateF() {
        return openDateF;
    }

    public void setOpenDateF(String openDateF) {
        this.openDateF = openDateF;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public String getTId() {
        return tId;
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

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * BottleSendAdapter also calls this with "1" while binding friend bottles, so the value can
     * change after parsing.
     */
    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getIsOpen() {
        return isOpen;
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

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setAgreeNum(String agreeNum) {
        this.agreeNum = agreeNum;
    }

    public String getAgreeNum() {
        return agreeNum;
    }

    public void setDisagreeNum(String disagreeNum) {
        this.disagreeNum = disagreeNum;
    }

    public String getDisagreeNum() {
        return disagreeNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * BottleListFragment fills ownerId from the JSON "userId" key and leaves userId unset.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
