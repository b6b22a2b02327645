/*
 * Converts between dp, sp and pixels using density or scaledDensity, taken either from the
 * application context held by Foundation or from a context the caller passes. Each conversion
 * multiplies or divides by the scale and adds 0.5 before truncating to int, which rounds positive
 * results to the nearest whole value.
 */
package com.obvanor.hi7.foundation.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obvanor.hi7.foundation.Foundation;

public class Dimension {

	private static float getDensityFromContext(Context context){
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static int dip2px(float dpValue) {
		float scale = getDensity();
		// With density 2.625, 3dp gives 7.875 + 0.5 = 8.375, which truncates to 8.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(float dpValue, Context context) {
		float scale = getDensityFromContext(context);
		return (int) (dpValue * scale + 0.5f);
	}

	public static float getDensity() {
		DisplayMetrics dm = Foundation.shareInstance().currentApplication().getResources().getDisplayMetrics();
		return dm.density;
	}

	public static int px2dip(float pxValue) {
		float scale = getDensity();
		// Dividing is the inverse: 8px at density 2.625 is about 3.05, plus 0.5 gives 3.55, which
		// truncates to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2dip(float pxValue, Context context) {
		float scale = getDensityFromContext(context);
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(float pxValue) {
		// scaledDensity includes the user's font size setting, unlike the density used by the dp
		// methods.
		float scale = Foundation.shareInstance().currentApplication().getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(float pxValue, Context context) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int sp2px(float spValue) {
		float fontScale = Foundation.shareInstance().currentApplication().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int sp2px(float spValue, Context context) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
