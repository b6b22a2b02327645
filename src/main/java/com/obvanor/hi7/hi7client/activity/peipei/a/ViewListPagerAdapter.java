/*
 * Pages a ViewPager over a caller-supplied list of ready-made View objects, so the same instances
 * are attached and detached as the pager scrolls. Each mutator calls notifyDataSetChanged so the
 * pager re-reads getCount, and the list is created lazily by addView.
 */
package com.obvanor.hi7.hi7client.activity.peipei.a;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: ViewPager 适配器
 */
public class ViewListPagerAdapter extends PagerAdapter {

    /**
     * Null until setViews or addView; setViews keeps the caller's list reference.
     */
    private List<View> views;

    public void setViews(List<View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    public void addView(View view) {
        if (views == null) {
            views = new ArrayList<>();
        }
        views.add(view);
        notifyDataSetChanged();
    }

    public View getView(int index) {
        return views.get(index);
    }

    public void clear() {
        if (views != null) {
            views.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the page View itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView((View) object);
    }

}
