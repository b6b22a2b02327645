/*
 * LinearLayoutManager whose scrolling can be switched off: while scrollLocked is true, both
 * canScroll checks report false, and otherwise they defer to the parent's orientation check.
 */
package com.obvanor.hi7.hi7client.activity.forum.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class TopicListLinearLayoutManager extends LinearLayoutManager {

    /**
     * False by default, so the list scrolls normally until setScrollLocked(true) is called, which
     * the forum list fragments forward from their own setScrollLocked.
     */
    private boolean scrollLocked;

    public TopicListLinearLayoutManager(Context context) {
        super(context);
    }

    public TopicListLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public TopicListLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollLocked(boolean locked) {
        scrollLocked = locked;
    }

    @Override
    public boolean canScrollHorizontally() {
        return !scrollLocked && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return !scrollLocked && super.canScrollVertically();
    }
}
