package com.obvanor.hi7.hi7client.cards.helper;

import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人卡片创建器，通过联系人或者群组实体对象创建卡片实体对象
 */
public class ContactCardBuilder {
    /**
     * 创建一组用户联系人卡片
     *
     * @return
     */
    public static List<ContactCardEntity> getUserCards() {
        // buildCard never returns null for a UserInfo, so this list has no null entries.
        List<UserInfo> userInfos = ContactManager.getInstance().getFriends();
        List<ContactCardEntity> cards = new ArrayList<>();

        for (UserInfo info : userInfos) {
            cards.add(buildCard(info));
        }

        return cards;
    }

    /**
     * 创建一组群组卡片
     *
     * @return
     */
    public static List<ContactCardEntity> getGroupCards() {
        List<Group> groups = ContactManager.getInstance().getGroups();
        List<ContactCardEntity> cards = new ArrayList<>();

        for (Group group : groups) {
            cards.add(buildCard(group));
        }

        return cards;
    }

    /**
     * 创建一个新的联系人卡片，不支持的实体类型返回null
     *
     * @return
     */
    public static ContactCardEntity buildCard(IEntity entity) {
        if (entity instanceof UserInfo) {
            UserInfo info = (UserInfo) entity;
            // The card is returned before the history callback runs, so lastMessage may be set
            // later or never, for example when onError fires.
            final ContactCardEntity card = new ContactCardEntity(info.getUserId(), UserInfo.class);
            // The value returned by onUnreadCleared becomes the card's unread count.
            card.setUnreadCount(ImManager.getInstance().onUnreadCleared(Conversation.ConversationType.PRIVATE, info.getUserId()));
            card.setEntity(info);
            //加载最后一条消息
            ImManager.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, info.getUserId(), -1, 1,
                    new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            onHistoryLoaded((List<Message>) o);
                        }

                        public void onHistoryLoaded(List<Message> histories) {
                            // An empty history leaves lastMessage unchanged. Only the first
                            // returned message is shown.
                            if (histories != null && histories.size() > 0) {
                                card.setLastMessage(MessageUtils.buildDisplayDigest(histories.get(0)));
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });

            //设置最后会话时间
            com.obvanor.hi7.hi7client.entity.Conversation conversation = ImManager.getInstance().getConversation("private", info.getUserId());
            // With no known conversation, the last conversation time is left unset.
            if (conversation != null) {
                card.setLastConversationTime(conversation.getLastTime());
            }
            return card;
        } else if (entity instanceof Group) {
            Group group = (Group) entity;
            // Same steps as the user branch, keyed by groupId, with GROUP conversation types.
            final ContactCardEntity card = new ContactCardEntity(group.getGroupId(), UserInfo.class);
            card.setUnreadCount(ImManager.getInstance().onUnreadCleared(Conversation.ConversationType.GROUP, group.getGroupId()));
            card.setEntity(group);
            //加载最后一条消息
            ImManager.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP, group.getGroupId(), -1, 1,
                    new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            onHistoryLoaded((List<Message>) o);
                        }

                        public void onHistoryLoaded(List<Message> histories) {
                            if (histories != null && histories.size() > 0) {
                                card.setLastMessage(MessageUtils.buildDisplayDigest(histories.get(0)));
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });

            //设置最后会话时间
            com.obvanor.hi7.hi7client.entity.Conversation conversation = ImManager.getInstance().getConversation("group", group.getGroupId());
            if (conversation != null) {
                card.setLastConversationTime(conversation.getLastTime());
            }
            return card;
        } else {
            // Only UserInfo and Group are supported. Callers must handle null for anything else.
            return null;
        }
    }
}
