/*
 * Builds, copies and inspects chat messages, and translates between app-level ids and chat-service
 * (IM) ids. Outgoing messages get the sender's and target's app ids written into the content's
 * "extra" JSON. The resolve and push methods read those ids back and remember each pair in two
 * shared maps, one per direction. Extra JSON is read and written only for text, voice, image,
 * information-notification and CustomMessageContent types; for other types it is read as empty and
 * writes are dropped. The rest turns message content into preview text and type codes, and
 * replaces face markers with image spans in a TextView.
 */
package com.obvanor.hi7.hi7client.im.helper;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.im.message.BottleMessage;
import com.obvanor.hi7.hi7client.im.message.CTImageMessage;
import com.obvanor.hi7.hi7client.im.message.CardMessage;
import com.obvanor.hi7.hi7client.im.message.CustomMessageContent;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;
import com.obvanor.hi7.hi7client.im.message.ShareMessage;
import com.obvanor.hi7.hi7client.im.message.VideoMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.callback.RegexUtils;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;
import com.obvanor.hi7.hi7client.widget.FaceImageSpan;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理工具类
 */
public class MessageUtils {

    public static final String CHAT_TYPE = "chatType";
    public static final String EXTRA = "extra";

    /**
     * Keys come from buildCacheKey, so the same id can map differently per conversation type;
     * filled only through cacheMapping and emptied by clearCache.
     */
    private static ConcurrentHashMap<String, String> forwardCache = new ConcurrentHashMap<>(100);// key:appId -> value:融云id
    /**
     * Reverse of forwardCache; resolveTargetId, resolveSenderId and the push methods look up
     * incoming IM ids here before parsing extra JSON.
     */
    private static ConcurrentHashMap<String, String> reverseCache = new ConcurrentHashMap<>(100);// key:融云id -> value:appId

    /**
     * Sender id, avatar and nickname come from the logged-in account in SessionManager, so a
     * session must exist before calling.
     */
    public static Message createOutgoingMessage(String targetId,
                                                Conversation.ConversationType conversationType,
                                                MessageContent messageContent) {
        UserInfo2 account = SessionManager.getInstance().getAccount();
        return buildMessage(account.getUserId(), account.getAvatar(), account.getNickName(),
                targetId, conversationType, messageContent);
    }

    /**
     * Also attaches a UserInfo built from the sender fields, and writes appSenderId/appTargetId
     * into extra through setAppIds. For content types that saveExtra ignores, those ids are
     * silently not stored.
     */
    public static Message buildMessage(String senderUserId, String senderPortraitUri,
                                       String senderName, String targetId, Conversation.ConversationType conversationType, MessageContent messageContent) {
        Message message = Message.obtain(targetId, conversationType, messageContent);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        UserInfo userInfo = new UserInfo(senderUserId, senderName, Uri.parse(senderPortraitUri));
        // Message.obtain may hold null content, so the user info is attached only when content
        // exists.
        if (message.getContent() != null) {
            message.getContent().setUserInfo(userInfo);
        }
        setAppIds(message.getContent(), targetId, senderUserId);
        return message;
    }

    /**
     * 复制消息对象
     *
     * @param message 要复制的消息对象
     * @return 复制得到的新对象
     */
    public static Message copyMessage(Message message) {
        MessageContent content = copyContent(message.getContent());
        Message msg = Message.obtain(message.getTargetId(), message.getConversationType(), content);
        msg.setSenderUserId(message.getSenderUserId());
        msg.setMessageDirection(message.getMessageDirection());
        msg.setSentTime(System.currentTimeMillis());
        msg.getContent().setUserInfo(message.getContent().getUserInfo());
        return msg;
    }

