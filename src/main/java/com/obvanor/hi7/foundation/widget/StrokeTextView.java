/*
 * Draws outlined text by rendering it twice: first with the TextView paint switched to a stroke in
 * the outline colour and width, then normally on top. onDraw saves the paint's colour, stroke
 * width, style and fake-bold flag, changes them for the outline pass, and restores them before the
 * second pass. Outline width and colour come from the StrokeTextView styleable or the setters,
 * each of which redraws. A width of zero draws plain text once.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvanor.hi7.foundation.R;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView
{
    private int strokeColor;
    /**
     * In pixels; the outline pass runs only when this is positive.
     */
    private int strokeWidth;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeColor = 0;
        strokeWidth = 0;
        init(context, attrs);
    }

    @TargetApi(21)
    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        strokeColor = 0;
        strokeWidth = 0;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.StrokeTextView);
            // The width is read in whole pixels, and each setter invalidates.
            setStrokeWidth(a.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, 0));
            setStrokeColor(a.getColor(R.styleable.StrokeTextView_strokeColor, 0));
            a.recycle();
        }
    }

    /**
     * TextView applies its current text colour to the paint during its own draw, so setting only
     * the paint would be overridden. The private field is written as well so the outline pass uses
     * the requested colour. If reflection fails, the paint still receives the colour.
     */
    private void setTextColorUseReflection(int color) {
        try {
            Field textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.setInt(this, color);
            textColorField.setAccessible(false);
        } catch (Exception e) {
            // field not accessible; the paint color is still set below
        }

        getPaint().setColor(color);
    }

    /**
     * Gets the value of strokeColor.
     * @return the strokeColor.
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Gets the value of strokeWidth.
     * @return the strokeWidth.
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(strokeWidth > 0) {
            TextPaint paint = getPaint();

            // getCurrentTextColor reads the same field that is overwritten below, so this captures
            // the colour to put back.
            int originalTextColor = getCurrentTextColor();
            float originalStrokeWidth = paint.getStrokeWidth();
            Paint.Style originalStyle = paint.getStyle();
            boolean originalHasFakeBoldText = paint.isFakeBoldText();

            setTextColorUseReflection(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            // Fake bold thickens the glyphs for the outline pass.
            paint.setFakeBoldText(true);

            // In this outline pass the stroke straddles each glyph edge, and the normal fill drawn
            // afterwards covers its inner half.
            super.onDraw(canvas);

            // Restoring before the second pass makes it draw filled text in the original colour
            // and leaves the paint as it was for later measuring and drawing.
            setTextColorUseReflection(originalTextColor);
            paint.setStrokeWidth(originalStrokeWidth);
            paint.setStyle(originalStyle);
            paint.setFakeBoldText(originalHasFakeBoldText);
        }

        super.onDraw(canvas);
    }

    /**
     * Sets the value of strokeColor.
     *
     * @param c value to set.
     */
    public void setStrokeColor(int c) {
        strokeColor = c;
        invalidate();
    }

    /**
     * Sets the value of strokeColor via resource id.
     *
     * @param res value to set.
     */
    public void setStrokeColorResource(@ColorRes int res) {
        strokeColor = getContext().getResources().getColor(res);
        invalidate();
    }

    /**
     * Sets the value of strokeWidth.
     *
     * @param width value to set.
     */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    /**
     * Sets the value of strokeWidth via resource id.
     *
     * @param res value to set.
     */
    public void setStrokeWidthResource(@DimenRes int res) {
        // The dimension resource is converted to whole pixels.
        strokeWidth = getContext().getResources().getDimensionPixelSize(res);
        invalidate();
    }
}
