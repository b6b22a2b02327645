/*
 * A persisted IM message in the wanted-post family that adds one text field, the question, to what
 * FriendWantedBaseMessage carries. Each transport hook calls the base class first and then handles
 * questionContent, so the base fields always come before it in both the JSON object and the
 * parcel.
 */
package com.obvanor.hi7.hi7client.im.message.friendwanted;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题回答的通缉令消息 (answer type 3): also carries the question of the wanted post.
 */
@MessageTag(value = "CT:WantedQuestionMsg", flag = MessageTag.ISPERSISTED)
public class FriendWantedQuestionMessage extends FriendWantedBaseMessage {
    private String questionContent;

    public FriendWantedQuestionMessage(String wantedId, String publishUserId, String candidatesUserId,
                                       String content, int status, int type, String questionContent) {
        super(wantedId, publishUserId, candidatesUserId, content, status, type);
        this.questionContent = questionContent;
    }

    public FriendWantedQuestionMessage(byte[] data) {
        super(data);
    }

    public FriendWantedQuestionMessage(Parcel in) {
        super(in);
        // This is read after super(in) has consumed the base fields. writeToParcel writes in the
        // same order, and swapping either side would misalign every value read back.
        questionContent = ParcelUtils.readFromParcel(in);
    }

    @Override
    protected void readJson(JSONObject json) {
        super.readJson(json);
        // optString yields an empty string when the key is absent, so a message decoded without a
        // question holds "" rather than null.
        questionContent = json.optString("questionContent");
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        // org.json's put removes the key when the value is null, so a null question is not written
        // and reads back as "".
        json.put("questionContent", questionContent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, questionContent);
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public static final Creator<FriendWantedQuestionMessage> CREATOR = new Creator<FriendWantedQuestionMessage>() {
        @Override
        public FriendWantedQuestionMessage createFromParcel(Parcel source) {
            return new FriendWantedQuestionMessage(source);
        }

        @Override
        public FriendWantedQuestionMessage[] newArray(int size) {
            return new FriendWantedQuestionMessage[size];
        }
    };
}
