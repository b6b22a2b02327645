/*
 * Turns touch gestures into an offset that slides one view between a minimum and a maximum, then
 * snaps it to one end. Callers pass each MotionEvent to onTouchEvent, which feeds a
 * GestureDetector that calls back onScroll for drags and onFling for fast swipes on this same
 * object. The shared position field holds the offset and is written to the view as a negated
 * scrollX or scrollY, so a larger position moves the content right or down. Drags, flings and
 * releases end in animationToMaxValue or animationToMinValue, which run a 300 ms decelerating
 * animation and ignore new drags until it ends.
 */
package com.obvanor.hi7.foundation.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SlideScroll extends GestureDetector.SimpleOnGestureListener {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    @IntDef({HORIZONTAL, VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationMode {
    }

    @OrientationMode
    private int orientation = HORIZONTAL;
    /**
     * Built with this object as its listener, so each event handed to onTouchEvent comes back here
     * as onScroll or onFling.
     */
    private GestureDetector detector;
    private View view;
    /**
     * Set once a scroll passes the start threshold; after that, smaller moves still count, and
     * onTouchEvent uses it on release to decide whether to snap.
     */
    private boolean dragging;
    private boolean animating;
    /**
     * Records the end last targeted, set when an animation starts rather than when it ends;
     * setScrollMinMaxValue re-snaps to this end.
     */
    private boolean scrolledToMin;
    private int maxValue;
    private int minValue;
    /**
     * Offset in pixels, kept inside minValue and maxValue by onScroll; during an animation it
     * keeps the start value until onAnimationEnd writes the target.
     */
    private int position;

    public SlideScroll(Context context) {
        detector = new GestureDetector(context, this);
    }

    @MainThread
    public void animationToMaxValue() {
        if (animating || view == null) {
            return;
        }

        if (position == maxValue) {
            scrolledToMin = false;
        } else {
            // Set before start so onScroll and further snap requests return early until
            // onAnimationEnd clears it.
            animating = true;
            ValueAnimator animator = ValueAnimator.ofInt(position, maxValue);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    if (orientation == HORIZONTAL) {
                        // The animator was built with ofInt, so the animated value is an Integer;
                        // it is negated the same way onScroll writes position.
                        view.setScrollX(-(int) animation.getAnimatedValue());
                    } else {
                        view.setScrollY(-(int) animation.getAnimatedValue());
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    position = maxValue;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            // The flag names the target immediately, so isScrollToMaxValue is already true while
            // the view is still moving.
            scrolledToMin = false;
            animator.start();
        }
    }

    @MainThread
    public void animationToMinValue() {
        if (animating || view == null) {
            return;
        }

        if (position == minValue) {
            scrolledToMin = true;
        } else {
            animating = true;
            ValueAnimator animator = ValueAnimator.ofInt(position, minValue);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    if (orientation == HORIZONTAL) {
                        view.setScrollX(-(int) animation.getAnimatedValue());
                    } else {
                        view.setScrollY(-(int) animation.getAnimatedValue());
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    position = minValue;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            scrolledToMin = true;
            animator.start();
        }
    }

    public int getScrollMaxValue() {
        return maxValue;
    }

    public int getScrollMinValue() {
        return minValue;
    }

    /**
     * Reports the last requested end, not whether the view has arrived there.
     */
    public boolean isScrollToMaxValue() {
        return !scrolledToMin;
    }

    public boolean isScrollToMinValue() {
        return scrolledToMin;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float v;
        if (orientation != HORIZONTAL) {
            v = velocityY;
        } else {
            v = velocityX;
        }

        // GestureDetector reports velocity in pixels per second; only a swipe faster than 2000
        // along the chosen axis snaps, negative toward minValue and positive toward maxValue, and
        // true marks the fling as consumed.
        if (v < -2000F) {
            animationToMinValue();
        } else if (v > 2000F) {
            animationToMaxValue();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only scrolls whose first event is a down are handled, and none while a snap runs or
        // before setView.
        if (animating || view == null || e1 == null || e1.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        int differenceY = (int) Math.abs(e2.getY() - e1.getY());
        int differenceX = (int) Math.abs(e2.getX() - e1.getX());

        float distance;
        float delta;
        // The movement from the down point must lean toward the configured axis; an equal spread
        // or one along the other axis is left unhandled.
        if (differenceX > differenceY && orientation == HORIZONTAL) {
            distance = differenceX;
            delta = distanceX;
        } else if (differenceX < differenceY && orientation == VERTICAL) {
            distance = differenceY;
            delta = distanceY;
        } else {
            return false;
        }

        // Until a drag starts, the finger must travel at least Dimension.dip2px(50.0f) from the
        // down point, so small jitters do not move the view.
        if (distance < Dimension.dip2px(50.0f) && !dragging) {
            return false;
        }

        int viewPosition = position;
        boolean limit = true;

        // GestureDetector gives distance as previous minus current, so subtracting it makes
        // position follow the finger. The 0.5 rounds half away from zero: delta 3.6 gives (int)4.1
        // = 4, and -3.6 gives (int)-4.1 = -4, adding 4.
        if (delta > 0) {
            viewPosition -= (int) (delta + 0.5);
            dragging = true;
        } else if (delta < 0) {
            viewPosition -= (int) (delta - 0.5);
            dragging = true;
        }

        // Clamping to either end makes the method return false, telling the caller the drag hit a
        // limit.
        if (viewPosition > maxValue) {
            limit = false;
            viewPosition = maxValue;
        }

        if (viewPosition < minValue) {
            limit = false;
            viewPosition = minValue;
        }

        position = viewPosition;
        if (orientation == HORIZONTAL) {
            view.setScrollX(-position);
        } else {
            view.setScrollY(-position);
        }

        return limit;
    }

    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        boolean result = detector.onTouchEvent(event);

        // If a fling inside detector.onTouchEvent already started a snap, the calls below return
        // at once because animating is set.
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && dragging) {
            dragging = false;
            // Integer midpoint: for min 0 and max 300 it is 150, so position 151 snaps to maxValue
            // and 150 to minValue.
            if (position > ((maxValue - minValue) / 2) + minValue) {
                animationToMaxValue();
                result = true;
            } else {
                animationToMinValue();
                result = true;
            }
        }

        return result;
    }

    /**
     * Changing the axis does not move the view; the next scroll or animation writes the new axis.
     */
    public SlideScroll setOrientation(@OrientationMode int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * A max below min is raised to min, collapsing the range to one value. Unless animating, the
     * view is then sent to the end it last targeted, pulling position into the new range; before
     * any snap that end is the max.
     */
    public SlideScroll setScrollMinMaxValue(int min, int max) {
        maxValue = max;
        minValue = min;
        if (maxValue < minValue) {
            maxValue = minValue;
        }

        if (!animating) {
            if (scrolledToMin) {
                animationToMinValue();
            } else {
                animationToMaxValue();
            }
        }

        return this;
    }

    public SlideScroll setView(@NonNull View view) {
        this.view = view;

        // Applies the current position at once so a view attached late starts at the offset the
        // gestures expect.
        if (orientation == HORIZONTAL) {
            view.setScrollX(-position);
        } else {
            view.setScrollY(-position);
        }
        return this;
    }
}
