/*
 * Holds a forum topic for list and detail screens, with nested TopicTagInfo and TopicSectionInfo
 * entries for tags, media and sections, and can pass through Java serialization. Much of the class
 * is a second naming layer. Setters such as setCommentNum, setViewNum, setLocationDesc,
 * setCreateTimeF, setTarget, setContentType, setExtraInfo and setAnon write fields that already
 * have their own getters, and getters such as getCommentCount, getWatchCount, getSendTime and
 * getNickname read them back. So a value set under one name can be read under another, and names
 * that look separate are often the same field. The nested classes follow the same pattern.
 */
package com.obvanor.hi7.hi7client.activity.forum.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization needs every non-null field to be serializable. The String fields and the
 * nested classes are, but ForumComment and CommentPage as shown do not implement Serializable. So
 * comments, hotComments and topicCounter must be null, and the lists themselves serializable, for
 * writeObject to succeed. No serialVersionUID is declared, so the JVM computes one from the class
 * shape, and adding or removing members stops older serialized data from being read.
 */
public class ForumTopic implements Serializable {

    private String topicId;
    private String icon;
    private String title;
    private String content;
    /**
     * Holds a whole CommentPage rather than a number; only setTopicCounter sets it.
     */
    private CommentPage topicCounter;
    private String userId;
    private String location;
    private String updateTime;
    private String headImg;
    private String nickName;
    private List<ForumComment> comments;
    /**
     * Shared by setTopicStatus and setAnon, so whichever runs last decides what isHot returns.
     */
    private String topicStatus;

    private String summary;
    private String picture;
    private String video;
    private String audio;
    private String ext;
    private String extra;
    private String sortOrder;
    /**
     * viewCount and replyCount also receive setViewNum and setCommentNum, and getWatchCount and
     * getCommentCount read them back.
     */
    private String viewCount;
    private String replyCount;
    private String likeCount;
    private String shareCount;

    private String forumName;
    private String forumId;
    private String sectionName;
    private String sectionId;
    private String status;
    /**
     * Also written by setCreateTimeF and read by getSendTime.
     */
    private String createTimeText;
    private String modifyTime;
    /**
     * Also used as the content type through setContentType and getContentType.
     */
    private String topicType;

    /**
     * tags and media both use TopicTagInfo, and replies holds TopicSectionInfo entries, not
     * comments.
     */
    private List<TopicTagInfo> tags;
    private List<TopicSectionInfo> replies;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CommentPage getTopicCounter() {
        return topicCounter;
    }

