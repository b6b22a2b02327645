/*
 * Event whose payload is just an integer type code, passed straight to the base event.
 */
package com.obvanor.hi7.hi7client.f;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class IntEvent extends EventBusEvent {

    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;

    public IntEvent(int type) {
        super(type);
    }
}
