/*
 * Event-bus payload pairing a string event name in message with an arbitrary object in the
 * inherited objArg.
 */
package com.obvanor.hi7.hi7client.activity.peipei.b;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class PeipeiStringEvent extends EventBusEvent {

    public String message = "";

    public PeipeiStringEvent(String event, Object arg) {
        this.message = event;
        objArg = arg;
    }
}
