// Part of the RongCloud IM SDK stand-in (io.rong.message): shared JSON and Parcel plumbing of the
// built-in message types (the "extra" string and the sender's "user" object).
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

abstract class JsonContent extends MessageContent {
    static final Charset UTF8 = Charset.forName("UTF-8");

    private String extra;

    JsonContent() {
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Fills the type's own keys. */
    abstract void write(JSONObject json) throws JSONException;

    /** Reads the type's own keys. */
    abstract void read(JSONObject json);

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            write(json);
            if (extra != null) {
                json.put("extra", extra);
            }
            if (getJSONUserInfo() != null) {
                json.put("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            // keys written so far are kept
        }
        return json.toString().getBytes(UTF8);
    }

    void decode(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, UTF8));
            read(json);
            if (json.has("extra")) {
                extra = json.optString("extra");
            }
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
            }
        } catch (JSONException e) {
            // not JSON: the content stays empty
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, new String(encode(), UTF8));
    }

    void readParcel(Parcel in) {
        String json = ParcelUtils.readFromParcel(in);
        decode(json == null ? null : json.getBytes(UTF8));
    }

    static String opt(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
