/*
 * Opens the chat screen for the different conversation kinds. Each entry point puts targetId, name
 * and conversationType extras on an Intent and starts the ".activity.im.Chat" action through the
 * shared ActivityManager, so the chat screen reads the same three keys. The friend-wanted and
 * anonymous-group variants build their intents inline; the friend-wanted variant adds its extra
 * ids.
 */
package com.obvanor.hi7.hi7client.activity.im.launch;

import android.content.Intent;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.activity.common.RongUtils;
import com.obvanor.hi7.hi7client.activity.im.chat.FriendWantedChatFragment;
import com.obvanor.hi7.hi7client.session.SessionManager;

public class ChatLauncher {

    public static final String TAG = ChatLauncher.class.getName();

    public static void startPrivateChat(String userId, String userName) {
        startChat(userId,userName, "private");
    }

    /**
     * Targets the fixed customer-service id from RongUtils with an empty display name.
     */
    public static void startCustomService() {
        startChat(RongUtils.CUSTOMER_ID, "","custom_service");
    }

    public static void startGroupChat(String groupId, String groupName) {
        startChat(groupId, groupName, "group");
    }

    /**
     * Picks the other participant as target: when the publishing user is the signed-in account,
     * the chat goes to the candidate, otherwise to the publisher. All three ids are still passed
     * on for the chat fragment.
     */
    public static void startFriendChat(String wantedId, String publicId, String candidateId, String name){

        String targetId = publicId;
        if (TextUtils.equals(publicId, SessionManager.getInstance().getAccount().getUserId())){
            targetId = candidateId;
        }
        Intent intent = new Intent();
        intent.putExtra("targetId", targetId);
        intent.putExtra("name", name);
        intent.putExtra("conversationType", "friend_wanted");
        intent.putExtra(FriendWantedChatFragment.ARG_WANTED_ID, wantedId);
        intent.putExtra(FriendWantedChatFragment.ARG_PUBLISH_USER_ID, publicId);
        intent.putExtra(FriendWantedChatFragment.ARG_CANDIDATES_USER_ID, candidateId);
        ActivityManager.getActivityManager().startWithAction(".activity.im.Chat", intent);

    }

    public static void startAnonymousGroupChat(String roomId, String roomTitle){
        Intent intent = new Intent();
        intent.putExtra("targetId", roomId);
        intent.putExtra("name", roomTitle);
        intent.putExtra("conversationType", "anonymous_group");
        ActivityManager.getActivityManager().startWithAction(".activity.im.Chat", intent);
    }

    private static void startChat(String targetChatId, String name, String conversationType) {

        Intent intent = new Intent();
        intent.putExtra("targetId", targetChatId);
        intent.putExtra("name", name);
        intent.putExtra("conversationType", conversationType);
        ActivityManager.getActivityManager().startWithAction(".activity.im.Chat", intent);
    }
}
