package com.obvanor.hi7.hi7client.cards.entity;

import android.support.annotation.NonNull;

import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

/**
 * 联系人卡片实体：包装一个联系人、群组或功能卡片实体，附带未读数、最后一条消息和最后会话时间
 */
public class ContactCardEntity extends CommonEntity {
    private int unreadCount;
    private CharSequence lastMessage;
    private long lastConversationTime;

    public ContactCardEntity() {
    }

    public ContactCardEntity(@NonNull String id, @NonNull Class<? extends IEntity> _class) {
        super(id, _class);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public CharSequence getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(CharSequence lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastConversationTime() {
        return lastConversationTime;
    }

    public void setLastConversationTime(long lastConversationTime) {
        this.lastConversationTime = lastConversationTime;
    }
}
