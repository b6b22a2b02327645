/*
 * Parses one forum topic from JSON into a mutable bean that list code reads. fromJsonString turns
 * text into a JSONObject and hands it to fromJson, which copies each known key into the matching
 * field through its setter and builds the nested TopicMedia list from the media array. Missing
 * keys fall back to org.json's opt defaults, an empty string for text and zero for numbers, so a
 * sparse or broken payload still yields an object rather than an error. The remaining members are
 * plain accessors, plus isAnon, which reads the raw integer flag as a boolean.
 */
package com.obvanor.hi7.hi7client.activity.forum.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 论题
 */
public class ForumTopic2 {

    //
    //: Static Methods.
    //
    public static ForumTopic2 fromJsonString (String json) {

        // Starts as an empty object so that when parsing fails below, fromJson still runs and
        // returns a topic whose fields all hold their opt defaults.
        JSONObject object = new JSONObject();

        try {

            // Any exception from the parser, including one for malformed text, is swallowed here,
            // so the caller cannot tell a bad payload from an empty one.
            object = new JSONObject(json);

        } catch (Exception e) {
        }

        // Reached with the empty object on failure, so the result is never null for any input
        // string.
        return fromJson(object);
    }

    /**
     * Copies fields key by key with opt lookups, so no key is required: text fields get an empty
     * string when absent, and the ints and the long get 0. A value of another JSON type is coerced
     * where org.json allows it; for example, a numeric tid of 42 becomes the string "42".
     */
    public static ForumTopic2 fromJson (JSONObject json) {

        ForumTopic2 forumTopic = new ForumTopic2();

        String jsonDistance = json.optString("distance");
        forumTopic.setDistance(jsonDistance);

        long jsonUpdatedFlag = json.optLong("updatedFlag");
        forumTopic.setUpdatedFlag(jsonUpdatedFlag);

        String jsonLatitude = json.optString("latitude");
        forumTopic.setLatitude(jsonLatitude);

        // media
        String mediaString = json.optString("media");
        // The media list is always created and always set below, so getMedia on a parsed topic
        // returns a list, which is empty when no media came.
        List<TopicMedia> items = new ArrayList<TopicMedia>();

        // The string check skips the array lookup when the key is absent or empty; optJSONArray
        // then returns null when the value is not an array, which the loop condition covers.
        if (! TextUtils.isEmpty(mediaString)) {

            JSONArray mediaArray = json.optJSONArray("media");

            for (int i = 0; mediaArray != null && i < mediaArray.length(); i ++) {

                JSONObject mediaObject = mediaArray.optJSONObject(i);

                TopicMedia topicMedia = new TopicMedia();

                // Each media entry is filled the same way as the topic itself, with empty strings
                // and zeros for missing keys.
                String topicMediaCreateTime = mediaObject.optString("createTime");
                topicMedia.setCreateTime(topicMediaCreateTime);

                String topicMediaDcId = mediaObject.optString("dcId");
                topicMedia.setDcId(topicMediaDcId);

                int topicMediaStatus = mediaObject.optInt("status");
                topicMedia.setStatus(topicMediaStatus);

                String topicMediaTid = mediaObject.optString("tid");
                topicMedia.setTid(topicMediaTid);

                // type is read as an int, and url and ext as strings; none of them is validated.
                int topicMediaType = mediaObject.optInt("type");
                topicMedia.setType(topicMediaType);

                String topicMediaUrl = mediaObject.optString("url");
                topicMedia.setUrl(topicMediaUrl);

                String topicMediaExt = mediaObject.optString("ext");
                topicMedia.setExt(topicMediaExt);

                // Entries keep the order of the JSON array.
                items.add(topicMedia);
            }
        }

        forumTopic.setMedia(items);

        String jsonTitle = json.optString("title");
        forumTopic.setTitle(jsonTitle);

        int jsonType = json.optInt("type");
        forumTopic.setType(jsonType);

        int jsonContentType = json.optInt("contentType");
        forumTopic.setContentType(jsonContentType);

        // shareNum, praised, comments and hotComments are kept as strings exactly as received,
        // while commentNum and viewNum are read as ints.
        String jsonShareNum = json.optString("shareNum");
        forumTopic.setShareNum(jsonShareNum);

        String jsonContent = json.optString("content");
        forumTopic.setContent(jsonContent);

        String jsonTid = json.optString("tid");
        forumTopic.setTid(jsonTid);

        String jsonHotComments = json.optString("hotComments");
        forumTopic.setHotComments(jsonHotComments);

        String jsonLocationDesc = json.optString("locationDesc");
        forumTopic.setLocationDesc(jsonLocationDesc);

        String jsonLongitude = json.optString("longitude");
        forumTopic.setLongitude(jsonLongitude);

        String jsonSummary = json.optString("summary");
        forumTopic.setSummary(jsonSummary);

        String jsonUserSex = json.optString("userSex");
        forumTopic.setUserSex(jsonUserSex);

        String jsonPraised = json.optString("praised");
        forumTopic.setPraised(jsonPraised);

        String jsonComments = json.optString("comments");
        forumTopic.setComments(jsonComments);

        String jsonHeadImg = json.optString("headImg");
        forumTopic.setHeadImg(jsonHeadImg);

        String jsonVisibility = json.optString("visibility");
        forumTopic.setVisibility(jsonVisibility);

        String jsonNickName = json.optString("nickName");
        forumTopic.setNickName(jsonNickName);

        String jsonUserId = json.optString("userId");
        forumTopic.setUserId(jsonUserId);

        String jsonTags = json.optString("tags");
        forumTopic.setTags(jsonTags);

        String jsonTarget = json.optString("target");
        forumTopic.setTarget(jsonTarget);

        int jsonCommentNum = json.optInt("commentNum");
        forumTopic.setCommentNum(jsonCommentNum);

        int jsonViewNum = json.optInt("viewNum");
        forumTopic.setViewNum(jsonViewNum);

        String jsonCreateTime = json.optString("createTime");
        forumTopic.setCreateTime(jsonCreateTime);

        // The wire key createTimeF is stored as createTimeFormatted; the two time strings are not
        // parsed or checked against each other.
        String jsonCreateTimeF = json.optString("createTimeF");
        forumTopic.setCreateTimeFormatted(jsonCreateTimeF);

        // Stored as the raw integer; isAnon() below turns it into a boolean.
        int jsonIsAnon = json.optInt("isAnon");
        forumTopic.setIsAnon(jsonIsAnon);

        int jsonIsTop = json.optInt("isTop");
        forumTopic.setIsTop(jsonIsTop);

        String jsonLastModifyTime = json.optString("lastModifyTime");
        forumTopic.setLastModifyTime(jsonLastModifyTime);

        int jsonIsHot = json.optInt("isHot");
        forumTopic.setIsHot(jsonIsHot);

        int jsonStatus = json.optInt("status");
        forumTopic.setStatus(jsonStatus);

        // A new object is built on every call; no instance is cached or shared.
        return forumTopic;
    }

