// Stand-in for the RongCloud IM SDK's command message (io.rong.message.CommandMessage), wire name
// "RC:CmdMsg", JSON {"name", "data", "extra", "user"}: an app command name with its data.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * This lacks the SDK's obtain(name, data), so name and data are set only by decoding bytes.
 */
@MessageTag(value = "RC:CmdMsg", flag = MessageTag.NONE)
public class CommandMessage extends CommandContent {

    protected CommandMessage() {
    }

    public CommandMessage(byte[] data) {
        decode(data);
    }

    protected CommandMessage(Parcel in) {
        readParcel(in);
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
