/*
 * Base for the app's custom IM message types on the io.rong MessageContent model. It holds a
 * free-form extra string plus the inherited user and mention info. Incoming payloads arrive as
 * UTF-8 JSON bytes through the byte-array constructor, and outgoing ones leave through encode.
 * writeToParcel and readFromParcel move the same three values across a Parcel in one fixed order.
 */
package com.obvanor.hi7.hi7client.im.message;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

public abstract class CustomMessageContent extends MessageContent {
    /**
     * Shared with subclasses; encode leaves it out of the JSON when it is null or empty.
     */
    protected String mExtra;

    protected CustomMessageContent() {
    }

    public CustomMessageContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (Exception e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString gives an empty string rather than null when "extra" is absent, so after
            // this line extra is never null.
            setExtra(jsonObject.optString("extra"));

            if (jsonObject.has("user")) {
                // getJSONObject throws when "user" is not an object, which ends parsing before
                // mentionedInfo; the empty catch keeps whatever was already set.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

            if (jsonObject.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.getJSONObject("mentionedInfo")));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 返回byte数组
     * @return byte[]
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        // Stays an empty array if building or encoding the JSON throws, so callers get zero bytes
        // rather than null.
        byte[] data = new byte[0];
        
        try {
            if(!TextUtils.isEmpty(mExtra)) {
                jsonObject.put("extra", mExtra);
            }
            
            if(this.getJSONUserInfo()!=null) {
                jsonObject.putOpt("user",this.getJSONUserInfo());
            }

            if(this.getJsonMentionInfo() != null){
                jsonObject.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }
            
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
        }
        
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order extra, user info, mentioned info must match readFromParcel exactly.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public void readFromParcel(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

}
