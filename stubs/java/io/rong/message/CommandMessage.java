// Stand-in for the RongCloud IM SDK's command message (io.rong.message.CommandMessage), wire name
// "RC:CmdMsg", JSON {"name", "data", "extra", "user"}: an app command name with its data.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:CmdMsg", flag = MessageTag.NONE)
public class CommandMessage extends JsonContent {
    private String name;
    private String data;

    protected CommandMessage() {
    }

    public CommandMessage(byte[] data) {
        decode(data);
    }

    protected CommandMessage(Parcel in) {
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

    public static final Creator<CommandMessage> CREATOR = new Creator<CommandMessage>() {
        @Override
        public CommandMessage createFromParcel(Parcel source) {
            return new CommandMessage(source);
        }

        @Override
        public CommandMessage[] newArray(int size) {
            return new CommandMessage[size];
        }
    };
}
