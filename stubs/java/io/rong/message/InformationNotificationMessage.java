// Stand-in for the RongCloud IM SDK's grey notice message
// (io.rong.message.InformationNotificationMessage), wire name "RC:InfoNtf", JSON {"message", "extra", "user"}.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Made by obtain, or from JSON bytes or a Parcel through the inherited decode, whose read call
 * sets message from the "message" key, or null when that key is absent.
 */
@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends JsonContent {
    private String message;

    protected InformationNotificationMessage() {
    }

    public InformationNotificationMessage(byte[] data) {
        decode(data);
    }

    protected InformationNotificationMessage(Parcel in) {
        readParcel(in);
    }

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage content = new InformationNotificationMessage();
        content.message = message;
        return content;
    }

    public String getMessage() {
        return message;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("message", message);
    }

    @Override
    void read(JSONObject json) {
        message = opt(json, "message");
    }

    public static final Creator<InformationNotificationMessage> CREATOR = new Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel source) {
            return new InformationNotificationMessage(source);
        }

        @Override
        public InformationNotificationMessage[] newArray(int size) {
            return new InformationNotificationMessage[size];
        }
    };
}
