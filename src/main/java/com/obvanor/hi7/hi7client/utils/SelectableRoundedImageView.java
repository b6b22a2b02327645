/*
 * Clips the image to a rounded rectangle with an 8 dp corner radius and can stroke the same
 * outline in light gray.
 */
package com.obvanor.hi7.hi7client.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按 8dp 圆角裁剪后绘制，可加描边。
 */
public class SelectableRoundedImageView extends ImageView {
    private final Path path = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.LTGRAY);
        // A zero stroke width means the border is off. onDraw skips it in that case, since Paint
        // would otherwise draw a hairline.
        border.setStrokeWidth(0);
    }

    public void setBorderWidthDP(float dp) {
        border.setStrokeWidth(dp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 8 * getResources().getDisplayMetrics().density;
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw rounds the image. The clip also covers the border, so only
        // the inner half of its stroke shows.
        canvas.clipPath(path);
        super.onDraw(canvas);
        if (border.getStrokeWidth() > 0) {
            canvas.drawPath(path, border);
        }
    }
}
