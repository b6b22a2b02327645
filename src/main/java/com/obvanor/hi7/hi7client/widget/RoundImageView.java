/*
 * Image view that clips its drawing to a rectangle with chosen rounded corners. The corner flags
 * are stored in clockwise order and expanded in onDraw into the eight x/y radii that
 * Path.addRoundRect takes. The canvas is then clipped before the image is drawn.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按setRoundRadius设置的半径（像素）裁剪setRoundCorners选中的角（默认四角）
 */
public class RoundImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int roundRadius;
    private boolean[] corners = {true, true, true, true};

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
        invalidate();
    }

    /** 与 AnimationHelper.drawSelectiveRoundRect 同序：左上、左下、右上、右下 */
    public void setRoundCorners(boolean leftTop, boolean leftBottom, boolean rightTop, boolean rightBottom) {
        // Path.addRoundRect takes the corners clockwise from the left-top
        corners = new boolean[]{leftTop, rightTop, rightBottom, leftBottom};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0, the default, skips clipping entirely.
        if (roundRadius > 0) {
            clipPath.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            float[] radii = new float[8];
            for (int i = 0; i < 8; i++) {
                // Each corner fills two entries, x then y, hence corners[i / 2]: entries 4 and 5
                // belong to corners[2], the right-bottom corner.
                radii[i] = corners[i / 2] ? roundRadius : 0;
            }
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            // Only what super.onDraw draws is clipped; the view background is drawn before onDraw
            // and keeps square corners.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
