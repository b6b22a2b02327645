/*
 * PagerAdapter whose pages are the views in its list. instantiateItem adds the stored view to the
 * container and returns that view as the page's key, and destroyItem removes it again.
 */
package com.bravobex.studio.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以一组视图为页的 PagerAdapter。
 */
public class GeneralPagerAdapter extends PagerAdapter {
	private final List<View> views = new ArrayList<View>();

	public void addView(View view) {
		views.add(view);
		notifyDataSetChanged();
	}

	public void clear() {
		views.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so the same view must not appear twice in the list
		// while both pages are attached.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager drop and rebuild every page after notifyDataSetChanged, so
		// addView and clear show at once.
		return POSITION_NONE;
	}
}
