/*
 * Passes the type to EventBusEvent's constructor as its code and adds no fields of its own.
 */
package com.obvanor.hi7.hi7client.activity.forum.event;

import com.obvanor.hi7.foundation.app.EventBusEvent;

/**
 * Description: 论坛状态事件，类型为 TYPE_FIRST 或 TYPE_SECOND
 */

public class ForumStateEvent extends EventBusEvent {
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    public ForumStateEvent(int type) {
        super(type);
    }
}
