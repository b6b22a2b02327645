/*
 * Builds one equal-width TextView tab per ViewPager page and draws an indicator bar under the
 * current tab. setViewPager registers a page-change listener. Its scroll callbacks store the page
 * position and fraction and redraw, so the bar slides between tabs, and its selection callbacks
 * recolor the tabs. notifyDataSetChanged rebuilds every tab from the adapter's count and titles
 * and has to be called again when the adapter's content changes.
 */
package com.obvanor.hi7.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个等宽标签（标题取自 adapter.getPageTitle），
 * 当前页标签高亮并在底部画指示线，点击标签切换页面。
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF333333;
    private ViewPager viewPager;
    private int currentPosition = 0;
    private float currentOffset = 0f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this the indicator would never be painted.
        setWillNotDraw(false);
        // 2 dp thickness converted to pixels.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFFFF7A45);
    }

    /**
     * 绑定 ViewPager，须在 setAdapter 之后调用
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }
        });
        // Builds tabs from whatever adapter the pager holds right now.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        // No pager or no adapter leaves the strip empty, which onDraw treats as nothing to draw.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip's width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Resyncs the position and drops any partial scroll offset, so the bar sits exactly under
        // the current tab.
        currentPosition = viewPager.getCurrentItem();
        currentOffset = 0f;
        updateTabColors(currentPosition);
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing when there are no tabs or the stored position lies beyond the tab list.
        if (getChildCount() == 0 || currentPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Example: sliding from tab 0 (0 to 100) to tab 1 (100 to 200) at offset 0.25 gives a bar
        // from 25 to 125; the last tab has no next tab, so its bar stays put.
        if (currentOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The bar fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
