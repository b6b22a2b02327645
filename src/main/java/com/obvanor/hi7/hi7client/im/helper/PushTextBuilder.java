/*
 * Produces the notification line for a message: a "name: " prefix, then text with face markers
 * removed or a fixed phrase per content type. Private and group chats use different wording. Any
 * other conversation or content type gets a generic phrase with no name.
 */
package com.obvanor.hi7.hi7client.im.helper;

import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.im.message.CTImageMessage;
import com.obvanor.hi7.hi7client.im.message.CardMessage;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;
import com.obvanor.hi7.hi7client.im.message.VideoMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * 推送文案构造助手
 */

public class PushTextBuilder {

    // 构建推送文案
    public static String buildPushText(Message message) {
        // 获取相应的昵称
        UserInfo userInfo = message.getContent().getUserInfo();
        // Stays "" when neither the content's UserInfo nor a contact lookup supplies a name, so
        // the text then has no name prefix.
        String number = "";
        if (userInfo != null) {
            number = userInfo.getName() + ": ";
        } else {
            // Without UserInfo, the name is looked up by the message's app-level target id,
            // resolved through MessageUtils.
            String userId = MessageUtils.resolveTargetId(message);
            com.obvanor.hi7.hi7client.entity.UserInfo info = ContactManager.getInstance().getUserInfo(userId);
            if (info != null) {
                number = info.entityName() + ": ";
            }
        }
        return buildNumberText(number, message);
    }

    /**
     * Returns from each listed branch; every case not matched falls through to the generic phrase
     * at the end.
     */
    private static String buildNumberText(String number, Message message) {
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            if (message.getContent() instanceof TextMessage) {// 文本消息
                // Face markers such as "#[face/png/f_static_012.png]#" are deleted, so a message
                // with only faces yields the name prefix alone.
                return number + ((TextMessage) (message.getContent())).getContent().replaceAll("\\#\\[face/png/f_static_\\d{3}\\.png\\]\\#", "");
            } else if (message.getContent() instanceof ImageMessage || message.getContent() instanceof CTImageMessage) {// 图片消息
                return number + "发来一张图片";
            } else if (message.getContent() instanceof MagicExpressionMessage) {// 魔法表情
                return number + "发来一个魔法表情";
            } else if (message.getContent() instanceof VideoMessage) {// 视频
                return number + "发来一段小视频";
            } else if (message.getContent() instanceof VoiceMessage) {// 语音
                return number + "发来一段语音";
            } else if (message.getContent() instanceof CardMessage) {// 名片
                return number + "发来一张名片";
            }
        } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            if (message.getContent() instanceof TextMessage) {// 文本消息
                return number + ((TextMessage) (message.getContent())).getContent().replaceAll("\\#\\[face/png/f_static_\\d{3}\\.png\\]\\#", "");
            } else if (message.getContent() instanceof ImageMessage || message.getContent() instanceof CTImageMessage) {// 图片消息
                return number + "在群里发了一张图片";
            } else if (message.getContent() instanceof MagicExpressionMessage) {// 魔法表情
                return number + "在群里发了一个魔法表情";
            } else if (message.getContent() instanceof VideoMessage) {// 视频
                return number + "在群里发了一段小视频";
            } else if (message.getContent() instanceof VoiceMessage) {// 语音
                return number + "在群里发了一段语音";
            } else if (message.getContent() instanceof CardMessage) {// 名片
                // A card whose first-join flag is "1" becomes the group greeting instead of the
                // card phrase.
                if (((CardMessage) message.getContent()).getIsFirstJoinGroup().equals("1")) {
                    return number + "我刚刚加入了群聊，给各位问好";
                } else {
                    return number + "在群里发了一张名片";
                }
            }
        }
        // This phrase drops the name prefix, even when one was found.
        return "发了一条信息";
    }
}