    /**
     * Returns null for any content type not listed below, InformationNotificationMessage excepted.
     * Each branch passes only the constructor fields shown, plus the three thumbnail setters for
     * CTImageMessage. Extra JSON and user info are not copied here.
     */
    public static MessageContent copyContent(MessageContent messageContent) {
        MessageContent content = null;
        if (messageContent instanceof TextMessage) {
            content = TextMessage.obtain(((TextMessage) messageContent).getContent());
        } else if (messageContent instanceof VoiceMessage) {
            content = VoiceMessage.obtain(((VoiceMessage) messageContent).getUri(),
                    ((VoiceMessage) messageContent).getDuration());
        } else if (messageContent instanceof ImageMessage) {
            content = ImageMessage.obtain(((ImageMessage) messageContent).getThumUri(),
                    ((ImageMessage) messageContent).getLocalUri());
        } else if (messageContent instanceof CTImageMessage) {
            content = CTImageMessage.obtain(((CTImageMessage) messageContent).getDirectory(),
                    ((CTImageMessage) messageContent).getFilename());
            ((CTImageMessage) content).setThumbnail(((CTImageMessage) messageContent).getThumbnail());
            ((CTImageMessage) content).setThumbnailWidth(((CTImageMessage) messageContent).getThumbnailWidth());
            ((CTImageMessage) content).setThumbnailHeight(((CTImageMessage) messageContent).getThumbnailHeight());
        } else if (messageContent instanceof VideoMessage) {
            content = VideoMessage.obtain(((VideoMessage) messageContent).getVideoUrl(),
                    ((VideoMessage) messageContent).getVideoImageUrl(),
                    ((VideoMessage) messageContent).getVideoLocalUrl(),
                    ((VideoMessage) messageContent).getVideoLocalImage());
        } else if (messageContent instanceof MagicExpressionMessage) {
            content = MagicExpressionMessage.obtain(((MagicExpressionMessage) messageContent).exId,
                    ((MagicExpressionMessage) messageContent).getExThumbnailUrl(),
                    ((MagicExpressionMessage) messageContent).getExThumbnail());
        } else if (messageContent instanceof InformationNotificationMessage) {
            content = InformationNotificationMessage.obtain(
                    ((InformationNotificationMessage) messageContent).getMessage());
        } else if (messageContent instanceof CardMessage) {
            content = CardMessage.obtain(((CardMessage) messageContent).getUserSex(),
                    ((CardMessage) messageContent).getHeadImg(),
                    ((CardMessage) messageContent).getNickName(),
                    ((CardMessage) messageContent).getBubbleNumber(),
                    ((CardMessage) messageContent).getUserId());
        } else if (messageContent instanceof BottleMessage) {
            content = BottleMessage.obtain(((BottleMessage) messageContent).getBottleId(),
                    ((BottleMessage) messageContent).getTitle(),
                    ((BottleMessage) messageContent).getOpenDate(),
                    ((BottleMessage) messageContent).getOpenDateF(),
                    ((BottleMessage) messageContent).getContent(),
                    ((BottleMessage) messageContent).getType());
        } else if (messageContent instanceof ShareMessage) {
            content = ShareMessage.obtain(((ShareMessage) messageContent).getTargetId(),
                    ((ShareMessage) messageContent).getImageUrl(),
                    ((ShareMessage) messageContent).getContent(),
                    ((ShareMessage) messageContent).getContentType(),
                    ((ShareMessage) messageContent).getMessageType());
        }
        return content;
    }

    /**
     * Accepts the same five content types that getExtraJson and saveExtra handle, so these are
     * exactly the contents that can carry app ids in extra.
     */
    public static boolean isStorableContent(MessageContent messageContent) {
        return messageContent instanceof CustomMessageContent
                || messageContent instanceof TextMessage
                || messageContent instanceof VoiceMessage
                || messageContent instanceof ImageMessage
                || messageContent instanceof InformationNotificationMessage;
    }

    /**
     * For example ("PRIVATE", "1001") gives "conversationType:PRIVATE,targetId:1001"; callers pass
     * type.getName().
     */
    private static String buildCacheKey(String targetType, String targetId) {
        return String.format("conversationType:%s,targetId:%s", targetType, targetId);
    }

