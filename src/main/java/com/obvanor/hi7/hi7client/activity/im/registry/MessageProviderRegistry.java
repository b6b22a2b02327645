/*
 * Gives each pair of a message style number and a message content class a stable integer index.
 * createProviderAt takes that index as an item view type, and the cell class at the index is built
 * by reflection. Three static collections grow in step: providerClasses and messageTypes hold the
 * cell class and style number at each index, and keyIndexes maps a "style:className" key to that
 * index. snapshot copies them into an instance, so indexOf, createProvider, createProviderAt and
 * getProviderClass read a fixed table even if register is called later.
 */
package com.obvanor.hi7.hi7client.activity.im.registry;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvanor.hi7.hi7client.activity.im.cell.BottleMessageCell;
import com.obvanor.hi7.hi7client.activity.im.cell.CTImageMessageCell;
import com.obvanor.hi7.hi7client.activity.im.cell.CardMessageProvider;
import com.obvanor.hi7.hi7client.activity.im.cell.ExpressionMessageCell;
import com.obvanor.hi7.hi7client.activity.im.cell.RongImageMessageCell;
import com.obvanor.hi7.hi7client.activity.im.cell.ShareMessageProvider;
import com.obvanor.hi7.hi7client.activity.im.cell.TextMessageProvider;
import com.obvanor.hi7.hi7client.activity.im.cell.UnknownMessageProvider;
import com.obvanor.hi7.hi7client.activity.im.cell.VideoMessageProvider;
import com.obvanor.hi7.hi7client.activity.im.cell.VoiceMessageProvider;
import com.obvanor.hi7.hi7client.activity.im.cell.base.BaseMessageCell;
import com.obvanor.hi7.hi7client.activity.im.cell.base.SystemMessageCell;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedHelloReceiveCell;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedHelloSendCell;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedImageChatCell;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedImageReceiveCell;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedQuestionChatCell;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedQuestionReceiveCell;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedSendVoiceCell;
import com.obvanor.hi7.hi7client.activity.im.friendwanted.FriendWantedVoiceReceiveCell;
import com.obvanor.hi7.hi7client.im.message.BottleMessage;
import com.obvanor.hi7.hi7client.im.message.CTImageMessage;
import com.obvanor.hi7.hi7client.im.message.CardMessage;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;
import com.obvanor.hi7.hi7client.im.message.ShareMessage;
import com.obvanor.hi7.hi7client.im.message.VideoMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedHelloMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedImageMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedQuestionMessage;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedVoiceMessage;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息Provider注册器
 * 依据消息类型，注册不同的消息Provider，以适配各种类型的消息。
 */
public class MessageProviderRegistry {

    /**
     * Index i in providerClasses and in messageTypes describes the same registration, and
     * keyIndexes values point into both lists.
     */
    private static List<Class<? extends BaseMessageCell>> providerClasses = new ArrayList<>();
    private static List<Integer> messageTypes = new ArrayList<>();
    private static Map<String, Integer> keyIndexes = new HashMap<>();

    /**
     * Per-instance copies filled only by snapshot; the instance methods read these, never the
     * static collections.
     */
    private List<Class<? extends BaseMessageCell>> instanceClasses;
    private Map<String, Integer> instanceIndexes;
    private List<Integer> instanceTypes = new ArrayList<>();


    static {
        // First registration, so key "2:NULL" gets index 0; it is the entry for style 2 with no
        // content class.
        MessageProviderRegistry.register(2, null, UnknownMessageProvider.class);
        // Gets index 1; the nine style-1 registrations that follow take indexes 1 to 9.
        MessageProviderRegistry.register(1, TextMessage.class, TextMessageProvider.class);
        MessageProviderRegistry.register(1, VoiceMessage.class, VoiceMessageProvider.class);
        MessageProviderRegistry.register(1, CTImageMessage.class, CTImageMessageCell.class);
        MessageProviderRegistry.register(1, ImageMessage.class, RongImageMessageCell.class);
        MessageProviderRegistry.register(1, VideoMessage.class, VideoMessageProvider.class);
        MessageProviderRegistry.register(1, MagicExpressionMessage.class, ExpressionMessageCell.class);
        MessageProviderRegistry.register(1, CardMessage.class, CardMessageProvider.class);
        MessageProviderRegistry.register(1, BottleMessage.class, BottleMessageCell.class);
        MessageProviderRegistry.register(1, ShareMessage.class, ShareMessageProvider.class);
        // The same content and cell classes under style 2 form new keys, so they get separate
        // indexes, starting at 10 for TextMessage.
        MessageProviderRegistry.register(2, TextMessage.class, TextMessageProvider.class);
        MessageProviderRegistry.register(2, VoiceMessage.class, VoiceMessageProvider.class);
        MessageProviderRegistry.register(2, CTImageMessage.class, CTImageMessageCell.class);
        MessageProviderRegistry.register(2, ImageMessage.class, RongImageMessageCell.class);
        MessageProviderRegistry.register(2, VideoMessage.class, VideoMessageProvider.class);
        MessageProviderRegistry.register(2, MagicExpressionMessage.class, ExpressionMessageCell.class);
        MessageProviderRegistry.register(2, CardMessage.class, CardMessageProvider.class);
        MessageProviderRegistry.register(2, BottleMessage.class, BottleMessageCell.class);
        MessageProviderRegistry.register(2, ShareMessage.class, ShareMessageProvider.class);

        // The only style-0 entry, registered for information notifications.
        MessageProviderRegistry.register(0, InformationNotificationMessage.class, SystemMessageCell.class);

        MessageProviderRegistry.register(2, FriendWantedVoiceMessage.class, FriendWantedVoiceReceiveCell.class);
        MessageProviderRegistry.register(2, FriendWantedImageMessage.class, FriendWantedImageReceiveCell.class);
        MessageProviderRegistry.register(2, FriendWantedQuestionMessage.class, FriendWantedQuestionReceiveCell.class);
        MessageProviderRegistry.register(1, FriendWantedHelloMessage.class, FriendWantedHelloSendCell.class);

        MessageProviderRegistry.register(1, FriendWantedVoiceMessage.class, FriendWantedSendVoiceCell.class);
        MessageProviderRegistry.register(1, FriendWantedImageMessage.class, FriendWantedImageChatCell.class);
        MessageProviderRegistry.register(1, FriendWantedQuestionMessage.class, FriendWantedQuestionChatCell.class);
        MessageProviderRegistry.register(2, FriendWantedHelloMessage.class, FriendWantedHelloReceiveCell.class);
    }

