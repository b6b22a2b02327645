/*
 * Carries a custom IM contact-card message: several user-profile strings plus the extra text,
 * sender info and mentions from CustomMessageContent. obtain builds an outgoing card either from
 * the app's own UserInfo entity or from separate strings. encode and the byte[] constructor map it
 * to and from UTF-8 JSON, while writeToParcel, the Parcel constructor and CREATOR move it through
 * a Parcel. The card fields come from the app's UserInfo entity, and the sender info is the
 * io.rong UserInfo model; the two types share a name but are different classes.
 */
package com.obvanor.hi7.hi7client.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvanor.hi7.hi7client.entity.UserInfo;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM library matches incoming content to this class by the tag string, so every client must
 * use the same value.
 */
@MessageTag(value = "CT:CardMsg", flag = 3)
public class CardMessage  extends CustomMessageContent {
    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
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

    public String getBubbleNumber() {
        return bubbleNumber;
    }

    public void setBubbleNumber(String bubbleNumber) {
        this.bubbleNumber = bubbleNumber;
    }

    public String getIsFirstJoinGroup() {
        return isFirstJoinGroup;
    }

    public void setIsFirstJoinGroup(String isFirstJoinGroup) {
        this.isFirstJoinGroup = isFirstJoinGroup;
    }

    public String getUserMood() {
        return userMood;
    }

    public void setUserMood(String userMood) {
        this.userMood = userMood;
    }

    /*
    参数列表-卡片

*_userSex        
*_headImg       
*_nickName       
*_userId     
*_bubbleNumber       
*isFirstJoinGroup怪物群标志
userMood
     */
    private String userSex;
    private String headImg;
    private String nickName;
    private String userId;
    private String bubbleNumber;
    private String isFirstJoinGroup;
    private String userMood;


    @Override
    public byte[] encode() {

        // Empty or null strings are left out. A mood of "" set by the five-argument obtain is
        // therefore not sent and decodes as null on the other side, whereas its "0" flag is sent.
        // JSON is keyed by name, so the order of puts here need not match the Parcel order.
        JSONObject jsonObj = new JSONObject();

        try {
            if (!TextUtils.isEmpty(getUserSex())) {
                jsonObj.put("userSex", getUserSex());
            }

            if (!TextUtils.isEmpty(getHeadImg())) {
                jsonObj.put("headImg", getHeadImg());
            }

            if (!TextUtils.isEmpty(getNickName())) {
                jsonObj.put("nickName", getNickName());
            }

            if (!TextUtils.isEmpty(getBubbleNumber())) {
                jsonObj.put("bubbleNumber", getBubbleNumber());
            }

            if (!TextUtils.isEmpty(getUserId())) {
                jsonObj.put("userId", getUserId());
            }

            if (!TextUtils.isEmpty(getIsFirstJoinGroup())) {
                jsonObj.put("isFirstJoinGroup", getIsFirstJoinGroup());
            }

            if (!TextUtils.isEmpty(getUserMood())) {
                jsonObj.put("userMood", getUserMood());
            }

            if (!TextUtils.isEmpty(getExtra())) {
                jsonObj.put("extra", getExtra());
            }

            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
            }
        } catch (JSONException e) {
            RLog.e("MagicExpressionMessage", "JSONException " + e.getMessage());
        }

        String _temp = jsonObj.toString();

        try {
            return _temp.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if UTF-8 encoding were unavailable, which Java platforms do not allow.
        return null;
    }

    protected CardMessage() {
    }

    /**
     * 静态构造方法
     */
    public static CardMessage obtain(UserInfo userInfo,String isFirstJoinGroup) {
        // userInfo is the app's own entity, not the io.rong model used for the sender. It must not
        // be null, since its getters are called directly. Neither extra nor the sender info is set
        // here.
        CardMessage cardMessage = new CardMessage();
        cardMessage.setUserSex(userInfo.getUserSex());
        cardMessage.setHeadImg(userInfo.getHeadImg());
        cardMessage.setNickName(userInfo.getNickName());
        cardMessage.setBubbleNumber(userInfo.getBubbleNumber());
        cardMessage.setUserId(userInfo.getUserId());
        cardMessage.setIsFirstJoinGroup(isFirstJoinGroup);
        cardMessage.setUserMood(userInfo.getUserMood());
        return cardMessage;
    }

