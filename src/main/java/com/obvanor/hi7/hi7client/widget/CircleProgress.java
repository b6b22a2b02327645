/*
 * Draws a round progress indicator in three layers: an outlined ring in the progress colour, a
 * disc filled with the track colour inside it, and a pie slice in the progress colour. The slice
 * starts at twelve o'clock and sweeps clockwise in proportion to currProgress over maxValue.
 * initPaint sets the dp-based widths during construction, and each onDraw rebuilds the bounding
 * box from the current size and padding. Only setCurrProgress calls invalidate; the other setters
 * show on the next redraw.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

	private Paint paint;
	/**
	 * Colours are ARGB ints, so the top byte is alpha: the ring is near-opaque and the track is
	 * translucent.
	 */
	private int progressColor = 0xeeffffff;
	private int trackColor = 0x66000000;
	private float maxValue = 100;
	private float currProgress = 0;
	/**
	 * When true, the ring fits in the largest centred square of the padded area so it stays
	 * circular; when false, it stretches to an oval.
	 */
	private boolean keepSquare = true;
	private int annulusWidth = 0;
	/**
	 * Inset between the ring's box and the inner disc's box, not the ring's stroke.
	 */
	private float arcStrokeWidth;
	private RectF innerRect = new RectF();
	private RectF outerRect = new RectF();

	public CircleProgress(Context context) {
		super(context);
		this.initPaint();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initPaint();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CircleProgress(Context context, AttributeSet attrs, int defStyle,
			int styleres) {
		super(context, attrs, defStyle, styleres);
		this.initPaint();
	}

	public void setAnnulusWidth(int annulusWidth) {
		this.annulusWidth = annulusWidth;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public void setCurrProgress(float currProgress) {
		this.currProgress = currProgress;
		invalidate();
	}

	public float getCurrProgress() {
		return currProgress;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(progressColor);
		// annulusWidth is both the ring's stroke width and the inset from the padded edge, which
		// keeps the stroke from being clipped.
		this.annulusWidth = dpToPx(1f);
		this.arcStrokeWidth=dpToPx(1.6f);
	}

	private int getWidthCentre() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}

	private int getHeightCentre() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2
				+ getPaddingTop();
	}

	private int getRealWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getRealHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.STROKE);// 设置空心
		float left = 0f;
		float top = 0f;
		float right = 0f;
		float bottom = 0f;

		float angleCentre = 0f;

		paint.setStrokeWidth(annulusWidth);
		// 确定外切的方形位置
		if (!keepSquare) {
			left = getPaddingLeft() + annulusWidth;
			top = getPaddingTop() + annulusWidth;
			right = getWidth() - getPaddingRight() - annulusWidth;
			bottom = getHeight() - getPaddingBottom() - annulusWidth;
		} else {
			// The shorter side sets the square. For a 200x100 view with no padding and a 1 px
			// annulus: centre x 100, left 100-50+1=51, right 149, top 1, bottom 99.
			if (getRealWidth() > getRealHeight()) {
				left = getWidthCentre() - getRealHeight() / 2 + annulusWidth;
				top = getPaddingTop() + annulusWidth;
				right = getWidthCentre() + getRealHeight() / 2 - annulusWidth;
				bottom = getHeight() - getPaddingBottom() - annulusWidth;
			} else {
				left = getPaddingLeft() + annulusWidth;
				top = getHeightCentre() - getRealWidth() / 2 + annulusWidth;
				right = getWidth() - getPaddingRight() - annulusWidth;
				bottom = getHeightCentre() + getRealWidth() / 2 - annulusWidth;
			}
		}
		// 画圆环
		paint.setColor(progressColor);
		outerRect.set(left, top, right, bottom);
		canvas.drawOval(outerRect, paint);
		
		//画内圆
		
		innerRect.set(left + arcStrokeWidth, top + arcStrokeWidth, right - arcStrokeWidth,
				bottom - arcStrokeWidth);
		
		// 填充内圆
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(trackColor);
		canvas.drawArc(innerRect, 0, 360, false, paint);

		// 画扇形(起始角度为-90度)
		paint.setColor(progressColor);

		// For example, 25 of 100 gives 90 degrees, a quarter slice.
		angleCentre = (360 * (currProgress / maxValue));
		// With useCenter true, the arc closes through the centre and is filled as a pie wedge.
		canvas.drawArc(innerRect, -90, angleCentre, true,
				paint);

	}

	public int dpToPx(float dp) {
		Context context = getContext();
		if (context != null) {
			// Adding 0.5 before the int cast rounds to the nearest pixel: 1.6 dp at density 2 is
			// 3.2 + 0.5 = 3.7, which gives 3.
			return (int) (context.getResources().getDisplayMetrics().density
					* dp + 0.5f);
		} else {
			return 0;
		}
	}
}
