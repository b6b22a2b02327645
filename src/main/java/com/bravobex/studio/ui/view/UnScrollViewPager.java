/*
 * ViewPager that ignores all touches, so swipes never change the page.
 */
package com.bravobex.studio.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手势翻页的 ViewPager，只由 setCurrentItem 翻页。
 */
public class UnScrollViewPager extends ViewPager {
	public UnScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false from both methods means touches are neither intercepted nor consumed, so
		// they go to the children or the parent.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
