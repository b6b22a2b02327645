/*
 * Paints solid colour strips into a linear layout's padding, behind the children. The top padding
 * gets the status bar colour, and a bottom strip of set height gets the virtual keyboard colour.
 * Colours come from the StatusBarColorLinearLayout styleable or the setters, but the strip height
 * comes only from setVirtualKeyboardHeight. An optional listener runs at the start of every layout
 * pass, before the children are positioned. Windows that the theme marks as floating get no top
 * strip.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obvanor.hi7.foundation.R;

public class StatusBarColorLinearLayout extends LinearLayout
{
    /**
     * Called from onLayout before the superclass positions children, so values the layout reads,
     * such as padding, can be changed for that same pass.
     */
    public interface OnWillLayoutListener {
        void onWillLayout(View view, boolean changed,
                          int l, int t, int r, int b);
    }

    private Paint statusBarPaint;
    private Paint virtualKeyboardPaint;
    /**
     * Zero until set, which turns off the bottom strip.
     */
    private int virtualKeyboardHeight;
    private OnWillLayoutListener willLayoutListener;
    /**
     * Read once from the theme at construction, so later theme changes are not seen.
     */
    private boolean windowIsFloating;

    public StatusBarColorLinearLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StatusBarColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StatusBarColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(21)
    public StatusBarColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        statusBarPaint = new Paint();
        statusBarPaint.setColor(Color.TRANSPARENT);
        virtualKeyboardPaint = new Paint();
        virtualKeyboardPaint.setColor(Color.TRANSPARENT);
        // ViewGroups skip onDraw otherwise.
        setWillNotDraw(false);

        // The theme is queried even when attrs is null, so views built in code also respect
        // floating windows.
        int[] attrsArray = {android.R.attr.windowIsFloating};
        TypedArray a = context.getTheme().obtainStyledAttributes(attrsArray);
        windowIsFloating = a.getBoolean(0, false);

        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs,
                    R.styleable.StatusBarColorLinearLayout,
                    defStyle, defStyle);

            // Both defaults are transparent, so a missing attribute leaves its strip drawn but
            // invisible.
            setStatusBarColor(a.getColor(R.styleable.StatusBarColorLinearLayout_statusBarColor,
                    Color.TRANSPARENT));
            setVirtualKeyboardBackgroundColor(a.getColor(R.styleable.StatusBarColorLinearLayout_virtualKeyboardBackgroundColor,
                    Color.TRANSPARENT));
            a.recycle();
        }
    }

    /**
     * Gets the value of statusBarColor.
     * @return the statusBarColor.
     */
    public int getStatusBarColor() {
        return statusBarPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int h = getHeight();
        int w = getWidth();

        // The strip covers exactly the top padding, so the padding height sets the status bar
        // area.
        if(paddingTop > 0 && !windowIsFloating) {
            canvas.drawRect(0, 0, w, paddingTop, statusBarPaint);
        }

        // Bottom padding only enables the strip; its height is virtualKeyboardHeight. For example,
        // a view height of 800 and a keyboard height of 48 fill rows 752 to 800.
        if(paddingBottom > 0 && virtualKeyboardHeight > 0) {
            canvas.drawRect(0, h - virtualKeyboardHeight, w, h, virtualKeyboardPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(willLayoutListener != null) {
            willLayoutListener.onWillLayout(this, changed, l, t, r, b);
        }

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Sets the value of will layout listener.
     * @param m value to set.
     */
    public void setOnWillLayoutListener(OnWillLayoutListener m) {
        willLayoutListener = m;
    }

    /**
     * Sets the value of statusBarColor.
     * @param c value to set.
     */
    public void setStatusBarColor(@ColorInt int c) {
        statusBarPaint.setColor(c);
        // Only the top strip is marked dirty, since this colour affects nothing else.
        invalidate(0, 0, getWidth(), getPaddingTop());
    }

    public void setStatusBarColorRes(@ColorRes int res) {
        statusBarPaint.setColor(getContext().getResources().getColor(res));
        invalidate(0, 0, getWidth(), getPaddingTop());
    }

    /**
     * Sets the value of virtual keyboard background color.
     * @param c value to set.
     */
    public void setVirtualKeyboardBackgroundColor(@ColorInt int c) {
        virtualKeyboardPaint.setColor(c);
        invalidate(0, 0, getWidth(), getPaddingTop());
    }

    /**
     * Sets the value of virtual keyboard background color.
     * @param res value to set.
     */
    public void setVirtualKeyboardBackgroundRes(@ColorRes int res) {
        virtualKeyboardPaint.setColor(getContext().getResources().getColor(res));
        invalidate(0, 0, getWidth(), getPaddingTop());
    }

    /**
     * Sets the value of virtualKeyboardHeight.
     * @param h value to set.
     */
    public void setVirtualKeyboardHeight(int h) {
        // Does not invalidate, so the new height is used on the next draw.
        this.virtualKeyboardHeight = h;
    }
}
