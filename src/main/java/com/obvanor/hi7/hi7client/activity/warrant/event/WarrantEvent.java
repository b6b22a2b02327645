/*
 * Event object for the app's event bus, carrying a string type that subscribers compare against
 * and an optional extra string.
 */
package com.obvanor.hi7.hi7client.activity.warrant.event;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class WarrantEvent extends EventBusEvent {
    public String type = "private";
    public String extra;

    public WarrantEvent(String type) {
        this.type = type;
    }

    public WarrantEvent(String type, String extra) {
        this.type = type;
        this.extra = extra;
    }
}
