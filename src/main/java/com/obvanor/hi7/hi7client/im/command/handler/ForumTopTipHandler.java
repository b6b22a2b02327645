/*
 * Reads the "msg" field of a tip command, stores it in SessionManager under "forumTopTipMessage"
 * and posts it as a CommandEvent keyed by code 63.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import com.obvanor.hi7.hi7client.im.command.CommandCodes;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;
import com.obvanor.hi7.hi7client.session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴吧顶部提示消息
 * */
@SuppressWarnings("unchecked")
public class ForumTopTipHandler implements CommandDispatcher.CommandHandler {
    @Override
    public String getCode() {
        return CommandCodes.FORUM_TOP_TIP;
    }

    @Override
    public void handle(String strJSon) {
        try {
            JSONObject jsonObject = new JSONObject(strJSon);
            // optString returns "" when msg is missing, and that value still replaces any stored
            // tip.
            String tipMessage = jsonObject.optString("msg");

            // The tip is stored before the event is posted, so a subscriber that reads the session
            // value on the event gets this tip.
            SessionManager.getInstance().putValue("forumTopTipMessage", tipMessage);

            EventBus.getDefault().post(new CommandEvent(getCode(), tipMessage));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
