/*
 * Holds the same three constants as EventKind, 1 to 3, but on an EventBusEvent subclass.
 */
package com.obvanor.hi7.hi7client.activity.im.event;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class EventType extends EventBusEvent {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
}