    //
    //: Member Variables.
    //
    private String distance;
    /**
     * Read with optLong, so it is 0 when absent; MyTopicListFragment compares these values to
     * track the smallest and largest flag seen.
     */
    private long updatedFlag;
    private String latitude;
    /**
     * Holds the list built by fromJson; setMedia stores the caller's list reference as is.
     */
    private List<TopicMedia> media;
    private String title;
    /**
     * type and contentType together pick the list cell for a topic in MyTopicListFragment's
     * adapter.
     */
    private int type;
    private int contentType;
    private String shareNum;
    private String content;
    private String tid;
    private String hotComments;
    private String locationDesc;
    private String longitude;
    private String summary;
    private String userSex;
    private String praised;
    private String comments;
    private String headImg;
    private String visibility;
    private String nickName;
    private String userId;
    private String tags;
    private String target;
    private int commentNum;
    private int viewNum;
    private String createTime;
    private String createTimeFormatted;
    /**
     * isAnon, isTop and isHot are ints as received; only isAnon has a boolean reader here.
     */
    private int isAnon;
    private int isTop;
    private String lastModifyTime;
    private int isHot;
    private int status;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public long getUpdatedFlag() {
        return updatedFlag;
    }

    public void setUpdatedFlag(long updatedFlag) {
        this.updatedFlag = updatedFlag;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show through this topic.
     */
    public List<TopicMedia> getMedia() {
        return media;
    }

    public void setMedia(List<TopicMedia> media) {
        this.media = media;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getHotComments() {
        return hotComments;
    }

    public void setHotComments(String hotComments) {
        this.hotComments = hotComments;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getPraised() {
        return praised;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTimeFormatted() {
        return createTimeFormatted;
    }

    public void setCreateTimeFormatted(String createTimeFormatted) {
        this.createTimeFormatted = createTimeFormatted;
    }

    public int getIsAnon() {
        return isAnon;
    }

    public void setIsAnon(int isAnon) {
        this.isAnon = isAnon;
    }

    /**
     * True only when the raw flag equals 1; 0, an absent key and any other value, such as 2, all
     * read as false.
     */
    public boolean isAnon() {
        return isAnon == 1;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * One media attachment of a topic, filled only through setters, for example by the media loop
     * in fromJson; status and type stay 0 unless set.
     */
    public static class TopicMedia {

        private String dcId;
        private int status;
        private String tid;
        private int type;
        private String url;
        private String createTime;
        private String ext;

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
