/*
 * An event type with no fields of its own, carrying only what EventBusEvent holds.
 */
package com.obvanor.hi7.hi7client.activity.im.event;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class EmptyEvent extends EventBusEvent {

}
