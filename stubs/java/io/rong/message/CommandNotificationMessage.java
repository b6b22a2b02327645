// Stand-in for the RongCloud IM SDK's command notification message (io.rong.message.CommandNotificationMessage), wire name
// "RC:CmdNtf", JSON {"name", "data", "extra", "user"}: an app command name with its data.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:CmdNtf", flag = MessageTag.ISPERSISTED)
public class CommandNotificationMessage extends JsonContent {
    private String name;
    private String data;

    protected CommandNotificationMessage() {
    }

    public CommandNotificationMessage(byte[] data) {
        decode(data);
    }

    protected CommandNotificationMessage(Parcel in) {
        readParcel(in);
    }


    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("name", name);
        json.put("data", data);
    }

    @Override
    void read(JSONObject json) {
        name = opt(json, "name");
        data = opt(json, "data");
    }

    public static final Creator<CommandNotificationMessage> CREATOR = new Creator<CommandNotificationMessage>() {
        @Override
        public CommandNotificationMessage createFromParcel(Parcel source) {
            return new CommandNotificationMessage(source);
        }

        @Override
        public CommandNotificationMessage[] newArray(int size) {
            return new CommandNotificationMessage[size];
        }
    };
}
