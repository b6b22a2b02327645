// Stand-in for the RongCloud IM SDK's @-mention info (io.rong.imlib.model.MentionedInfo): which
// users a group message mentions. The app only carries it along with a message content.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MentionedInfo implements Parcelable {
    /**
     * This is a plain int here, while the SDK's MentionedInfo uses its MentionedType enum, set
     * through a public constructor that this stub lacks.
     */
    int type;
    List<String> userIdList = new ArrayList<>();
    String mentionedContent;

    MentionedInfo() {
    }

    protected MentionedInfo(Parcel in) {
        type = in.readInt();
        in.readStringList(userIdList);
        mentionedContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeStringList(userIdList);
        dest.writeString(mentionedContent);
    }

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override
        public MentionedInfo createFromParcel(Parcel source) {
            return new MentionedInfo(source);
        }

        @Override
        public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };
}
