/*
 * Maps a chat group and two per-member record types to ORMLite columns and builds them from server
 * JSON. Group.fromJson(JSONObject, boolean) fills a Group field by field and can also build
 * GroupUserInfo entries from an appUserList array into the users list, which is held only in
 * memory. The String overload parses text and delegates with members turned off.
 * GroupBlackListEntity.fromJson parses an array and saves each row through the DAO it is given.
 * toJson writes the scalar fields back out, but under keys that do not all match what fromJson
 * reads, so the two do not round-trip.
 */
package com.obvanor.hi7.hi7client.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obvanor.hi7.foundation.log.LogUtils;
import com.obvanor.hi7.hi7client.database.GroupBlackListDao;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.callback.DateTimeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群的实体表
 */
@DatabaseTable(tableName = "Group")
public class Group implements IEntity {

    /**
     * Values meant for groupDisturb; fromJson copies whatever int the msgSwitch key holds, and
     * nothing in this class checks that it is one of these two.
     */
    public static final int DISTURB_CLOSE = 0;
    public static final int DISTURB_OPEN = 1;
    /**
     * 群组id
     */
    @DatabaseField(id = true)
    private String groupId;
    /**
     * 群组名
     */
    @DatabaseField
    private String name;
    /**
     * 群组头像路径
     */
    @DatabaseField
    private String headImg;
    /**
     * 创建者id
     */
    @DatabaseField
    private String creator;
    /**
     * 删除标志位
     */
    @DatabaseField
    private int isDelete;
    /**
     * 是否是私密群组
     */
    @DatabaseField
    private int isPrivate;
    /**
     * 创建时间(yyyy-MM-dd HH:mm:ss)
     */
    @DatabaseField
    private long createDate;
    /**
     * 群资料更新时间(yyyy-MM-dd HH:mm:ss)
     */
    @DatabaseField
    private long updateDate;
    /**
     * 群成员数量
     */
    @DatabaseField
    private int memberNums;
    /**
     * 群成员数量上限
     */
    @DatabaseField
    private int limit;
    /**
     * 群公告
     */
    @DatabaseField
    private String announcement;


    /**
     * Do-not-disturb setting. It is read from the msgSwitch JSON key but written by toJson under
     * groupDisturb.
     */
    @DatabaseField
    private int groupDisturb;

    /**
     * Source-only marker with no members and no value list, so on the getter and setters it
     * documents intent without the compiler restricting the int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupDisturb {
    }

    /**
     * Kept as the raw string from JSON; this class never parses it.
     */
    @DatabaseField
    private String unReadGroupRequest;
    /**
     * 群共享的im账号
     */
    @DatabaseField
    private String imAccount;
    /**
     * 群内用户信息集合，只有获取到群详情的时候才会有值。所以用临时变量存储，不进行入库操作。
     */
    private List<GroupUserInfo> users = new ArrayList<>();

    /**
     * 群成员
     */
    public static class GroupUserInfo implements IEntity {
        /**
         * Assigned by ORMLite on insert; no getter exposes it, so callers identify members by
         * groupId and userId instead.
         */
        @DatabaseField(generatedId = true)
        private long id;

        /**
         * fromJson copies the parent group's id here, which ties each member back to its group.
         */
        @DatabaseField
        private String groupId;

        @DatabaseField
        private String userId;
        /**
         * 成员昵称
         */
        @DatabaseField
        private String nickName;
        /**
         * 成员头像路径
         */
        @DatabaseField
        private String headImg;
        /**
         * 群成员关系
         */
        @DatabaseField
        private int relation;
        /**
         * 用户年龄
         */
        @DatabaseField
        private String userAge;
        /**
         * 用户性别
         */
        @DatabaseField
        private String userSex;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public int getRelation() {
            return relation;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }

        public String getUserAge() {
            return userAge;
        }

        public void setUserAge(String userAge) {
            this.userAge = userAge;
        }

        public String getUserSex() {
            return userSex;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
        }

        @Nullable
        @Override
        public String entityId() {
            return userId;
        }

        @Nullable
        @Override
        public String entityName() {
            return nickName;
        }

        @Nullable
        @Override
        public String entityDescription() {
            // Members have no description and return null, whereas Group returns its announcement.
            return null;
        }

        @Nullable
        @Override
        public String entityImage() {
            return headImg;
        }

        /**
         * Returns 0, the same value as SortDefine.SORT_FIREND.
         */
        @Override
        public short entitySort() {
            return 0;
        }

        @Override
        public long entityOrder() {
            return 0;
        }
    }

    @Keep
    public static class GroupBlackListEntity {
        @DatabaseField(generatedId = true)
        private long id;
        /**
         * 用户性别
         */
        @DatabaseField
        private String userSex;

        @DatabaseField
        private String groupId;

