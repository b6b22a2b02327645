/*
 * Carries an expression's id, name, thumbnail and thumbnail URL as an IM message of type
 * "CT:MagicMsg", on top of the base extra, user and mention info. The obtain factories build an
 * outgoing message, encode turns it into UTF-8 JSON holding only non-empty fields, and the
 * byte-array constructor reads that JSON back on the receiving side. writeToParcel and the Parcel
 * constructor, reached through CREATOR, move the same seven values in one shared order, so both
 * must change together.
 */
package com.obvanor.hi7.hi7client.im.message;

import android.os.Parcel;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name the IM library uses to map a received payload back to this class;
 * the flags mark it as stored and counted as unread.
 */
@MessageTag(value = "CT:MagicMsg", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class MagicExpressionMessage extends CustomMessageContent {
    private static final String TAG = "MagicExpressionMessage";
    public boolean newMessage = false;
    /**
     * Public fields with setters; the decode and Parcel paths both go through the setters.
     */
    public String exId;


    public String getExThumbnailUrl() {
        return exThumbnailUrl;
    }

    public void setExThumbnailUrl(String exThumbnailUrl) {
        this.exThumbnailUrl = exThumbnailUrl;
    }

    public String exThumbnailUrl;
    public String exName;
    public String exThumbnail;

    protected MagicExpressionMessage() {}

    /**
     * Reads in exactly the order writeToParcel writes; since most values are plain strings,
     * swapping two reads would silently put one field's value into another.
     */
    public MagicExpressionMessage(Parcel in) {
        setExId(ParcelUtils.readFromParcel(in));
        setExName(ParcelUtils.readFromParcel(in));
        setExThumbnail(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setExThumbnailUrl(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    /**
     * 构造函数
     *
     * @param data data
     */
    public MagicExpressionMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Each key is applied only when present, so a missing key leaves the field null
            // instead of the empty string optString would return.
            if (jsonObject.has("exId"))
                setExId(jsonObject.optString("exId"));
            if (jsonObject.has("exName"))
                setExName(jsonObject.optString("exName"));
            if (jsonObject.has("exThumbnail"))
                setExThumbnail(jsonObject.optString("exThumbnail"));
            if (jsonObject.has("extra"))
                setExtra(jsonObject.optString("extra"));
            if (jsonObject.has("exThumbnailUrl"))
                setExThumbnailUrl(jsonObject.optString("exThumbnailUrl"));
            if (jsonObject.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            if (jsonObject.has("mentionedInfo"))
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.getJSONObject("mentionedInfo")));
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * 描述 encode 功能：将消息内容encode
     *
     * @return byte[] byte[]
     */
    @Override
    public byte[] encode() {
        // Null and empty strings are skipped, so a field set to "" comes back null after a decode
        // round trip; for example, exName "" produces no "exName" key.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getExId()))
                jsonObject.put("exId", getExId());

            if (!TextUtils.isEmpty(getExName()))
                jsonObject.put("exName", getExName());

            if (!TextUtils.isEmpty(getExThumbnail()))
                jsonObject.put("exThumbnail", getExThumbnail());

            if (!TextUtils.isEmpty(getExtra()))
                jsonObject.put("extra", getExtra());

            if (!TextUtils.isEmpty(getExThumbnailUrl()))
                jsonObject.put("exThumbnailUrl", getExThumbnailUrl());

            if (this.getJSONUserInfo() != null) {
                jsonObject.putOpt("user", this.getJSONUserInfo());
            }

            if (this.getJsonMentionInfo() != null) {
                jsonObject.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        // Stays null if UTF-8 encoding fails, in which case callers receive no bytes at all.
        byte[] resultBytes = null;

        try {
            resultBytes = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }


    private String getEmotion(String uft8) {
        String pattern = "\\[/u([0-9A-Fa-f]+)\\]";
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(uft8);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, String.valueOf(Character.toChars(StringUtils.str2Int(matcher.group(1), 16))));
        }
        matcher.appendTail(sb);
        RLog.d(TAG, "getEmotion--" + sb.toString());
        return sb.toString();
    }

    /**
     * 描述 obtain 功能：将表情（ExpressionEntity）封装成rong可用组件（MagicExpressionMessage）
     *
     * @param expressionEntity expressionEntity
     * @return MagicExpressionMessage
     */
    public static MagicExpressionMessage obtain(ExpressionEntity expressionEntity) {
        MagicExpressionMessage model = new MagicExpressionMessage();
        // Concatenating with "" turns the entity's id into its string form, for example 12 becomes
        // "12". exName is never set here, so encode omits it.
        model.setExId(expressionEntity.getExpressionId() + "");
        model.setExThumbnailUrl(expressionEntity.getExpressionUrl());
        model.setExThumbnail(expressionEntity.getExpressionImg());

        return model;
    }


    /**
     * Same as the entity overload but from raw values; exName again stays null.
     */
    public static MagicExpressionMessage obtain(String exId, String exThumbnailUrl, String exThumbnail) {
        MagicExpressionMessage model = new MagicExpressionMessage();
        model.setExId(exId);
        model.setExThumbnailUrl(exThumbnailUrl);
        model.setExThumbnail(exThumbnail);
        return model;
    }

    public String getExId() {
        return exId;
    }

    public void setExId(String exId) {
        this.exId = exId;
    }

    public String getExName() {
        return exName;
    }

    public void setExName(String exName) {
        this.exName = exName;
    }

    public String getExThumbnail() {
        return exThumbnail;
    }

    public void setExThumbnail(String exThumbnail) {
        this.exThumbnail = exThumbnail;
    }

    @Override
    public int describeContents() {
        // The Parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in this order: exId, exName, exThumbnail, extra, exThumbnailUrl, user,
        // mentioned. The Parcel constructor reads them back in the same order.
        ParcelUtils.writeToParcel(dest, getExId());
        ParcelUtils.writeToParcel(dest, getExName());
        ParcelUtils.writeToParcel(dest, getExThumbnail());
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getExThumbnailUrl());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    /**
     * Android's Parcelable contract needs this static CREATOR; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<MagicExpressionMessage> CREATOR = new Creator<MagicExpressionMessage>() {
        @Override
        public MagicExpressionMessage createFromParcel(Parcel source) {
            return new MagicExpressionMessage(source);
        }

        @Override
        public MagicExpressionMessage[] newArray(int size) {
            return new MagicExpressionMessage[size];
        }
    };
}
