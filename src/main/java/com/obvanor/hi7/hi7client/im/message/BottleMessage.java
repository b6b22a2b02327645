/*
 * Carries a custom IM "bottle" message: six string fields plus the extra text, sender info and
 * mentions inherited from CustomMessageContent. encode and the byte[] constructor turn it into and
 * back from UTF-8 JSON for the io.rong IM library. writeToParcel, the Parcel constructor and
 * CREATOR move it between Android components through a Parcel. The Parcel pair must read and write
 * fields in the same order, and the JSON pair must use the same keys, so a new field has to be
 * added to all four. New outgoing messages are built through obtain.
 */
package com.obvanor.hi7.hi7client.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string is the type name under which the IM library registers and recognises this
 * content, so sender and receiver must use the same value.
 */
@MessageTag(value = "CT:BottleMsg", flag = 3)
public class BottleMessage extends CustomMessageContent {

  private static final String TAG = BottleMessage.class.getSimpleName();

  public String getBottleId() {
    return bottleId;
  }

  public void setBottleId(String bottleId) {
    this.bottleId = bottleId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getOpenDate() {
    return openDate;
  }

  public void setOpenDate(String openDate) {
    this.openDate = openDate;
  }

  public String getOpenDateF() {
    return openDateF;
  }

  public void setOpenDateF(String openDateF) {
    this.openDateF = openDateF;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  private String bottleId;
  private String title;
  private String openDate;
  private String openDateF;
  private String content;
  private String type;

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes nine values in a fixed order that the Parcel constructor reads back one for one.
   * Inserting or reordering a value here without the same change there shifts every later field.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeToParcel(dest, getBottleId());
    ParcelUtils.writeToParcel(dest, getTitle());
    ParcelUtils.writeToParcel(dest, getOpenDate());
    ParcelUtils.writeToParcel(dest, getOpenDateF());
    ParcelUtils.writeToParcel(dest, getContent());
    ParcelUtils.writeToParcel(dest, getType());
    ParcelUtils.writeToParcel(dest, getExtra());
    ParcelUtils.writeToParcel(dest, getUserInfo());
    ParcelUtils.writeToParcel(dest, getMentionedInfo());
  }

  /**
   * Private, so outside code goes through obtain. Extra, user and mention info are left unset
   * here.
   */
  private BottleMessage(String bottleId, String title, String openDate, String openDateF,
      String content, String type) {
    this.bottleId = bottleId;
    this.title = title;
    this.openDate = openDate;
    this.openDateF = openDateF;
    this.content = content;
    this.type = type;
  }

  public static BottleMessage obtain(String bottleId, String title, String openDate,
      String openDateF, String content, String type) {
    return new BottleMessage(bottleId, title, openDate, openDateF, content, type);
  }

  protected BottleMessage() {
  }

  /**
   * 构造函数
   *
   * @param data
   */
  public BottleMessage(byte[] data) {

    // Decodes the JSON produced by encode. UTF-8 is a charset every Java platform must support, so
    // the empty catch below is not expected to run.
    String jsonStr = null;

    try {
      jsonStr = new String(data, "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }

    // Absent keys leave their field null, which is also how encode's omission of empty strings
    // comes back: a title of "" is sent as no key and decoded as null. A JSONException, such as
    // "user" holding a non-object, is only logged and stops the remaining keys, so a malformed
    // user also drops mentionedInfo.
    try {
      JSONObject jsonObj = new JSONObject(jsonStr);
      if (jsonObj.has("bottleId")) {
        setBottleId(jsonObj.optString("bottleId"));
      }
      if (jsonObj.has("title")) {
        setTitle(jsonObj.optString("title"));
      }
      if (jsonObj.has("openDate")) {
        setOpenDate(jsonObj.optString("openDate"));
      }
      if (jsonObj.has("openDateF")) {
        setOpenDateF(jsonObj.optString("openDateF"));
      }
      if (jsonObj.has("content")) {
        setContent(jsonObj.optString("content"));
      }
      if (jsonObj.has("type")) {
        setType(jsonObj.optString("type"));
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

  /**
   * 将类对象序列化为字节流
   *
   * @return
   */
  @Override public byte[] encode() {
    // Empty or null fields are left out rather than written as empty strings. User and mention
    // info are added only when the base class can render them as JSON.
    JSONObject jsonObj = new JSONObject();
    try {
      if (!TextUtils.isEmpty(getBottleId())) {
        jsonObj.put("bottleId", getBottleId());
      }
      if (!TextUtils.isEmpty(getTitle())) {
        jsonObj.put("title", getTitle());
      }
      if (!TextUtils.isEmpty(getOpenDate())) {
        jsonObj.put("openDate", getOpenDate());
      }
      if (!TextUtils.isEmpty(getOpenDateF())) {
        jsonObj.put("openDateF", getOpenDateF());
      }
      if (!TextUtils.isEmpty(getContent())) {
        jsonObj.put("content", getContent());
      }
      if (!TextUtils.isEmpty(getType())) {
        jsonObj.put("type", getType());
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

    // Reached only if UTF-8 encoding were unavailable, which the platform does not allow.
    return null;
  }

  /**
   * Reads in exactly writeToParcel's order. Sender info and mentions come last and are rebuilt as
   * the IM library's model classes.
   */
  public BottleMessage(Parcel in) {
    setBottleId(ParcelUtils.readFromParcel(in));
    setTitle(ParcelUtils.readFromParcel(in));
    setOpenDate(ParcelUtils.readFromParcel(in));
    setOpenDateF(ParcelUtils.readFromParcel(in));
    setContent(ParcelUtils.readFromParcel(in));
    setType(ParcelUtils.readFromParcel(in));
    setExtra(ParcelUtils.readFromParcel(in));
    setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
  }

  /**
   * Android looks up this static field to recreate the message from a Parcel, and each call goes
   * through the Parcel constructor.
   */
  public static final Parcelable.Creator<BottleMessage> CREATOR = new Parcelable.Creator<BottleMessage>() {

    @Override public BottleMessage createFromParcel(Parcel source) {
      return new BottleMessage(source);
    }

    @Override public BottleMessage[] newArray(int size) {
      return new BottleMessage[size];
    }
  };


}
