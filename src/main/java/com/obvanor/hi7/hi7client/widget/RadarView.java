/*
 * Image view that, between startRadar and stopRadar, draws a white ring over its image, growing
 * from the centre to the edge and fading as it grows. A repeating ValueAnimator moves progress
 * from 0 to 1 every 1.5 seconds and invalidates on each update. onDraw draws the ring only while
 * the animator exists, and detaching from the window stops it.
 */
package com.obvanor.hi7.hi7client.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 雷达按钮：startRadar后在图标周围画出不断向外扩散的圆环，stopRadar停止
 */
public class RadarView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The ring stroke is 3 dp, which is 6 pixels at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void startRadar() {
        // A start while running is ignored, so repeated calls never stack animators.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRadar() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the infinite animator from updating a detached view.
        stopRadar();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            // Alpha falls as the radius grows: halfway through, the ring has half the radius and
            // alpha 127.
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * progress, paint);
        }
    }
}
