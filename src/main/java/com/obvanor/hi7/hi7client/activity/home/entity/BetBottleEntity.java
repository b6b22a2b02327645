/*
 * Holds one bet bottle as a home-feed entity and builds it from a JSON string. fromJson copies the
 * top-level fields into this object and parses the nested extContent into a BetBottleExtContent,
 * which carries the agree and disagree counts, the end time and the status. The comment list is
 * not read from JSON and stays null until setCommentList is called. Of the IEntity methods,
 * entitySort returns 4, entityId returns TId and entityName reads a string resource; the rest
 * return null or 0.
 */
package com.obvanor.hi7.hi7client.activity.home.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.DateTimeUtils;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 打赌瓶子
 */
public class BetBottleEntity implements IEntity {

    /**
     * Every String field below is filled by fromJson with optString, so a key missing from the
     * JSON gives an empty string rather than null; a field is null only when the object was never
     * parsed and the setter never called.
     */
    private String  msg;
    private String  headImg;
    private String  isDelete;
    private String  nickName;
    private String  type;
    private String  fromId;
    private String  userId;
    private String  TId;
    private String  isPub;
    /**
     * Kept as a String here, while TimeBottleEntity reads the same key as an int.
     */
    private String  commentNum;
    private BetBottleExtContent extContent;
    /**
     * Milliseconds returned by DateTimeUtils.parseToMillis for the createDate text read with the
     * pattern yyyy-MM-dd HH:mm:ss; it stays 0 until fromJson or setCreateDate assigns it.
     */
    private long    createDate;

    /**
     * fromJson never fills this list, so a freshly parsed entity holds null here until a caller
     * supplies the comments through setCommentList.
     */
    private List<BetBottleComment> commentList;

    public List<BetBottleComment> getCommentList() {
        return commentList;
    }

    /**
     * Returns a new entity, or null when json is null or empty or when any step throws, because
     * every exception is caught, printed and turned into a null return; callers must null-check
     * the result.
     */
    public static BetBottleEntity fromJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                BetBottleEntity entity = new BetBottleEntity();
                JSONObject jo = new JSONObject(json);
                // optString and optInt do not throw for absent keys: a missing string key yields
                // an empty string and a missing or non-numeric int key yields 0.
                entity.msg = jo.optString("msg");
                entity.headImg = jo.optString("headImg");
                entity.isDelete = jo.optString("isDelete");
                entity.nickName = jo.optString("nickName");
                entity.type = jo.optString("type");
                entity.fromId = jo.optString("fromId");
                entity.userId = jo.optString("userId");
                entity.TId = jo.optString("TId");
                entity.isPub = jo.optString("isPub");
                entity.commentNum = jo.optString("commentNum");
                entity.msg = jo.optString("msg");
                entity.createDate = DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss",jo.optString("createDate"));

                //ext content
                JSONObject mJsExt = new JSONObject(jo.optString("extContent"));
                BetBottleExtContent ext = new BetBottleExtContent();
                // Example: an extContent of {"TId":5,"agreeNum":3} gives tid 5, agreeNum 3,
                // disagreeNum 0 and status 0, and a numeric string such as "5" also yields 5
                // because optInt coerces it.
                ext.tid = mJsExt.optInt("TId");
                ext.agreeNum = mJsExt.optInt("agreeNum");
                ext.disagreeNum = mJsExt.optInt("disagreeNum");
                // Unlike createDate, endTime is parsed with the date-only pattern yyyy-MM-dd,
                // while endTimeF keeps its own text exactly as sent.
                ext.endTime = DateTimeUtils.parseToMillis("yyyy-MM-dd",mJsExt.optString("endTime"));
                ext.endTimeF = mJsExt.optString("endTimeF");
                ext.status = mJsExt.optInt("status");
                entity.setExtContent(ext);
                return entity;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public void setCommentList(List<BetBottleComment> commentList) {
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

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public BetBottleExtContent getExtContent() {
        return extContent;
    }

    public void setExtContent(BetBottleExtContent extContent) {
        this.extContent = extContent;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * Plain holder for one comment that nothing in this class fills, so every value comes through
     * the setters. The createDate and userId accessors carry a 2 suffix in their names but read
     * and write the plain fields.
     */
    public static class BetBottleComment {
        private String noanId;
        private String noanName;
        private String photo;
        private String createDate;
        private String userId;
        private String tid;
        private String content;
        private int    sex;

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

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getCreateDate2() {
            return createDate;
        }

        public void setCreateDate2(String createDate) {
            this.createDate = createDate;
        }

        public String getUserId2() {
            return userId;
        }

        public void setUserId2(String userId) {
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

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }

    /**
     * Filled by fromJson from the extContent object or through the setters. tid is the int read of
     * the nested TId and is separate from the String TId of the outer entity.
     */
    public static class BetBottleExtContent {
        private int    tid;
        private int    agreeNum;
        private int    disagreeNum;
        private long   endTime;
        private String endTimeF;
        private int    status;

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public int getAgreeNum() {
            return agreeNum;
        }

        public void setAgreeNum(int agreeNum) {
            this.agreeNum = agreeNum;
        }

        public int getDisagreeNum() {
            return disagreeNum;
        }

        public void setDisagreeNum(int disagreeNum) {
            this.disagreeNum = disagreeNum;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getEndTimeF() {
            return endTimeF;
        }

        public void setEndTimeF(String endTimeF) {
            this.endTimeF = endTimeF;
        }
    }

    /**
     * TimeBottleEntity returns the same value, 4.
     */
    @Override
    public short entitySort() {
        return 4;
    }

    @Nullable
    @Override
    public String entityId() {
        // The String TId from the top-level JSON: an empty string when the key was absent, and
        // null only if the entity was never parsed or set.
        return this.TId;
    }

    @Nullable
    @Override
    public String entityName() {
        // Looked up from the bottle_001 string resource on each call rather than stored in the
        // entity.
        return ResourceUtils.getString(R.string.bottle_001);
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
        // A constant 0, so this entity supplies no ordering value of its own.
        return 0;
    }
}
