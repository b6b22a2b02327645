// Stand-in for the RongCloud IM SDK's text message (io.rong.message.TextMessage), wire name
// "RC:TxtMsg", JSON {"content", "extra", "user"}.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * obtain sets only content; the byte and Parcel constructors decode JSON, where read takes content
 * from the "content" key, or null when absent.
 */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TextMessage extends JsonContent {
    private String content;

    protected TextMessage() {
    }

    public TextMessage(byte[] data) {
        decode(data);
    }

    protected TextMessage(Parcel in) {
        readParcel(in);
    }

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("content", content);
    }

    @Override
    void read(JSONObject json) {
        content = opt(json, "content");
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
