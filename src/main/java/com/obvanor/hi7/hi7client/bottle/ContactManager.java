/*
 * Keeps the signed-in user's friends and groups in step between the server, the local stores and
 * the in-memory caches, and announces every change as a ContactEvent on the EventBus. A full sync
 * runs as a chain: loadFriendCards fetches friends, cacheFriendCards stores them, then
 * loadGroupCards and cacheGroupCards do the same for groups, and loadLock is held from the first
 * step until the chain ends or fails. The other methods each send one request, then update the
 * caches or stores and notify the caller's DataCallback and the bus. The singleton is tied to the
 * user id read at construction and drops itself on logout or account switch, so the next
 * getInstance builds a fresh one.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.log.LogUtils;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.net.NetStateCheck;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.thread.ResourceLock;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.IntentConstants;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.activity.peipei.b.PeipeiStringEvent;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.cache.AsyncCache;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.PhotoPicker;
import com.obvanor.hi7.hi7client.database.GroupBlackListDao;
import com.obvanor.hi7.hi7client.database.GroupDao;
import com.obvanor.hi7.hi7client.database.UserInfoDao;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.ShareMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that needs one getInstance call to exist, because the constructor is what registers it
 * for login events.
 */
public class ContactManager {
    // region MEMBER
    private static ContactManager instance;
    /**
     * Local store for friend records; cacheFriendCards writes each parsed friend here before it is
     * cached.
     */
    private UserInfoDao friendStore = new UserInfoDao();
    private GroupDao groupStore = new GroupDao();
    /**
     * Local store for group blacklists; loadBlackList reads it before asking the server, and
     * updateGroupNotice deletes from it.
     */
    private GroupBlackListDao blackListStore = new GroupBlackListDao();
    /**
     * Held for the whole friends-then-groups chain so that a second loadFriendCards call returns
     * at once while a sync is running. Every branch that ends the chain must call finish, or later
     * syncs never start.
     */
    private ResourceLock loadLock = new ResourceLock();

    /**
     * Both caches are backed by the stores above. They serve the synchronous get/loadGroup lookups
     * and the async load methods, and they run the bulk LoadAllTask jobs.
     */
    private UserInfoCache userCache = new UserInfoCache(null, friendStore);
    private GroupCache groupCache = new GroupCache(null, groupStore);

    /**
     * Captured once at construction. loginHandle compares it with the live session to decide
     * whether this instance belongs to the current user.
     */
    private long loginUserId = SessionManager.getInstance().getAccount().getUserIdAsLong();
    // endregion

    // region ASTT
    public static ContactManager getInstance() {
        // Locks on the class object, the same lock loginHandle uses when clearing instance, so
        // creation and teardown cannot overlap.
        synchronized (ContactManager.class) {
            if (instance == null) {
                instance = new ContactManager();
            }
        }
        return instance;
    }

    // constructor
    private ContactManager() {
        // Registering here is what lets loginHandle drop the instance; the unregister calls in
        // loginHandle are its only counterpart.
        EventBus.getDefault().register(this);
    }
    // endregion

