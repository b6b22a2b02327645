/*
 * Defines the framework event codes and wraps one of them in an EventBusEvent by storing it in the
 * inherited what field.
 */
package com.obvanor.hi7.foundation.app;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class FoundationEvents extends EventBusEvent {
    /** 基础框架初始化 */
    public static final int EVENT_INITIALIZED = 1;

    /** 表示```low memory```状态 */
    @SuppressWarnings("SpellCheckingInspection")
    public static final int EVENT_LOW_MEMORY = 2;

    /** 网络状态发生变化 */
    public static final int EVENT_NET_CHANGED = 4;

    /** 网络连接出现 */
    public static final int EVENT_NETWORK_APPEAR = 5;

    /** 没有网络连接 */
    public static final int EVENT_NETWORK_NONE = 6;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Events {
    }

    /**
     * Events is retained only in source, so any int is stored here without a runtime check.
     */
    public FoundationEvents(@Events int type) {
        this.what = type;
    }
}
