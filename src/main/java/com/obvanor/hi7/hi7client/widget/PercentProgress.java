/*
 * A ProgressBar that paints the current percentage as white text centred over the normal bar
 * drawing. The overridden setProgress updates the bar and builds the label from the progress and
 * getMax; onDraw measures the label's bounds to centre it. Text size is 12 scaled by screen
 * density.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class PercentProgress extends ProgressBar {
    private String text;// 显示的文字
    private float density;
    private Paint textPaint; // 画笔

    public PercentProgress(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        this.initPaint();
    }

    public PercentProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        this.initPaint();
    }

    public PercentProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        this.initPaint();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        this.setTextProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        // text is set only in setTextProgress, which runs from setProgress.
        this.textPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        int x = getWidth() / 2 - rect.centerX(); //计算居中显示的横坐标
        // Text is drawn from its baseline, so subtracting the bounds' centre aligns the glyphs'
        // middle: bounds from -12 to 0 give centerY -6, and y is height/2 + 6.
        int y = getHeight() / 2 - rect.centerY(); //计算居中显示的纵坐标
        canvas.drawText(this.text, x, y, this.textPaint);
    }

    private void initPaint() {
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(12f * density);
    }

    private void setTextProgress(int value) {
        // The percentage is truncated, not rounded: 37 of 200 is 18.5, which shows as "18%".
        float progress = value * 1.0f / this.getMax() * 100f;
        this.text = String.valueOf((int) progress) + "%";
    }
}
