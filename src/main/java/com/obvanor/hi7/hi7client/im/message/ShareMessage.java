/*
 * An IM message of type "CT:ShareMsg" that carries a shared item's target id, text, image URL, an
 * integer content type and a string message type, on top of the base extra, user and mention info.
 * obtain builds a message to send. encode writes JSON under the key "image" for imageUrl and
 * always includes contentType, and the byte-array constructor reads that JSON back. writeToParcel
 * and the Parcel constructor move eight values in one fixed order, so a new field must be added to
 * both at the same position.
 */
package com.obvanor.hi7.hi7client.im.message;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "CT:ShareMsg", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class ShareMessage extends CustomMessageContent {
    public static final String CELL_TYPE_ADD_GROUP_MSG = "cell_type_add_group_msg";
    public static final String CELL_TYPE_FORUM_MSG = "cell_type_forum_msg";

    private String content; // 分享的消息内容
    private String targetId; // 分享的消息目标Id
    private String imageUrl; // 分享的消息附带图片

    /**
     * A primitive, so it is 0 both when never set and when absent from received JSON.
     */
    private int contentType;
    /**
     * encode checks only for null here, so unlike the other strings an empty messageType is still
     * sent.
     */
    private String messageType;

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {

            if (!TextUtils.isEmpty(getTargetId()))
                jsonObject.put("targetId", getTargetId());

            if (!TextUtils.isEmpty(getContent()))
                jsonObject.put("content", getContent());
            if (!TextUtils.isEmpty(getImageUrl()))
                jsonObject.put("image", getImageUrl());
            // Written unconditionally, so every payload has a contentType, 0 if it was never set.
            jsonObject.put("contentType", getContentType());
            if (!TextUtils.isEmpty(getExtra()))
                jsonObject.put("extra", getExtra());

            if (this.getJSONUserInfo() != null) {
                jsonObject.putOpt("user", this.getJSONUserInfo());
            }

            if (this.getJsonMentionInfo() != null) {
                jsonObject.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }
            if (getMessageType() != null) {
                jsonObject.putOpt("messageType", getMessageType());
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        byte[] resultBytes = null;
        try {
            resultBytes = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    protected ShareMessage() {
    }

    private static final String TAG = "ShareMessage";

    /**
     * Private, so outside callers go through obtain, which also fills contentType and messageType.
     */
    private ShareMessage(String _targetId, String _imageUrl, String _content) {
        this.targetId = _targetId;
        this.content = _content;
        this.imageUrl = _imageUrl;
    }


    /**
     * 以下部分为序列化（Parcelable）和反序列过程
     **/

    /**
     * 构造函数
     *
     * @param in in
     */
    public ShareMessage(Parcel in) {
        setTargetId(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setImageUrl(ParcelUtils.readFromParcel(in));
        // contentType is read as an int in fourth place, matching where writeToParcel writes it;
        // every other slot is a string or a Parcelable.
        setContentType(ParcelUtils.readIntFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        setMessageType(ParcelUtils.readFromParcel(in));
    }

    /**
     * 构造函数
     *
     * @param data data
     */
    public ShareMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("targetId"))
                setTargetId(jsonObject.optString("targetId"));
            if (jsonObject.has("content"))
                setContent(jsonObject.optString("content"));
            if (jsonObject.has("image"))
                setImageUrl(jsonObject.optString("image"));
            // optInt returns 0 when the key is missing, which matches the field's default.
            setContentType(jsonObject.optInt("contentType"));
            if (jsonObject.has("extra"))
                setExtra(jsonObject.optString("extra"));
            if (jsonObject.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObject.optJSONObject("user")));
            if (jsonObject.has("mentionedInfo"))
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.optJSONObject("mentionedInfo")));
            if (jsonObject.has("messageType"))
                setMessageType(jsonObject.optString("messageType"));
        } catch (JSONException e) {
            RLog.e("MagicExpressionMessage", "JSONException " + e.getMessage());
        }
    }

    public static ShareMessage obtain(String _targetId, String _imageUrl, String _content, int contentType, String messageType) {
        ShareMessage model = new ShareMessage(_targetId, _imageUrl, _content);
        // Set directly because the private constructor only takes the three string fields.
        model.contentType = contentType;
        model.messageType = messageType;
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in this order: targetId, content, imageUrl, contentType, extra, user, mentioned,
        // messageType. The Parcel constructor reads them back in the same order.
        ParcelUtils.writeToParcel(dest, getTargetId());
        ParcelUtils.writeToParcel(dest, getContent());
        ParcelUtils.writeToParcel(dest, getImageUrl());
        ParcelUtils.writeToParcel(dest, getContentType());
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        ParcelUtils.writeToParcel(dest, getMessageType());
    }

    /**
     * Android's Parcelable contract needs this static CREATOR; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<ShareMessage> CREATOR = new Creator<ShareMessage>() {
        @Override
        public ShareMessage createFromParcel(Parcel source) {
            return new ShareMessage(source);
        }

        @Override
        public ShareMessage[] newArray(int size) {
            return new ShareMessage[size];
        }
    };

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
