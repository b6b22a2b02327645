package com.obvanor.hi7.hi7client.activity.information.profession.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An industry from lib/industry.action ({tid, name, icon, list: [{tid, name}]}), keyed by tid. The
 * detail list is stored in its own table (ProfessionDetailTypeEntity, pid = this tid).
 */
public class ProfessionTypeEntity implements Parcelable {
    @DatabaseField(id = true)
    private int tid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String icon;
    private List<ProfessionDetailTypeEntity> list;

    public ProfessionTypeEntity() {
    }

    public static ProfessionTypeEntity fromJson(JSONObject json) {
        ProfessionTypeEntity entity = new ProfessionTypeEntity();
        entity.tid = json.optInt("tid");
        entity.name = json.optString("name");
        entity.icon = json.optString("icon");
        entity.list = new ArrayList<>();
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ProfessionDetailTypeEntity detail = new ProfessionDetailTypeEntity();
                    detail.tid = item.optInt("tid");
                    detail.pid = entity.tid;
                    detail.name = item.optString("name");
                    entity.list.add(detail);
                }
            }
        }
        return entity;
    }

    public int getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<ProfessionDetailTypeEntity> getList() {
        return list;
    }

    public void setList(List<ProfessionDetailTypeEntity> list) {
        this.list = list;
    }

    protected ProfessionTypeEntity(Parcel in) {
        tid = in.readInt();
        name = in.readString();
        icon = in.readString();
        list = in.createTypedArrayList(ProfessionDetailTypeEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tid);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfessionTypeEntity> CREATOR = new Creator<ProfessionTypeEntity>() {
        @Override
        public ProfessionTypeEntity createFromParcel(Parcel in) {
            return new ProfessionTypeEntity(in);
        }

        @Override
        public ProfessionTypeEntity[] newArray(int size) {
            return new ProfessionTypeEntity[size];
        }
    };

    /**
     * A profession within an industry; pid is the industry's tid.
     */
    public static class ProfessionDetailTypeEntity implements Parcelable {
        @DatabaseField(id = true)
        private int tid;
        @DatabaseField
        private int pid;
        @DatabaseField
        private String name;

        public ProfessionDetailTypeEntity() {
        }

        public int getTid() {
            return tid;
        }

        public int getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        protected ProfessionDetailTypeEntity(Parcel in) {
            tid = in.readInt();
            pid = in.readInt();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(tid);
            dest.writeInt(pid);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ProfessionDetailTypeEntity> CREATOR = new Creator<ProfessionDetailTypeEntity>() {
            @Override
            public ProfessionDetailTypeEntity createFromParcel(Parcel in) {
                return new ProfessionDetailTypeEntity(in);
            }

            @Override
            public ProfessionDetailTypeEntity[] newArray(int size) {
                return new ProfessionDetailTypeEntity[size];
            }
        };
    }
}
