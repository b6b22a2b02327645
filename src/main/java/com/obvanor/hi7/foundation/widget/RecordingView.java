/*
 * Draws a round recording indicator made of several layers: an outer ring, a filled inner disc at
 * half the ring's radius, an optional background disc, an optional percentage label and a progress
 * arc or wedge. The three-argument constructor reads colours, sizes and defaults from the
 * RoundProgressBar styleable into fields that the getters and setters share and onDraw reads on
 * every draw. setProgress clamps the value and requests a redraw from any thread. The other
 * setters only store a value, so it shows on the next draw something else triggers. max and
 * progress share the instance lock through their synchronized accessors.
 */
package com.obvanor.hi7.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.obvanor.hi7.foundation.R;

public class RecordingView extends View
{
	
	//画笔对象 
	private Paint paint; 
	        
	//圆环的颜色 
	private int circleColor; 
	         
	//圆环进度的颜色 
	private int circleProgressColor; 
	         
	//中间进度百分比字符串的颜色 
	private int textColor; 
	         
	//中间进度百分比字符串的字体 
	private float textSize; 
	         
	//圆环的宽度 
	private float roundWidth; 
	         
	//最大进度 
	private int max; 
	         
	//当前进度 
	private int progress; 
	//是否显示中间的进度 
	private boolean textDisplayable; 
	         
	//进度的风格，实心或者空心 
	private  int style; 
	         
	//进度起始角度
	private int startAngle;
	
	//背景颜色
	private int backColor;
	
	/**
	 * Values for style. STROKE draws progress as an open arc along the ring and allows the
	 * percentage label, while FILL draws a pie wedge and never shows the label.
	 */
	public static final int STROKE = 0; 
	public static final int FILL = 1; 
	           
	public RecordingView(Context context) 
	{ 
		this(context, null); 
	} 
	               
	public RecordingView(Context context, AttributeSet attrs)
	{ 
		this(context, attrs, 0); 
	} 
	               
