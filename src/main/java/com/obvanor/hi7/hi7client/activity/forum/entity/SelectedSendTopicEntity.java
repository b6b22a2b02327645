/*
 * Carries a chosen topic's title, content, picture, tid and an int sendType between Android
 * components as a Parcelable, written by writeToParcel and rebuilt through CREATOR.
 */
package com.obvanor.hi7.hi7client.activity.forum.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedSendTopicEntity implements Parcelable {
    private String title;//标题

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    private int sendType;

    private String content;//帖子内容

    private String picture;//帖子图片
    private String tid;//帖子id

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }


    /**
     * Leaves every string null and sendType 0 until the setters run.
     */
    public SelectedSendTopicEntity() {
    }

    /**
     * Reads in the order writeToParcel writes: title, content, picture, sendType, tid. A new field must
     * go into both methods at the same position.
     */
    protected SelectedSendTopicEntity(Parcel in) {
        title = in.readString();
        content = in.readString();
        picture = in.readString();
        sendType = in.readInt();
        tid = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel. newArray only allocates an empty array of the requested size.
     */
    public static final Creator<SelectedSendTopicEntity> CREATOR = new Creator<SelectedSendTopicEntity>() {
        @Override
        public SelectedSendTopicEntity createFromParcel(Parcel in) {
            return new SelectedSendTopicEntity(in);
        }

        @Override
        public SelectedSendTopicEntity[] newArray(int size) {
            return new SelectedSendTopicEntity[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null through, so unset strings come back as null after
        // the round trip.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(picture);
        dest.writeInt(sendType);
        dest.writeString(tid);
    }
}
