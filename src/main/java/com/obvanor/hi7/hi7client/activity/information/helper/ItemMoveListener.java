/*
 * Callbacks reporting an item removed, or moved between two positions.
 */
package com.obvanor.hi7.hi7client.activity.information.helper;

/**
 * Desc:    Item移动监听
 */

public interface ItemMoveListener {
    void onItemRemoved(int position);

    boolean onItemMoved(int fromPosition, int toPosition);
}
