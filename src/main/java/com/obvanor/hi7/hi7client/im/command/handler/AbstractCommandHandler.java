/*
 * Base class with a describe hook and an onHandled callback; handle does nothing here, and none of
 * the handlers CommandDispatcher registers extend it.
 */
package com.obvanor.hi7.hi7client.im.command.handler;

import com.obvanor.hi7.foundation.utils.TimeoutHandler;
import com.obvanor.hi7.hi7client.im.command.CommandDispatcher;

public abstract class AbstractCommandHandler implements CommandDispatcher.CommandHandler {

    protected abstract String describe();
    protected void onHandled() {
    }
    private TimeoutHandler timeoutHandler = new TimeoutHandler();

    @Override
    public void handle(String data) {

    }
}
