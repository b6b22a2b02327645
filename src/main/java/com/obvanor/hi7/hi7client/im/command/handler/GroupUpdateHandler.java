/*
 * Keyed handler for GROUP_UPDATE. It rebuilds a Group field by field from the command data, hands
 * it to ContactManager.cacheGroup and posts it as a CommandEvent. Unlike GroupCreateHandler, it
 * saves no conversation.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DateTimeUtils;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.im.command.CommandCodes;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupUpdateHandler  implements CommandDispatcher.KeyedCommandHandler {

    @Override
    public String getCode() {
        return CommandCodes.GROUP_UPDATE;
    }

    /**
     * Uses the same key scheme as GroupCreateHandler but with code 27: groupId "12" gives
     * "name:27,id=12", so create and update commands for one group use different keys.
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
            JSONObject jsonObject = new JSONObject(data);

            Group group = new Group();
            group.setGroupId(jsonObject.optString("groupId"));
            group.setName(jsonObject.optString("name"));
            group.setHeadImg(jsonObject.optString("headImg"));
            group.setCreator(jsonObject.optString("creator"));
            // isDelete, isPrivate and limit use getInt, which throws when the field is missing or
            // not numeric, and the catch then drops the whole update. Missing optString or optInt
            // fields just become "" or 0.
            group.setIsDelete(jsonObject.getInt("isDelete"));
            group.setIsPrivate(jsonObject.getInt("isPrivate"));
            group.setMemberNums(jsonObject.optInt("memberNums"));

            // Both dates come in as text in the yyyy-MM-dd HH:mm:ss pattern and are converted to
            // millis by DateTimeUtils.parseToMillis.
            group.setCreateDate(DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss", jsonObject.optString("createDate")));
            group.setUpdateDate(DateTimeUtils.parseToMillis("yyyy-MM-dd HH:mm:ss", jsonObject.optString("updateDate")));

            group.setLimit(jsonObject.getInt("limit"));
            group.setAnnouncement(jsonObject.optString("announcement"));
            // Reached only when every getInt field parsed; the group is cached before the event is
            // posted, so subscribers find the updated copy.
            ContactManager.getInstance().cacheGroup(group);

            EventBus.getDefault().post(new CommandEvent(CommandCodes.GROUP_UPDATE, group));
            Logger.d("更新群组消息 = " + data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
