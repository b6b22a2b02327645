/*
 * Draws a ring or arc as one stroked outline whose color, stroke width, start angle and sweep come
 * from XML attributes or setters. The drawing bounds are the view's area minus padding and stroke
 * width, recomputed when the size or the width changes. Every setter invalidates, so the next
 * onDraw uses the new values.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.utils.Dimension;

public class ToroidalView extends View
{
    /**
     * Oval the arc follows, inset from each padded edge by the stroke width. Since a stroke is
     * centered on its path, half a stroke width stays free: at width 100, no padding and stroke 4,
     * the oval spans 4 to 96 and the stroke covers 2 to 98.
     */
    RectF arcBounds;
    Paint strokePaint;
    /**
     * Degrees as Canvas.drawArc takes them: 0 is at three o'clock and a positive sweep runs
     * clockwise, so the defaults draw a full ring.
     */
    float startAngle = (float) 0.00;
    float sweepAngle = (float) 360;
    int toroidalColor = -1;
    int toroidalWidth = 0;

    public ToroidalView(Context context)
    {
        super(context);
        initAttributes(context, null);
    }

    public ToroidalView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ToroidalView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToroidalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attributes)
    {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Without attributes the paint keeps its default color and a stroke width of 0, and the
        // fields keep their defaults.
        if (attributes != null)
        {
            TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.ToroidalView);

            // The stroke width defaults to 1 dp in pixels, and the current field values serve as
            // defaults for the rest.
            setToroidalWidth(a.getDimensionPixelSize(R.styleable.ToroidalView_toroidalWidth,
                    Dimension.dip2px(1, context)));
            setToroidalColor(a.getColor(R.styleable.ToroidalView_toroidalColor, toroidalColor));
            setStartAngle(a.getFloat(R.styleable.ToroidalView_startAngle, startAngle));
            setSweepAngle(a.getFloat(R.styleable.ToroidalView_sweepAngle, sweepAngle));
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        arcBounds = new RectF(getPaddingLeft() + toroidalWidth,
                getPaddingTop() + toroidalWidth,
                w - getPaddingRight() - toroidalWidth,
                h - getPaddingBottom() - toroidalWidth);
    }

    public void setStartAngle(float startAngle)
    {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(float sweepAngle)
    {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setToroidalColor(int toroidalColor)
    {
        this.toroidalColor = toroidalColor;
        strokePaint.setColor(toroidalColor);
        invalidate();
    }

    public void setToroidalWidth(int toroidalWidth)
    {
        this.toroidalWidth = toroidalWidth;
        // Before layout getWidth and getHeight are 0, so these bounds hold only until
        // onSizeChanged recomputes them with the same formula.
        arcBounds = new RectF(getPaddingLeft() + toroidalWidth,
                getPaddingTop() + toroidalWidth,
                getWidth() - getPaddingRight() - toroidalWidth,
                getHeight() - getPaddingBottom() - toroidalWidth);
        strokePaint.setStrokeWidth(toroidalWidth);
        invalidate();
    }
}
