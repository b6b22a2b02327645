/*
 * Routes incoming IM command messages to per-code handlers, and creates add-friend and
 * group-create commands for chats with contacts that are not yet known. onMessage takes the name
 * and data from command messages and passes them to dispatch. dispatch looks up the handler
 * registered under that code and runs it off the main thread, or, for keyed handlers, passes it to
 * a TimeoutHandler under a key derived from the data. For ordinary storable messages it checks
 * whether the private peer or group is already known. If not, it loads that contact through
 * ContactManager and dispatches the result as if an ADD_FRIEND or GROUP_CREATE command had
 * arrived. Per-account caches of confirmed peers and groups keep that check from repeating on
 * every message.
 */
package com.obvanor.hi7.hi7client.im.command;

import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.TimeoutHandler;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.MessageDispatcher;
import com.obvanor.hi7.hi7client.im.command.handler.AddFriendHandler;
import com.obvanor.hi7.hi7client.im.command.handler.CommentHandler;
import com.obvanor.hi7.hi7client.im.command.handler.CommentReplyHandler;
import com.obvanor.hi7.hi7client.im.command.handler.EmptyEventHandler;
import com.obvanor.hi7.hi7client.im.command.handler.ForumTopTipHandler;
import com.obvanor.hi7.hi7client.im.command.handler.GroupCreateHandler;
import com.obvanor.hi7.hi7client.im.command.handler.GroupUpdateHandler;
import com.obvanor.hi7.hi7client.im.command.handler.PeipeiLikeHandler;
import com.obvanor.hi7.hi7client.im.command.handler.RankExposeHandler;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.session.SessionManager;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommandDispatcher implements MessageDispatcher.MessageListener {

    /**
     * Handles one command code: getCode is the key the handler is registered under, and handle
     * receives the raw data string.
     */
    public interface CommandHandler {
        String getCode();

        @WorkerThread
        void handle(String data);
    }

    /**
     * A handler whose work is passed to the dispatcher's TimeoutHandler, under the key that
     * buildKey derives from the data, instead of being run directly or posted to the worker queue.
     */
    public interface KeyedCommandHandler extends CommandHandler {
        String buildKey(String data);
    }

    private static CommandDispatcher instance;
    private static final Object LOCK = new Object();
    /**
     * Maps each code to its handler and is filled only in the constructor; a second handler with
     * the same code replaces the first.
     */
    private HashMap<String, CommandHandler> handlers = new HashMap<>();
    /**
     * Target ids already confirmed as known, used as a set whose values are always LOCK. It is
     * cleared when the account version changes, and onUserInfoEvent removes single users from it.
     */
    private HashMap<String, Object> friendCache = new HashMap<>(100);
    /**
     * Same set use for group ids; it is cleared together with friendCache.
     */
    private HashMap<String, Object> groupCache = new HashMap<>(50);

    /**
     * Account version seen on the last storable message. It starts at 0, so the first check clears
     * the caches unless the account version is 0, and both caches are empty at that point anyway.
     */
    private long lastUserVersion;

    private TimeoutHandler timeoutHandler = new TimeoutHandler();
    /**
     * Delay handed to timeoutHandler together with every keyed handler's runnable.
     */
    private final float handlerDelay = 2;

    /**
     * All handlers are registered before the listener and EventBus subscriptions, so the handler
     * map is complete before any message or event can reach this instance.
     */
    private CommandDispatcher() {
        registerHandler(new GroupCreateHandler());
        registerHandler(new GroupUpdateHandler());
        registerHandler(new AddFriendHandler());
        registerHandler(new EmptyEventHandler());

        registerHandler(new CommentHandler());// 评论
        registerHandler(new CommentReplyHandler());// 评论回复
        registerHandler(new ForumTopTipHandler());// 贴吧顶部提示消息
        registerHandler(new RankExposeHandler());// 被揭榜
        registerHandler(new PeipeiLikeHandler());//配配点赞
        // Adds this instance to ImManager as a message listener so that onMessage receives
        // incoming messages; the EventBus registration below feeds the two @Subscribe methods.
        ImManager.getInstance().addMessageListener(Conversation.ConversationType.NONE, null, null, this);
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the single instance on first use; it is synchronized so that concurrent first calls
     * cannot build two dispatchers that would each register listeners.
     */
    public static synchronized CommandDispatcher getInstance() {
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    /**
     * Only forces creation; once the instance exists, calling it again does nothing more.
     */
    public static void init() {
        getInstance();
    }

    @Override
    public synchronized boolean onMessage(Message message, int left) {
        // Both command and command-notification messages carry a name, which is the code, and a
        // data string; both kinds go straight to dispatch.
        if (message.getContent() instanceof CommandMessage) {
            CommandMessage m = (CommandMessage) message.getContent();
            dispatch(m.getData(), m.getName());
        } else if (message.getContent() instanceof CommandNotificationMessage) {
            CommandNotificationMessage m = (CommandNotificationMessage) message.getContent();
            dispatch(m.getData(), m.getName());
        } else if (MessageUtils.isStorableContent(message.getContent())) {
            String targetId = message.getTargetId();
            // Messages from this one target id are skipped before any cache or contact lookup.
            if ("77777771".equals(targetId)) {
                return false;
            }

            // When the logged-in account's version differs from the last one seen, both caches are
            // emptied so that every peer and group is checked again.
            long newUserVersion  = SessionManager.getInstance().getAccount().getVersion();
            if (lastUserVersion != newUserVersion) {
                friendCache.clear();
                groupCache.clear();
                lastUserVersion = newUserVersion;
            }

            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                // A peer is cached only when getUserInfo returns it with relation 3. Otherwise a
                // load starts and the id stays uncached, so the next message from that peer runs
                // the check again.
                if (!friendCache.containsKey(targetId)) {
                    UserInfo userInfo = ContactManager.getInstance().getUserInfo(targetId);
                    if (userInfo == null || userInfo.getRelation() != 3) {

                        // On success, fastjson turns the loaded UserInfo into JSON text, which is
                        // dispatched as an ADD_FRIEND command; AddFriendHandler parses it back
                        // into a UserInfo. Errors dispatch nothing.
                        ContactManager.getInstance().loadUserInfo(targetId, new DataCallback<UserInfo, Exception>() {

                            public void handleUserInfo(@Nullable UserInfo userInfo) {
                                if (userInfo != null && com.alibaba.fastjson.JSON.toJSON(userInfo) != null) {
                                    String strJSon = com.alibaba.fastjson.JSON.toJSON(userInfo).toString();
                                    dispatch(strJSon, CommandCodes.ADD_FRIEND);
                                }
                            }

                            public void handleError(@Nullable Exception e) {
                            }

                            @Override
                            public void onSuccess(@Nullable UserInfo result) {
                                handleUserInfo(result);
                            }

                            @Override
                            public void onFailure(@Nullable Exception e) {
                                handleError(e);
                            }
                        });
                    } else {
                        friendCache.put(targetId, LOCK);
                    }
                }
            } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                // Groups follow the same pattern, except that any locally known group counts as
                // known, with no relation check.
                if (!groupCache.containsKey(targetId)) {
                    Group group = ContactManager.getInstance().getGroup(targetId);
                    if (group == null) {
                        // A loaded group is serialized with toJson and dispatched as GROUP_CREATE,
                        // where GroupCreateHandler parses it with Group.fromJson. A null result or
                        // a failure dispatches nothing.
                        ContactManager.getInstance().loadGroupAsync(targetId, new DataCallback<Group, Object>() {

                            public void handleGroup(@Nullable Group result) {
                                if (result != null) {
                                    String strJSon = result.toJson();
                                    dispatch(strJSon, CommandCodes.GROUP_CREATE);
                                }
                            }

                            @Override
                            public void onSuccess(@Nullable Group result) {
                                handleGroup(result);
                            }

                            @Override
                            public void onFailure(@Nullable Object e) {
                            }
                        });
                    } else {
                        groupCache.put(targetId, LOCK);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Unknown codes are dropped without notice. Keyed handlers always go through timeoutHandler,
     * whatever the calling thread. Other handlers are posted to the worker queue when called on
     * the main thread and run at once on the caller otherwise, so a non-keyed handle never runs on
     * the main thread from here. Example: GROUP_CREATE data {"groupId":"12"} is handed over under
     * the key "name:4,id=12".
     */
    public void dispatch(final String strJSon, final String code) {
        final CommandHandler handler = handlers.get(code);
        if (handler != null) {
            if (handler instanceof KeyedCommandHandler) {
                final KeyedCommandHandler keyedCommandHandler = (KeyedCommandHandler) handler;
                String key = keyedCommandHandler.buildKey(strJSon);
                timeoutHandler.addHandler(key, handlerDelay, new Runnable() {
                    @Override
                    public void run() {
                        keyedCommandHandler.handle(strJSon);
                    }
                });
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        handler.handle(strJSon);
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    GlobalThreadQueue.shareInstance().postToWork(r);
                } else {
                    handler.handle(strJSon);
                }
            }
        }
    }

    /**
     * Package-private. A null handler is ignored, and a handler whose code is already present
     * overwrites the earlier one.
     */
    void registerHandler(CommandHandler handler) {
        if (handler != null) {
            handlers.put(handler.getCode(), handler);
        }
    }

    /**
     * Runs on the main thread with priority 99, ahead of lower-priority subscribers to the same
     * event. A what of 1 calls init, which only makes sure the instance exists. A what of 2
     * unregisters from EventBus, so later login and contact events no longer reach this instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 99)
    public void onLoginEvent(LoginHelper.LoginStateEvent event) {
        if (event.what == 1) {
            init();
        } else if (event.what == 2) {
            EventBus.getDefault().unregister(this);
            synchronized (CommandDispatcher.class) {
            }
        }
    }

    /**
     * On what 7, objArg is read as a user id and removed from friendCache, so the next message
     * from that user checks the relation again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(ContactManager.ContactEvent event) {
        if (event.what == 7) {
            String userId = event.objArg.toString();
            friendCache.remove(userId);
        }
    }
}
