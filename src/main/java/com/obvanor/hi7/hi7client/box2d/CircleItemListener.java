/*
 * Callback that receives a tapped CircleTag and its body; CircleTag stores it.
 */
package com.obvanor.hi7.hi7client.box2d;

import org.jbox2d.dynamics.Body;

public interface CircleItemListener
{
    public void onItemClick( CircleTag tag, Body body );
}
