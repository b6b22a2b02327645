/*
 * Draws a soft drop shadow shaped as a rounded rectangle around the padded content area of a frame
 * layout, with the padding leaving room for the shadow. onLayout rebuilds the content bounds and a
 * slightly larger rounded clip path. onDraw then paints the shadow-casting rectangle with that
 * path cut out, so only the shadow outside it shows. The shadow setters store their value and
 * reapply the paint's shadow layer, but the corner radius is used only when the path is next
 * rebuilt on layout. Nothing is drawn until the shadow radius is positive and a first layout has
 * happened.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.R;

public class ShadowFrameLayout extends FrameLayout
{
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private int shadowColor;
    private Paint shadowPaint;
    /**
     * Null until the first layout with a non-zero size, and onDraw skips drawing while it is null.
     */
    private Path shadowPath;
    private float shadowRoundRadius;
    /**
     * The padded inner rectangle, reused across layouts and filled in by updateClipPath.
     */
    private RectF contentBounds;

    public ShadowFrameLayout(Context context) {
        super(context);
        shadowDx = 0;
        shadowDy = 0;
        shadowRadius = 0;
        shadowColor = 0;
        shadowRoundRadius = 0;
        contentBounds = new RectF();
        init(context, null, 0);
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowDx = 0;
        shadowDy = 0;
        shadowRadius = 0;
        shadowColor = 0;
        shadowRoundRadius = 0;
        contentBounds = new RectF();
        init(context, attrs, 0);
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowDx = 0;
        shadowDy = 0;
        shadowRadius = 0;
        shadowColor = 0;
        shadowRoundRadius = 0;
        contentBounds = new RectF();
        init(context, attrs, defStyle);
    }

    /**
     * Only defStyleAttr is passed on to init; defStyleRes reaches only the superclass.
     */
    @TargetApi(21)
    public ShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        shadowDx = 0;
        shadowDy = 0;
        shadowRadius = 0;
        shadowColor = 0;
        shadowRoundRadius = 0;
        contentBounds = new RectF();
        init(context, attrs, defStyleAttr);
    }

    /**
     * Every shadow setter except the corner radius ends here, so the paint's layer matches the
     * current four values. postInvalidate lets this run off the UI thread.
     */
    private void applyShadow() {
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        postInvalidate();
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        // ViewGroups skip onDraw by default, so drawing is enabled explicitly.
        setWillNotDraw(false);
        // On many API levels, setShadowLayer on shapes other than text renders only in software,
        // hence the software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                                                          R.styleable.ShadowFrameLayout,
                                                          defStyle,
                                                          0);

            // Values are read in pixels. The round radius is stored first, and the other four each
            // reapply the shadow layer as they are set.
            setShadowRoundRadius(a.getDimensionPixelSize(R.styleable.ShadowFrameLayout_shadowRoundRadius, 0));
            setShadowRadius(a.getDimensionPixelSize(R.styleable.ShadowFrameLayout_shadowRadius, 0));
            setShadowDy(a.getDimensionPixelSize(R.styleable.ShadowFrameLayout_shadowDy, 0));
            setShadowDx(a.getDimensionPixelSize(R.styleable.ShadowFrameLayout_shadowDx, 0));
            setShadowColor(a.getColor(R.styleable.ShadowFrameLayout_shadowColor, 0));

            a.recycle();
        }
    }

    /**
     * Runs after every layout, so the bounds follow changes in size and padding.
     */
    private void updateClipPath() {
        shadowPath = null;

        int w = getWidth(), h = getHeight();

        // The path is built when either dimension is non-zero; a 0 by 0 view keeps shadowPath
        // null.
        if(w != 0 || h != 0) {
            contentBounds.set(getPaddingLeft(), getPaddingTop(),
                    w - getPaddingRight(),
                    h - getPaddingBottom());

            shadowPath = new Path();
            // The clip rectangle is one pixel larger on each side than the content bounds, so the
            // anti-aliased edge of the drawn rectangle is cut away too. For example, a 200 by 100
            // view with 10 padding gives content (10,10,190,90) and clip (9,9,191,91).
            RectF clipRect = new RectF(getPaddingLeft() - 1, getPaddingTop() - 1,
                    w - getPaddingRight() + 1,
                    h - getPaddingBottom() + 1);
            shadowPath.addRoundRect(clipRect, shadowRoundRadius, shadowRoundRadius, Path.Direction.CW);

            invalidate();
        }
    }

    /**
     * Gets the value of shadowColor.
     * @return the shadowColor.
     */
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Gets the value of shadowDx.
     * @return the shadowDx.
     */
    public float getShadowDx() {
        return shadowDx;
    }

    /**
     * Gets the value of shadowDy.
     * @return the shadowDy.
     */
    public float getShadowDy() {
        return shadowDy;
    }

    /**
     * Gets the value of shadowRadius.
     * @return the shadowRadius.
     */
    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * Gets the value of shadowRoundRadius.
     * @return the shadowRoundRadius.
     */
    public float getShadowRoundRadius() {
        return shadowRoundRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(shadowRadius > 0 && shadowPath != null) {
            canvas.save();
            // DIFFERENCE removes the area inside the path, so the rectangle itself is hidden and
            // only the shadow it casts outside the content is painted. save and restore keep this
            // clip from affecting the children drawn afterwards.
            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawRoundRect(contentBounds, shadowRoundRadius, shadowRoundRadius, shadowPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        updateClipPath();
    }

    /**
     * Sets the value of shadowColor.
     * @param shadowColor value to set.
     */
    public void setShadowColor(@ColorInt int shadowColor) {
        this.shadowColor = shadowColor;
        applyShadow();
    }

    /**
     * Sets the value of shadowDx.
     * @param shadowDx value to set.
     */
    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
        applyShadow();
    }

    /**
     * Sets the value of shadowDy.
     * @param shadowDy value to set.
     */
    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
        applyShadow();
    }

    /**
     * Sets the value of shadowRadius.
     * @param shadowRadius value to set.
     */
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        applyShadow();
    }

    /**
     * Sets the value of shadowRoundRadius.
     * @param shadowRoundRadius value to set.
     */
    public void setShadowRoundRadius(float shadowRoundRadius) {
        // Neither redraws nor rebuilds the path; the new radius appears after the next layout
        // calls updateClipPath.
        this.shadowRoundRadius = shadowRoundRadius;
    }
}
