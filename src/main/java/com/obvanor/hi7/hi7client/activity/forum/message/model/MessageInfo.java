/*
 * Models one forum notice built from the text of a JSON object by parse; the message list calls
 * parse once per array element and skips null results. Each string field is read with optString
 * and isDelete with optInt, so a missing key gives an empty string or 0 instead of failing. The
 * nested ext object is parsed into an ExtInfo, and its status and topic id decide what a row click
 * does.
 */
package com.obvanor.hi7.hi7client.activity.forum.message.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo {
    private String content;
    private String userId;
    private String notifyType;
    private String nickName; //昵称
    /**
     * parse stores 0 when the key is absent, so such a notice is handled the same as one sent with
     * 0.
     */
    private int isDelete; //0 表示已删除

    /**
     * Built from the nested ext JSON; the row click reads its status and topic id.
     */
    private ExtInfo ext;

    private String headImg;
    private String createDate; //创建时间

    private String msg;
    private String notifyMsgType;
    private String photo;
    private String fromUserId;
    /**
     * Read from the top-level "tid"; ext keeps a separate topic id read from its own "tid" key.
     */
    private String topicId;

    /**
     * Returns null when json is not the text of a JSON object or when ext does not hold one, so
     * callers must check the result.
     */
    public static MessageInfo parse(String json) {
        MessageInfo messageInfo = null;
        try {
            messageInfo = new MessageInfo();

            JSONObject jsonObject = new JSONObject(json);
            messageInfo.setContent(jsonObject.optString("content"));
            messageInfo.setIsDelete(jsonObject.optInt("isDelete"));
            messageInfo.setHeadImg(jsonObject.optString("headImg"));
            messageInfo.setNickName(jsonObject.optString("nickName"));
            messageInfo.setUserId(jsonObject.optString("userId"));
            messageInfo.setNotifyType(jsonObject.optString("notifyType"));
            messageInfo.setTopicId(jsonObject.optString("tid"));
            messageInfo.setCreateDate(jsonObject.optString("createDate"));
            messageInfo.setFromUserId(jsonObject.optString("fromUserId"));
            messageInfo.setPhoto(jsonObject.optString("photo"));
            messageInfo.setMsg(jsonObject.optString("msg"));
            messageInfo.setNotifyMsgType(jsonObject.optString("notifyMsgType"));
            // ext is read back as text and parsed again, so if that text is not a JSON object the
            // constructor throws and the whole notice parses to null.
            String extStr = jsonObject.optString("ext");
            JSONObject jsonObjectExt = new JSONObject(extStr);
            if (jsonObjectExt != null){
                messageInfo.setExt(ExtInfo.parse(jsonObjectExt));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The partly filled object is dropped, so a notice that parsed only halfway never
            // reaches the list.
            messageInfo = null;
        }
        return messageInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNotifyMsgType() {
        return notifyMsgType;
    }

    public void setNotifyMsgType(String notifyMsgType) {
        this.notifyMsgType = notifyMsgType;
    }

    public ExtInfo getExt() {
        return ext;
    }

    public void setExt(ExtInfo ext) {
        this.ext = ext;
    }
}
