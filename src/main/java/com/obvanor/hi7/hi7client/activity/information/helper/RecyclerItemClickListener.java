/*
 * Turns raw touch events on a RecyclerView into per-item click and long-press callbacks. Each
 * event goes to a GestureDetectorCompat. Its listener finds the child view under the touch point
 * and passes that child's ViewHolder to the abstract onItemClick or onItemLongClick.
 */
package com.obvanor.hi7.hi7client.activity.information.helper;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Desc:    RecyclerView单击事件
 */

public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false never takes over the event stream, so scrolling and child views still
        // work while gestures are watched.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // This is only reached if the stream was intercepted, which this class never does itself;
        // the event is still fed to the detector so gestures stay whole.
        gestureDetector.onTouchEvent(e);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // 根据触摸区域查找子视图
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Taps on empty space between or beyond items find no child and are dropped.
            if (childView != null) {
                // 获取子视图的 ViewHolder
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);

                // 在这里处理单击事件
                onItemClick(viewHolder);
            }

            // True is returned even when no child was hit.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childView);
                onItemLongClick(childViewHolder);
            }
        }
    }

    // 提供接口方法供实现类处理单击事件
    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);

    public abstract void onItemLongClick(RecyclerView.ViewHolder viewHolder);
}