    public void setTopicCounter(CommentPage topicCounter) {
        this.topicCounter = topicCounter;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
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

    public List<ForumComment> getComments() {
        return comments;
    }

    public void setComments(List<ForumComment> comments) {
        this.comments = comments;
    }

    public String getTopicStatus() {
        return topicStatus;
    }

    public void setTopicStatus(String topicStatus) {
        this.topicStatus = topicStatus;
    }

    public boolean isHot() {
        // Compares with "1".equals, so null or any other text, including " 1", gives false.
        return "1".equals(topicStatus);
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTimeText() {
        return createTimeText;
    }

    public void setCreateTimeText(String createTimeText) {
        this.createTimeText = createTimeText;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public List<TopicTagInfo> getTags() {
        return tags;
    }

    public void setTags(List<TopicTagInfo> tags) {
        this.tags = tags;
    }

    public List<TopicSectionInfo> getReplies() {
        return replies;
    }

    public void setReplies(List<TopicSectionInfo> replies) {
        this.replies = replies;
    }

    /**
     * 话题类型："0" 文字，"1" 图片，"2" 视频
     */
    private String type;
    /**
     * 与发帖人的关系："2" 已拉黑，"3" 好友
     */
    private String relation;
    /**
     * 话题的图片或视频
     */
    private List<TopicTagInfo> media;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public List<TopicTagInfo> getMediaList() {
        // getMediaList and getMedia return the same list object the field holds.
        return media;
    }

    public void setMedia(List<TopicTagInfo> media) {
        this.media = media;
    }

    /**
     * 详情页的评论数、围观数、发布时间、距离、H5地址(target)、内容类型("1"为H5)与热门评论
     */
    private String distance;
    /**
     * Separate from createTimeText: setCreateTime writes this field, while setCreateTimeF writes
     * createTimeText.
     */
    private String createTime;
    private String h5Url;
    /**
     * Null until setHotComments runs; nothing else fills it.
     */
    private List<ForumComment> hotComments;

    public void setCommentNum(String commentNum) {
        // Stores into replyCount and replaces whatever setReplyCount wrote. For example,
        // setReplyCount("3") then setCommentNum("5") leaves getReplyCount and getCommentCount both
        // returning "5".
        this.replyCount = commentNum;
    }

    public String getCommentCount() {
        return replyCount;
    }

    public void setViewNum(String viewNum) {
        // Same field as setViewCount, so getWatchCount and getViewCount return identical values.
        this.viewCount = viewNum;
    }

    public String getWatchCount() {
        return viewCount;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setLocationDesc(String locationDesc) {
        // Stores into location, the field getLocation returns.
        this.location = locationDesc;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimeF(String createTimeF) {
        // Both this and setCreateTimeText set createTimeText, so the last write wins.
        this.createTimeText = createTimeF;
    }

    public String getSendTime() {
        return createTimeText;
    }

    public void setTarget(String target) {
        // Stores into h5Url, which getH5Url reads back.
        this.h5Url = target;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setContentType(String contentType) {
        // Shares topicType with setTopicType, so setting the content type also changes
        // getTopicType.
        this.topicType = contentType;
    }

    public String getContentType() {
        return topicType;
    }

    public void setExtraInfo(String extraInfo) {
        // Shares extra with setExtra and getExtra.
        this.extra = extraInfo;
    }

    /** 匿名贴子由isHot()读出 */
    public void setAnon(String anon) {
        this.topicStatus = anon;
    }

    public String getFollowState() {
        // Returns relation, the same value as getRelation; the relation field lists its codes.
        return relation;
    }

    public String getNickname() {
        // getNickname and getNickName both read nickName, and getAvatar reads headImg.
        return nickName;
    }

    public String getAvatar() {
        return headImg;
    }

    public List<ForumComment> getHotComments() {
        return hotComments;
    }

    public void setHotComments(List<ForumComment> hotComments) {
        this.hotComments = hotComments;
    }

    public List<TopicTagInfo> getMedia() {
        return media;
    }

    /**
     * Used for both tags and media items. For media, url holds the image or video address and
     * extra holds the cover image, and each is reachable under several getter names.
     */
    public static class TopicTagInfo implements Serializable {
        private String id;
        private String name;
        private String type;
        private String description;
        private String icon;
        private String url;
        private String extra;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        private String status;
        private String createTime;

        public void setExtraValue(String id) {
            // Writes id rather than a separate field, so setId and setExtraValue overwrite each
            // other.
            this.id = id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setExtraInfo(String extraInfo) {
            // Writes extra, which getThumbnail, getMediaCoverUrl and getExtra all return.
            this.extra = extraInfo;
        }

        public void setExtraTag(String extraTag) {
            // Writes description, which getDescription reads back.
            this.description = extraTag;
        }

        /**
         * 视频的封面图地址，名称以"_宽x高.扩展名"结尾
         */
        public String getThumbnail() {
            return extra;
        }

        /**
         * 图片话题的图片地址
         */
        public String getImageUrl() {
            // getImageUrl and getVideoUrl both return url, and the topic's type decides which
            // meaning applies.
            return url;
        }

        /**
         * 视频话题的视频地址
         */
        public String getVideoUrl() {
            return url;
        }

        /**
         * 视频话题的封面图地址
         */
        public String getMediaCoverUrl() {
            return extra;
        }
    }

    /**
     * Holds one section entry. Its tag-named getters and extra setters map onto the same id, name,
     * icon and sortOrder fields.
     */
    public static class TopicSectionInfo implements Serializable {
        private String id;
        private String name;
        private String icon;
        private String url;
        private String description;
        private String sortOrder;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
        }

        private String parentId;
        private String status;

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setPhoto(String photo) {
            // Writes icon, so getIcon returns the photo.
            this.icon = photo;
        }

        public void setSort(String sort) {
            // Writes sortOrder, which getSortOrder reads.
            this.sortOrder = sort;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setExtraValue(String tagId) {
            // Writes id, which both getId and getTagId return.
            this.id = tagId;
        }

        public String getTagName() {
            return name;
        }

        public String getTagId() {
            return id;
        }
    }
}
