/*
 * Turns a long press followed by a release over another cell into a swap request. At the press,
 * dispatchTouchEvent records the cell and the time; at the release, it asks the grid's
 * IconDragAdapter to reorder the two positions. No drag image is drawn, and only the press and
 * release points matter. When a swap happens, the grid gets a cancel instead of the release, so it
 * does not also treat the release as a tap on the cell.
 */
package com.obvanor.hi7.hi7client.view.draggrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.obvanor.hi7.hi7client.adapter.IconDragAdapter;

/**
 * 可拖动换位的格子：按住一格达到响应时间后拖动，松开处的格子与之换位（交给 IconDragAdapter.reorderItems）。
 */
public class DragGridView extends GridView {
    /**
     * Minimum press-to-release time in milliseconds; with the default 1000, a release 800 ms after
     * the press never swaps.
     */
    private long dragResponseMS = 1000;
    private int downPosition = INVALID_POSITION;
    private long downTime;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragResponseMS(long ms) {
        dragResponseMS = ms;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                int upPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // All five checks must pass: both points are on cells, the cells differ, the press
                // was held long enough, and the adapter has the right type. Otherwise the release
                // passes through unchanged.
                if (downPosition != INVALID_POSITION && upPosition != INVALID_POSITION && upPosition != downPosition
                        && ev.getEventTime() - downTime >= dragResponseMS && getAdapter() instanceof IconDragAdapter) {
                    ((IconDragAdapter) getAdapter()).reorderItems(downPosition, upPosition);
                    // Cleared so that a later release without a fresh press cannot swap again.
                    downPosition = INVALID_POSITION;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