    // region LOGIN
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 99)
    public void loginHandle(LoginHelper.LoginStateEvent event) {
        // what == 1 tears down only when the session now belongs to a different user than
        // loginUserId, so logging in again as the same user keeps the caches. what == 2 always
        // tears down and also wipes InformationCache. Priority 99 runs this before
        // default-priority subscribers on the same thread.
        if (event.what == 1) {
            if (!SessionManager.getInstance().isUserId(loginUserId)) {
                // Unregistering before nulling instance stops this stale object from handling
                // further events once the next getInstance has built a replacement.
                EventBus.getDefault().unregister(this);
                synchronized (ContactManager.class) {
                    instance = null;
                }
            }
        } else if (event.what == 2) {
            EventBus.getDefault().unregister(this);
            synchronized (ContactManager.class) {
                instance = null;
                InformationCache.getInstance().clearAll();
            }
        }
    }

    /**
     * Receives PeipeiStringEvent on the main thread, but the what == 2 branch is empty, so no
     * event changes any state here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void peipeiEvent(PeipeiStringEvent event) {
        if (event.what == 2) {}
    }

    // endregion




    // region LOAD DATA
    public synchronized void loadFriendCards() {
        // obtain fails while a previous sync still holds the lock, so overlapping calls are
        // dropped instead of queued.
        if (!loadLock.obtain()) return;
        // The user id is taken before the request so that the parse steps can detect a login
        // switch that happens while the response is in flight.
        final long userId = SessionManager.getInstance().getAccount().getUserIdAsLong();
        ApiRequests.friendListRequest(1).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                // A non-object response skips the friends step but still moves on to groups; the
                // lock is released first.
                if (!(result instanceof JSONObject)) {
                    loadLock.finish();
                    loadGroupCards();
                    return;
                }
                // The lock stays held here; cacheFriendCards and the group steps after it are
                // responsible for releasing it.
                cacheFriendCards((JSONObject) result, userId);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                // On a friends failure the chain stops without loading groups, so only the lock is
                // released.
                loadLock.finish();
            }
        }).execute();
    }

    // endregion


    public static class ContactEvent extends EventBusEvent {
        /**
         * Codes 1 to 8 describe friend or user changes and 100 to 104 describe group changes. The
         * matching constructors carry a UserInfo, a Group or a plain id string as the argument.
         */
        public static final int ALL_LOADED = 1;
        public static final int FRIENDS_LOADED = 2;
        public static final int FRIEND_CHANGED = 3;
        public static final int USER_UPDATED = 4;
        public static final int FRIEND_REQUEST_SENT = 5;
        public static final int FRIEND_ADDED = 6;
        public static final int FRIEND_REMOVED = 7;
        public static final int CONVERSATION_CLEARED = 8;

        public static final int GROUPS_LOADED = 100;

        public static final int GROUP_CREATED = 101;
        /** quit group */
        public static final int GROUP_QUIT = 102;

        public static final int GROUP_UPDATED = 103;

        public static final int GROUP_MESSAGES_CLEARED = 104;

        public static final int CONTACT_REFRESH = 100005;

        /**
         * Optional payload that only refreshUserInfo sets, from the response's "dcs" array; every
         * other event leaves it null.
         */
        private JSONArray dcsArray;

        public ContactEvent(int what) {
            super(what);
        }

        public ContactEvent(int what, UserInfo args) {
            super(what, args);
        }

        public ContactEvent(int what, Group args) {
            super(what, args);
        }

        public ContactEvent(int what, String userId) {
            super(what, userId);
        }


        public void setDcsArray(@Nullable JSONArray array) {
            dcsArray = array;
        }

        @Nullable
        public JSONArray getDcsArray() {
            return dcsArray;
        }
    }

    /**
     * handle result
     */
    private void cacheFriendCards(JSONObject result, long userId) {
        // Only the "firstPageFriendCards" array of the response is read. If it is absent the
        // friends step is skipped, the lock is released and the chain continues with groups.
        final JSONArray cards = result.optJSONArray("firstPageFriendCards");
        if (cards == null) {
            loadLock.finish();
            loadGroupCards();
            return;
        }
        // The parse and store work runs inside the cache's LoadAllTask, and the returned map
        // becomes the cache's contents. onComplete continues the chain.
        userCache.scheduleTask(new AsyncCache.LoadAllTask<String, UserInfo>() {
            @Override
            protected Map<String, UserInfo> loadAll() {
                Map<String, UserInfo> datas = new HashMap<>();
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject dataJson = cards.optJSONObject(i);
                    if (dataJson != null) {
                        UserInfo fc = new UserInfo();
                        fc.setIntimacy(dataJson.optInt("intimacy"));
                        fc.setDisturb(dataJson.optInt("disturb"));
                        fc.setUserSex(dataJson.optString("userSex"));
                        fc.setHeadImg(dataJson.optString("headImg"));
                        fc.setNickName(dataJson.optString("nickName"));
                        fc.setRemark(dataJson.optString("remark"));
                        fc.setMobileNo(dataJson.optString("mobileNo"));
                        fc.setUserId(dataJson.optString("userId"));
                        fc.setImAccount(dataJson.optString("imAccount"));
                        // A card whose userId equals this literal is stored under
                        // IntentConstants.APP_TAG instead, so later lookups for it must use
                        // APP_TAG as the key.
                        if (fc.getUserId().equals("777777777")) {
                            fc.setUserId(IntentConstants.APP_TAG);
                        }
                        fc.setBubbleNumber(dataJson.optString("bubbleNumber"));
                        fc.setRequestSource(dataJson.optInt("requestSource"));
                        fc.setLocationDesc(dataJson.optString("locationDesc"));
                        // Every card from this list gets relation 3, whatever the server sent.
                        fc.setRelation(3);
                        // login user changed
                        if (SessionManager.getInstance().getAccount().getUserIdAsLong() != userId) {
                            loadLock.finish();
                            return null;
                        }
                        // cache
                        friendStore.saveUserInfo(fc);
                        // Cards are keyed by userId, so a duplicate id in the array replaces the
                        // earlier entry in the map after both have been saved to the store.
                        datas.put(fc.getUserId(), fc);
                    }
                }
                return datas;
            }

            @Override
            protected void onComplete() {
                // FRIENDS_LOADED is posted before group loading starts, so subscribers can show
                // friends while groups are still being fetched.
                postStatusEvent(ContactEvent.FRIENDS_LOADED);
                loadGroupCards();
            }
        });
    }

    private void loadGroupCards() {
        // The id is captured for the same login-switch check that cacheGroupCards runs per group.
        final long userId = SessionManager.getInstance().getAccount().getUserIdAsLong();
        BusinessRequest request = ApiRequests.groupListRequest();
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                // Any response other than an array ends the chain here, with the lock released and
                // no GROUPS_LOADED or ALL_LOADED event.
                if (!(result instanceof JSONArray)) {
                    loadLock.finish();
                    return;
                }
                cacheGroupCards((JSONArray) result, userId);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                loadLock.finish();
            }
        });
        request.execute();
    }

    // region GROUPS
    public int getGroupCount() {
        // Counts come straight from the group store, so they reflect the last sync and not groups
        // held only in groupCache.
        return groupStore.countGroups();
    }


    public int getGroupMemberCount(String groupId) {
        // Returns groupStore.countByCreator for the given id, read directly from the local store.
        return groupStore.countByCreator(groupId);
    }


    // endregion

    // region USES
    public void loadUserInfo(String userId, final DataCallback<UserInfo, Exception> callback) {
        // Both outcomes are posted to the main thread. A null result, either missing or failed,
        // becomes onFailure(null), so callers get no exception to inspect. The callback is not
        // null-checked, so one must be passed.
        userCache.load(userId, new AsyncCache.Callback2<UserInfo>() {
            @Override
            public void onResult(final UserInfo result) {
                if (result != null) {
                    GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } else {
                    GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(null);
                        }
                    });
                }
            }
        });
    }

    public void saveUserFromJson(Object result) {
        // A null input is ignored. Otherwise its toString() text is parsed with fastjson, so the
        // argument can be a JSONObject or a JSON string.
        if (result == null) return;
        UserInfo fc = JSON.parseObject(result.toString(), UserInfo.class);
        if (fc != null) {
            userCache.put(fc.getUserId(), fc);
            // The parsed user is cached at once and then re-fetched from the server, so a second
            // USER_UPDATED follows later from refreshUserInfo.
            ContactManager.getInstance().refreshUserInfo(fc.getUserId());
        }
    }

    public void saveUser(UserInfo user) {
        // A null user skips the cache write but still posts USER_UPDATED, with a null argument.
        if (user != null) {
            userCache.put(user.getUserId(), user);
        }
        EventBus.getDefault().post(new ContactEvent(ContactEvent.USER_UPDATED, user));
    }

    @Nullable
    public UserInfo getUserInfo(String userId) {
        // Synchronous cache lookup that returns null when the user is not cached; use loadUserInfo
        // for the async path.
        return userCache.get(userId);
    }


    public List<UserInfo> getFriends() {
        return friendStore.getFriendList();
    }
    public void refreshUserInfo(@NonNull final String userId) {
        // Only an object response updates anything. Failures and other payloads are dropped
        // silently, since only onSuccess is overridden.
        ApiRequests.userInfoRequest(userId).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                if (result instanceof JSONObject) {
                    UserInfo fc = JSON.parseObject(result.toString(), UserInfo.class);
                    if (fc != null) {
                        userCache.put(fc.getUserId(), fc);
                        // current user
                        if (SessionManager.getInstance().isUserName(fc.getUserId())) {
                            LoginHelper.saveUserInfoBasic((JSONObject) result);
                        }
                        ContactEvent event = new ContactEvent(ContactEvent.USER_UPDATED, fc);
                        // The "dcs" array, or null when it is absent, travels on the event so
                        // subscribers can read it without another request.
                        event.setDcsArray(((JSONObject) result).optJSONArray("dcs"));
                        EventBus.getDefault().post(event);
                    }
                }
            }
        }).execute();
    }

    public void requestUserUpdate(final String userId, final int intimacy) {
        ApiRequests.addIntimacyRequest(userId, intimacy).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                // addIntimacy applies the change to the cached user and returns it. When the user
                // is not cached it returns null and no event is posted, although the server
                // request succeeded.
                UserInfo user = userCache.addIntimacy(userId, intimacy);
                if (user != null)
                    EventBus.getDefault().post(new ContactEvent(ContactEvent.USER_UPDATED, user));
            }
        }).execute();
    }

    public void addFriendWithMessage(final String userId, final String message,
                                    @Nullable final DataCallback<String, Exception> callback) {
        // Sends the message through the remark-update request and, on success, writes it as the
        // cached user's remark.
        ApiRequests.updateRemarkRequest(userId, message).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                UserInfo user = userCache.updateRemark(userId, message);
                // The success callback only fires when the user is in the cache. For an uncached
                // user the caller hears neither success nor failure.
                if (user != null) {
                    if (callback != null) {
                        callback.onSuccess(message);
                    }
                    EventBus.getDefault().post(new ContactEvent(ContactEvent.USER_UPDATED, user));
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        }).execute();
    }

    public void removeFriend(final String target, final String reason,
                            @Nullable final DataCallback<String, Exception> callback) {
        // Sends target and reason through editUserRequest and only relays the outcome; no cache or
        // store entry changes.
        ApiRequests.editUserRequest(target, reason).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                if (callback != null) {
                    callback.onSuccess(reason);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        }).execute();
    }

    public void updateProfile(String introduction, String realName, String address, UserInfo tag,
                              @Nullable final DataCallback<String, Exception> result) {
        ApiRequests.modifyUserInfoRequest(introduction, realName, address, tag)
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object data) {
                        // A null callback returns before LoginHelper.saveUserInfoBasic, so the
                        // session profile is only refreshed when a caller listens.
                        if (result == null || data == null) return;
                        try {
                            // getString throws if "profilePercentage" is missing. The exception is
                            // caught and printed, the session is not updated, and the callback is
                            // never told.
                            String percent = ((JSONObject) data).getString("profilePercentage");
                            LoginHelper.saveUserInfoBasic((JSONObject) data);
                            result.onSuccess(percent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                        if (result != null) {
                            result.onFailure(ex);
                        }
                    }
                }).execute();
    }

    public void fetchProfile(@Nullable final DataCallback<Object, Exception> result) {
        // Passes the raw mySchoolRequest payload through unchanged; parsing is left to the caller.
        ApiRequests.mySchoolRequest().setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if (result != null) {
                    result.onSuccess(data);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (result != null) {
                    result.onFailure(ex);
                }
            }
        }).execute();
    }

    public void uploadAvatar(final DataCallback<String, Exception> result) {
        // Opens the picker with a 500 by 500 crop. Nothing else happens until a capture completes.
        PhotoPicker.getInstance().setCropSize(500, 500).show(new PhotoPicker.CaptureCallback() {
            @Override
            public void onCaptureComplete(String filePath) {
                final File file = new File(filePath);
                // A path whose file does not exist ends the flow silently; the callback is not
                // called.
                if (!file.exists()) return;
                ApiRequests.uploadHeadImgRequest(file).setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object data) {
                        // Upload failures reach no callback because only onSuccess is overridden.
                        // On success the "url" field, or an empty string when it is missing, is
                        // returned.
                        JSONObject resultJson = (JSONObject) data;
                        if (result != null) {
                            String p = resultJson.optString("url");
                            result.onSuccess(p);
                        }
                    }
                }).execute();
            }
        });
    }
    // endregion

    // region RYIM

    public void clearConversation(Conversation.ConversationType conversationType,
                                  String targetId,
                                  RongIMClient.ResultCallback<Boolean> callback) {
        // The clear request is started and the event is posted at once, without waiting for the IM
        // callback, so CONVERSATION_CLEARED can arrive before the messages are gone.
        ImManager.getInstance().clearMessages(conversationType, targetId, callback);
        // Only private chats announce the clear; group and other conversation types post nothing
        // here.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            EventBus.getDefault().post(new ContactEvent(ContactEvent.CONVERSATION_CLEARED, targetId));
        }
    }

    public void clearMessageHistory(String userId) {
        // A fire-and-forget private clear; with a null callback the IM outcome is not observed.
        clearConversation(Conversation.ConversationType.PRIVATE, userId, null);
    }
    // endregion

    // region FRIENDS SETTING

    public void blockUser(@NonNull final String userId, final DataCallback<Boolean, Exception> callback) {
        // Sends the remove-friend request. On success the caller is told first, then the private
        // chat history and cached record are dropped and FRIEND_REMOVED is posted.
        BusinessRequest request = ApiRequests.removeFriendRequest(userId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                ImManager.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userId, null);
                // remove
                userCache.remove(userId);
                EventBus.getDefault().post(new ContactEvent(ContactEvent.FRIEND_REMOVED, userId));
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        });
        request.execute();
    }

    public void updateFriendState(final String target, final String reason, final int type) {
        BusinessRequest request = ApiRequests.sendFriendRequestRequest(target, reason, type);
        request.setShowLoading(true);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // Any non-numeric payload counts as 0, so subscribers reading intArg always get an
                // int. For example a payload of 2 gives intArg 2, and a JSON object gives 0.
                int result = 0;
                if (data instanceof Number) {
                    result = ((Number)data).intValue();
                }
                ContactEvent event = new ContactEvent(ContactEvent.FRIEND_REQUEST_SENT, target);
                event.intArg = result;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFinally(MSHttpRequest request) {
                // The refresh is placed in onFinally, not onSuccess, so the target's cached record
                // is reloaded after the request ends.
                refreshUserInfo(target);
            }
        }).execute();
    }

    public boolean addFriend(final String userId) {
        // Shows the request's loading indicator, posts FRIEND_ADDED on success and refreshes the
        // user from onFinally.
        BusinessRequest request = ApiRequests.addFriendRequest(userId);
        request.setShowLoading(true).
                setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object data) {
                        EventBus.getDefault().post(new ContactEvent(ContactEvent.FRIEND_ADDED, userId));
                    }

                    @Override
                    public void onFinally(MSHttpRequest request) {
                        refreshUserInfo(userId);
                    }
                }).execute();
        // The return value is true as soon as the request is started and says nothing about its
        // outcome.
        return true;
    }

    public void setConversationNotify(int isChecked, final String userId) {
        ApiRequests.updateFriendSwitchRequest(isChecked, userId).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                super.onSuccess(request, data);
                // The cached user's disturb flag is updated only when the user is cached; the IM
                // notification status below is set either way.
                UserInfo tempUser = userCache.get(userId);
                if (tempUser != null) {
                    tempUser.setDisturb(isChecked);
                    userCache.put(userId, tempUser);
                }
                Conversation.ConversationNotificationStatus status;
                // Only 1 means notify; any other value, for example 0, switches the private
                // conversation to do-not-disturb.
                if (isChecked == 1) {
                    status = Conversation.ConversationNotificationStatus.NOTIFY;
                } else {
                    status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                }
                ImManager.getInstance().setNotificationStatus(Conversation.ConversationType.PRIVATE, userId, status);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                super.onFailure(request, ex, errResult);
            }
        }).execute();
    }
    // endregion

    // region CREATE GROUP
    public void addGroupMembers(int groupTypeId, List<CommonEntity> employees,
                                final DataCallback<Boolean, Exception> callback) {
        // Creates the group through createGroupRequest and returns only true on success, not the
        // server payload.
        BusinessRequest request = ApiRequests.createGroupRequest(groupTypeId, employees);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        }).execute();
    }

    public void queryGroupApply(int groupTypeId, String groupName, String groupDescription,
                                final DataCallback<Object, Exception> callback) {
        // Unlike addGroupMembers, the raw server payload is handed back so the caller can read
        // what the server returned.
        BusinessRequest request = ApiRequests.createGroupNewRequest(groupTypeId, groupName, groupDescription);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        }).execute();
    }
    // endregion

    // region GROUP MANAGER



    public void loadGroup(final String groupId, final DataCallback<Group, Exception>  result) {
        // The response is parsed off the caller's thread, put into groupCache, and then announced
        // with GROUP_UPDATED before the callback runs.
        BusinessRequest request = ApiRequests.groupInfoShortRequest(groupId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                handleGroupResponse(data);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (result != null) {
                    result.onFailure(ex);
                }
            }

            private void handleGroupResponse(final Object data) {
                // The task is posted with a null param; parseGroup reads the captured response
                // directly instead.
                GlobalThreadQueue.shareInstance().postToWork(null, new BackgroundTask() {
                    @Override
                    protected @Nullable Object doInBackground(@Nullable Object param) {
                        return parseGroup(param);
                    }

                    @Override
                    protected void onPostExecute(@Nullable Object result) {
                        dispatchGroup((Group) result);
                    }

                    protected @Nullable Group parseGroup(@Nullable Object param) {
                        Group g = null;
                        // The response is assumed to be a JSONObject. A null response gives no
                        // group, and the callback is then never called, neither success nor
                        // failure.
                        JSONObject jsonObject = (JSONObject) data;
                        if (jsonObject != null) {
                            g = Group.fromJson(jsonObject, true);
                        }
                        if (g != null) {
                            // The cache is updated on the worker thread before dispatch, so
                            // GROUP_UPDATED subscribers can read the new group from getGroup.
                            groupCache.put(g.getGroupId(), g);
                        }
                        return g;
                    }

                    protected void dispatchGroup(@Nullable Group group) {
                        if (group != null) {
                            EventBus.getDefault().post(new ContactEvent(ContactEvent.GROUP_UPDATED, group));
                            if (result != null) {
                                result.onSuccess(group);
                            }
                        }
                    }
                });
            }
        }).execute();
    }



    public void updateGroupNotice(final String groupId, final String userId,
                                  final DataCallback<String, Exception> result) {
        // Sends the request that removes userId from the group's blacklist and, on success,
        // deletes the same pair from the local blacklist store, returning groupId.
        BusinessRequest request = ApiRequests.removeGroupBlacklistRequest(groupId, userId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object ResponseResult) {
                blackListStore.removeFromBlackList(groupId, userId);
                if (result != null) {
                    result.onSuccess(groupId);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (result != null) {
                    result.onFailure(ex);
                }
            }
        }).execute();
    }
    public void loadBlackList(final String groupId, final DataCallback<ArrayList<Group.GroupBlackListEntity>,
            Exception> result) {
        // Cached rows are delivered first, so the callback can fire twice: once from the store and
        // again from the server. The callback is not null-checked on this path.
        if (blackListStore != null) {
            ArrayList<Group.GroupBlackListEntity> list = blackListStore.findByGroupId(groupId);
            if (list != null && list.size() > 0) {
                LogUtils.i("queryBlackList：获取到数据库中黑名单数据");
                result.onSuccess(list);
            }
        }
        // When offline with an empty store, the method returns without calling the callback at
        // all.
        if (!NetStateCheck.isNetConnected()) return;
        BusinessRequest request = ApiRequests.groupBlacklistRequest(groupId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                if (result == null || blackListStore == null) return;
                if (data instanceof JSONObject && data != null) {
                    ArrayList<Group.GroupBlackListEntity> list = Group.GroupBlackListEntity.fromJson(
                            ((JSONObject) data).optString("list"), blackListStore);
                    result.onSuccess(list);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (result != null) {
                    // A failure is only shown as a toast, and only when a callback was given;
                    // result.onFailure is never called.
                    ToastHelper.showToast(ex.getMessage());
                }
            }
        }).execute();
    }
    public void removeBlackListEntry(final String groupId, final String target,
                                     @Nullable final DataCallback<String, Exception>  result) {
        // Sends the remove-group-member request. On success the member is dropped locally, the
        // caller gets groupId, and the group is re-fetched with no callback so a GROUP_UPDATED
        // event carries the server's view.
        BusinessRequest request = ApiRequests.removeGroupMemberRequest(groupId, target);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object ResponseResult) {
                groupStore.removeGroupUser(groupId, target);
                if (result != null) {
                    result.onSuccess(groupId);
                }
                loadGroup(groupId, null);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (result != null) {
                    result.onFailure(ex);
                }
            }
        }).execute();
    }

    public void addBlackListEntry(final String groupId, final String target,
                                  @Nullable final DataCallback<String, Exception> result) {
        BusinessRequest request = ApiRequests.addGroupBlacklistRequest(groupId, target);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object ResponseResult) {
                // Blacklisting also removes the target from the locally stored member list. Unlike
                // removeBlackListEntry, no re-fetch follows.
                groupStore.removeGroupUser(groupId, target);
                if (result != null) {
                    result.onSuccess(groupId);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (result != null) {
                    result.onFailure(ex);
                }
            }
        }).execute();
    }
    // endregion

    // region SHARE

    public void shareToContacts(Group group, List<CommonEntity> list, final DataCallback<Boolean, Exception> callback) {
        // Delegates unchanged; both methods report success as soon as every message has been
        // handed to the IM client.
        sendShareMessages(group, list, callback);
    }

    private void sendShareMessages(Group group, List<CommonEntity> list, final DataCallback<Boolean, Exception> callback) {
        // The network check runs once up front. An empty list while online still reports success
        // with nothing sent.
        if (NetStateCheck.isNetConnected()) {
            for (CommonEntity info : list) {
                // Every recipient gets the same share card built from the group's id, head image
                // and name, with type 1 and the "cell_type_add_group_msg" tag.
                ShareMessage msg = ShareMessage.obtain(group.getGroupId(), group.getHeadImg(),
                        group.getName(), 1, "cell_type_add_group_msg");
                // The sender's id, avatar URL and nickname come from the signed-in account, and
                // each message goes to one contact's private conversation.
                UserInfo2 user = SessionManager.getInstance().getAccount();
                Message message = MessageUtils.buildMessage(
                        user.getUserId(),
                        BusinessRequest.resolveImageUrl(user.getAvatar()),
                        user.getNickName(),
                        info.getId(),
                        Conversation.ConversationType.PRIVATE,
                        msg);
                ImManager.getInstance().sendMessage(message, (RongIMClient.SendMessageCallback) null);
            }
            // 直接反馈成功
            if (callback != null) {
                callback.onSuccess(true);
            }
        } else {
            if (callback != null) {
                // When offline, nothing is sent and the failure carries the text of string
                // resource business_request_001.
                callback.onFailure(new Exception(Application.getInstance().getString(R.string.business_request_001)));
            }
        }
    }
    private void inviteGroupMembers(final String groupId, List<CommonEntity> cards,
                                    final DataCallback<Boolean, Exception> callback) {
        // On success the group is re-fetched with no callback, so the new members arrive through
        // GROUP_UPDATED.
        BusinessRequest request = ApiRequests.joinGroupRequest(cards, groupId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object ResponseResult) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                loadGroup(groupId, null);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        }).execute();
    }

    public void createGroup(String groupId, List<UserInfo> userInfos, final DataCallback<Integer, MSHttpException> callback) {
        BusinessRequest request = ApiRequests.initiativeJoinGroupRequest(userInfos, groupId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                // A missing request or response result returns quietly, without calling the
                // callback.
                if (request == null) return;
                if (request.getResponseResult() == null) return;
                String codeAsString = request.getResponseResult().code;
                // The server's code string becomes the callback value; for example code "200"
                // gives 200. A non-numeric code makes Integer.valueOf throw, and the success path
                // calls the callback without a null check.
                callback.onSuccess(Integer.valueOf(codeAsString));
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        }).execute();
    }
    // endregion

    // region GROUPS

    public void cacheGroup(Group group) {
        // A null group is ignored; otherwise it is keyed by its own id, replacing any earlier
        // entry.
        if (group != null) {
            groupCache.put(group.getGroupId(), group);
        }
    }

    @Nullable
    public Group getGroup(String groupId) {
        // Synchronous lookup that returns null when the id is not found; loadGroupAsync is the
        // async form.
        return groupCache.loadGroup(groupId);
    }

    public void loadGroupAsync(String groupId, final DataCallback<Group, Object> callback) {
        // Same main-thread delivery as loadUserInfo, except that a null callback is allowed and
        // then skipped.
        groupCache.load(groupId, new AsyncCache.Callback2<Group>() {
            @Override
            public void onResult(@Nullable final Group result) {
                if (callback != null) {
                    if (result != null) {
                        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    } else {
                        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(null);
                            }
                        });
                    }
                }
            }
        });
    }
    public int getGroupRole(String id) {
        // Returns groupStore.getMemberNums(id) read from the local store, with no network call.
        return groupStore.getMemberNums(id);
    }

    public void loadGroupUsers(final String groupId, final DataCallback<Group, Exception> callback) {
        // The group id is passed as the task param and reaches loadCachedGroup on the worker
        // thread.
        GlobalThreadQueue.shareInstance().postToWork(groupId, new BackgroundTask() {
            @Override
            protected @Nullable Object doInBackground(@Nullable Object param) {
                return loadCachedGroup((String) param);
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                handleLoadedGroup((Group) result);
            }

            protected @Nullable Group loadCachedGroup(@Nullable String id) {
                return groupStore.getGroupWithUsers(id);
            }

            protected void handleLoadedGroup(@Nullable final Group loaded) {
                // Local members are shown right away when at least one is stored; the server fetch
                // below runs in every case.
                if (callback != null && loaded != null && loaded.getUsers() != null
                        && loaded.getUsers().size() > 0) {
                    callback.onSuccess(loaded);
                }
                loadGroup(groupId, new DataCallback(){
                    @Override
                    public void onFailure(@Nullable Object errResult) {
                        handleFailure((Exception) errResult);
                    }

                    @Override
                    public void onSuccess(@Nullable Object result) {
                        handleSuccess((Group) result);
                    }

                    public void handleSuccess(@Nullable Group group) {
                        // The server result is delivered a second time only when the local copy
                        // was missing or empty, or when its member count differs. For example, 5
                        // local and 5 from the server gives one callback, while 5 local and 6 from
                        // the server gives two.
                        if (callback != null && (loaded == null ||
                                loaded.getUsers() == null ||
                                loaded.getUsers().size() == 0 ||
                                loaded.getUsers().size() != group.getUsers().size())) {
                            callback.onSuccess(group);
                        }
                    }

                    public void handleFailure(@Nullable Exception ex) {
                        if (callback != null) {
                            callback.onFailure(ex);
                        }
                    }
                });
            }
        });
    }
    public void refreshGroupUsers(final String groupId, final DataCallback<Group, Exception> callback) {
        // Local-only counterpart of loadGroupUsers: it never contacts the server, and the callback
        // fires only when the stored group has at least one member.
        GlobalThreadQueue.shareInstance().postToWork(groupId, new BackgroundTask() {
            @Override
            protected @Nullable Object doInBackground(@Nullable Object param) {
                return loadCachedGroup((String)param);
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                handleLoadedGroup((Group)result);
            }

            protected @Nullable Group loadCachedGroup(@Nullable String id) {
                return groupStore.getGroupWithUsers(id);
            }

            protected void handleLoadedGroup(@Nullable final Group loaded) {
                if (callback != null && loaded != null && loaded.getUsers() != null &&
                        loaded.getUsers().size() > 0) {
                    callback.onSuccess(loaded);
                }
            }
        });
    }

    public void joinChatRoom(final String id, @Nullable final DataCallback<Boolean, Exception> callback) {
        // Clears the local GROUP conversation for id. The Boolean the IM client returns is
        // ignored, and success is reported as true.
        ImManager.getInstance().clearMessages(Conversation.ConversationType.GROUP, id, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                // GROUP_MESSAGES_CLEARED is posted only after the IM client confirms, unlike
                // clearConversation, which posts before.
                EventBus.getDefault().post(new ContactEvent(ContactEvent.GROUP_MESSAGES_CLEARED, id));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    // IM errors reach the caller as onFailure(null), so the error code is not
                    // passed on.
                    callback.onFailure(null);
                }
            }
        });
    }

    // del
    public void removeGroup(String groupId) {
        // Only groupCache is touched here; groupStore is not called.
        groupCache.remove(groupId);
    }


    public List<Group> getGroups() {
        // Reads from the local store, so the result reflects the last sync and any local edits.
        return groupStore.findAllGroups();
    }


    public void quitGroup(final String groupId, @Nullable final DataCallback<Boolean, Exception> callback) {
        // On success the caller is told first, then the group is dropped from the cache and
        // GROUP_QUIT is posted with its id.
        BusinessRequest request = ApiRequests.quitGroupRequest(groupId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                removeGroup(groupId);
                EventBus.getDefault().post(new ContactEvent(ContactEvent.GROUP_QUIT, groupId));
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        }).execute();
    }

    public void deleteGroupMember(final String id, final String target,
                                  @Nullable final DataCallback<Boolean, Exception> callback) {
        // Sends renameGroupByNameRequest with id and target. On success the caller gets true and
        // the group is re-fetched with no callback.
        BusinessRequest request = ApiRequests.renameGroupByNameRequest(id, target);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object ResponseResult) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
                loadGroup(id, null);
            }

            @Override
            public void onFailure(MSHttpRequest rquest, MSHttpException ex, @Nullable Object errResult) {
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        }).execute();
    }



    // SETTING

    public void setGroupNotify(final String id, final int isChecked) {
        // The server receives a boolean, true only when isChecked is 1, while the cache keeps the
        // raw int.
        BusinessRequest request = ApiRequests.groupMsgToggleRequest(id, isChecked == 1);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object Data) {
                super.onSuccess(request, Data);
                // The cache, the IM notification status and GROUP_UPDATED are all changed only
                // after the server accepts; a failed request leaves them untouched.
                groupCache.updateDisturb(id, isChecked);
                Conversation.ConversationNotificationStatus rongIMStatus;
                if (isChecked == 1) {
                    rongIMStatus = Conversation.ConversationNotificationStatus.NOTIFY;
                } else {
                    rongIMStatus = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
                }
                ImManager.getInstance().setNotificationStatus(Conversation.ConversationType.GROUP, id, rongIMStatus);
                // The event is posted only when the group is in the cache, so a group that was
                // never loaded changes silently.
                Group temp = groupCache.loadGroup(id);
                if (temp != null) {
                    EventBus.getDefault().post(new ContactEvent(ContactEvent.GROUP_UPDATED, temp));
                }

            }
        }).execute();
    }


    public void setGroupMemberNote(String target, String remark,
                                   @Nullable final DataCallback<Boolean, Exception>  result) {
        // Sends target and remark through applyGroupRequest and relays only true or the exception;
        // nothing local changes.
        BusinessRequest request = ApiRequests.applyGroupRequest(target, remark);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object ResponseResult) {
                if (result == null) return;
                result.onSuccess(true);
            }

            @Override
            public void onFailure(MSHttpRequest rquest, MSHttpException ex, @Nullable Object errResult) {
                if (result == null) return;
                result.onFailure(ex);
            }
        }).execute();
    }

    public void updateGroupAnnouncement(String groupId, String notice, int auth) {
        // This and the three methods below write only to the local group store. No request is sent
        // and no ContactEvent is posted.
        groupStore.updateAnnouncementAndPrivate(groupId, notice, auth);
    }

    public void removeGroupUser(String groupId, final String userId) {
        groupStore.removeGroupUser(groupId, userId);
    }

    public void updateGroupName(String groupId, final String name) {
        groupStore.updateName(groupId, name);
    }

    public void updateGroupHeadCache(String groupId, final String headImg) {
        groupStore.updateHeadImg(groupId, headImg);
    }
    // endregion

    // region UTILS
    private void postStatusEvent(int what) {
        // Posts an event with only a code and no argument.
        EventBus.getDefault().post(new ContactEvent(what));
    }

    private void postGroupsLoadedEvent() {
        // ALL_LOADED is posted only from cacheGroupCards, so it marks the end of a full
        // friends-then-groups sync.
        EventBus.getDefault().post(new ContactEvent(ContactEvent.ALL_LOADED));
    }

    private void cacheGroupCards(final JSONArray data, final long userId) {
        // Builds the group map on the cache's task and writes the whole list to the store once the
        // loop finishes.
        groupCache.scheduleTask(new AsyncCache.LoadAllTask<String, Group>() {
            @Override
            protected Map<String, Group> loadAll() {
                Map<String, Group> groups = new HashMap<>();
                List<Group> dbGroups = new ArrayList<>();
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject obj = data.optJSONObject(i);
                    // Null entries are skipped, so the stored list can be shorter than the
                    // response array.
                    if (obj == null) continue;
                    Group group = Group.fromJson(obj, false);
                    // login user changed
                    if (SessionManager.getInstance().getAccount().getUserIdAsLong() != userId) {
                        loadLock.finish();
                        return null;
                    }
                    dbGroups.add(group);
                    groups.put(group.getGroupId(), group);
                }
                // replaceAll swaps in the full list at once. A duplicate group id keeps both rows
                // in this list but only the last one in the map.
                groupStore.replaceAll(dbGroups);
                return groups;
            }

            @Override
            protected void onComplete() {
                // GROUPS_LOADED and then ALL_LOADED are posted, and the lock is released last, so
                // a new sync cannot start until both events are out.
                postStatusEvent(ContactEvent.GROUPS_LOADED);
                postGroupsLoadedEvent();
                loadLock.finish();
            }
        });
    }
    // endregion
}
