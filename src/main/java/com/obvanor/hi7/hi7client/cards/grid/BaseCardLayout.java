/*
 * Defines the shared base for a FrameLayout that holds a list of cards of type T. Every touch is
 * passed to a GestureDetector before normal dispatch, and single taps, double taps and flings
 * become hooks that subclasses can override. Subclasses supply card storage, adding, removing and
 * entity lookup through the abstract methods. They can place cards with the random rotation and
 * position helpers. Listeners for card events, double taps, delete clicks and first-card presence
 * are stored here for subclasses to call.
 */
package com.obvanor.hi7.hi7client.cards.grid;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.cards.card.BaseCard;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardLayout<T> extends FrameLayout {
    protected static final long DEFAULT_DURATION = 360;

    /**
     * Entities behind the shown cards; getCards returns this same list rather than a copy, so
     * callers see and can change the live contents.
     */
    protected List<T> cards = new ArrayList<T>();
    protected CardEventListener eventListener;
    protected Context context;
    protected int cardMargin;

    protected DoubleTapListener doubleTapListener;
    protected BaseCard.OnDeleteClickListener deleteClickListener;

    protected View touchOverlay;
    protected GestureDetector gestureDetector;

    public BaseCardLayout(Context context) {
        super(context);
        init();
    }

    public BaseCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public BaseCardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Every constructor runs this. Each detector callback returns true to mark its gesture as
     * handled after forwarding to the matching hook.
     */
    protected void init() {
        cardMargin = Dimension.dip2px(0);
        context = getContext();

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                BaseCardLayout.this.onDoubleTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                BaseCardLayout.this.onFling(velocityX, velocityY);
                return true;
            }
        });

        // UI Elements

        touchOverlay = new View(getContext());
        // The overlay fills the layout and is the first child, so views added later are drawn
        // above it. It starts GONE and has a mostly opaque dark tint.
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        touchOverlay.setBackgroundColor(0xEE1F2022);
        touchOverlay.setLayoutParams(lp);
        touchOverlay.setVisibility(GONE);

        addView(touchOverlay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children do, so taps and flings that land on a
        // card also reach the layout's hooks. When the layout is disabled nothing is forwarded,
        // but true is still returned, so the event is consumed here either way.
        if (isEnabled()) {
            gestureDetector.onTouchEvent(ev);
            super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * Does nothing by default; subclasses override it to react to a confirmed single tap.
     */
    protected void onSingleTap() {
    }

    protected void onDoubleTap() {
        if (doubleTapListener != null) {
            doubleTapListener.onTap();
        }
    }

    /**
     * Velocities come from GestureDetector in pixels per second; the base class ignores them.
     */
    public void onFling(float velocityX, float velocityY) {

    }

    protected void animateRotation(View card, float start, float end, long duration, Animator.AnimatorListener listener) {
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(card, "rotation", start, end);
        rotationAnim.setDuration(duration);
        rotationAnim.start();
        rotationAnim.addListener(listener);
    }

    /**
     * Adds a value in (-60, 0] to one in [0, 60), so the angle falls between -60 and 60 and is
     * more often near 0. For example, draws of 0.5 and 0.25 give -30 + 15 = -15.
     */
    protected float randomRotation() {
        return (float) (Math.random() * -60 + Math.random() * 60);
    }

    protected float randomX() {
        // The first term reaches down to minus half of dip2px(166), and the second reaches up to
        // the width minus half of dip2px(120). With a width of 1000 and dip2px values of 332 and
        // 240, the result lies between about -166 and 880.
        return (float) (-(Math.random() * Dimension.dip2px(166) / 2) + Math.random() * (getWidth() - Dimension.dip2px(120) / 2));
    }

    protected float randomY() {
        // Uses the same formula as randomX, with the layout height in place of the width.
        return (float) (-(Math.random() * Dimension.dip2px(166) / 2) + Math.random() * (getHeight() - Dimension.dip2px(120) / 2));
    }

    public void setEventListener(CardEventListener listener) {
        eventListener = listener;
    }

    public void setDoubleClickListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public void setOnDeleteClickListener(BaseCard.OnDeleteClickListener listener) {
        deleteClickListener = listener;
    }

    public abstract void addCard(T card);

    public abstract void addCards(List<T> cards);

    public abstract void removeAllCards(boolean animateCloseAllButton);

    public abstract void removeCards(List<T> cards);

    public abstract T findEntity(Class<? extends IEntity> entityClass, String id);

    public abstract boolean updateTopEntity(T entity);

    public abstract void refreshEntity(Class<? extends IEntity> entityClass, String id);

    public abstract void removeEntity(Class<? extends IEntity> entityClass, String id);

    public List<T> getCards() {
        return cards;
    }

    public interface CardEventListener {
        boolean onEntityRemoving(CommonEntity entity);

        void onEntityUpdated(CommonEntity entity);

        void onEntityTapped(CommonEntity entity);
    }

    public interface DoubleTapListener {
        void onTap();
    }

    /**
     * The base version reports no card; subclasses that track card visibility can return one.
     */
    @Nullable
    public BaseCard getFirstVisibleCard() {
        return null;
    }

    public interface FirstCardListener {
        void onFirstCardPresent(BaseCard presentCard);
    }

    protected FirstCardListener firstCardListener;

    public void setOnPresentFirstCardListener(FirstCardListener listener) {
        this.firstCardListener = listener;
    }
}
