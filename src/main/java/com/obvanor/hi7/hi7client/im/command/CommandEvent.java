/*
 * EventBus payload that pairs a command code key with the handler's result in objArg.
 */
package com.obvanor.hi7.hi7client.im.command;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class CommandEvent extends EventBusEvent {

    public String key = "";
    public CommandEvent(String key, Object objArg) {
        this.key = key;
        this.objArg = objArg;
    }

}
