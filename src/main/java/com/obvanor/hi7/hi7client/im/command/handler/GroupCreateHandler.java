/*
 * Keyed handler for GROUP_CREATE. buildKey gives each group its own timeout key, and handle parses
 * the group, caches it in ContactManager, saves a conversation for it and posts a CommandEvent
 * with the Group.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Conversation;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.command.CommandCodes;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateHandler implements CommandDispatcher.KeyedCommandHandler {

    @Override
    public String getCode() {
        return CommandCodes.GROUP_CREATE;
    }

    /**
     * Combines the code and groupId: data {"groupId":"12"} gives "name:4,id=12", and a missing
     * groupId gives "name:4,id=". Data that cannot be parsed falls back to "4", so all such
     * commands share one key.
     */
    @Override
    public String buildKey(String data) {
        String key;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String groupId = jsonObject.optString("groupId");
            key = String.format("name:%s,id=%s", getCode(), groupId);
        } catch (JSONException e) {
            e.printStackTrace();
            key = getCode();
        }
        return key;
    }

    @Override
    public void handle(String data) {
        try {
            Group group = Group.fromJson(new JSONObject(data), false);
            ContactManager.getInstance().cacheGroup(group);

            Conversation conversation = Conversation.obtain(group);
            ImManager.getInstance().saveConversation(conversation);

            // Posted only after the group is cached and its conversation saved, so subscribers can
            // already find both.
            EventBus.getDefault().post(new CommandEvent(CommandCodes.GROUP_CREATE, group));
            Logger.d("创建群组消息 = " + data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
