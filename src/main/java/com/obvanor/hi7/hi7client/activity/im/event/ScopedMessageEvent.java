/*
 * A bus event naming a scope and a target string, with optional Bundle extras.
 */
package com.obvanor.hi7.hi7client.activity.im.event;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class ScopedMessageEvent extends EventBusEvent {

    /**
     * Both constructors assign scope, so this "private" value is always replaced, even by a null
     * argument.
     */
    public String scope = "private";

    public String target;

    private Bundle extras;

    public ScopedMessageEvent(Bundle extras, String scope, String target) {
        this.scope = scope;
        this.target = target;
        this.extras = extras;
    }

    public ScopedMessageEvent(String scope, String target) {
        this.scope = scope;
        this.target = target;
    }

    /**
     * When no extras were given, each call returns a new empty Bundle, so values put into it are
     * not kept.
     */
    @NonNull
    public Bundle getExtras() {

        return extras != null ? extras : new Bundle();
    }
}