        @DatabaseField
        private String userId;

        @DatabaseField
        private String nickName;

        @DatabaseField
        private String headImg;

        @DatabaseField
        private int relation;

        @DatabaseField
        private int age;


        public String getUserSex() {
            return userSex;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public int getRelation() {
            return relation;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }


        /**
         * Parses a JSON array of blacklist entries and saves each one through the given DAO. A
         * null json returns null without parsing. An empty array gives an empty list. Any
         * exception while parsing or saving makes the whole result null.
         */
        public static ArrayList<GroupBlackListEntity> fromJson(String json, GroupBlackListDao groupBlackListDao) {
            ArrayList<GroupBlackListEntity> groups = null;
            if (json != null) {
                try {
                    groups = new ArrayList<>();
                    JSONArray jsonAry = new JSONArray(json);
                    // The constructor either returns an array or throws, so only the length test
                    // has an effect here.
                    if (jsonAry != null && jsonAry.length() > 0) {
                        for (int i = 0; i < jsonAry.length(); i++) {
                            // An element that is not an object throws ClassCastException, which
                            // the catch below turns into a null result for the whole call.
                            JSONObject user = (JSONObject) jsonAry.get(i);
                            GroupBlackListEntity groupBlackListEntity = new GroupBlackListEntity();
                            groupBlackListEntity.setUserSex(user.optString("userSex"));
                            groupBlackListEntity.setGroupId(user.optString("groupId"));
                            groupBlackListEntity.setUserId(user.optString("userId"));
                            groupBlackListEntity.setNickName(user.optString("nickName"));
                            groupBlackListEntity.setHeadImg(user.optString("headImg"));
                            groupBlackListEntity.setRelation(user.optInt("relation"));
                            groupBlackListEntity.setAge(user.optInt("age"));
                            // Entries are added to the list only when a DAO is present. With three
                            // entries and a null DAO the method logs three errors and returns an
                            // empty, non-null list.
                            if (groupBlackListDao != null) {
                                groups.add(groupBlackListEntity);
                                //黑名单插入
                                groupBlackListDao.saveBlackListEntry(groupBlackListEntity);
                                LogUtils.i("Group实体中：表Group_BlackList insert 成功！");
                            } else {
                                LogUtils.e("GroupBlackListEntity:传递的groupBlackListDao为null");
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e("GroupBlackListEntity：json解析有误 Line:141");
                    groups = null;
                }
            }
            return groups;
        }

    }


    /**
     * Parses text and delegates with containMember false, so users stays empty. Malformed JSON
     * prints a stack trace and returns null.
     */
    public static Group fromJson(String json) {
        Group ret = null;
        try {
            ret = fromJson(new JSONObject(json), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Any exception, including one from a null groupJson or a bad member entry, is caught and
     * yields null rather than a half-filled Group.
     */
    public static Group fromJson(JSONObject groupJson, boolean containMember) {
        Group ret = null;
        try {
            ret = new Group();
            ret.users = new ArrayList<>();
            ret.setGroupId(groupJson.optString("groupId"));
            ret.setName(groupJson.optString("name"));
            ret.setHeadImg(groupJson.optString("headImg"));
            ret.setCreator(groupJson.optString("creator"));
            ret.setIsDelete(groupJson.optInt("isDelete"));
            ret.setIsPrivate(groupJson.optInt("isPrivate"));
            // createDate is accepted only as text in this pattern; unlike updateDate below, a
            // numeric millisecond value is not used directly.
            ret.setCreateDate(DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss", groupJson.optString("createDate")));
            ret.setAnnouncement(groupJson.optString("announcement"));
            ret.setUnReadGroupRequest(groupJson.optString("unReadGroupRequest"));

            // Accepts either form of updateDate. A number such as 1500000000000 fails no parse and
            // is stored as is. A formatted string cannot be read as a long, so optLong returns the
            // -1 fallback and the string is parsed with the pattern. Values 0 and 1 also take the
            // string path.
            long updateDate = groupJson.optLong("updateDate", -1);
            if (updateDate > 1) {
                ret.setUpdateDate(updateDate);
            } else {
                ret.setUpdateDate(DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss", groupJson.optString("updateDate")));
            }

            ret.setMemberNums(groupJson.optInt("memberNums"));
            ret.setLimit(groupJson.optInt("limit"));
            // The server's msgSwitch key fills groupDisturb; setMsgSwitch below is an alias for
            // the same field.
            ret.setGroupDisturb(groupJson.optInt("msgSwitch"));
            ret.setImAccount(groupJson.optString("imAccount"));
            if (containMember) {
                String appUserList = groupJson.optString("appUserList");
                // A missing appUserList gives optString an empty string, so no members are added
                // and users stays empty.
                if (!TextUtils.isEmpty(appUserList)) {
                    JSONArray jArray = new JSONArray(appUserList);
                    for (int i = 0; i < jArray.length(); i++) {
                        // optJSONObject returns null for a non-object element; the following
                        // optString then throws, and the catch makes the whole group null.
                        JSONObject user = jArray.optJSONObject(i);
                        GroupUserInfo userInfo = new GroupUserInfo();
                        userInfo.setGroupId(ret.getGroupId());
                        userInfo.setUserId(user.optString("userId"));
                        userInfo.setNickName(user.optString("nickName"));
                        userInfo.setHeadImg(user.optString("headImg"));
                        userInfo.setRelation(user.optInt("relation"));
                        userInfo.setUserSex(user.optString("userSex"));
                        // The JSON key is age, but the value is stored as a string in userAge.
                        userInfo.setUserAge(user.optString("age"));
                        ret.users.add(userInfo);
                    }
                }
            }
        } catch (Exception ex) {
            ret = null;
        }
        return ret;
    }

    /**
     * Serializes the scalar fields. Any JSONException is printed and the partly built object is
     * still returned as text.
     */
    public String toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("groupId", this.groupId);
            ret.put("name", this.name);
            ret.put("headImg", this.headImg);
            ret.put("creator", this.creator);
            ret.put("isDelete", this.isDelete);
            ret.put("isPrivate", this.isPrivate);
            // Written as milliseconds, while fromJson reads createDate only as a formatted string.
            ret.put("createDate", this.createDate);
            ret.put("updateDate", this.updateDate);
            ret.put("memberNums", this.memberNums);
            ret.put("limit", this.limit);
            ret.put("groupDisturb", this.groupDisturb);
            ret.put("imAccount", this.imAccount);
            ret.put("announcement", this.announcement);
            ret.put("unReadGroupRequest", this.unReadGroupRequest);
            // Members are never serialized: this writes the literal string "[]", and fromJson
            // reads appUserList rather than users.
            ret.put("users", "[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // org.json drops a key whose value is null, so null string fields are simply absent from
        // the output.
        return ret.toString();
    }

    public String getImAccount() {
        return imAccount;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public int getMemberNums() {
        return memberNums;
    }

    public void setMemberNums(int memberNums) {
        this.memberNums = memberNums;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @GroupDisturb
    public int getGroupDisturb() {
        return groupDisturb;
    }

    public void setGroupDisturb(@GroupDisturb int groupDisturb) {
        this.groupDisturb = groupDisturb;
    }

    /**
     * Same effect as setGroupDisturb, named after the msgSwitch JSON key that carries this value.
     */
    public void setMsgSwitch(@GroupDisturb int groupDisturb) {
        this.groupDisturb = groupDisturb;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getUnReadGroupRequest() {
        return unReadGroupRequest;
    }

    public void setUnReadGroupRequest(String unReadGroupRequest) {
        this.unReadGroupRequest = unReadGroupRequest;
    }

    /**
     * A null argument becomes a new empty list, so users never becomes null through this setter.
     * Any other list is stored by reference, so later changes the caller makes to it show up in
     * this group.
     */
    public void setAppUserList(List<GroupUserInfo> users) {
        if (users == null) {
            this.users = new ArrayList<>();
        } else {
            this.users = users;
        }
    }

    /**
     * 获取群内用户信息集合。注意，只有在获取群详情的时候才会有值，否则为一个空的集合。
     */
    public List<GroupUserInfo> getUsers() {
        // Returns the live list rather than a copy, so adding to or removing from it changes this
        // group's members.
        return users;
    }

    @Override
    public String toString() {
        return "Group{" +
                "groupId='" + groupId + '\'' +
                ", name='" + name + '\'' +
                ", headImg='" + headImg + '\'' +
                ", creator='" + creator + '\'' +
                ", isDelete=" + isDelete +
                ", isPrivate=" + isPrivate +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                ", memberNums=" + memberNums +
                ", limit=" + limit +
                ", announcement='" + announcement + '\'' +
                ", groupDisturb=" + groupDisturb +
                ", imAccount='" + imAccount + '\'' +
                ", unReadGroupRequest='" + unReadGroupRequest + '\'' +
                ", users=" + users +
                '}';
    }

    @Override
    public String entityId() {
        return groupId;
    }

    @Override
    public String entityName() {
        return name;
    }

    @Override
    public String entityDescription() {
        // The announcement doubles as the entity description.
        return announcement;
    }

    @Override
    public String entityImage() {
        return headImg;
    }

    @Override
    public short entitySort() {
        return SortDefine.SORT_GROUP;
    }

    @Override
    public long entityOrder() {
        // Orders groups by createDate in milliseconds, so older groups report smaller values.
        return createDate;
    }
}
