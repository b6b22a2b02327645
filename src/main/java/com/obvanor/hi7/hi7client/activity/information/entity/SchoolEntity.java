package com.obvanor.hi7.hi7client.activity.information.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONObject;

/**
 * A school from lib/school.action ({tid, name}), keyed by tid; date is the year the user gives it
 * on the profile.
 */
public class SchoolEntity implements Parcelable {
    @DatabaseField(id = true)
    private int tid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String date;

    public SchoolEntity() {
    }

    /**
     * Returns null for a null object.
     */
    public static SchoolEntity fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        SchoolEntity entity = new SchoolEntity();
        entity.tid = json.optInt("tid");
        entity.name = json.optString("name");
        entity.date = json.optString("date");
        return entity;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    protected SchoolEntity(Parcel in) {
        tid = in.readInt();
        name = in.readString();
        date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tid);
        dest.writeString(name);
        dest.writeString(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SchoolEntity> CREATOR = new Creator<SchoolEntity>() {
        @Override
        public SchoolEntity createFromParcel(Parcel in) {
            return new SchoolEntity(in);
        }

        @Override
        public SchoolEntity[] newArray(int size) {
            return new SchoolEntity[size];
        }
    };
}
