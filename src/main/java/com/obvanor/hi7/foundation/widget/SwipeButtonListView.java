/*
 * Lets the rows of a ListView that are SwipeButtonFrameLayout instances with swipeAllowed set be
 * dragged sideways with the finger. Every touch first goes to a GestureDetector that catches
 * flings. Otherwise dispatchTouchEvent follows one row from ACTION_DOWN to release and decides
 * once per gesture whether the drag is horizontal or vertical. While dragging, the row moves
 * through moveContainerBy. It is settled with animateContainer on release, on a vertical move or
 * on a fling, and the list itself sees no events during a horizontal swipe.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvanor.hi7.foundation.utils.Dimension;

public class SwipeButtonListView extends ListView
{
    private static final int STATE_IDLE = 0;
    private static final int STATE_HORIZONTAL = 1;
    private static final int STATE_VERTICAL = 2;

    private GestureDetector gestureDetector;
    /**
     * Row followed in the current gesture, or null when the touch did not start on a swipeable
     * row; cleared on ACTION_UP or ACTION_CANCEL unless the gesture detector took that event.
     */
    private SwipeButtonFrameLayout swipedLayout;
    /**
     * Raw position of the ACTION_DOWN, used for total travel; lastX and lastY hold the previous
     * event's raw position for per-event steps.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int swipeThreshold;
    /**
     * Reset to STATE_IDLE on each ACTION_DOWN and changed at most once per gesture, because
     * direction is only decided while idle.
     */
    private int swipeState;

    public SwipeButtonListView(Context context)
    {
        super(context);
        init();
    }

    public SwipeButtonListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SwipeButtonListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeButtonListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init()
    {
        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener());
        // Distance in pixels, converted from 30 dp, that a finger must travel before the gesture
        // is classed as horizontal or vertical.
        swipeThreshold = Dimension.dip2px(30, getContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean consumed = false;

        // A fling on a swipeable row makes onFling return true; the event is then rewritten as
        // ACTION_CANCEL so the list drops its own press and scroll handling, and the switch below
        // is skipped for that event.
        if (gestureDetector.onTouchEvent(event))
        {
            event.setAction(MotionEvent.ACTION_CANCEL);
            consumed = super.dispatchTouchEvent(event);
        }
        else
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // pointToPosition gives INVALID_POSITION (-1) off any item and getChildAt
                    // returns null for an out-of-range index, so a touch below the last row leaves
                    // swipeLayout null.
                    View view = getChildAt(pointToPosition((int) event.getX(), (int) event.getY()) -
                            getFirstVisiblePosition());
                    SwipeButtonFrameLayout swipeLayout = null;

                    if (view instanceof SwipeButtonFrameLayout)
                    {
                        swipeLayout = (SwipeButtonFrameLayout) view;
                        if (!swipeLayout.swipeAllowed)
                        {
                            swipeLayout = null;
                        }
                    }

                    // Raw coordinates stay in screen space, so moving the row or scrolling the
                    // list does not shift the reference point.
                    lastX = downX = event.getRawX();
                    lastY = downY = event.getRawY();

                    // When the row under the finger is still the remembered one, cancelAnimation
                    // is called on it before the new drag begins.
                    if (swipeLayout != null && swipeLayout == swipedLayout)
                    {
                        swipedLayout.cancelAnimation();
                    }
                    swipedLayout = swipeLayout;

                    swipeState = STATE_IDLE;
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A vertical gesture has already settled the row. With a button width of 200,
                    // a translation of -80 is above -100 and gives animateContainer(false), while
                    // -150 gives animateContainer(true).
                    if (swipedLayout != null && swipeState != STATE_VERTICAL)
                    {
                        if (swipedLayout.getContainerTranslationX() > -swipedLayout.getButtonWidth() / 2)
                        {
                            swipedLayout.animateContainer(false);
                        }
                        else
                        {
                            swipedLayout.animateContainer(true);
                        }
                        swipedLayout = null;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The step is taken from the previous event so moveContainerBy adds up small
                    // moves, while dx and dy below measure total travel from ACTION_DOWN.
                    float deltaX = event.getRawX() - lastX;
                    lastX = event.getRawX();
                    lastY = event.getRawY();

                    if (swipedLayout != null && swipeState == STATE_IDLE)
                    {
                        float dx = Math.abs(downX - lastX);
                        float dy = Math.abs(downY - lastY);

                        // With a threshold of 60 px, travel of dx 70 and dy 20 becomes horizontal,
                        // dx 70 and dy 65 becomes vertical, and dx 50 and dy 40 stays idle.
                        if (dx > swipeThreshold && dy < swipeThreshold)
                        {
                            swipeState = STATE_HORIZONTAL;
                            // One cancel reaches the list so its pressed state and scrolling stop
                            // before it is cut off from the rest of the gesture.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(event);
                        }
                        else if (dy > swipeThreshold)
                        {
                            swipeState = STATE_VERTICAL;
                            // Vertical movement leaves the gesture to the list and settles the row
                            // at once by the same half-button-width rule as on release.
                            if (swipedLayout.getContainerTranslationX() > -swipedLayout.getButtonWidth() / 2)
                            {
                                swipedLayout.animateContainer(false);
                            }
                            else
                            {
                                swipedLayout.animateContainer(true);
                            }
                        }
                    }

                    // The row follows the finger while still idle as well as after a horizontal
                    // decision.
                    if (swipedLayout != null && swipeState != STATE_VERTICAL)
                    {
                        swipedLayout.moveContainerBy(deltaX);
                    }

                default:
                    break;
            }

            // During a horizontal swipe the list gets no events, which keeps it from scrolling
            // under the finger.
            if (swipeState == STATE_HORIZONTAL)
            {
                consumed = true;
            }
            else
            {
                consumed = super.dispatchTouchEvent(event);
            }
        }

        return consumed;
    }

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
        {
            boolean consumed = true;

            // A leftward fling (negative velocityX) calls animateContainer(true) and any other
            // calls it with false, however far the row has moved; returning false lets
            // dispatchTouchEvent handle the event normally.
            if (swipedLayout != null && swipeState != STATE_VERTICAL)
            {
                if (velocityX < 0)
                {
                    swipedLayout.animateContainer(true);
                }
                else
                {
                    swipedLayout.animateContainer(false);
                }
            }
            else
            {
                consumed = false;
            }

            return consumed;
        }
    }
}