    /**
     * Empties both directions together, so no lookup can still succeed in one map after the other
     * is cleared.
     */
    public static void clearCache() {
        forwardCache.clear();
        reverseCache.clear();
    }

    /**
     * 收到Push时，解析App端的目标id
     *
     * @param msg PushNotificationMessage类型的数据结构
     * @return 根据融云聊天id解析出的App端id
     */
    public static String getPushTargetId(PushNotificationMessage msg) {
        // Lookup is by the IM target id in the reverse map, so a pair cached earlier by
        // resolveImAccount or resolveTargetId also serves pushes.
        String key = buildCacheKey(msg.getConversationType().getName(), msg.getTargetId());
        String targetId = reverseCache.get(key);
        // An empty value counts as missing, so the extra JSON is parsed on each call until a
        // mapping is cached.
        if (TextUtils.isEmpty(targetId)) {// 不存在则进行解析
            String extra = msg.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject extraJson = new JSONObject(extra);
                    // optString returns "" when the key is absent, and malformed JSON leaves
                    // targetId empty, so both cases end in the fallback below.
                    targetId = extraJson.optString("appTargetId");
                } catch (JSONException e) {
                }
            }
            if (!TextUtils.isEmpty(targetId)) {
                cacheMapping(msg.getConversationType().getName(), targetId, msg.getTargetId());
            } else {
                // Falls back to the raw IM id. This is not cached, so the next push for the same
                // target parses extra again.
                targetId = msg.getTargetId();
            }
        }
        return targetId;
    }

    /**
     * 收到Push时，发送者是谁
     *
     * @param msg PushNotificationMessage类型的数据结构
     * @return 根据融云聊天id解析出的App端id
     */
    public static String getPushSenderId(PushNotificationMessage msg) {
        String key = buildCacheKey(msg.getConversationType().getName(), msg.getSenderId());
        String senderId = reverseCache.get(key);
        if (TextUtils.isEmpty(senderId)) {// 不存在则进行解析
            String extra = msg.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject extraJson = new JSONObject(extra);
                    senderId = extraJson.optString("appSenderId");
                } catch (JSONException e) {
                }
            }
            if (!TextUtils.isEmpty(senderId)) {
                cacheMapping(msg.getConversationType().getName(), senderId, msg.getSenderId());
            } else {
                senderId = msg.getSenderId();
            }
        }
        return senderId;
    }

    /**
     * Same lookup-then-parse flow as getPushTargetId, but reads extra from the message content.
     * getExtraJson never returns null, so optString is always safe here.
     */
    public static String resolveTargetId(Message msg) {
        String key = buildCacheKey(msg.getConversationType().getName(), msg.getTargetId());
        String targetId = reverseCache.get(key);
        if (TextUtils.isEmpty(targetId)) {// 不存在则进行解析
            JSONObject extraJSON = getExtraJson(msg.getContent());
            targetId = extraJSON.optString("appTargetId");
            if (!TextUtils.isEmpty(targetId)) {
                cacheMapping(msg.getConversationType().getName(), targetId, msg.getTargetId());
            } else {
                targetId = msg.getTargetId();
            }
        }
        return targetId;
    }

    /**
     * Treats the user id in the content's UserInfo as the app-level sender id; buildMessage sets
     * that UserInfo from the app sender id. With no UserInfo, the IM sender id is returned
     * uncached.
     */
    public static String resolveSenderId(Message msg) {
        String key = buildCacheKey(msg.getConversationType().getName(), msg.getSenderUserId());
        String senderId = reverseCache.get(key);
        if (TextUtils.isEmpty(senderId)) {// 不存在则进行解析
            if (msg.getContent() != null && msg.getContent().getUserInfo() != null) {
                senderId = msg.getContent().getUserInfo().getUserId();
            }
            if (!TextUtils.isEmpty(senderId)) {
                cacheMapping(msg.getConversationType().getName(), senderId, msg.getSenderUserId());
            } else {
                senderId = msg.getSenderUserId();
            }
        }
        return senderId;
    }

    /**
     * 解析appId对应的融云IMid并缓存
     */
    public static String resolveImAccount(Conversation.ConversationType type, String appId) {
        String imAccount = "";
        if (TextUtils.isEmpty(appId)) {// 传入的id为空
            return imAccount;
        }
        imAccount = forwardCache.get(buildCacheKey(type.getName(), appId));// 从缓存中取出IM id
        if (TextUtils.isEmpty(imAccount)) {
            if (type == Conversation.ConversationType.PRIVATE) {
                if (SessionManager.getInstance().isUserName(appId)) {
                    imAccount = SessionManager.getInstance().getAccount().getImAccount();
                } else {
                    com.obvanor.hi7.hi7client.entity.UserInfo info = ContactManager.getInstance().getUserInfo(appId);
                    if (info != null) {
                        imAccount = info.getImAccount();
                    }
                }
            } else if (type == Conversation.ConversationType.GROUP) {
                Group group = ContactManager.getInstance().getGroup(appId);
                if (group != null) {
                    imAccount = group.getImAccount();
                }
            }
            if (TextUtils.isEmpty(imAccount)) {
                imAccount = appId;
            }
            cacheMapping(type.getName(), appId, imAccount);
        }
        return imAccount;
    }

    /**
     * Assumes the message's target id is still an app id; an IM id with no cached mapping comes
     * back unchanged through the appId fallback.
     */
    public static String getTargetImAccount(Message msg) {
        return resolveImAccount(msg.getConversationType(), msg.getTargetId());
    }

    /**
     * Writes both directions at once. An existing entry is never overwritten, so the first pair
     * seen for a key wins until clearCache runs.
     */
    private static void cacheMapping(String type, String appId, String imAccount) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(imAccount)) {
            return;
        }
        String forwardKey = buildCacheKey(type, appId);
        if (!forwardCache.containsKey(forwardKey)) {
            forwardCache.put(forwardKey, imAccount);
        }
        String reverseKey = buildCacheKey(type, imAccount);
        if (!reverseCache.containsKey(reverseKey)) {
            reverseCache.put(reverseKey, appId);
        }
    }

    /**
     * Never returns null: unsupported types, empty extra and unparsable extra all yield a new
     * empty JSONObject. A caller that adds keys and saves it will replace unparsable extra with
     * only the new keys.
     */
    public static JSONObject getExtraJson(MessageContent messageContent) {
        String extra = null;
        if (messageContent instanceof CustomMessageContent) {
            extra = ((CustomMessageContent) messageContent).getExtra();
        } else if (messageContent instanceof TextMessage) {
            extra = ((TextMessage) messageContent).getExtra();
        } else if (messageContent instanceof VoiceMessage) {
            extra = ((VoiceMessage) messageContent).getExtra();
        } else if (messageContent instanceof ImageMessage) {
            extra = ((ImageMessage) messageContent).getExtra();
        } else if (messageContent instanceof InformationNotificationMessage) {
            extra = ((InformationNotificationMessage) messageContent).getExtra();
        }
        JSONObject extraJSON = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                extraJSON = new JSONObject(extra);
            } catch (JSONException e) {
            }
        }
        return extraJSON != null ? extraJSON : new JSONObject();
    }

    /**
     * A null type is stored as "", so the key is always present afterwards.
     */
    public static void setChatType(MessageContent messageContent, String type) {
        if (type == null) {
            type = "";
        }
        JSONObject extraJSON = getExtraJson(messageContent);
        try {
            extraJSON.put(CHAT_TYPE, type);
        } catch (JSONException e) {

        }
        saveExtra(messageContent, extraJSON);
    }

    /**
     * Merges into the existing extra JSON, so other keys such as appSenderId/appTargetId are kept.
     */
    public static void setExtraObject(MessageContent messageContent, JSONObject value) {
        JSONObject extraJSON = getExtraJson(messageContent);
        try {
            extraJSON.put(EXTRA, value);
        } catch (JSONException e) {
        }
        saveExtra(messageContent, extraJSON);
    }

    /**
     * Null when extra has no "extra" key or its value is not a JSON object, as optJSONObject
     * returns.
     */
    @Nullable
    public static JSONObject getExtraObject(MessageContent messageContent) {
        JSONObject extraJSON = getExtraJson(messageContent);
        return extraJSON.optJSONObject(EXTRA);
    }

    /**
     * These are the keys resolveTargetId, getPushTargetId and getPushSenderId read back.
     */
    private static void setAppIds(MessageContent messageContent, String targetId, String senderUserId) {
        JSONObject extraJSON = getExtraJson(messageContent);
        try {
            extraJSON.put("appSenderId", senderUserId);
            extraJSON.put("appTargetId", targetId);
        } catch (Exception e) {
        }
        saveExtra(messageContent, extraJSON);
    }

    /**
     * Must list the same types as getExtraJson; a type read there but missing here would lose
     * every change made to its extra.
     */
    private static void saveExtra(MessageContent messageContent, JSONObject extraJSON) {
        if (messageContent instanceof CustomMessageContent) {
            ((CustomMessageContent) messageContent).setExtra(extraJSON.toString());
        } else if (messageContent instanceof TextMessage) {
            ((TextMessage) messageContent).setExtra(extraJSON.toString());
        } else if (messageContent instanceof VoiceMessage) {
            ((VoiceMessage) messageContent).setExtra(extraJSON.toString());
        } else if (messageContent instanceof ImageMessage) {
            ((ImageMessage) messageContent).setExtra(extraJSON.toString());
        } else if (messageContent instanceof InformationNotificationMessage) {
            ((InformationNotificationMessage) messageContent).setExtra(extraJSON.toString());
        }
    }

    /**
     * Builds a one-line preview. In non-private chats the prefix is the sender name plus ":\n", or
     * the raw sender id with no separator when the content has no UserInfo. Types mapped to "" or
     * not listed at all produce only the prefix.
     */
    public static CharSequence buildDisplayDigest(Message message) {
        MessageContent messageContent = message.getContent();
        String prefix = "";
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            prefix = "";
        } else {
            if (message.getContent().getUserInfo() == null) {
                prefix = message.getSenderUserId();
            } else {
                prefix = message.getContent().getUserInfo().getName() + ":\n";
            }
        }
        String content = "";
        if (messageContent instanceof TextMessage) {
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                prefix = "";
            }
            String text = ((TextMessage) messageContent).getContent();
            if (!TextUtils.isEmpty(text)) {
                // Matches markers such as "#[face/png/f_static_012.png]#", with exactly three
                // digits.
                String regex = "\\#\\[face/png/f_static_\\d{3}\\.png\\]\\#";
                List<String> ranges = RegexUtils.findMatchRanges(regex, text);
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                for (String range : ranges) {
                    int start = StringUtils.str2Int(range.split("-")[0]);
                    int end = StringUtils.str2Int(range.split("-")[1]);
                    // setSpan uses end+1, so end is taken as the index of the closing '#'.
                    // Dropping the 11-character "#[face/png/" prefix and the ".png]#" suffix
                    // leaves "f_static_012".
                    String faceName = text.substring(start + 11, end - 5);
                    Drawable drawable = ResourceUtils.loadDrawableByName(faceName);
                    drawable.setBounds(0, 0, Dimension.dip2px(20.0F),
                            Dimension.dip2px(20.0F));
                    FaceImageSpan span = new FaceImageSpan(drawable, 1);
                    ssb.setSpan(span, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // String.valueOf returns only the characters of the builder, so the markers stay
                // as text in the result; applyFaceSpans can turn them into images later.
                content = String.valueOf(ssb);
            }
        } else if (messageContent instanceof VoiceMessage) {
            content = "发来一段[语音]";
        } else if (messageContent instanceof ImageMessage) {
            content = "发来一张[图片]";
        } else if (messageContent instanceof CTImageMessage) {
            content = "发来一张[图片]";
        } else if (messageContent instanceof VideoMessage) {
            content = "发来一段[小视频]";
        } else if (messageContent instanceof MagicExpressionMessage) {
            content = "发来一个[魔法表情]";
        } else if (messageContent instanceof InformationNotificationMessage) {
            content = "";
        } else if (messageContent instanceof CardMessage) {
            // getIsFirstJoinGroup is compared with "1" by equals on the returned value, so that
            // value must be non-null for card messages.
            if (((CardMessage) messageContent).getIsFirstJoinGroup().equals("1")) {
                content = "我刚刚加入了群聊，给各位问好";
            } else {
                content = "发来一张[名片]";
            }
        } else if (messageContent instanceof BottleMessage) {
            content = "";
        } else if (messageContent instanceof ShareMessage) {
            if (((ShareMessage) messageContent).getMessageType().equals("cell_type_add_group_msg")) {
                content = "";
            } else if (((ShareMessage) messageContent).getMessageType().equals("cell_type_forum_msg")) {
                content = "";
            } else {
                content = "";
            }
        }
        return String.format("%s%s", prefix, content);
    }

    /**
     * ImageMessage and CTImageMessage share code 3. A bottle is 7 when its type is "1" and 8
     * otherwise. InformationNotificationMessage and unlisted types give -1.
     */
    public static int getMessageTypeCode(Message msg) {
        MessageContent content = msg.getContent();
        if (content instanceof TextMessage) {// 文本消息
            return 1;
        } else if (content instanceof VoiceMessage) {// 语音消息
            return 2;
        } else if (content instanceof ImageMessage) {// 图片消息
            return 3;
        } else if (content instanceof CTImageMessage) {// 新的图片消息
            return 3;
        } else if (content instanceof VideoMessage) {// 视频消息
            return 4;
        } else if (content instanceof MagicExpressionMessage) {// 魔法表情消息
            return 5;
        } else if (content instanceof CardMessage) {// 名片消息
            return 6;
        } else if (content instanceof BottleMessage) {// 漂流瓶消息
            if (TextUtils.equals(((BottleMessage) content).getType(), "1")) {
                return 7;
            } else {
                return 8;
            }
        } else if (content instanceof ShareMessage) {// 分享消息
            return 9;
        }
        return -1;
    }

    /**
     * 在原有CharSequence基础上刷新表情span
     */
    public static void applyFaceSpans(CharSequence digest, TextView textView) {
        // An empty digest leaves the TextView's current text untouched.
        if (!TextUtils.isEmpty(digest)) {
            String regex = "\\#\\[face/png/f_static_\\d{3}\\.png\\]\\#";
            List<String> ranges = RegexUtils.findMatchRanges(regex, digest.toString());
            Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
            // Icon size is the font's full line height in pixels; with top -40 and bottom 10 it is
            // 50, so faces scale with the TextView's text size.
            int transformW = (int) (fontMetrics.bottom - fontMetrics.top);// 以字体高度计算像素
            SpannableStringBuilder ssb = new SpannableStringBuilder(digest);
            for (String range : ranges) {
                int start = StringUtils.str2Int(range.split("-")[0]);
                int end = StringUtils.str2Int(range.split("-")[1]);
                String faceName = digest.toString().substring(start + 11, end - 5);
                Drawable drawable = ResourceUtils.loadDrawableByName(faceName);
                // A square drawable sized to the line height, replacing the fixed 20dp used in
                // buildDisplayDigest.
                drawable.setBounds(0, 0, transformW, transformW);
                FaceImageSpan span = new FaceImageSpan(drawable, 1);
                ssb.setSpan(span, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(ssb);
        }
    }
}
