/*
 * One singleton stands between the app and the IM client. initialize() registers the custom
 * message types and makes this object the receive listener. connect() logs in with the session's
 * token, and a logout event on EventBus disconnects. Every received message flows through
 * onReceived to the local conversation table and the alerter when its content is storable, and
 * always to the push notifier and the dispatcher's listeners. Sends go through sendMessage, which
 * saves successful storable messages and then, on the main thread, tells the send-status listeners
 * before the caller's own callback. The remaining methods pass queries straight to the client or
 * to one lazily created ConversationDao.
 */
package com.obvanor.hi7.hi7client.im;

import android.os.Handler;
import android.os.Looper;

import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.bottle.MessageAlerter;
import com.obvanor.hi7.hi7client.database.ConversationDao;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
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
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;

import io.rong.common.RLog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one bridge to the IM client: connects with the account's IM token, sends messages and
 * reports their send status to SendStatusListeners, hands every received message to the local
 * conversation table, the alerter and the MessageDispatcher listeners, and answers history, unread
 * and conversation queries.
 */
public class ImManager implements RongIMClient.OnReceiveMessageListener {
    private static final String TAG = "ImManager";

    private static ImManager instance;

    /**
     * SEND_FAIL comes with the client's error code, SEND_SUCCEED with a null error code.
     */
    public enum SendStatus {
        SEND_SUCCEED,
        SEND_FAIL
    }

    /**
     * Called on the main thread once for each finished send, before that send's own callback runs.
     */
    public interface SendStatusListener {
        void onSendStatusChanged(Message message, SendStatus status, RongIMClient.ErrorCode errorCode);
    }

    /**
     * Routes received messages to listeners filtered by conversation type, target id and content
     * class.
     */
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    /**
     * A copy-on-write list lets a listener remove itself inside onSendStatusChanged without
     * breaking the loop in notifySendStatus.
     */
    private final List<SendStatusListener> sendStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on first use and read only through getConversationDao.
     */
    private ConversationDao conversationDao;

    private ImManager() {
        // Registering in the constructor means the first getInstance() call also subscribes
        // onLoginEvent; nothing here unregisters it, so it stays subscribed for the singleton's
        // life.
        EventBus.getDefault().register(this);
    }

    /**
     * synchronized so that threads racing on the first call share one instance and one EventBus
     * registration.
     */
    public static synchronized ImManager getInstance() {
        if (instance == null) {
            instance = new ImManager();
        }
        return instance;
    }

    /**
     * Registers the app's own message types, takes the client's received messages and starts the
     * command dispatcher on them.
     */
    public static void initialize() {
        // The client decodes an incoming message into one of these classes only when its class is
        // registered, so a new custom message type needs its own line here.
        RongIMClient.registerMessageType(BottleMessage.class);
        RongIMClient.registerMessageType(CTImageMessage.class);
        RongIMClient.registerMessageType(CardMessage.class);
        RongIMClient.registerMessageType(MagicExpressionMessage.class);
        RongIMClient.registerMessageType(ShareMessage.class);
        RongIMClient.registerMessageType(VideoMessage.class);
        RongIMClient.registerMessageType(FriendWantedHelloMessage.class);
        RongIMClient.registerMessageType(FriendWantedVoiceMessage.class);
        RongIMClient.registerMessageType(FriendWantedImageMessage.class);
        RongIMClient.registerMessageType(FriendWantedQuestionMessage.class);
        // The singleton itself is the receive listener, so every incoming message reaches
        // onReceived.
        RongIMClient.getInstance().setOnReceiveMessageListener(getInstance());
        CommandDispatcher.init();
    }

    /**
     * Logging out closes the IM connection, so that the next account starts its own.
     */
    @Subscribe
    public void onLoginEvent(LoginHelper.LoginStateEvent event) {
        // Only a logout acts; every other login state is ignored here.
        if (event.what == LoginHelper.LoginStateEvent.STATE_LOGOUT) {
            RongIMClient.getInstance().logout();
        }
    }

