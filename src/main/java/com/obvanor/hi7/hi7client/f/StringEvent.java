/*
 * Event that carries one public text string, set from the constructor argument.
 */
package com.obvanor.hi7.hi7client.f;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class StringEvent extends EventBusEvent {

    public String text = "";

    public StringEvent(String t) {
        text = t;
    }
}
