/*
 * Handles ADD_FRIEND commands, whether they come from the server or are created by
 * CommandDispatcher from a loaded UserInfo, by storing the user and a conversation with them.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Conversation;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.command.CommandCodes;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.greenrobot.eventbus.EventBus;

public class AddFriendHandler implements CommandDispatcher.CommandHandler {

    @Override
    public String getCode() {
        return CommandCodes.ADD_FRIEND;
    }

    @Override
    public void handle(String data) {
        Logger.d("增加新好友 = " + data);
        UserInfo contact = com.alibaba.fastjson.JSON.parseObject(data, UserInfo.class);
        // Data naming the logged-in account itself is ignored, so no conversation with the user's
        // own account is created.
        if (!TextUtils.equals(contact.getUserId(), SessionManager.getInstance().getAccount().getUserId())) {
            // Loads friend cards, saves the user, then builds and saves a conversation before
            // posting a CommandEvent that carries the UserInfo, so subscribers see a user who is
            // already stored.
            ContactManager.getInstance().loadFriendCards();
            ContactManager.getInstance().saveUser(contact);
            Conversation conversation = Conversation.obtain(contact);
            ImManager.getInstance().saveConversation(conversation);

            EventBus.getDefault().post(new CommandEvent(CommandCodes.ADD_FRIEND, contact));
        }
    }

}
