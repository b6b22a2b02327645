/*
 * Drags and snaps a group of views together by giving each the same X or Y coordinate, limited to
 * a minimum and maximum. Events passed to onTouchEvent go through a GestureDetector that calls
 * onScroll and onFling here; these, and the release of a drag, end in animationToMaxValue or
 * animationToMinValue. Every change of the shared position goes through setPosition, which writes
 * it to all registered views, so added views track one coordinate. With no views added, gestures
 * and snaps do nothing.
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
import java.util.ArrayList;
import java.util.List;

public class SlideViews extends GestureDetector.SimpleOnGestureListener {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    @IntDef({HORIZONTAL, VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationMode {
    }

    @OrientationMode
    private int orientation = HORIZONTAL;
    private GestureDetector detector;
    /**
     * Views moved as one; setPosition loops over them on every frame of a drag or animation.
     */
    private List<View> views;
    private boolean dragging;
    private boolean animating;
    private boolean scrolledToMin;
    private int maxValue;
    private int minValue;
    private int position;

    public SlideViews(Context context) {
        detector = new GestureDetector(context, this);
        views = new ArrayList<>();
    }

    /**
     * Unlike a scroll offset, the value is an absolute coordinate applied with setX or setY, so
     * position 120 places each view at x or y 120 in its parent.
     */
    private void setPosition(int value) {
        position = value;
        int max = views.size();
        int i;
        if (orientation == HORIZONTAL) {
            for (i = 0; i < max; ++i) {
                views.get(i).setX(position);
            }
        } else {
            for (i = 0; i < max; ++i) {
                views.get(i).setY(position);
            }
        }
    }

    /**
     * The new view jumps to the current position at once so it lines up with those already added.
     */
    public SlideViews addView(@NonNull View view) {
        views.add(view);
        if (orientation == HORIZONTAL) {
            view.setX(position);
        } else {
            view.setY(position);
        }

        return this;
    }

    @MainThread
    public void animationToMaxValue() {
        // With no views, the request is dropped, including the flag update.
        if (animating || views.isEmpty()) {
            return;
        }

        if (position == maxValue) {
            scrolledToMin = false;
        } else {
            animating = true;
            ValueAnimator animator = ValueAnimator.ofInt(position, maxValue);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    // setPosition also updates position on each frame, so onAnimationEnd only
                    // needs to clear animating.
                    setPosition((int) animation.getAnimatedValue());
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
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            // The flag names the target as soon as the animation begins, not when it finishes.
            scrolledToMin = false;
            animator.start();
        }
    }

    @MainThread
    public void animationToMinValue() {
        if (animating || views.isEmpty()) {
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
                    setPosition((int) animation.getAnimatedValue());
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

        // Beyond 2000 pixels per second along the chosen axis the group snaps to that end and the
        // fling is consumed; otherwise false leaves a slow release to the midpoint rule in
        // onTouchEvent.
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
        // Ignored during an animation, with no views, or when the gesture's first event is not a
        // down.
        if (animating || views.isEmpty() || e1 == null || e1.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        int differenceY = (int) Math.abs(e2.getY() - e1.getY());
        int differenceX = (int) Math.abs(e2.getX() - e1.getX());

        float distance;
        float delta;
        if (differenceX > differenceY && orientation == HORIZONTAL) {
            distance = differenceX;
            delta = distanceX;
        } else if (differenceX < differenceY && orientation == VERTICAL) {
            distance = differenceY;
            delta = distanceY;
        } else {
            return false;
        }

        // A drag starts only after the finger moves Dimension.dip2px(50.0f) from the down point;
        // once dragging, every move counts.
        if (distance < Dimension.dip2px(50.0f) && !dragging) {
            return false;
        }

        int viewPosition = position;
        boolean limit = true;

        // Distance from GestureDetector is previous minus current, so subtracting moves the views
        // with the finger; the 0.5 rounds to nearest before truncation, e.g. -2.7 becomes -3 and
        // position rises by 3.
        if (delta > 0) {
            viewPosition -= (int) (delta + 0.5);
            dragging = true;
        } else if (delta < 0) {
            viewPosition -= (int) (delta - 0.5);
            dragging = true;
        }

        // Out-of-range values are clamped and reported as false.
        if (viewPosition > maxValue) {
            limit = false;
            viewPosition = maxValue;
        }

        if (viewPosition < minValue) {
            limit = false;
            viewPosition = minValue;
        }

        setPosition(viewPosition);

        return limit;
    }

    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        boolean result = detector.onTouchEvent(event);

        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && dragging) {
            dragging = false;
            // Midpoint with integer division: min 100 and max 401 give 100 + 150 = 250, so 251
            // snaps to max and 250 to min.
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
     * Views are only dropped from the list; they stay at their last coordinate.
     */
    public void removeAllView() {
        views.clear();
    }

    public void removeView(@NonNull View view) {
        views.remove(view);
    }

    public SlideViews setOrientation(@OrientationMode int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Raises max to min if inverted, then, unless animating, re-animates to the last targeted end
     * so the group lands inside the new bounds; with no views only the bounds are stored.
     */
    public SlideViews setScrollMinMaxValue(int min, int max) {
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
}
