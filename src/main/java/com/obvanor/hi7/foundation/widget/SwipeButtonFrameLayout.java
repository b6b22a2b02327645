package com.obvanor.hi7.foundation.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.R;

/**
 * Frame whose container child slides left to reveal a button child behind it. Container
 * translationX ranges from -buttonWidth (open) to 0 (closed).
 */
public class SwipeButtonFrameLayout extends FrameLayout
{
    /**
     * Only showButton and hideButton check this flag; moveContainerBy does not.
     */
    boolean swipeAllowed = true;
    private ValueAnimator translationAnimator;
    private View containerView;
    private View buttonView;
	

    public SwipeButtonFrameLayout(Context context)
    {
        super(context);
    }

    public SwipeButtonFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SwipeButtonFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeButtonFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Not clickable when fully closed, clickable when fully open; in between the state is left
     * unchanged.
     */
    private void updateButtonClickable(float dx) {
        if(buttonView != null) {
            if(dx == 0) {
                buttonView.setClickable(false);
            } else if(dx <= -getButtonWidth()) {
                buttonView.setClickable(true);
            }
        }
    }

    /**
     * Gets the value of container view.
     * @return the container view.
     */
    private View getContainer() {
        if(containerView == null) {
            containerView = findViewById(R.id.swipe_frame_layout_container);
        }

        return containerView;
    }

    /**
     * 取消动画.
     */
    void cancelAnimation() {
        if(translationAnimator != null) {
            // end() jumps to the final value and fires a last update, so the container never stops
            // partway.
            translationAnimator.end();
            translationAnimator = null;
        }
    }

    /**
     * 滚动当前容器一个dx的偏移量.
     * @param dx 偏移量.
     */
    void moveContainerBy(float dx) {
        // Clamped to the open range. For example, width 120, current -100 and dx -50 give -150,
        // which becomes -120.
        int buttonWidth = getButtonWidth();
        float newDx = getContainerTranslationX() + dx;

        if(newDx < -buttonWidth) {
            newDx = -buttonWidth;
        } else if(newDx > 0) {
            newDx = 0;
        }

        setContainerTranslationX(newDx);
    }

    /**
     * 利用动画显示或者隐藏容器view.
     *
     * @param open 显示(true)或者隐藏(false).
     */
    void animateContainer(boolean open) {
        float start = getContainerTranslationX();
        float end   = open ? -getButtonWidth() : 0;

        cancelAnimation();

        translationAnimator = ValueAnimator.ofFloat(start, end);
        // The duration is a fixed 150 ms whatever the distance.
        translationAnimator.setDuration(150);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContainerTranslationX((Float) animation.getAnimatedValue());
            }
        });
        translationAnimator.start();
    }

    /**
     * Gets the value of swipe allowed.
     * @return the swipe allowed.
     */
    public boolean canSwipe() {
        return swipeAllowed;
    }

    /**
     * Gets the width of the button.
     * @return the button width, or 0 when there is no button.
     */
    int getButtonWidth() {
        if(buttonView == null) {
            // Looked up lazily and cached once found. The width is 0 until the button has been
            // laid out.
            buttonView = findViewById(R.id.swipe_frame_layout_button);
            updateButtonClickable(getContainerTranslationX());
        }

        return buttonView != null ? buttonView.getWidth() : 0;
    }

    /**
     * Gets the value of container translation x.
     * @return the container translation x.
     */
    float getContainerTranslationX() {
        getContainer();
        return containerView == null ? 0 : containerView.getTranslationX();
    }

    /**
     * Hides the button.
     * @param anim whether has animation or not.
     */
    public void hideButton(boolean anim) {
        cancelAnimation();

        if(swipeAllowed) {
            if(anim) {
                animateContainer(false);
            } else {
                setContainerTranslationX(0);
            }
        }
    }

    /**
     * Gets the value of button hidden state.
     * @return the button hidden state.
     */
    public boolean isButtonHidden() {
        // An exact comparison: a container partly swiped by any amount counts as not hidden.
        return getContainerTranslationX() == 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Resolves the button early so its clickability matches the current translation.
        getButtonWidth();
    }

    /**
     * Sets the value of can swipe flag.
     * @param m value to set.
     */
    public void setCanSwipe(boolean m) {
        swipeAllowed = m;
    }

    void setContainerTranslationX(float v) {
        getContainer();

        if(containerView != null) {
            containerView.setTranslationX(v);
            updateButtonClickable(v);
        }
    }

    /**
     * 当前button滑出，显示出来.
     *
     * @param anim true，动画显示；false，直接显示.
     */
    public void showButton(boolean anim) {
        cancelAnimation();
        if(swipeAllowed) {
            if (anim) {
                animateContainer(true);
            } else {
                // Before layout the button width is 0, so this leaves the container closed.
                setContainerTranslationX(-getButtonWidth());
            }
        }
    }
}
