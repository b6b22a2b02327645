/*
 * Chat conversation summary that ORMLite stores with targetId as its primary key. It is passed
 * between components as a Parcelable and shown through IEntity, ordered by lastTime. The three
 * obtain factories build it from a user, a group or an IM message. The message version looks up
 * the peer's name and avatar in ContactManager and, for private chats, falls back to the user info
 * carried in the message. It returns null when the content is not storable or no name is found.
 * isChecked and groupMemberCount are parcelled but not persisted.
 */
package com.obvanor.hi7.hi7client.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

import io.rong.imlib.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Conversation implements Parcelable, IEntity {
    /**
     * 此处的TargetId代表情况
     * 1.由好友创建时存userId
     * 2.由群组创建时存groupId
     * 3.由Message创建时(发送时取targetId，接收私聊时取senderId，接收群聊时取targetId)
     */

    /**
     * 标识好友（私信）
     */
    public static final String PRIVATE = "private";

    /**
     * 标识群组
     */
    public static final String GROUP = "group";

    /**
     * 标识客服
     */
    public static final String CUSTOM_SERVICE = "custom_service";

    /**
     * 实名制群
     */
    public static final String FRIEND_WANTED = "friend_wanted";

    /**
     * 匿名群
     */
    public static final String ANONYMOUS_GROUP = "anonymous_group";

    /**
     * Conversation id
     */
    @DatabaseField(id = true)
    private String targetId;

    /**
     * 备注名，没有备注时显示真名
     */
    @DatabaseField
    private String nickName;

    /**
     * 消息对象头像地址
     */
    @DatabaseField
    private String headUrl;

    /**
     * 未读消息数量
     */
    @DatabaseField
    private int unreadCount;

    /**
     * 最后的聊天内容
     */
    @DatabaseField
    private String lastChatContent;

    /**
     * 用于排序
     * 最后一次聊天的时间(接收到的或发送的)，ms
     */
    @DatabaseField
    private long lastTime;

    /**
     * 会话类型(如上)
     */
    @DatabaseField
    private String concersationType;

    private boolean isChecked;

    private int groupMemberCount;


    public Conversation() {
    }

    /**
     * The read order must mirror writeToParcel exactly: a byte, an int, three strings, an int, a
     * string, a long and a string. Any mismatch shifts every later field.
     */
    protected Conversation(Parcel in) {
        isChecked = in.readByte() != 0;
        groupMemberCount = in.readInt();
        targetId = in.readString();
        nickName = in.readString();
        headUrl = in.readString();
        unreadCount = in.readInt();
        lastChatContent = in.readString();
        lastTime = in.readLong();
        concersationType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 or 0, because this code writes it with writeByte.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(groupMemberCount);
        dest.writeString(targetId);
        dest.writeString(nickName);
        dest.writeString(headUrl);
        dest.writeInt(unreadCount);
        dest.writeString(lastChatContent);
        dest.writeLong(lastTime);
        dest.writeString(concersationType);
    }

    /**
     * Parcelable requires this CREATOR field to rebuild instances and arrays.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    /**
     * A private conversation with a user. lastTime is set to now so it sorts as the newest, and
     * the unread count stays 0.
     */
    public static Conversation obtain(UserInfo info) {
        Conversation conversation = new Conversation();
        conversation.setTargetId(info.getUserId());
        conversation.setNickName(info.getNickName());
        conversation.setHeadUrl(info.getHeadImg());
        conversation.setLastTime(System.currentTimeMillis());
        conversation.setConcersationType(PRIVATE);
        return conversation;
    }

    /**
     * Same as the user version, keyed by group id and marked GROUP.
     */
    public static Conversation obtain(Group group) {
        Conversation conversation = new Conversation();
        conversation.setTargetId(group.getGroupId());
        conversation.setNickName(group.getName());
        conversation.setHeadUrl(group.getHeadImg());
        conversation.setLastTime(System.currentTimeMillis());
        conversation.setConcersationType(GROUP);
        return conversation;
    }

    /**
     * 由消息构建会话，无法得到名称时返回null
     * <p>
     * 自己发送－》取targetId
     * 自己接收－》私聊取senderId，群组取targetId（即groupId）
     *
     * @param message
     * @return
     */
    @Nullable
    public static Conversation obtain(Message message) {
        // Messages whose content MessageUtils does not treat as storable produce no conversation.
        if (MessageUtils.isStorableContent(message.getContent())) {
            // text is never changed below, so a conversation built from a message always starts
            // with an empty last chat content.
            String text = "";
            String name = "";
            String headUrl = "";
            // The user info carried in the content is only a fallback for private chats when
            // ContactManager has no record.
            io.rong.imlib.model.UserInfo info = null;
            if (message.getContent() != null) {
                info = message.getContent().getUserInfo();
            }
            String targetId = "";
            long msgTime = 0;
            // For outgoing messages the peer is the message target in both private and group
            // chats.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                // 发送方  targetId
                targetId = message.getTargetId();
                if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.GROUP) {
                    //群
                    targetId = message.getTargetId();
                    Group group = ContactManager.getInstance().getGroup(targetId);
                    if (group != null) {
                        name = group.getName();
                        headUrl = group.getHeadImg();
                    } else {
                        name = "";
                        headUrl = "";
                    }
                } else if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.PRIVATE) {
                    targetId = message.getTargetId();
                    UserInfo full = ContactManager.getInstance().getUserInfo(targetId);
                    if (full != null) {
                        String nickName = full.getNickName();
                        // A non-empty remark wins over the nickname. An empty remark falls back to
                        // the nickname.
                        name = TextUtils.isEmpty(full.getRemark()) ? nickName : full.getRemark();
                        headUrl = full.getHeadImg();
                    } else if (info != null) {
                        name = info.getName();
                        // A null portrait URI becomes an empty head URL rather than null.
                        headUrl = info.getPortraitUri() != null ? info.getPortraitUri().toString() : "";
                    }
                }
                // Outgoing messages use sent time and incoming ones use received time, so lastTime
                // reflects this device's side of the exchange.
                msgTime = message.getSentTime();
            } else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.GROUP) {
                    //群
                    targetId = message.getTargetId();
                    Group group = ContactManager.getInstance().getGroup(targetId);
                    if (group != null) {
                        name = group.getName();
                        headUrl = group.getHeadImg();
                    }
                } else if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.PRIVATE) {
                    // For incoming private messages the peer is the sender, because the target id
                    // would be the local user.
                    targetId = message.getSenderUserId();
                    UserInfo full = ContactManager.getInstance().getUserInfo(targetId);
                    if (full != null) {
                        String nickName = full.getNickName();
                        name = TextUtils.isEmpty(full.getRemark()) ? nickName : full.getRemark();
                        headUrl = full.getHeadImg();
                    } else if (info != null) {
                        name = info.getName();
                        headUrl = info.getPortraitUri() != null ? info.getPortraitUri().toString() : "";
                    }
                }
                msgTime = message.getReceivedTime();
            }
            String type;
            // Maps the IM library's conversation type onto this class's PRIVATE and GROUP strings.
            if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.PRIVATE) {
                type = PRIVATE;
            } else if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.GROUP) {
                type = GROUP;
            } else {
                type = PRIVATE;
            }
            // A direction other than SEND or RECEIVE, or a peer without a resolvable name, leaves
            // name empty and yields null.
            if (!TextUtils.isEmpty(name)) {
                Conversation conversation = new Conversation();
                conversation.setTargetId(targetId);
                conversation.setNickName(name);
                conversation.setHeadUrl(headUrl);
                conversation.setLastChatContent(text);
                conversation.setLastTime(msgTime);
                conversation.setConcersationType(type);
                return conversation;
            }
        }
        return null;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastChatContent() {
        return lastChatContent;
    }

    public void setLastChatContent(String lastChatContent) {
        this.lastChatContent = lastChatContent;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getConversationType() {
        return concersationType;
    }

    public void setConcersationType(String concersationType) {
        this.concersationType = concersationType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConcersationType {

    }

    @Nullable
    @Override
    public String entityId() {
        return targetId;
    }

    @Nullable
    @Override
    public String entityName() {
        return nickName;
    }

    @Nullable
    @Override
    public String entityDescription() {
        return lastChatContent;
    }

    @Nullable
    @Override
    public String entityImage() {
        return headUrl;
    }

    @Override
    public short entitySort() {
        return 0;
    }

    @Override
    public long entityOrder() {
        // Exposes the last message time in milliseconds as the ordering value.
        return lastTime;
    }
}
