/*
 * A persisted IM message that carries a greeting text next to whatever CustomMessageContent
 * encodes. Its JSON is the base class's JSON object with one added "helloContent" key. Its Parcel
 * form writes the greeting first and the base fields after it. obtain builds an outgoing message,
 * and the byte[] and Parcel constructors rebuild received or passed-on ones.
 */
package com.obvanor.hi7.hi7client.im.message.friendwanted;

import android.os.Parcel;

import com.obvanor.hi7.hi7client.im.message.CustomMessageContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通缉令的问候语消息: the greeting the publisher wrote on the wanted post.
 */
@MessageTag(value = "CT:WantedHelloMsg", flag = MessageTag.ISPERSISTED)
public class FriendWantedHelloMessage extends CustomMessageContent {
    private String helloContent;

    protected FriendWantedHelloMessage() {
    }

    public FriendWantedHelloMessage(byte[] data) {
        // The base constructor reads its own fields; the bytes are then parsed again for the
        // greeting, which stays null if they are not valid JSON.
        super(data);
        try {
            helloContent = new JSONObject(new String(data, "UTF-8")).optString("helloContent");
        } catch (JSONException | UnsupportedEncodingException e) {
        }
    }

    public FriendWantedHelloMessage(Parcel in) {
        helloContent = ParcelUtils.readFromParcel(in);
        // The greeting is read before the base fields because writeToParcel writes it first.
        readFromParcel(in);
    }

    /**
     * Only the greeting is set; the base fields keep whatever the protected no-argument
     * constructor leaves.
     */
    public static FriendWantedHelloMessage obtain(String greet) {
        FriendWantedHelloMessage message = new FriendWantedHelloMessage();
        message.helloContent = greet;
        return message;
    }

    public String getHelloContent() {
        return helloContent;
    }

    @Override
    public byte[] encode() {
        try {
            // Relies on super.encode() giving a JSON object; if it does not parse, the result is
            // an empty byte array.
            JSONObject json = new JSONObject(new String(super.encode(), "UTF-8"));
            json.put("helloContent", helloContent);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, helloContent);
        super.writeToParcel(dest, flags);
    }

    public static final Creator<FriendWantedHelloMessage> CREATOR = new Creator<FriendWantedHelloMessage>() {
        @Override
        public FriendWantedHelloMessage createFromParcel(Parcel source) {
            return new FriendWantedHelloMessage(source);
        }

        @Override
        public FriendWantedHelloMessage[] newArray(int size) {
            return new FriendWantedHelloMessage[size];
        }
    };
}
