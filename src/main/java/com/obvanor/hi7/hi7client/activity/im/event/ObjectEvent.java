/*
 * An EventBusEvent that carries any object as payload plus a Bundle of extras. One constructor
 * stores a caller-built Bundle as given. Each of the others builds a new Bundle holding exactly
 * one entry under the given key, with its type picked by overload: String, int, long, boolean,
 * float or double. Every constructor passes 0 to the super constructor. The getters hand back the
 * stored references directly.
 */
package com.obvanor.hi7.hi7client.activity.im.event;

import android.os.Bundle;

import com.obvanor.hi7.foundation.app.EventBusEvent;

public class ObjectEvent extends EventBusEvent {

    /**
     * This is the caller's own Bundle in the first constructor, so later changes made through
     * either reference are seen by both; it may be null there.
     */
    private Bundle extras;

    private Object payload;

    /**
     * No null check is made here, so a null extras makes getExtras return null.
     */
    public ObjectEvent(Object payload, Bundle extras) {
        super(0);
        this.payload = payload;
        this.extras = extras;
    }

    /**
     * The typed overloads differ only in the Bundle put method, so a call with an int literal
     * picks the int form, not long or double.
     */
    public ObjectEvent(Object payload, String key, String value) {
        super(0);
        this.payload = payload;
        this.extras = new Bundle();
        this.extras.putString(key, value);
    }

    public ObjectEvent(Object payload, String key, int value) {
        super(0);
        this.payload = payload;
        this.extras = new Bundle();
        this.extras.putInt(key, value);
    }

    public ObjectEvent(Object payload, String key, long value) {
        super(0);
        this.payload = payload;
        this.extras = new Bundle();
        this.extras.putLong(key, value);
    }

    public ObjectEvent(Object payload, String key, boolean value) {
        super(0);
        this.payload = payload;
        this.extras = new Bundle();
        this.extras.putBoolean(key, value);
    }

    public ObjectEvent(Object payload, String key, float value) {
        super(0);
        this.payload = payload;
        this.extras = new Bundle();
        this.extras.putFloat(key, value);
    }

    public ObjectEvent(Object payload, String key, double value) {
        super(0);
        this.payload = payload;
        this.extras = new Bundle();
        this.extras.putDouble(key, value);
    }

    /**
     * Returns the stored instance, not a copy.
     */
    public Bundle getExtras() {
        return extras;
    }

    public Object getPayload() {
        return payload;
    }
}
