/*
 * Reaches app resources through the Application singleton. It looks up drawables by name, reads
 * strings and colors, and renders a drawable into a Bitmap. It can also turn one range of a
 * TextView's text into a colored clickable span with no underline that reports the clicked text to
 * a listener.
 */
package com.obvanor.hi7.hi7client.callback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;

/**
 * 资源帮助类.
 */
public class ResourceUtils {

	/** 红色 */
	public static final String RED = "red";
	/** 蓝色 */
	public static final String BLUE = "blue";

	/**
	 * Looks up the id by resource name at run time, and getIdentifier returns 0 when no drawable
	 * has that name.
	 */
	public static int getDrawableId(String name) {
		return Application.getInstance().getResources().getIdentifier(name, "drawable", Application.getInstance().getPackageName());
	}

	public static Drawable loadDrawableByName(String name) {
		return getDrawable(getDrawableId(name));
	}

	public static Drawable getDrawable(int id) {
		return Application.getInstance().getResources().getDrawable(id);
	}

	/**
	 * 方便的调用Application.getInstance().getResources().getString方法。
	 */
	public static String getString(int id) {
		return Application.getInstance().getResources().getString(id);
	}
	
	public static int getColor(int id) {
		return Application.getInstance().getResources().getColor(id);
	}

	public static Bitmap getBitmapFromResource(int id) {
		return drawableToBitmap(Application.getInstance().getResources().getDrawable(id));
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The bitmap takes the drawable's intrinsic size, so a drawable without one (-1) cannot be
		// converted. Non-opaque drawables get ARGB_8888 to keep transparency, and opaque ones get
		// the smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 设置一段文字为可点击的超链接
	 */
	public static void setClickableSpan(TextView textView, final String text,
			final int color, final int start, final int end,
			final OnSpanClickListener listener) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// start and end are indexes into text, with end exclusive, and onClick passes that same
		// substring to the listener.
		style.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (listener != null) {
					listener.onSpanClick(text.substring(start, end));
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(color);
				ds.setUnderlineText(false); //设置无下划线
			}

		}, start, end, 0);
		textView.setText(style);
		// Without LinkMovementMethod the span would be drawn but would never receive clicks.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setHighlightColor(getColor(R.color.defaultButtonTextDisable));
	}

	public interface OnSpanClickListener {
		public void onSpanClick(String text);
	}
}