    /**
     * 静态构造方法
     */
    public static CardMessage obtain(String userSex, String headImg, String nickName, String bubbleNumber, String userId) {
        // Fills in what the other factory takes from its entity: an empty mood and a
        // first-join-group flag of "0".
        CardMessage cardMessage = new CardMessage();
        cardMessage.setUserSex(userSex);
        cardMessage.setHeadImg(headImg);
        cardMessage.setNickName(nickName);
        cardMessage.setBubbleNumber(bubbleNumber);
        cardMessage.setUserId(userId);
        cardMessage.setUserMood("");
        cardMessage.setIsFirstJoinGroup("0");
        return cardMessage;
    }

    /**
     * 构造函数
     **/
    public CardMessage(byte[] data) {

        // UTF-8 is always supported, so json is normally the decoded text. Absent keys leave their
        // field null.
        String json = null;

        try {
            json = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        // Any JSONException, such as a "user" or "mentionedInfo" value that is not an object, is
        // only logged and stops the remaining keys. Since user is read before mentionedInfo, a bad
        // user also drops the mentions.
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has("userSex")) {
                setUserSex(jsonObj.optString("userSex"));
            }
            if (jsonObj.has("headImg")) {
                setHeadImg(jsonObj.optString("headImg"));
            }
            if (jsonObj.has("nickName")) {
                setNickName(jsonObj.optString("nickName"));
            }
            if (jsonObj.has("bubbleNumber")) {
                setBubbleNumber(jsonObj.optString("bubbleNumber"));
            }
            if (jsonObj.has("userId")) {
                setUserId(jsonObj.optString("userId"));
            }
            if (jsonObj.has("isFirstJoinGroup")) {
                setIsFirstJoinGroup(jsonObj.optString("isFirstJoinGroup"));
            }
            if (jsonObj.has("userMood")) {
                setUserMood(jsonObj.optString("userMood"));
            }

            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            RLog.e("MagicExpressionMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order is what the Parcel constructor reads: userId before bubbleNumber, then extra,
        // sender and mentions last. It differs from the key order in encode, which does not matter
        // there but does here.
        ParcelUtils.writeToParcel(dest, getUserSex());

        ParcelUtils.writeToParcel(dest, getHeadImg());

        ParcelUtils.writeToParcel(dest, getNickName());

        ParcelUtils.writeToParcel(dest, getUserId());

        ParcelUtils.writeToParcel(dest, getBubbleNumber());

        ParcelUtils.writeToParcel(dest, getIsFirstJoinGroup());

        ParcelUtils.writeToParcel(dest, getUserMood());

        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public CardMessage(Parcel in) {

        // Reads one value per field in writeToParcel's order; moving any line shifts every later
        // field.
        setUserSex(ParcelUtils.readFromParcel(in));

        setHeadImg(ParcelUtils.readFromParcel(in));

        setNickName(ParcelUtils.readFromParcel(in));
        setUserId(ParcelUtils.readFromParcel(in));
        setBubbleNumber(ParcelUtils.readFromParcel(in));
        setIsFirstJoinGroup(ParcelUtils.readFromParcel(in));
        setUserMood(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        // Named in full because the imported UserInfo is the app's entity, while the sender is
        // stored as the io.rong model.
        setUserInfo(ParcelUtils.readFromParcel(in, io.rong.imlib.model.UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    /**
     * Android finds this static field to rebuild cards from a Parcel, and each call delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<CardMessage> CREATOR = new Parcelable.Creator<CardMessage>() {

        @Override
        public CardMessage createFromParcel(Parcel source) {
            return new CardMessage(source);
        }

        @Override
        public CardMessage[] newArray(int size) {
            return new CardMessage[size];
        }
    };
}
