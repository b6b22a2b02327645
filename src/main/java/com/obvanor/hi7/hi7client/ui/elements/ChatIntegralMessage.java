/*
 * Defines a custom RongCloud IM message carrying coupon ids, an integral type, a message type, a
 * count, optional extra text and optional sender user info. It travels in two forms: encode writes
 * the fields as JSON bytes and the byte[] constructor reads them back, while writeToParcel, the
 * Parcel constructor and CREATOR move it between Android components. Each form must read fields in
 * step with how it writes them, and the parcel form carries no user info, only the five string
 * fields.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value names this message type to the messaging library, so sending and receiving sides
 * must register the same string.
 */
@MessageTag(value = "CT:IntegralMsg", flag = 3)
public class ChatIntegralMessage extends MessageContent{

    private String couponsIds; // 积分详情Ids
    private String integralType; // 类型
    private String integralMessageType; // 消息类型
    private String integralNum; // 收积分的数量
    protected String extra; //附加信息

	public ChatIntegralMessage() {
	}

	/**
	 * Sets couponsIds to an empty string rather than null; since JSONObject.put drops a key whose
	 * value is null, this keeps the couponsIds key present in encode's output.
	 */
	public ChatIntegralMessage(String integralType, String integralMessageType, String integralNum) {
		this.couponsIds = "";
		this.integralType = integralType;
		this.integralMessageType = integralMessageType;
		this.integralNum = integralNum;
	}

	public ChatIntegralMessage(String couponsIds, String integralType, String integralMessageType,
			String integralNum) {
		this.couponsIds = couponsIds;
		this.integralType = integralType;
		this.integralMessageType = integralMessageType;
		this.integralNum = integralNum;
	}

	/**
	 * Returns a message with every field null, to be filled through the setters.
	 */
	public static ChatIntegralMessage obtain() {
		return new ChatIntegralMessage();
	}

	public static ChatIntegralMessage obtain(String integralType, String integralMessageType, String integralNum) {
		return new ChatIntegralMessage(integralType, integralMessageType, integralNum);
	}

	public static ChatIntegralMessage obtain(String couponsIds, String integralType, String integralMessageType,
			String integralNum) {
		return new ChatIntegralMessage(couponsIds, integralType, integralMessageType, integralNum);
	}

    /**
     * Rebuilds a message from encode's output; bytes are decoded with the platform default
     * charset, and each key is copied only if present, so absent keys leave their field null.
     */
    public ChatIntegralMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("couponsIds"))
                setCouponsIds(jsonObj.optString("couponsIds"));

            if(jsonObj.has("integralType"))
                setIntegralType(jsonObj.optString("integralType"));

            if(jsonObj.has("integralMessageType"))
            	setIntegralMessageType(jsonObj.optString("integralMessageType"));

            if(jsonObj.has("integralNum"))
            	setIntegralNum(jsonObj.optString("integralNum"));

            if(jsonObj.has("extra"))
                setExtra(jsonObj.optString("extra"));

            // getJSONObject throws if user is not an object; the catch below then logs it, while
            // fields already set above are kept.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            // A malformed payload only logs, leaving a message whose unread fields are null
            // instead of failing construction.
            Log.e("JSONException", e.getMessage());
        }
    }

	public String getCouponsIds() {
		return couponsIds;
	}

	public void setCouponsIds(String couponsIds) {
		this.couponsIds = couponsIds;
	}

	public String getIntegralType() {
		return integralType;
	}

	public void setIntegralType(String integralType) {
		this.integralType = integralType;
	}

	public String getIntegralMessageType() {
		return integralMessageType;
	}

	public void setIntegralMessageType(String integralMessageType) {
		this.integralMessageType = integralMessageType;
	}

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getIntegralNum() {
        return integralNum;
    }

    public void setIntegralNum(String integralNum) {
        this.integralNum = integralNum;
    }

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("couponsIds", couponsIds);
			jsonObj.put("integralType", integralType);
			jsonObj.put("integralMessageType", integralMessageType);
			jsonObj.put("integralNum", integralNum);

            // extra is written only when non-empty, so an extra of "" round-trips as null: nothing
            // is written, and has("extra") is false on decode.
            if (!TextUtils.isEmpty(getExtra())) {
                jsonObj.put("extra", extra);
            }

            // User info comes from the MessageContent base class and is added only when present.
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}

		// Converts with the default charset, matching new String(data) in the byte[] constructor.
		return jsonObj.toString().getBytes();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: couponsIds, integralType,
	 * integralMessageType, integralNum, extra; a new field must take the same position in both
	 * methods.
	 */
	public ChatIntegralMessage(Parcel in) {

		setCouponsIds(ParcelUtils.readFromParcel(in));
		setIntegralType(ParcelUtils.readFromParcel(in));
		setIntegralMessageType(ParcelUtils.readFromParcel(in));
		setIntegralNum(ParcelUtils.readFromParcel(in));
		setExtra(ParcelUtils.readFromParcel(in));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, getCouponsIds());
		ParcelUtils.writeToParcel(dest, getIntegralType());
		ParcelUtils.writeToParcel(dest, getIntegralMessageType());
		ParcelUtils.writeToParcel(dest, getIntegralNum());
		ParcelUtils.writeToParcel(dest, getExtra());

	}

	/**
	 * Android looks this field up by name when unparcelling; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<ChatIntegralMessage> CREATOR = new Parcelable.Creator<ChatIntegralMessage>() {

		@Override
		public ChatIntegralMessage createFromParcel(Parcel source) {
			return new ChatIntegralMessage(source);
		}

		@Override
		public ChatIntegralMessage[] newArray(int size) {
			return new ChatIntegralMessage[size];
		}
	};
}
