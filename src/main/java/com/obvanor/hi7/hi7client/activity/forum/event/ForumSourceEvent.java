/*
 * The source is meant to hold FROM_FORUM_LIST or FROM_MYSELF_LIST. The constructor uses
 * EventBusEvent's no-argument constructor, so no what code is set.
 */
package com.obvanor.hi7.hi7client.activity.forum.event;

import com.obvanor.hi7.foundation.app.EventBusEvent;

/**
 * Description: 携带来源列表和位置的论坛事件
 */

public class ForumSourceEvent extends EventBusEvent {
    public static final String FROM_FORUM_LIST = "from_forum_list";
    public static final String FROM_MYSELF_LIST = "from_myself_list";

    /**
     * Public and without getters, so receivers read these fields directly.
     */
    public int position;
    public String source;

    public ForumSourceEvent(String source,int position) {
        this.source = source;
        this.position = position;
    }
}
