/*
 * Forwards code-31 commands without parsing them: the raw data string is logged and then posted as
 * a PeipeiStringEvent together with the command code.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.hi7client.activity.peipei.b.PeipeiStringEvent;
import com.obvanor.hi7.hi7client.im.command.CommandCodes;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;

import org.greenrobot.eventbus.EventBus;

/**
 * 配配点赞   有人对你的配配点赞
 * */
@SuppressWarnings("unchecked")
public class PeipeiLikeHandler implements CommandDispatcher.CommandHandler {
    @Override
    public String getCode() {
        return CommandCodes.PEIPEI_LIKE;
    }

    @Override
    public void handle(String strJSon) {
        Logger.d("有人对你的配配点赞了 = "+strJSon);
        EventBus.getDefault().post(new PeipeiStringEvent(getCode(), strJSon));
    }
}
