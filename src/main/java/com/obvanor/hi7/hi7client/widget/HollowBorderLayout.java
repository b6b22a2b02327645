/*
 * Frame layout that cuts a rounded, optionally rotated rectangle out of everything it draws and
 * outlines the hole with a dashed stroke. setBounds and setHollowRotation rebuild the hole path
 * and invalidate; draw clips the path out, draws background and children, then strokes the path.
 * With no bounds set, it draws like a plain FrameLayout.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.utils.Dimension;

public class HollowBorderLayout extends FrameLayout {

    /**
     * Null until setBounds gives a rectangle; while null draw neither clips nor strokes.
     */
    protected Path hollowPath;
    protected Paint borderPaint;
    protected float cornerRadius = 0;
    protected Rect bounds;
    protected float rotation = 0;

    public HollowBorderLayout(Context context) {
        super(context);
        init(context);
    }

    public HollowBorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HollowBorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HollowBorderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setVisibility(View.VISIBLE);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // Defaults are a 2 dp opaque yellow stroke dashed as 3 dp on and 3 dp off, all converted
        // to pixels for this context.
        borderPaint.setStrokeWidth(Dimension.dip2px(2, context));
        borderPaint.setColor(0xFFFFFF00);
        borderPaint.setAntiAlias(true);
        DashPathEffect pathEffect = new DashPathEffect(new float[]{Dimension.dip2px(3, context), Dimension.dip2px(3, context)}, 0);
        borderPaint.setPathEffect(pathEffect);
        // Drawing uses a software layer for the clip and dashed stroke.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // A zero-size view skips drawing entirely, children included.
        if (width == 0 || height == 0) {
            return;
        }

        canvas.save();
        if (hollowPath != null) {
            // DIFFERENCE keeps everything outside the path, so background and children leave the
            // hole empty.
            canvas.clipPath(hollowPath, Region.Op.DIFFERENCE);
        }
        super.draw(canvas);

        if (hollowPath != null) {
            // The stroke is drawn while the clip is still active, so only the half of the stroke
            // lying outside the hole shows.
            canvas.drawPath(hollowPath, borderPaint);
        }

        canvas.restore();
    }

    /**
     * Takes dp and converts to pixels; the new width shows on the next redraw.
     */
    public void setHollowBorderWidth(float dpWidth) {
        borderPaint.setStrokeWidth(Dimension.dip2px(dpWidth, getContext()));
    }

    public void setHollowBorderColor(@ColorInt int color) {
        borderPaint.setColor(color);
    }

    /**
     * rect is in this view's pixel coordinates and kept by reference; cornerRadius is in pixels.
     */
    public void setBounds(Rect rect,float cornerRadius) {
        this.cornerRadius = cornerRadius;
        bounds = rect;
        rebuildPath();
    }

    public void setHollowRotation(float rotation) {
        this.rotation = rotation;
        rebuildPath();
    }

    /**
     * Builds the rectangle at the origin, rotates it clockwise about its top-left corner, then
     * moves that corner to bounds.left, bounds.top; e.g. bounds (100,50,300,150) at 90 degrees
     * gives a hole spanning x 0..100, y 50..250.
     */
    private void rebuildPath() {
        hollowPath = null;
        if (bounds == null) {
            return;
        }

        hollowPath = new Path();
        RectF rectF = new RectF(0f, 0f, bounds.width(), bounds.height());
        hollowPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, 0, 0);
        matrix.postTranslate(bounds.left, bounds.top);
        hollowPath.transform(matrix);
        // The path changed, so a redraw is requested.
        this.invalidate();
    }
}
