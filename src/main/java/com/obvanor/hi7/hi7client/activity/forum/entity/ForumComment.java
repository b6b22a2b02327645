/*
 * Holds one forum comment, optionally with the comment it replies to and the topic it belongs to,
 * parsed from JSON by fromJson. fromJson fills the base fields through fromJsonBase, then adds a
 * supComment parsed by the same base routine and a supTopic parsed by ForumTopic2.fromJson. Many
 * getters are extra names that read the same field; getContent and getMessage, for example, both
 * return comment. setLikeCount and setLikeState write the same fields as setPraised and
 * setHasPraised.
 */
package com.obvanor.hi7.hi7client.activity.forum.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class ForumComment {
    private String hasPraised;
    private String createTimeF;

    /**
     * Parsed with fromJsonBase alone, so it never carries its own supComment or supTopic; replies
     * nest only one level deep.
     */
    private ForumComment supComment;

    public String getHasPraised() {
        return hasPraised;
    }

    public void setHasPraised(String hasPraised) {
        this.hasPraised = hasPraised;
    }

    public String getCreateTimeF() {
        return createTimeF;
    }

    public void setCreateTimeF(String createTimeF) {
        this.createTimeF = createTimeF;
    }

    public ForumComment getSupComment() {
        return supComment;
    }

    public void setSupComment(ForumComment supComment) {
        this.supComment = supComment;
    }


    private String userId;//发表评论的用户ID
    private String userSex;//发表评论的用户性别
    private String headImg;//评论人头像
    private String nickName;//评论人昵称
    private String comment;//评论内容
    private String commentId;//评论ID
    private String createTime;//评论发表时间
    private String praised;//点赞数
    private String tid;//论坛主题ID
    private String sort;
    private String dcId;
    /**
     * fromJsonBase does not read extraInfo, extraValue, extraTag or sortValue. After parsing they
     * stay null, or 0 for sortValue, until a setter runs.
     */
    private String extraInfo;
    private String extraValue;
    private String extraTag;

    private int sortValue;

    private ForumTopic2 supTopic;

    public boolean hasSupTopic() {
        // True only when a supComment exists and its userId is non-empty. After fromJson, a
        // supComment whose JSON lacks userId holds "" and counts as absent. isReply returns this
        // same result.
        return supComment != null && !TextUtils.isEmpty(supComment.getUserId());
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getExtraTag() {
        return extraTag;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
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

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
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

    public ForumTopic2 getSupTopic() {
        return supTopic;
    }

    public void setSupTopic(ForumTopic2 supTopic) {
        this.supTopic = supTopic;
    }

    public boolean hasSupTopicTid() {
        // Checks supTopic, which fromJson sets from the "supDc" object; isTopicValid returns the
        // same result.
        return supTopic != null && !TextUtils.isEmpty(supTopic.getTid());
    }

    public String getContent() {
        return comment;
    }

    public String getAvatar() {
        return headImg;
    }

    public String getPublishTime() {
        return createTimeF;
    }

    public ForumTopic2 getTopic() {
        return supTopic;
    }

    public boolean isTopicValid() {
        return hasSupTopicTid();
    }

    /** 楼层 */
    public String getFloor() {
        return sort;
    }

    public String getMessage() {
        return comment;
    }

    public String getCommentCount() {
        return praised;
    }

    public String getLikeCount() {
        return praised;
    }

    /**
     * Writes praised, the same field that setPraised writes and getLikeCount reads.
     */
    public void setLikeCount(String likeCount) {
        this.praised = likeCount;
    }

    public String getCreateTimeFormatted() {
        return createTimeF;
    }

    public String getTime() {
        return createTimeF;
    }

    public String getLikeState() {
        return hasPraised;
    }

    /**
     * Writes hasPraised, the field shared with setHasPraised and getHasPraised.
     */
    public void setLikeState(String likeState) {
        this.hasPraised = likeState;
    }

    public ForumComment getReplyComment() {
        return supComment;
    }

    public boolean isReply() {
        return hasSupTopic();
    }

    public static ForumComment fromJson(JSONObject object) {
        // If the "supComment" or "supDc" object is absent, the matching field stays null, and
        // hasSupTopic or hasSupTopicTid then returns false.
        ForumComment comment = fromJsonBase(object);

        JSONObject supCommentObj = object.optJSONObject("supComment");
        if (supCommentObj != null) {
            comment.setSupComment(fromJsonBase(supCommentObj));
        }

        JSONObject supDc = object.optJSONObject("supDc");
        if (supDc != null) {
            comment.setSupTopic(ForumTopic2.fromJson(supDc));
        }

        return comment;
    }

    private static ForumComment fromJsonBase(JSONObject object) {
        ForumComment comment = new ForumComment();

        // optString returns "" for a missing key, so every string set here is non-null after
        // parsing. A JSON null value comes back as the text "null".
        comment.setHeadImg(object.optString("headImg"));
        comment.setNickName(object.optString("nickName"));
        comment.setComment(object.optString("comment"));
        comment.setCommentId(object.optString("commentId"));
        comment.setTid(object.optString("tid"));
        comment.setDcId(object.optString("dcId"));
        comment.setSort(object.optString("sort"));
        comment.setPraised(object.optString("praised"));
        comment.setHasPraised(object.optString("hasPraised"));
        comment.setCreateTimeF(object.optString("createTimeF"));

        comment.setCreateTime(object.optString("createTime"));
        comment.setUserId(object.optString("userId"));
        comment.setUserSex(object.optString("userSex"));

        return comment;
    }

}
