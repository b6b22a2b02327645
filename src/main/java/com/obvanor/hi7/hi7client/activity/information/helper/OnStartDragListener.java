package com.obvanor.hi7.hi7client.activity.information.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Desc:    拖拽开始监听
 */
public interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
