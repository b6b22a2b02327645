/*
 * Holds one time bottle, a page of its comments and some list-view state, and builds it from a
 * JSON string. fromJson first walks commentList.list into TimeBottleComment objects, then copies
 * the top-level fields and parses the nested extContent into a TimeBottleExtContent with the open
 * date, the open flag and the sender and receiver ids. The public fields openComment, pageInex and
 * currLoadState are not read from JSON; callers read and write them directly. Of the IEntity
 * methods, entitySort returns 4, entityId returns TId and the rest return null or 0.
 */
package com.obvanor.hi7.hi7client.activity.home.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.hi7client.callback.DateTimeUtils;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 时光瓶
 */
public class TimeBottleEntity implements IEntity {

    /**
     * Each String field below is filled by fromJson with optString, so an absent key becomes an
     * empty string rather than null.
     */
    private String msg;
    private String headImg;
    private String isDelete;
    private String nickName;
    private String type;
    private String fromId;
    private String userId;
    private String TId;
    private String isPub;
    private TimeBottleExtContent extContent;
    private long createDate;
    /**
     * Starts true on a bare instance, but fromJson sets it to false, so parsed entities begin with
     * the comment details closed.
     */
    public boolean openComment = true;  //是否打开评论详情，默认为打开
    /**
     * Starts at 2; nothing in this class changes it.
     */
    public int pageInex = 2;
    /**
     * Starts as LOAD_SUCCEED, is not read from JSON, and nothing in this class changes it.
     */
    public LoadMoreView.LoadState currLoadState = LoadMoreView.LoadState.LOAD_SUCCEED;
    /**
     * An int here, read with optInt, so a missing or non-numeric commentNum gives 0;
     * BetBottleEntity keeps the same key as a String.
     */
    private int commentNum;
    /**
     * fromJson sets this to a new list of the parsed comments, which is empty rather than null
     * when the JSON array has no elements.
     */
    private List<TimeBottleComment> commentList;

    public List<TimeBottleComment> getCommentList() {
        return commentList;
    }