	/**
	 * Both shorter constructors funnel here, so attrs may be null, and each attribute then falls
	 * back to the default in its getter call. recycle returns the TypedArray to the framework
	 * pool, so it must not be read afterwards.
	 */
	public RecordingView(Context context, AttributeSet attrs, int defStyle)
	{ 
		super(context, attrs, defStyle);
		paint = new Paint(); 
	                   
	                   
		//获取自定义属性和默认值 
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor,
	                                                       0xFFFF0000); 
		circleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor,
	                                                               0xFFFFFF00); 
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor,
	                                                 0xFF00FF00); 
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize,
	                                                    15); 
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 
	                                                      2); 
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100); 
		textDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable,
	                                                         true); 
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style,0); 
		// Canvas angles start at three o'clock and grow clockwise, so the default of -90 starts
		// progress at twelve o'clock.
		startAngle = mTypedArray.getInt(R.styleable.RoundProgressBar_startAngles, -90);
		backColor = mTypedArray.getColor(R.styleable.RoundProgressBar_backColor, 0x00000000);
	                       
		mTypedArray.recycle(); 
	} 
	               
	public int getCircleColor() 
	{
		return circleColor; 
	} 
	public int getCircleProgressColor() 
	{ 
		return circleProgressColor; 
	} 
	public synchronized int getMax() 
	{ 
		return max; 
	} 
	public synchronized int getProgress()
	{ 
		return progress; 
	} 
	public float getRoundWidth()
	{ 
		return roundWidth; 
	} 
	public int getTextColor() 
	{ 
		return textColor; 
	} 
	public float getTextSize() 
	{ 
		return textSize; 
	} 
	               
	@Override 
	protected void onDraw(Canvas canvas) 
	{ 
		super.onDraw(canvas); 
	 
		paint.setStyle(Paint.Style.STROKE); 
	    // The centre is taken from the width alone and reused as the y coordinate, so the layout
	    // assumes a square view. The ring is inset by half its stroke to keep the stroke inside
	    // the bounds; for example, width 200 and roundWidth 2 give center 100 and radius 99.
	    int center = getWidth() / 2; 
	    int radius = (int) (center - roundWidth / 2); 
	    paint.setColor(circleColor); 
		paint.setStyle(Paint.Style.STROKE); 
	    paint.setStrokeWidth(roundWidth); 
	    paint.setAntiAlias(true); 
	    canvas.drawCircle(center, center, radius, paint); 
	    paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    // The inner disc is drawn before the background disc, so a non-zero backColor is painted
	    // over it.
	    paint.setColor(getResources().getColor(R.color.progressRecording));
	    canvas.drawCircle(center, center, radius/2, paint);
	    if(backColor!=0)
	    {
	    	paint.setAntiAlias(true);  
	    	paint.setColor(backColor);  
	    	paint.setStyle(Paint.Style.FILL);  
	    	canvas.drawCircle(center, center, radius, paint); 
	    }
		// The stroke width is reset to 0 so the label is not thickened by the ring's stroke width.
		paint.setStrokeWidth(0); 
	    paint.setColor(textColor); 
	    paint.setTextSize(textSize); 
	    paint.setTypeface(Typeface.DEFAULT_BOLD); 
	    // The ratio is truncated to an integer; for example, progress 2 of max 3 gives 66. A
	    // result of 0 hides the label through the check below.
	    int percent = (int) (((float) progress / (float) max) * 100); 
	                               
	    float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
	    if (textDisplayable && percent != 0&&style ==STROKE) 
	    { 
	    	// The label is centred horizontally by its measured width. Adding half the text size
	    	// to the baseline centres the glyphs only roughly in the vertical direction.
	    	canvas.drawText(percent + "%", center - textWidth / 2, center + textSize/2, paint); 
	    }
	    paint.setStrokeWidth(roundWidth); 
	    paint.setColor(circleProgressColor); 
	    RectF oval = new RectF(center - radius, center - radius, center
	                                       + radius, center + radius);  // 用于定义的圆弧的形状和大小的界限                
	    switch (style) 
	    { 
	    	case STROKE:
	    	{ 
	    		paint.setStyle(Paint.Style.STROKE); 
	    		// The sweep is computed in integer degrees; for example, progress 30 of max 100
	    		// sweeps 108 degrees, and max 0 gives no arc. Passing false for useCenter leaves
	    		// an open arc drawn with the ring's stroke width.
	    		canvas.drawArc(oval, startAngle, max == 0 ? 0 : 360 * progress / max, false, paint);                    
	    		break; 
	    	} 
	    	case FILL: 
	    	{ 
	    		paint.setStyle(Paint.Style.FILL_AND_STROKE); 
	    		if (progress != 0) 
	    		{                                  
	    			// Passing true for useCenter closes the arc to the centre, giving a wedge.
	    			// This branch is skipped while progress is 0.
	    			canvas.drawArc(oval, startAngle, 360 * progress / max, true, paint);   //根据进度画圆弧 
	    		}
	    		break; 
	    	} 
	    } 
	} 
	               
	public void setCircleColor(int circleColor) 
	{
		this.circleColor = circleColor; 
	} 
	               
	public void setCircleProgressColor(int circleProgressColor) 
	{ 
		this.circleProgressColor = circleProgressColor; 
	} 
	               
	public synchronized void setMax(int max)
	{ 
		// Zero is accepted. A progress value already stored is not re-clamped against a smaller
		// max.
		if (max < 0) 
		{ 
		throw new IllegalArgumentException("max not less than 0"); 
		} 
		this.max = max; 
	} 
	               
	/** * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 * 刷新界面调用postInvalidate()能在非UI线程刷新 * * @param progress */ 
	public synchronized void setProgress(int progress) 
	{
		if (progress < 0) 
		{ 
		throw new IllegalArgumentException("progress not less than 0"); 
		}                     
		// A value above max is clamped rather than rejected; for example, max 100 with progress
		// 150 stores 100. After clamping, the following test is always true, so every non-negative
		// call stores the value and redraws.
		if (progress > max) 
		{                             
			progress = max; 
		}                    
		if (progress <= max) 
		{                            
			this.progress = progress; 
			postInvalidate(); 
		}                    
	} 
	             
	public void setRoundWidth(float roundWidth)
	{ 
		this.roundWidth = roundWidth; 
	} 
	               
	public void setTextColor(int textColor) 
	{ 
		this.textColor = textColor; 
	} 
	               
	public void setTextSize(float textSize) 
	{ 
		this.textSize = textSize; 
	} 
	 
}
