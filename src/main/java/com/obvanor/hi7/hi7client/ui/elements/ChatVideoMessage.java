/*
 * An IM message type with no payload. encode always returns an empty JSON object, the byte[]
 * constructor discards its input and nothing is parcelled, so the tag alone identifies it.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 聊天中的视频消息类型（注册到 IM 的消息类型之一）。
 */
@MessageTag(value = "CT:VideoMsg", flag = 3)
public class ChatVideoMessage extends MessageContent {

    public ChatVideoMessage() {
    }

    public ChatVideoMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        return "{}".getBytes();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
