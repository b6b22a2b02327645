/*
 * Displays its image masked by a circle, with an optional border. onLayout recomputes a circle
 * path centered in the padded content area whenever the layout changes, and draw uses that path.
 * The normal ImageView drawing goes into an offscreen layer, the path is drawn over it in DST_IN
 * mode, and rectangles outside the circle's bounding square are erased in DST_OUT mode. The border
 * stroke follows the same path. The scale type is fixed to CENTER_CROP.
 */
package com.obvanor.hi7.foundation.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvanor.hi7.foundation.R;

public class CircleImageView extends ImageView {
    private final static int DEFAULT_BORDER_WIDTH = 0;
    private final static int DEFAULT_BORDER_COLOR = Color.TRANSPARENT;
    private final static ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    /**
     * By default the border width is 0, which draws no border, and the color is transparent.
     */
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    private Paint borderPaint;
    private Paint clearPaint;
    private Paint imagePaint;

    private Path circlePath;
    /**
     * Circle geometry cached by updateCirclePath for use in draw.
     */
    private float radius;
    private float centerX;
    private float centerY;

    public CircleImageView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * The radius is half the shorter content side, and the circle is centered in the content box;
     * a 100x60 view with no padding gives radius 30 at (50, 30). A zero view size, or content
     * under 2 px in either direction, sets the path to null, and draw then skips the clipping and
     * the border.
     */
    private void updateCirclePath() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (viewWidth <= 0 || viewHeight <= 0) {
            circlePath = null;
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();

        float contentWidth = viewWidth - paddingLeft - paddingRight;
        float contentHeight = viewHeight - paddingTop - paddingBottom;

        if (contentWidth < 2 || contentHeight < 2) {
            circlePath = null;
            return;
        }

        if (contentWidth > contentHeight) {
            radius = contentHeight / 2.0f;
        } else {
            radius = contentWidth / 2.0f;
        }

        centerX = paddingLeft + contentWidth / 2.0f;
        centerY = paddingTop + contentHeight / 2.0f;

        circlePath = new Path();
        circlePath.setFillType(Path.FillType.WINDING);
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CCW);
    }

    private void initView(final Context context, final AttributeSet attrs, int defStyleAttr) {
        // imagePaint in DST_IN mode keeps existing pixels under the opaque path it draws, and
        // clearPaint in DST_OUT mode erases wherever it draws.
        imagePaint = new Paint();
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        imagePaint.setAntiAlias(true);
        imagePaint.setColor(Color.WHITE);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The border paint takes its width and color from attributes only here; without attributes
        // it keeps Paint defaults until a setter runs.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
            borderWidth = attributes.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
            borderColor = attributes.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
            attributes.recycle();
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
        }
        // Calls super because this class's own setScaleType only validates.
        super.setScaleType(DEFAULT_SCALE_TYPE);
    }

    @Override
    public void draw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The offscreen layer keeps the xfermodes from touching pixels behind the view, and
        // restoreToCount composites the layer back.
        int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        if (this.circlePath != null) {
            // With neither a drawable nor a background there is nothing to clip, so only the
            // normal drawing runs.
            if (getDrawable() == null && getBackground() == null) {
                super.draw(canvas);
            } else {
                super.draw(canvas);
                canvas.drawPath(circlePath, imagePaint);

                float left = centerX - radius;
                float right = centerX + radius;
                float top = centerY - radius;
                float bottom = centerY + radius;

                // Four strips cover everything outside the circle's bounding square: to its left,
                // above it, to its right and below it.
                canvas.drawRect(0, top, left, bottom, clearPaint);
                canvas.drawRect(0, 0, viewWidth, top, clearPaint);
                canvas.drawRect(right, top, viewWidth, bottom, clearPaint);
                canvas.drawRect(0, bottom, viewWidth, viewHeight, clearPaint);
            }
        } else {
            super.draw(canvas);
        }

        // The stroke is centered on the path, so half of the border lies outside the radius; it is
        // drawn after masking, so it isn't erased.
        if (this.borderWidth > 0 && this.circlePath != null) {
            canvas.drawPath(circlePath, borderPaint);
        }

        canvas.restoreToCount(saveCount);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The path is recomputed only when the size or position has changed.
        if (changed) {
            updateCirclePath();
        }
    }

    public void setBorderColor(int borderColor) {
        // Equal values return early to skip the invalidate.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        this.borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        this.borderPaint.setStrokeWidth(this.borderWidth);
        invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any scale type other than CENTER_CROP throws; CENTER_CROP is already set, so passing it
        // does nothing.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

}