    /**
     * Returns a new entity, or null when json is null or empty or when any step throws; every
     * exception is caught and printed. The comment block is parsed first with the strict get
     * methods, so a missing commentList object or list array makes the whole result null.
     */
    public static TimeBottleEntity fromJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                TimeBottleEntity entity = new TimeBottleEntity();
                JSONObject jo = new JSONObject(json);
                //评论列表
                JSONObject commentObj = jo.getJSONObject("commentList");
                JSONArray dataArray = commentObj.getJSONArray("list");
                List<TimeBottleComment> list = new ArrayList<>();
                // Comments keep the order of the JSON array, and getJSONObject(i) throws if an
                // element is not an object, so one bad element discards the whole entity. Example:
                // a list of two objects yields a commentList of size 2 with the first object at
                // index 0.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObject = dataArray.getJSONObject(i);
                    TimeBottleComment comment = new TimeBottleComment();
                    comment.bottleId = jsonObject.optString("bottleId");
                    comment.userId = jsonObject.optString("userId");
                    comment.content = jsonObject.optString("content");
                    comment.noanId = jsonObject.optString("noanId");
                    comment.noanName = jsonObject.optString("noanName");
                    comment.photo = jsonObject.optString("photo");
                    comment.createDate = jsonObject.optString("createDate");
                    comment.tid = jsonObject.optString("tid");
                    // sex is the only comment field read as an int, so it gives 0 when absent.
                    comment.sex = jsonObject.optInt("sex");
                    list.add(comment);
                }
                if (list.size() > 0) {
                }
                entity.openComment = false;
                entity.commentList = list;
                entity.msg = jo.optString("msg");
                entity.headImg = jo.optString("headImg");
                entity.isDelete = jo.optString("isDelete");
                entity.nickName = jo.optString("nickName");
                entity.type = jo.optString("type");
                entity.fromId = jo.optString("fromId");
                entity.userId = jo.optString("userId");
                entity.TId = jo.optString("TId");
                entity.isPub = jo.optString("isPub");
                entity.commentNum = jo.optInt("commentNum");
                entity.msg = jo.optString("msg");
                // Parsed with the date-and-time pattern yyyy-MM-dd HH:mm:ss, while openDate below
                // uses the date-only pattern yyyy-MM-dd.
                entity.createDate = DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss", jo.optString("createDate"));

                //ext content
                JSONObject mJsExt = new JSONObject(jo.optString("extContent"));
                TimeBottleExtContent ext = new TimeBottleExtContent();
                // Example: {"TId":7,"isOpen":1} gives tid 7, isOpen 1 and isMobile 0, while
                // receiveId, sendId and openDateF become empty strings.
                ext.tid = mJsExt.optInt("TId");
                ext.isMobile = mJsExt.optInt("isMobile");
                ext.isOpen = mJsExt.optInt("isOpen");
                ext.openDate = DateTimeUtils.parseToMillis("yyyy-MM-dd", mJsExt.optString("openDate"));
                ext.receiveId = mJsExt.optString("receiveId");
                ext.sendId = mJsExt.optString("sendId");
                ext.openDateF = mJsExt.optString("openDateF");
                entity.setExtContent(ext);

                return entity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCommentList(List<TimeBottleComment> commentList) {
        this.commentList = commentList;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTId() {
        return TId;
    }

    public void setTId(String TId) {
        this.TId = TId;
    }

    public String getIsPub() {
        return isPub;
    }

    public void setIsPub(String isPub) {
        this.isPub = isPub;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public TimeBottleExtContent getExtContent() {
        return extContent;
    }

    public void setExtContent(TimeBottleExtContent extContent) {
        this.extContent = extContent;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * Filled by fromJson, which sets all nine fields from one element of commentList.list, or
     * through the setters. The accessors with a 3 suffix read and write the plain userId and
     * createDate fields, and createDate stays as the text sent rather than being converted to
     * milliseconds.
     */
    public static class TimeBottleComment {
        private String noanId;
        private String noanName;
        private int    sex;
        private String photo;
        private String userId;
        private String tid;
        private String content;
        private String bottleId;
        private String createDate;

        public String getNoanId() {
            return noanId;
        }

        public void setNoanId(String noanId) {
            this.noanId = noanId;
        }

        public String getNoanName() {
            return noanName;
        }

        public void setNoanName(String noanName) {
            this.noanName = noanName;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getUserId3() {
            return userId;
        }

        public void setUserId3(String userId) {
            this.userId = userId;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getBottleId() {
            return bottleId;
        }

        public void setBottleId(String bottleId) {
            this.bottleId = bottleId;
        }

        public String getCreateDate3() {
            return createDate;
        }

        public void setCreateDate3(String createDate) {
            this.createDate = createDate;
        }
    }

    /**
     * Filled by fromJson from extContent. tid is the int read of the nested TId and is kept apart
     * from the outer String TId.
     */
    public static class TimeBottleExtContent {
        private int    tid;
        private int    isMobile;
        private int    isOpen;
        private long   openDate;
        private String receiveId;
        private String sendId;
        private String openDateF;

        public String getOpenDateF() {
            return openDateF;
        }

        public void setOpenDateF(String openDateF) {
            this.openDateF = openDateF;
        }

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public int getIsMobile() {
            return isMobile;
        }

        public void setIsMobile(int isMobile) {
            this.isMobile = isMobile;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public long getOpenDate() {
            return openDate;
        }

        public void setOpenDate(long openDate) {
            this.openDate = openDate;
        }

        public String getReceiveId() {
            return receiveId;
        }

        public void setReceiveId(String receiveId) {
            this.receiveId = receiveId;
        }

        public String getSendId() {
            return sendId;
        }

        public void setSendId(String sendId) {
            this.sendId = sendId;
        }
    }

    /**
     * BetBottleEntity returns the same sort value, 4.
     */
    @Override
    public short entitySort() {
        return 4;
    }

    @Nullable
    @Override
    public String entityId() {
        // An empty string when the top-level TId key was absent, and null only on an instance that
        // was never parsed or set.
        return this.TId;
    }

    @Nullable
    @Override
    public String entityName() {
        return null;
    }

    @Nullable
    @Override
    public String entityDescription() {
        return null;
    }

    @Nullable
    @Override
    public String entityImage() {
        return null;
    }

    @Override
    public long entityOrder() {
        return 0;
    }
}
