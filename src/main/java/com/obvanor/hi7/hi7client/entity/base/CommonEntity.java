/*
 * Wraps an IEntity, or stands in for one with loose fields, so that items of different kinds can
 * be keyed, compared, sorted and passed between components as one type. While an entity is
 * attached, the getters read it live; setEntity also copies its values into the fields, and those
 * copies are what the setters change and what parcelling carries. Identity is the pair of type
 * string and id: equals and hashCode use both, getObjectKey joins them into a set key, and
 * compareTo orders by sort, then order, then id.
 */
package com.obvanor.hi7.hi7client.entity.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.utils.OrderSetObject;
import com.obvanor.hi7.foundation.utils.StringUtils;

/**
 * 通用模型
 */
public class CommonEntity implements Parcelable, OrderSetObject<String>, Comparable {
    protected String mId;
    protected String mType;
    protected String mName;
    protected String mDescription;
    protected String mImage;
    /**
     * When non-null this wins over every m-field in the getters, so setters like setName have no
     * visible effect until the entity is set to null.
     */
    protected IEntity mEntity;
    protected long mOrder;
    protected short mSort;

    public CommonEntity() {

    }

    public CommonEntity(IEntity data) {
        setEntity(data);
    }

    public CommonEntity(@NonNull String id, @NonNull Class<? extends IEntity> _class) {
        mId = id;
        // Type is stored as Class.toString(), for example "class a.b.C", the same form getType and
        // equalType produce, so string comparison matches across both paths.
        mType = _class.toString();
    }

    @Nullable
    public String getId() {
        return mEntity != null ? mEntity.entityId() : mId;
    }

    public void setId(@Nullable String id) {
        mId = id;
    }

    public Long getIdWithLong() {
        return StringUtils.str2Long(getId());
    }

    public void setIdWithLong(long id) {
        mId = String.valueOf(id);
    }

    @Nullable
    public String getType() {
        return mEntity != null ? mEntity.getClass().toString() : mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setType(@Nullable Class<? extends IEntity> _class) {
        if (_class == null) {
            mType = null;
        } else {
            mType = _class.toString();
        }
    }

    public boolean equalType(Class<? extends IEntity> _class) {
        boolean result = false;

        if (getType() != null && _class != null) {
            result = _class.toString().equals(getType());
        }


        return result;
    }

    @Nullable
    public String getName() {
        return mEntity != null ? mEntity.entityName() : mName;
    }

    public void setName(@Nullable String name) {
        mName = name;
    }

    @Nullable
    public String getDescription() {
        return mEntity != null ? mEntity.entityDescription() : mDescription;
    }

    public void setDescription(@Nullable String description) {
        mDescription = description;
    }

    @Nullable
    public String getImage() {
        return mEntity != null ? mEntity.entityImage() : mImage;
    }

    public void setImage(@Nullable String image) {
        mImage = image;
    }

    @Nullable
    public IEntity getEntity() {
        return mEntity;
    }

    /**
     * Passing null detaches the entity but keeps the last copied values, so the getters then
     * return that snapshot.
     */
    public void setEntity(@Nullable IEntity data) {
        mEntity = data;

        if (data != null) {
            mId = mEntity.entityId();
            mType = mEntity.getClass().toString();
            mDescription = mEntity.entityDescription();
            mImage = mEntity.entityImage();
            mName = mEntity.entityName();
            mOrder = mEntity.entityOrder();
            mSort = mEntity.entitySort();
        }
    }

    public short getSort() {
        return mEntity != null ? mEntity.entitySort() : mSort;
    }

    public void setSort(short sort) {
        mSort = sort;
    }

    public long getOrder() {
        return mEntity != null ? mEntity.entityOrder() : mOrder;
    }

    public void setOrder(long order) {
        mOrder = order;
    }

    /**
     * Needs a public no-argument constructor on _class; if instantiation fails the stack trace is
     * printed and null is returned instead of throwing.
     */
    public static <T extends CommonEntity> T entityToCommonEntity(@NonNull IEntity data, @NonNull Class<T> _class) {
        T comm = null;
        try {
            comm = _class.newInstance();
            comm.setEntity(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comm;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CommonEntity))
            return false;

        if (!TextUtils.equals(getId(), ((CommonEntity) o).getId())) {
            return false;
        }

        // Two wrappers are equal when their id and type strings match, both compared null-safely,
        // so wrappers around different objects with equal ids count as the same element.
        return TextUtils.equals(getType(), ((CommonEntity) o).getType());
    }

    @Override
    public
    @NonNull
    String getObjectKey() {
        if (mEntity == null) {
            return getKey(null, mId);
        } else {
            return getKey(mEntity.getClass(), mId);
        }
    }

    /**
     * With a type, the key is its class string followed directly by the id, e.g. "class a.B" and
     * "7" give "class a.B7"; without a type the key is just the id, and a null id counts as empty.
     */
    public static String getKey(Class<? extends IEntity> type, String entityID) {
        if (entityID == null)
            entityID = "";
        String key = null;
        if (type != null) {
            key = String.format("%s%s", type.toString(), entityID);
        } else {
            key = entityID;
        }

        return key;
    }

    @Override
    public int hashCode() {
        String type = getType();
        String id = getId();
        type = type == null ? "" : type;
        id = id == null ? "" : id;
        // Builds "[type#id]" with nulls as empty strings, so objects that equals accepts always
        // share a hash.
        String key = String.format("[%s#%s]", type, id);
        return key.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        int ret = -1;
        if (!(o instanceof CommonEntity)) {
            ret = 1;
            return ret;
        }
        short s1 = getSort();
        long d1 = getOrder();
        short s2 = ((CommonEntity) o).getSort();
        long d2 = ((CommonEntity) o).getOrder();
        // A lower sort comes first; within one sort a larger order comes first, e.g. orders 5 and
        // 3 give -1 for the 5; ties fall back to ascending id strings. Any non-CommonEntity
        // argument yields 1.
        if (s1 > s2)
            ret = 1;
        else if (s1 < s2)
            ret = -1;
        else if (d1 > d2)
            ret = -1;
        else if (d1 < d2)
            ret = 1;
        else {
            String id1 = getId();
            String id2 = ((CommonEntity) o).getId();
            id1 = id1 == null ? "" : id1;
            id2 = id2 == null ? "" : id2;
            ret = id1.compareTo(id2);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "CommonEntity{" +
                "mId='" + mId + '\'' +
                ", mType='" + mType + '\'' +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mEntity=" + mEntity +
                ", mOrder=" + mOrder +
                ", mSort=" + mSort +
                "}\r\n";
    }

    /**
     * Reads in exactly the order writeToParcel writes; sort and the wrapped entity are not
     * carried, so an unparcelled copy has sort 0 and no entity.
     */
    protected CommonEntity(Parcel in) {
        mId = in.readString();
        mType = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        mImage = in.readString();
        mOrder = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mImage);
        dest.writeLong(mOrder);
    }

    public static final Parcelable.Creator<CommonEntity> CREATOR = new Parcelable.Creator<CommonEntity>() {
        @Override
        public CommonEntity createFromParcel(Parcel in) {
            return new CommonEntity(in);
        }

        @Override
        public CommonEntity[] newArray(int size) {
            return new CommonEntity[size];
        }
    };
}
