/*
 * Holds one comment notification as an ORMLite row keyed by commentId, together with a localStatus
 * that is kept only on the client. fromJson copies each server field by key and stamps every new
 * object LOCAL_STATUS_NOT_NOTIFY. Callers then move the status to the other constants through
 * setLocalStatus. Apart from superDc and localStatus, every field keeps the raw string that the
 * server sent.
 */
package com.obvanor.hi7.hi7client.entity;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyCommentEntity {

    /**
     * The localStatus values run from 1 to 4. This class assigns only LOCAL_STATUS_NOT_NOTIFY;
     * callers set the others through setLocalStatus.
     */
    public static final int LOCAL_STATUS_NOT_NOTIFY = 0x1;
    public static final int LOCAL_STATUS_NOTIFY = 0x2;
    public static final int LOCAL_STATUS_READED = 0x3;

    public static final int LOCAL_STATUS_UNREADED = 0x4;

    @DatabaseField
    private String supComment;
    @DatabaseField
    private int superDc;
    @DatabaseField
    private String comment;
    /**
     * Primary key column, so two comments with the same commentId map to one row.
     */
    @DatabaseField(id = true)
    private String commentId;
    @DatabaseField
    private String sort;
    @DatabaseField
    private String createTime;
    @DatabaseField
    private String createTimeF;
    @DatabaseField
    private String dcId;
    @DatabaseField
    private String headImg;
    @DatabaseField
    private String locationDesc;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String praised;
    @DatabaseField
    private String rootId;
    @DatabaseField
    private String status;
    @DatabaseField
    private String tid;
    @DatabaseField
    private String hasPraised;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String userSex;

    /**
     * Never read from JSON; it exists only locally.
     */
    @DatabaseField
    private int localStatus;

    /**
     * Returns null after printing a stack trace when the text is not a JSON object, so callers
     * must check for null. Missing keys become empty strings, and a missing superDc becomes 0. A
     * numeric string is coerced, so {"commentId":"c1","superDc":"2"} gives commentId c1, superDc
     * 2, an empty comment and localStatus 1.
     */
    public static NotifyCommentEntity fromJson(String json) {

        try {
            NotifyCommentEntity ret = new NotifyCommentEntity();
            JSONObject jObj = new JSONObject(json);

            ret.supComment = jObj.optString("supComment");
            ret.superDc = jObj.optInt("superDc");
            ret.comment = jObj.optString("comment");
            ret.commentId = jObj.optString("commentId");
            ret.sort = jObj.optString("sort");
            ret.createTime = jObj.optString("createTime");
            ret.createTimeF = jObj.optString("createTimeF");
            ret.dcId = jObj.optString("dcId");
            ret.headImg = jObj.optString("headImg");
            ret.locationDesc = jObj.optString("locationDesc");
            ret.nickName = jObj.optString("nickName");
            ret.praised = jObj.optString("praised");
            ret.rootId = jObj.optString("rootId");
            ret.status = jObj.optString("status");
            ret.tid = jObj.optString("tid");
            ret.hasPraised = jObj.optString("hasPraised");
            ret.userId = jObj.optString("userId");
            ret.userSex=jObj.optString("userSex");
            // Objects built from JSON always start in this state, whatever the server sent.
            ret.localStatus = LOCAL_STATUS_NOT_NOTIFY;
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public NotifyCommentEntity() {
    }

    public String getSupComment() {
        return supComment;
    }

    public void setSupComment(String supComment) {
        this.supComment = supComment;
    }

    public int getSuperDc() {
        return superDc;
    }

    public void setSuperDc(int superDc) {
        this.superDc = superDc;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTimeF() {
        return createTimeF;
    }

    public void setCreateTimeF(String createTimeF) {
        this.createTimeF = createTimeF;
    }

    public String getDcId() {
        return dcId;
    }

    public void setDcId(String dcId) {
        this.dcId = dcId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPraised() {
        return praised;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getHasPraised() {
        return hasPraised;
    }

    public void setHasPraised(String hasPraised) {
        this.hasPraised = hasPraised;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }
}
