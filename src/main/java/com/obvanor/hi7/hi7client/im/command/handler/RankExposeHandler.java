/*
 * Logs code-64 commands and posts the raw data string, unparsed, as the objArg of a CommandEvent
 * keyed by that code.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.hi7client.im.command.CommandCodes;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 被揭榜了
 * */
@SuppressWarnings("unchecked")
public class RankExposeHandler implements CommandDispatcher.CommandHandler {
    @Override
    public String getCode() {
        return CommandCodes.RANK_EXPOSED;
    }

    @Override
    public void handle(String strJSon) {
        Logger.d("通缉令被揭榜 = "+strJSon);
        // Subscribers receive a String here rather than an entity, unlike the comment handlers.
        EventBus.getDefault().post(new CommandEvent(getCode(), strJSon));
    }
}
