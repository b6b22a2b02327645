// Stand-in for the RongCloud IM SDK's message-type annotation (io.rong.imlib.MessageTag): names a
// MessageContent type on the wire (value) and says whether it is stored and counted as unread (flag).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    /** Kept in the local history. */
    int ISPERSISTED = 1;
    /** Counted as unread on arrival. */
    int ISCOUNTED = 2;

    String value();

    int flag() default ISPERSISTED;
}
