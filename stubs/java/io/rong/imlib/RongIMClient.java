// Stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient): an in-process client that
// keeps each conversation's messages, unread count, last message and notification state in memory.
// connect(token) succeeds for a non-empty token and remembers the current user id; sendMessage
// stores the message (id, sent time, sent status) and reports back; receiveMessage hands an
// incoming message to the store and to the app's OnReceiveMessageListener. Conversations are kept
// per user: connect opens the user's store, logout closes it, init (process start) empties them. A Transport set with
// setTransport carries connect and send to a server; without one, sends succeed locally.
// init(context) sets the default one: ServerTransport, to the server stand-in named by the app's
// config.json.
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        PARAMETER_ERROR(33003, "parameter error"),
        NOT_IN_GROUP(22406, "not in group"),
        REJECTED_BY_BLACKLIST(405, "rejected by blacklist"),
        TOKEN_INCORRECT(31004, "token incorrect"),
        NOT_CONNECTED(30001, "not connected");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /**
     * Callers override either onSuccess(Integer) or onSuccess(Object); the client calls
     * onSuccess(Integer), which by default forwards to onSuccess(Object).
     */
    public static abstract class SendMessageCallback {
        public void onSuccess(Integer messageId) {
            onSuccess((Object) messageId);
        }

        public void onSuccess(Object messageId) {
        }

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many messages of the same batch are still to come
         */
        boolean onReceived(Message message, int left);
    }

    /** The seam to a server: resolves a token to a user id and carries sent messages. */
    public interface Transport {
        /** @return the user id of the token, or null when the token is refused */
        String connect(String token);

        /** @return null when the server took the message, else the reason it refused it */
        ErrorCode send(Message message);

        void disconnect();
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    private static volatile Transport transport;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(InformationNotificationMessage.class);
        registerMessageType(CommandMessage.class);
        registerMessageType(CommandNotificationMessage.class);
    }

    /** Each user's conversations, kept from logout to the next connect as the SDK's local store is. */
    private final Map<String, Map<String, Entry>> stores = new LinkedHashMap<>();
    private Map<String, Entry> conversations = new LinkedHashMap<>();
    private int nextMessageId = 1;
    private String currentUserId;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveMessageListener;

    /** One conversation: its list entry and its stored messages, oldest first. */
    private static class Entry {
        final Conversation conversation;
        final List<Message> messages = new ArrayList<>();

        Entry(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Links the client to the IM server at the app's "msvr://" address (assets/config.json). */
    public static void init(Context context) {
        synchronized (INSTANCE) {
            INSTANCE.stores.clear();
            INSTANCE.conversations = new LinkedHashMap<>();
            INSTANCE.currentUserId = null;
        }
        String address = ServerTransport.serverAddress(context);
        if (address != null) {
            Transport old = transport;
            if (old != null) {
                old.disconnect();
            }
            setTransport(new ServerTransport(address));
        }
    }

    public static void setTransport(Transport value) {
        transport = value;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        TYPES.put(tag.value(), type);
    }

    /** Rebuilds a content of a registered type from its wire name and encoded bytes; null if unknown. */
    public static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = objectName == null ? null : TYPES.get(objectName);
        if (type == null) {
            return null;
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) data);
        } catch (Exception e) {
            return null;
        }
    }

    //
    // Connection
    //

    public void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        Transport t = transport;
        // Without a Transport, any non-empty token connects and is itself taken as the user id,
        // whereas the real client gets the user id for a token from RongCloud's servers.
        String userId = t != null ? t.connect(token) : token;
        if (userId == null) {
            notifyStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        synchronized (this) {
            currentUserId = userId;
            conversations = stores.get(userId);
            if (conversations == null) {
                conversations = new LinkedHashMap<>();
                stores.put(userId, conversations);
            }
        }
        notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(userId);
        }
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public void disconnect() {
        Transport t = transport;
        if (t != null) {
            t.disconnect();
        }
        notifyStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Disconnects and forgets the user; the user's conversations wait for the next connect. */
    public void logout() {
        disconnect();
        synchronized (this) {
            currentUserId = null;
            conversations = new LinkedHashMap<>();
        }
    }

    private void notifyStatus(ConnectionStatusListener.ConnectionStatus status) {
        ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    //
    // Sending and receiving
    //

    public void sendMessage(Message message, SendMessageCallback callback) {
        if (message == null || message.getConversationType() == null || TextUtils.isEmpty(message.getTargetId())
                || message.getContent() == null) {
            if (callback != null) {
                callback.onError(-1, ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        if (message.getSentTime() == 0) {
            message.setSentTime(System.currentTimeMillis());
        }
        synchronized (this) {
            if (TextUtils.isEmpty(message.getSenderUserId())) {
                message.setSenderUserId(currentUserId);
            }
            if (isPersisted(message.getContent())) {
                store(message);
            }
        }

        ErrorCode error;
        if (getCurrentUserId() == null) {
            error = ErrorCode.NOT_CONNECTED;
        } else {
            Transport t = transport;
            error = t != null ? t.send(message) : null;
        }
        message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        if (callback != null) {
            if (error == null) {
                callback.onSuccess(Integer.valueOf(message.getMessageId()));
            } else {
                callback.onError(message.getMessageId(), error);
            }
        }
    }

    /**
     * Takes in a message that arrived for this user: stores it (a private message under its
     * sender), counts it as unread and hands it to the OnReceiveMessageListener.
     */
    public void receiveMessage(Message message, int left) {
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setReceivedTime(System.currentTimeMillis());
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                && !TextUtils.isEmpty(message.getSenderUserId())) {
            message.setTargetId(message.getSenderUserId());
        }
        synchronized (this) {
            if (isPersisted(message.getContent())) {
                store(message);
                if (isCounted(message.getContent())) {
                    Conversation conversation = entry(message.getConversationType(), message.getTargetId()).conversation;
                    conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
                }
            }
        }
        OnReceiveMessageListener listener = receiveMessageListener;
        if (listener != null) {
            listener.onReceived(message, left);
        }
    }

    /** Stores a message as it is, under a new id (for local notices and re-inserted messages). */
    public void insertMessage(Message message, ResultCallback<Message> callback) {
        synchronized (this) {
            store(message);
        }
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (this) {
            for (Entry entry : conversations.values()) {
                for (Iterator<Message> it = entry.messages.iterator(); it.hasNext(); ) {
                    Message message = it.next();
                    for (int id : messageIds) {
                        if (message.getMessageId() == id) {
                            it.remove();
                            removed = true;
                            break;
                        }
                    }
                }
                entry.conversation.setLatestMessage(entry.messages.isEmpty() ? null
                        : entry.messages.get(entry.messages.size() - 1));
            }
        }
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void setMessageExtra(int messageId, String extra, ResultCallback<Boolean> callback) {
        Message message = findMessage(messageId);
        if (message != null) {
            message.setExtra(extra);
        }
        if (callback != null) {
            callback.onSuccess(message != null);
        }
    }

    //
    // Queries
    //

    /**
     * Messages older than oldestMessageId (all when it is -1), newest first, at most count.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            Entry entry = conversations.get(key(type, targetId));
            if (entry != null) {
                for (int i = entry.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                    Message message = entry.messages.get(i);
                    if (oldestMessageId < 0 || message.getMessageId() < oldestMessageId) {
                        result.add(message);
                    }
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** Conversations that hold a message, the most recent first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> result = new ArrayList<>();
        synchronized (this) {
            for (Entry entry : conversations.values()) {
                if (entry.conversation.getLatestMessageId() != -1) {
                    result.add(entry.conversation);
                }
            }
        }
        // Conversations are ordered only by latest message id here; the real list also puts
        // conversations set to top first.
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Integer.compare(b.getLatestMessageId(), a.getLatestMessageId());
            }
        });
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Entry entry = conversations.get(key(type, targetId));
        return entry == null ? 0 : entry.conversation.getUnreadMessageCount();
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Entry entry : conversations.values()) {
            total += entry.conversation.getUnreadMessageCount();
        }
        return total;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        synchronized (this) {
            Entry entry = conversations.get(key(type, targetId));
            if (entry != null) {
                entry.conversation.setUnreadMessageCount(0);
            }
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            Entry entry = conversations.get(key(type, targetId));
            if (entry != null) {
                entry.messages.clear();
                entry.conversation.setLatestMessage(null);
                entry.conversation.setUnreadMessageCount(0);
            }
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId)) != null;
        }
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            entry(type, targetId).conversation.setNotificationStatus(status);
        }
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public synchronized Conversation.ConversationNotificationStatus getConversationNotificationStatus(
            Conversation.ConversationType type, String targetId) {
        Entry entry = conversations.get(key(type, targetId));
        return entry == null ? Conversation.ConversationNotificationStatus.NOTIFY
                : entry.conversation.getNotificationStatus();
    }

    //
    // Store
    //

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "-" + targetId;
    }

    private Entry entry(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Entry entry = conversations.get(key);
        if (entry == null) {
            entry = new Entry(new Conversation(type, targetId));
            conversations.put(key, entry);
        }
        return entry;
    }

    /** Gives the message a new id and makes it the conversation's last message. */
    private void store(Message message) {
        message.setMessageId(nextMessageId++);
        Entry entry = entry(message.getConversationType(), message.getTargetId());
        entry.messages.add(message);
        entry.conversation.setLatestMessage(message);
    }

    private synchronized Message findMessage(int messageId) {
        for (Entry entry : conversations.values()) {
            for (Message message : entry.messages) {
                if (message.getMessageId() == messageId) {
                    return message;
                }
            }
        }
        return null;
    }

    private static boolean isPersisted(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null || (tag.flag() & MessageTag.ISPERSISTED) != 0;
    }

    private static boolean isCounted(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null || (tag.flag() & MessageTag.ISCOUNTED) != 0;
    }
}
