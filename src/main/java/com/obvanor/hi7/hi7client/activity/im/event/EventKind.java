/*
 * Holds three integer constants, 1 to 3, with no behaviour.
 */
package com.obvanor.hi7.hi7client.activity.im.event;

public class EventKind {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
}
