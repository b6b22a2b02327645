/*
 * An IM message type with no payload. encode always sends an empty JSON object, the byte[]
 * constructor ignores its data and the parcel form is empty, so only the tag distinguishes it.
 */
package com.obvanor.hi7.hi7client.ui.elements;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 聊天中的打赏消息类型（注册到 IM 的消息类型之一）。
 */
@MessageTag(value = "CT:GratuityMsg", flag = 3)
public class ChatGratuityMessage extends MessageContent {

    public ChatGratuityMessage() {
    }

    public ChatGratuityMessage(byte[] data) {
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
