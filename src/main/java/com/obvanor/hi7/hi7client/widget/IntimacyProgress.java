/*
 * Draws a horizontal bar inside the padding: a gray rounded rectangle as the track, then a yellow
 * rounded rectangle from the left edge whose width is progress over maxProgress of the track. The
 * corner radius is 3 dp, converted on each draw by AnimationHelper.dpToPx. setProgress redraws at
 * once; setMaxProgress takes effect on the next draw.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.obvanor.hi7.hi7client.callback.AnimationHelper;

public class IntimacyProgress extends View {

    private int maxProgress = 100;
    private int progress = 50;
    private Paint paint;
    private int backgroundColor = Color.GRAY;
    private int progressColor = Color.YELLOW;

    public IntimacyProgress(Context context) {
        super(context);
        initPaint();
    }

    public IntimacyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public IntimacyProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IntimacyProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public void setMaxProgress(int max) {
        this.maxProgress = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int arc = AnimationHelper.dpToPx(getContext(), 3.0f);
        //draw background
        paint.setColor(backgroundColor);
        RectF backgroundRect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(backgroundRect, arc, arc, paint);

        //draw progress
        paint.setColor(progressColor);
        // For a 200 px track with progress 50 of 100, the fill is 100 px wide.
        float progressWidth = (backgroundRect.width() * ((float) progress / (float) maxProgress));
        //draw a non-zero progress at least 1.3 * arc wide
        if (progressWidth < 1.3f * arc && progressWidth != 0f) {
            // A non-zero fill narrower than 1.3 corner radii is widened: with a 6 px radius, a 2
            // px fill becomes 7.8 px, so it still shows as a rounded pill. A zero fill stays
            // hidden.
            progressWidth = 1.3f * arc;
        }
        // The same RectF is reused for the fill and keeps the track's left, top and bottom.
        backgroundRect.set(backgroundRect.left, backgroundRect.top, backgroundRect.left + progressWidth, backgroundRect.bottom);
        canvas.drawRoundRect(backgroundRect, arc, arc, paint);
    }
}
