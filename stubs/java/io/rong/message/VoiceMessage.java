// Stand-in for the RongCloud IM SDK's voice message (io.rong.message.VoiceMessage), wire name
// "RC:VcMsg", JSON {"uri", "duration" (seconds), "extra", "user"}: points at the recorded file.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends JsonContent {
    private Uri uri;
    private int duration;

    protected VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        decode(data);
    }

    protected VoiceMessage(Parcel in) {
        readParcel(in);
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri;
        message.duration = duration;
        return message;
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        // The RongCloud SDK sends the recording itself, base64-encoded under "content"; this stub
        // sends only its uri under "uri", so no audio data travels.
        if (uri != null) {
            json.put("uri", uri.toString());
        }
        json.put("duration", duration);
    }

    @Override
    void read(JSONObject json) {
        String value = opt(json, "uri");
        uri = value == null ? null : Uri.parse(value);
        duration = json.optInt("duration");
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) {
            return new VoiceMessage(source);
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
