/*
 * A vertical layout whose header scrolls out of view before the pager content scrolls, leaving the
 * indicator pinned at the top. As a nested-scrolling parent, onNestedPreScroll takes vertical
 * movement while the header is partly shown, or when the inner target is already at its top.
 * onNestedPreFling turns a fling into an OverScroller animation until the header is fully hidden.
 * scrollTo clamps every offset to 0 through topHeight. onMeasure sizes the pager so that indicator
 * plus pager fill the view once the header is gone.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.obvanor.hi7.hi7client.R;

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {

    private NestedScrollingParentHelper scrollingHelper = new NestedScrollingParentHelper(this);

    private View topView;
    private View indicatorView;
    private ViewPager viewPager;

    /**
     * Largest allowed scroll offset, refreshed on every measure from the header's measured height.
     */
    private int topHeight;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;

    private float touchY;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private boolean dragging;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        // All three children are found by id after inflation; onMeasure uses them, so the inflated
        // layout must contain every id.
        topView = findViewById(R.id.topic_stickynavlayout_topview);
        indicatorView = findViewById(R.id.topic_stickynavlayout_indicator);
        viewPager =
            (ViewPager) findViewById(R.id.topic_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        topHeight = topView.getMeasuredHeight();
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // A 1920 px tall layout with a 120 px indicator gives the pager 1800 px, so after
        // scrolling by topHeight the indicator and pager exactly fill the view.
        params.height =  getMeasuredHeight() -indicatorView.getMeasuredHeight();
        viewPager.setLayoutParams(params);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path, including scrollBy and fling frames, passes through here: with
        // topHeight 600, y 750 becomes 600 and y -20 becomes 0.
        if(y < 0) {
            y = 0;
        }

        if(y > topHeight) {
            y = topHeight;
        }

        super.scrollTo(x, y);
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves to the scroller's current y and invalidates
        // again, which triggers the next computeScroll.
        if(scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public void fling(int velocityY) {
        // The fling is bounded to y from 0 to topHeight, matching the clamp in scrollTo.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topHeight);
        invalidate();
    }


    /**
     * 嵌套滑动
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts every nested scroll on any axis, so every child scroll reaches
        // onNestedPreScroll.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        scrollingHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollingHelper.onStopNestedScroll(target);
    }

    /**
     * 其次执行
     */
    @Override
    public void onNestedScroll(View target,
        int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    /**
     * 优先执行
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // dy above 0 means content moving up, which hides the header while it is not fully hidden;
        // dy below 0 shows it only when the target cannot scroll further up. All of dy is reported
        // as consumed even when scrollTo clamps part of it: with scrollY 590, topHeight 600 and dy
        // 30, the layout moves 10 and the target gets nothing.
        boolean hiddenTop = dy > 0 && getScrollY() < topHeight;
        boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        if(hiddenTop || showTop) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    /**
     * 最后执行
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.e("onNestedFling", "called");
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Log.e("onNestedPreFling", "called");
        // Only while part of the header is visible does the layout run the fling itself and return
        // true, so the child does not also fling.
        if(getScrollY() < topHeight) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollingHelper.getNestedScrollAxes();
    }
}
