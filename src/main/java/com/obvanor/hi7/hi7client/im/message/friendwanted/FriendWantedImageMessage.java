/*
 * Wanted-answer message for picture answers, registered under its own persisted tag. It adds no
 * fields or logic to FriendWantedBaseMessage.
 */
package com.obvanor.hi7.hi7client.im.message.friendwanted;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 图片回答的通缉令消息 (answer type 2)
 */
@MessageTag(value = "CT:WantedImageMsg", flag = MessageTag.ISPERSISTED)
public class FriendWantedImageMessage extends FriendWantedBaseMessage {

    public FriendWantedImageMessage(String wantedId, String publishUserId, String candidatesUserId,
                                   String content, int status, int type) {
        // The type is stored as given; this constructor does not fill it in.
        super(wantedId, publishUserId, candidatesUserId, content, status, type);
    }

    public FriendWantedImageMessage(byte[] data) {
        // Decoding, including its handling of bad input, is done entirely by the base class.
        super(data);
    }

    public FriendWantedImageMessage(Parcel in) {
        super(in);
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds the message through the Parcel
     * constructor, which reads fields in the base class's order.
     */
    public static final Creator<FriendWantedImageMessage> CREATOR = new Creator<FriendWantedImageMessage>() {
        @Override
        public FriendWantedImageMessage createFromParcel(Parcel source) {
            return new FriendWantedImageMessage(source);
        }

        @Override
        public FriendWantedImageMessage[] newArray(int size) {
            return new FriendWantedImageMessage[size];
        }
    };
}