    /**
     * Connects with the IM token that the login answer gave; the IM user id is kept as the
     * account's IM account.
     */
    public void connect() {
        // The account is read once and captured, so onSuccess updates this same UserInfo2 object
        // when the connection completes later.
        final UserInfo2 account = SessionManager.getInstance().getAccount();
        RongIMClient.getInstance().connect(account.getImToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                // The IM account is stored only on success, asynchronously, after connect() has
                // returned.
                account.setImAccount(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Failures are only logged; connect() has no callback, so its caller is not told
                // of them.
                RLog.e(TAG, "connect failed: " + errorCode.getMessage());
            }

            @Override
            public void onTokenIncorrect() {
                RLog.e(TAG, "connect failed: token incorrect");
            }
        });
    }

    //
    // Listeners
    //

    /**
     * A null targetId or class listens to all of them; ConversationType.NONE to every type.
     */
    public void addMessageListener(Conversation.ConversationType conversationType, String targetId,
                                   Class<? extends MessageContent> messageContentClass,
                                   MessageDispatcher.MessageListener listener) {
        dispatcher.addListener(conversationType, targetId, messageContentClass, listener);
    }

    public void removeMessageListener(MessageDispatcher.MessageListener listener) {
        dispatcher.unregisterListener(listener);
    }

    public void addSendStatusListener(SendStatusListener listener) {
        // The contains check keeps a listener added twice from being told twice; removing a
        // listener that was never added does nothing.
        if (!sendStatusListeners.contains(listener)) {
            sendStatusListeners.add(listener);
        }
    }

    public void removeSendStatusListener(SendStatusListener listener) {
        sendStatusListeners.remove(listener);
    }

    //
    // Receiving
    //

    @Override
    public boolean onReceived(Message message, int left) {
        // Contents that MessageUtils does not count as storable skip the local table and the
        // alerter but still reach the push notifier and the dispatcher below.
        if (MessageUtils.isStorableContent(message.getContent())) {
            getConversationDao().saveMessage(message);
            MessageAlerter.getInstance().onMessage(message);
        }
        // left, the count the client passes with the message, goes on unchanged to the notifier
        // and the dispatcher.
        PushNotifier.queueMessageNotification(message, left);
        dispatcher.dispatchMessage(message, left);
        return true;
    }

    //
    // Sending
    //

    /**
     * The callback may be null. A message whose sent time is 0 does not move its conversation in
     * the local conversation table.
     */
    public void sendMessage(final Message message, final RongIMClient.SendMessageCallback callback) {
        // Read before the send starts, so the choice reflects the message as the caller built it;
        // for example, a message built with sent time 0 is still sent and reported but never saved
        // to the table.
        final boolean touchConversation = message.getSentTime() != 0;
        RongIMClient.getInstance().sendMessage(message, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(final Integer messageId) {
                // The save happens only on success, on the thread the client calls back on, and
                // before the listeners are notified, so a listener that reads the table already
                // finds the message.
                if (touchConversation && MessageUtils.isStorableContent(message.getContent())) {
                    getConversationDao().saveMessage(message);
                }
                // Listeners are notified first and the caller's callback second, both on the main
                // thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        notifySendStatus(message, SendStatus.SEND_SUCCEED, null);
                        if (callback != null) {
                            callback.onSuccess(messageId);
                        }
                    }
                });
            }

            @Override
            public void onError(final Integer messageId, final RongIMClient.ErrorCode errorCode) {
                // A failed send saves nothing and reports SEND_FAIL with the client's error code.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        notifySendStatus(message, SendStatus.SEND_FAIL, errorCode);
                        if (callback != null) {
                            callback.onError(messageId, errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * The in-process client keeps the picture where it is: the local file is its remote address.
     */
    public void sendImageMessage(Message message, RongIMClient.SendMessageCallback callback) {
        // Contents that are not ImageMessage pass through unchanged, and an image that already has
        // a remote URI keeps it.
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message.getContent();
            if (image.getRemoteUri() == null) {
                image.setRemoteUri(image.getLocalUri());
            }
        }
        sendMessage(message, callback);
    }

    /**
     * Runs over a snapshot of the copy-on-write list, so listeners added or removed during the
     * loop take effect from the next send.
     */
    private void notifySendStatus(Message message, SendStatus status, RongIMClient.ErrorCode errorCode) {
        for (SendStatusListener listener : sendStatusListeners) {
            listener.onSendStatusChanged(message, status, errorCode);
        }
    }

    /**
     * On the main thread the runnable runs at once, inside the current call; from any other thread
     * it is queued to the main looper and runs later in post order.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    //
    // Stored messages
    //

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
    }

    public void insertMessage(Conversation.ConversationType conversationType, Message message) {
        // The given type overwrites whatever type the message carried; no callback is passed, so
        // the result of the insert is not reported.
        message.setConversationType(conversationType);
        RongIMClient.getInstance().insertMessage(message, null);
    }

    /**
     * Messages older than oldestMessageId (-1 for the newest), newest first.
     */
    public void getHistoryMessages(Conversation.ConversationType conversationType, String targetId,
                                    int oldestMessageId, int count,
                                    RongIMClient.ResultCallback<List<Message>> callback) {
        // To page back, start with -1 and a count such as 20, then pass the id of the oldest
        // message on that page to get the next 20.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldestMessageId, count, callback);
    }

    public void clearMessages(Conversation.ConversationType conversationType, String targetId,
                               RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(conversationType, targetId, callback);
    }

    public void setMessageExtra(int messageId, String extra) {
        // No callback is passed to the client.
        RongIMClient.getInstance().setMessageExtra(messageId, extra, null);
    }

    //
    // Unread and notification state
    //

    public void clearUnreadStatus(Conversation.ConversationType conversationType, String targetId,
                                  RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, callback);
    }

    /**
     * @return the unread count of the conversation
     */
    public int onUnreadCleared(Conversation.ConversationType conversationType, String targetId) {
        // Reads the count from the client synchronously and changes nothing.
        return RongIMClient.getInstance().getUnreadCount(conversationType, targetId);
    }

    public void setNotificationStatus(Conversation.ConversationType conversationType, String targetId,
                                      Conversation.ConversationNotificationStatus status) {
        // No callback is passed, so the call returns before the client applies the status.
        RongIMClient.getInstance().setConversationNotificationStatus(conversationType, targetId, status, null);
    }

    //
    // Customer service
    //

    /**
     * The in-process client needs no customer-service session: its messages go like private ones.
     */
    public void startCustomerService() {
    }

    /**
     * Does nothing, for the same reason as startCustomerService.
     */
    public void stopCustomerService() {
    }

    //
    // Local conversation table
    //

    public void saveConversation(com.obvanor.hi7.hi7client.entity.Conversation conversation) {
        // Writes through the same lazily created DAO that received and sent messages use.
        getConversationDao().upsert(conversation);
    }

    /**
     * @param type "private" or "group"
     */
    public com.obvanor.hi7.hi7client.entity.Conversation getConversation(String type, String targetId) {
        return getConversationDao().findByTypeAndTarget(type, targetId);
    }

    public List<com.obvanor.hi7.hi7client.entity.Conversation> getConversations(boolean appendGroupProperty) {
        return getConversationDao().getConversations(appendGroupProperty);
    }

    /**
     * synchronized so that the receive path and callers on other threads create only one DAO
     * between them.
     */
    private synchronized ConversationDao getConversationDao() {
        if (conversationDao == null) {
            conversationDao = new ConversationDao();
        }
        return conversationDao;
    }
}
