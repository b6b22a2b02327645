// Stand-in for the RongCloud IM SDK's command notification message (io.rong.message.CommandNotificationMessage), wire name
// "RC:CmdNtf", JSON {"name", "data", "extra", "user"}: an app command name with its data.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * This lacks the SDK's obtain(name, data), so name and data here come only from decoded bytes.
 */
@MessageTag(value = "RC:CmdNtf", flag = MessageTag.ISPERSISTED)
public class CommandNotificationMessage extends CommandContent {

    protected CommandNotificationMessage() {
    }

    public CommandNotificationMessage(byte[] data) {
        decode(data);
    }

    protected CommandNotificationMessage(Parcel in) {
        readParcel(in);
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
