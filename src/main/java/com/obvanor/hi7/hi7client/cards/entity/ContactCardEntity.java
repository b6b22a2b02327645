/*
 * Wraps one IEntity for the card list. The annotated fields (id, translation, rotation, last touch
 * time) are stored through ORMLite, while the unread count, last message, last conversation time
 * and the last* position fields live only in memory and are lost when the card is reloaded.
 * isChanged compares against the previous instance, and only the entity, id, unread count and
 * message count toward a change.
 */
package com.obvanor.hi7.hi7client.cards.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

/**
 * 联系人卡片实体：包装一个联系人、群组或功能卡片实体，附带未读数、最后一条消息和最后会话时间；
 * 卡片的位置、旋转和最后触摸时间存入contactcardentity表（主键为getId()）
 */
public class ContactCardEntity extends CommonEntity {
    /**
     * useGetSet makes ORMLite read and write the id through the getter and setter instead of the
     * field itself.
     */
    @DatabaseField(id = true, useGetSet = true)
    private String id;
    @DatabaseField
    private float translationX;
    @DatabaseField
    private float translationY;
    /**
     * New cards start at -1 until a value is stored or loaded.
     */
    @DatabaseField
    private float rotation = -1;
    @DatabaseField
    private long lastTouchTime;
    /**
     * Not annotated, so not stored in the table.
     */
    private float lastTranslationX;
    private float lastTranslationY;
    private float lastRotation;
    private int unreadCount;
    private CharSequence lastMessage;
    private long lastConversationTime;

    public ContactCardEntity() {
    }

    /**
     * The id and entity class are passed to CommonEntity.
     */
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

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }

    public float getLastTranslationX() {
        return lastTranslationX;
    }

    public void setLastTranslationX(float lastTranslationX) {
        this.lastTranslationX = lastTranslationX;
    }

    public float getLastTranslationY() {
        return lastTranslationY;
    }

    public void setLastTranslationY(float lastTranslationY) {
        this.lastTranslationY = lastTranslationY;
    }

    public float getLastRotation() {
        return lastRotation;
    }

    public void setLastRotation(float lastRotation) {
        this.lastRotation = lastRotation;
    }

    /**
     * 与旧卡片相比是否需要刷新界面：没有旧卡片、换了实体、未读数或最后一条消息不同
     */
    public boolean isChanged(ContactCardEntity old) {
        // The entity is compared by reference, so an equal entity that was loaded again still
        // counts as changed. Example: same entity and id, unread 3 before and 4 now gives true;
        // only a new translationX gives false, since position and rotation are not compared.
        // TextUtils.equals treats two nulls as equal and compares text by characters, so styling
        // spans alone do not count.
        return old == null || old.getEntity() != getEntity() || !TextUtils.equals(old.getId(), getId())
                || old.unreadCount != unreadCount || !TextUtils.equals(old.lastMessage, lastMessage);
    }
}
