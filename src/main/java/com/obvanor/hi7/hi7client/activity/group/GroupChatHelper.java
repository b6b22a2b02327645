/*
 * Opens the contact picker for three group flows and acts on the confirmed selection.
 * chooseChatMember starts a private chat for a single pick, or otherwise hands the picks, plus the
 * current user and the optional target, to the GroupPrivateSetting screen. createGroupChat starts
 * a private chat for one pick or creates a group from two or more, and addMembersToGroup shares an
 * existing group with the picks. The two network flows report through ContactManager callbacks. On
 * success they forward the selected entities to the caller's callback and then call
 * ContactPicker.notifyFinished.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupChatHelper {
    /**
     * Passed as the picker's tag only by createGroupChat; the other two flows pass null.
     */
    private static String sourceTag = "TAG_FROM_SINGLE_CHAT";

    public static void chooseChatMember(@Nullable final String targetAccount, final DataCallback<List<CommonEntity>, Exception> callback) {
        List<UserInfo> members = new ArrayList<>();
        // A non-empty targetAccount is handed to the picker as an initial member; a null or empty
        // one gives an empty list.
        if (!TextUtils.isEmpty(targetAccount)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(targetAccount);
            members.add(userInfo);
        }
        ContactPicker.openFriendSelectorForEntities(null, members, new ContactPicker.SelectionCallback() {
            @Override
            public boolean onConfirm(@Nullable String contactId, @NonNull ArrayList<CommonEntity> entities) {
                // A lone pick opens a private chat only when no target was given; with a target,
                // even a single pick goes to the settings screen together with the target.
                if (entities.size() == 1 && TextUtils.isEmpty(targetAccount)) {
                    ChatLauncher.startPrivateChat(entities.get(0).getId(), entities.get(0).getName());
                    return true;
                }
                // The current user and then the target are appended after the picks, so the
                // settings screen receives picks plus one or plus two entities; e.g. two picks
                // with a target make four.
                CommonEntity self = new CommonEntity();
                self.setId(SessionManager.getInstance().getAccount().getUserId());
                entities.add(self);
                if (!TextUtils.isEmpty(targetAccount)) {
                    CommonEntity entity = new CommonEntity();
                    entity.setId(targetAccount);
                    entities.add(entity);
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selected", entities);
                // The list travels under the "selected" extra, and this branch returns false where
                // the private-chat branch returns true.
                ActivityManager.getActivityManager().startWithAction(".activity.group.GroupPrivateSetting", intent);
                return false;
            }

            @Override
            public void onCancelled(@Nullable String contactId) {
            }
        });
    }

    public static void createGroupChat(String targetAccount, final DataCallback<List<CommonEntity>, Exception> callback) {
        UserInfo userInfo = new UserInfo();
        // The current user and targetAccount are both passed to the picker as initial members.
        userInfo.setUserId(SessionManager.getInstance().getAccount().getUserId());
        List<UserInfo> members = new ArrayList<>();
        members.add(userInfo);
        UserInfo user = new UserInfo();
        user.setUserId(targetAccount);
        members.add(user);
        ContactPicker.openFriendSelectorForEntities(sourceTag, members, new ContactPicker.SelectionCallback() {
            @Override
            public boolean onConfirm(@Nullable String contactId, @NonNull final ArrayList<CommonEntity> entities) {
                // An empty pick shows a toast and returns false, and a single pick opens a private
                // chat instead of creating a group.
                if (entities.size() == 0) {
                    ToastHelper.showToast(R.string.groupdata_008);
                    return false;
                } else if (entities.size() == 1) {
                    ChatLauncher.startPrivateChat(entities.get(0).getId(), entities.get(0).getName());
                    return true;
                } else {
                    // The current user is appended before the request, so the entities sent to
                    // addGroupMembers and later to callback include the caller.
                    CommonEntity entity = new CommonEntity();
                    entity.setId(SessionManager.getInstance().getAccount().getUserId());
                    entities.add(entity);
                    ContactManager.getInstance().addGroupMembers(1, entities, new DataCallback<Boolean, Exception>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (callback != null) {
                                callback.onSuccess(entities);
                            }
                            ContactPicker.notifyFinished();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // The exception is not passed on: the caller's onFailure receives
                            // null, and notifyFinished is not called on this path.
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    });
                    return false;
                }
            }

            @Override
            public void onCancelled(@Nullable String contactId) {
            }
        });
    }

    /**
     * originMembers become the picker's initial members. An empty confirmation returns true
     * without sending any request.
     */
    public static void addMembersToGroup(final Group group, List<? extends IEntity> originMembers, final DataCallback<List<CommonEntity>, Exception> callback) {
        ContactPicker.openFriendSelectorForEntities(null, originMembers, new ContactPicker.SelectionCallback() {
            @Override
            public boolean onConfirm(@Nullable String contactId, @NonNull final ArrayList<CommonEntity> entities) {
                if (entities.size() == 0) {
                    return true;
                }
                ContactManager.getInstance().shareToContacts(group, entities, new DataCallback<Boolean, Exception>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (callback != null) {
                            callback.onSuccess(entities);
                        }
                        ContactPicker.notifyFinished();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // As in createGroupChat, a failure reaches the caller as null and the
                        // picker is not told to finish.
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                });
                return false;
            }

            @Override
            public void onCancelled(@Nullable String contactId) {
            }
        });
    }
}
