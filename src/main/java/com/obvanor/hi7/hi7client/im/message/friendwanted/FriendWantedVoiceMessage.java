/*
 * A persisted IM message in the wanted-post family that adds nothing of its own. Its fields, JSON
 * form and parcel layout all come from FriendWantedBaseMessage, and this class only supplies the
 * message tag and constructors that forward to it.
 */
package com.obvanor.hi7.hi7client.im.message.friendwanted;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 语音回答的通缉令消息 (answer type 1)
 */
@MessageTag(value = "CT:WantedVoiceMsg", flag = MessageTag.ISPERSISTED)
public class FriendWantedVoiceMessage extends FriendWantedBaseMessage {

    public FriendWantedVoiceMessage(String wantedId, String publishUserId, String candidatesUserId,
                                   String content, int status, int type) {
        super(wantedId, publishUserId, candidatesUserId, content, status, type);
    }

    public FriendWantedVoiceMessage(byte[] data) {
        super(data);
    }

    public FriendWantedVoiceMessage(Parcel in) {
        super(in);
    }

    /**
     * Each concrete Parcelable needs its own CREATOR. This one forwards to the Parcel constructor,
     * which reads only the base fields.
     */
    public static final Creator<FriendWantedVoiceMessage> CREATOR = new Creator<FriendWantedVoiceMessage>() {
        @Override
        public FriendWantedVoiceMessage createFromParcel(Parcel source) {
            return new FriendWantedVoiceMessage(source);
        }

        @Override
        public FriendWantedVoiceMessage[] newArray(int size) {
            return new FriendWantedVoiceMessage[size];
        }
    };
}