    /**
     * 注册消息ProviderCell类，所有的会话消息界面Cell都需要注册。
     *
     * @param type 消息样式类型：接收方还是发送方
     * @param clazz ProviderCell类
     */
    public static synchronized void register(int type, @Nullable Class<? extends MessageContent> contentType, @NonNull Class<? extends BaseMessageCell> clazz) {
        String key = buildKey(type, contentType);
        // The first registration of a key wins, and later duplicates are ignored. Existing indexes
        // therefore never shift, and all three collections stay the same length.
        if (!keyIndexes.containsKey(key)) {
            keyIndexes.put(key, providerClasses.size());
            providerClasses.add(clazz);
            messageTypes.add(type);
        }
    }

    private static String buildKey(int type, Class contentType) {
        if (contentType != null) {
            // For example, style 1 with TextMessage gives "1:io.rong.message.TextMessage".
            return String.format("%d:%s", type, contentType.getName());
        }

        // A null content class gives keys such as "2:NULL", which fit only lookups that also pass
        // null.
        return String.format("%d:NULL", type);
    }

    /**
     * 注册消息ProviderCell数量。
     */
    public static int count() {
        // Equals the length of both lists, because register adds to all three collections
        // together.
        return keyIndexes.size();
    }

    /**
     * New collections are built from the static ones, so a later register call does not change the
     * indexes this snapshot hands out.
     */
    public static MessageProviderRegistry snapshot() {
        MessageProviderRegistry snapshot = new MessageProviderRegistry();
        snapshot.instanceClasses = new ArrayList<>(providerClasses);
        snapshot.instanceIndexes = new HashMap<>(keyIndexes);
        snapshot.instanceTypes = new ArrayList<>(messageTypes);

        return snapshot;
    }

    public int size() {
        return instanceClasses.size();
    }

    /**
     * 获取类型为 {@code type} 并且消息类型为 {@code contentType} 的 Provider 的下标。
     *
     * @param type 消息样式类型：接收方还是发送方
     * @param contentType 消息类型
     * @return index 下标。
     */
    public int indexOf(int type, @Nullable Class<? extends MessageContent> contentType) {
        String key = buildKey(type, contentType);
        // An unregistered pair yields -1, which createProvider turns into null.
        Integer index = instanceIndexes.get(key);
        return index == null ? -1 : index;
    }

    /**
     * 创建消息样式ProviderCell，即显示消息的View样式。
     *
     * @param context 上下文
     * @param type 消息样式
     */
    @Nullable
    public BaseMessageCell createProvider(@NonNull Context context, int type, @Nullable Class<? extends MessageContent> contentType) {
        int index = indexOf(type, contentType);

        if (index < 0) {
            return null;
        } else {
            try {
                // Each cell class needs a public (Context, int) constructor. If it is missing or
                // throws, the stack trace is printed and null is returned.
                Constructor<? extends BaseMessageCell> constructor = instanceClasses.get(index).getConstructor(Context.class, int.class);
                return constructor.newInstance(context, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 创建消息样式ProviderCell，即显示消息的View样式。
     *
     * @param context 上下文
     * @param itemViewType 消息样式
     */
    @Nullable
    public BaseMessageCell createProviderAt(@NonNull Context context, int itemViewType) {
        // The item view type is used directly as the registry index, so it must come from this
        // snapshot's indexOf; anything out of range yields null.
        int index = itemViewType;

        if (index < 0) {
            return null;
        } else if (index >= instanceClasses.size()){
            return null;
        } else {
            try {
                Constructor<? extends BaseMessageCell> constructor = instanceClasses.get(index).getConstructor(Context.class, int.class);
                // Passes the style number stored at that index, because only the index is known
                // here.
                return constructor.newInstance(context, instanceTypes.get(index));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Nullable
    public Class<? extends BaseMessageCell> getProviderClass(int index) {
        // Returns null instead of throwing for an index outside the snapshot.
        return index >= 0 && index < instanceClasses.size() ? instanceClasses.get(index) : null;
    }
}
