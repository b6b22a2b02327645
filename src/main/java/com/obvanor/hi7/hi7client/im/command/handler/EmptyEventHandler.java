/*
 * Turns command 40 into a bare CommandEvent with a null objArg. The data string is ignored, so
 * subscribers learn only that the command arrived.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import com.obvanor.hi7.hi7client.im.command.CommandCodes;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 空事件
 */
@SuppressWarnings("unchecked")
public class EmptyEventHandler implements CommandDispatcher.CommandHandler {

    @Override
    public String getCode() {
        return CommandCodes.EVENT_40;
    }

    @Override
    public void handle(String data) {
        EventBus.getDefault().post(new CommandEvent(CommandCodes.EVENT_40, null));
    }

}
