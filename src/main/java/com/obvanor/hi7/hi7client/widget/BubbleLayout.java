/*
 * Positions a bubble-style frame next to an anchor view that shares its parent. During layout it
 * converts the anchor's screen position into parent coordinates through
 * getAnchorViewLocationInParent. The first switch on showGravity fixes one axis so the bubble sits
 * against one side of the anchor. The second switch slides the bubble along the other axis,
 * keeping the anchor centre at least a margin inside the bubble's edge while pulling it back
 * toward the parent's bounds. The arrow sizes set in init feed that margin, and the result is
 * stored in offset.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanor.hi7.foundation.utils.Dimension;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BubbleLayout extends FrameLayout {
    private View anchorView;

    /**
     * Both arrow widths get the same dp-based size in init; half of one, plus arrowPadding,
     * becomes the margin used in onLayout.
     */
    private int topArrowWidth;
    private int sideArrowWidth;
    private int arrowPadding;
    /**
     * Starts at 0, which matches none of the GRAVITY_ constants, so neither switch in onLayout
     * changes offset until setShowGravity gives a listed value.
     */
    private int showGravity;
    /**
     * Reused across layout passes: each gravity writes one axis in the first switch and the other
     * axis in the second, so both coordinates are replaced only for a listed gravity.
     */
    private Point offset = new Point();
    private Point[] anchorPoints = new Point[3];

    public BubbleLayout(Context context) {
        super(context);
        init(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        sideArrowWidth = topArrowWidth = Dimension.dip2px(10.0F, context);
        arrowPadding = Dimension.dip2px(4.0F, context);
    }

    public void setShowGravity(int gravity) {
        this.showGravity = gravity;
    }

    public void bindViews(@NonNull View anchorView, @NonNull View contentView) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Anchor position relative to the parent, so it can be compared directly with the parent's
        // width and height below.
        Point anchorPoint = getAnchorViewLocationInParent();
        int achorBoundUp = anchorPoint.y;
        int achorBoundDown = achorBoundUp + anchorView.getHeight();
        int achorBoundLeft = anchorPoint.x;
        int achorBoundRight = achorBoundLeft + anchorView.getWidth();

        // Because achorBoundRight minus anchorPoint.x is the anchor width, this is left plus half
        // the width: left 100 and width 60 give 130.
        int anchorCenterX = achorBoundLeft + (achorBoundRight - anchorPoint.x) / 2;
        int anchorCenterY = anchorPoint.y + (achorBoundDown - anchorPoint.y) / 2;
        int selfHeight = bottom - top;
        int selfWidth = right - left;
        int parentHeight = ((View) getParent()).getHeight();
        int parentWidth = ((View) getParent()).getWidth();
        // Main axis: TOP puts the bubble's bottom edge on the anchor's top, BOTTOM puts its top on
        // the anchor's bottom, and LEFT and RIGHT do the same horizontally.
        switch (showGravity) {
            case GRAVITY_TOP:
                offset.y = anchorPoint.y - selfHeight;
                break;
            case GRAVITY_BOTTOM:
                offset.y = achorBoundDown;
                break;
            case GRAVITY_LEFT:
                offset.x = anchorPoint.x - selfWidth;
                break;
            case GRAVITY_RIGHT:
                offset.x = achorBoundRight;
                break;
        }
        // Minimum distance kept between a bubble edge and the anchor centre; the side gravities
        // recompute it from sideArrowWidth.
        int offsetSlop = topArrowWidth / 2 + arrowPadding;
        switch (showGravity) {
            case GRAVITY_TOP:
            case GRAVITY_BOTTOM:
                // Anchor in the left half: start at the anchor's left edge if the bubble fits to
                // the parent's right, otherwise end at the parent's right. For example, with
                // parent 1000, anchor x 450, width 20 (centre 460) and bubble 600, only 550 is
                // free, so offset.x becomes 400.
                if (anchorCenterX <= parentWidth / 2) { // 左移
                    if (parentWidth - anchorPoint.x >= selfWidth) {
                        offset.x = anchorPoint.x;
                    } else {
                        offset.x = parentWidth - selfWidth;
                    }
                    // Pulls the bubble left so the anchor centre stays at least offsetSlop inside
                    // its left edge; the following check then stops it at 0.
                    if (offset.x + offsetSlop > anchorCenterX) {
                        offset.x = anchorCenterX - offsetSlop;
                    }
                    if (offset.x < 0) {
                        offset.x = 0;
                    }
                } else {// 右移
                    // Anchor in the right half: line the bubble's right edge up with the anchor's
                    // right edge. With anchor x 800, width 60 (right 860, centre 830) and bubble
                    // 400, offset.x is 460, and the checks below leave it there.
                    if (achorBoundRight >= selfWidth) {
                        offset.x = achorBoundRight - selfWidth;
                    } else {
                        offset.x = 0;
                    }
                    if (offset.x + selfWidth - offsetSlop < anchorCenterX) {
                        offset.x = anchorCenterX + offsetSlop - selfWidth;
                    }
                    // If the bubble's right edge would pass the parent width, it falls back to the
                    // parent's left edge.
                    if (offset.x + selfWidth> parentWidth) {
                        offset.x = 0;
                    }
                }
                break;
            case GRAVITY_LEFT:
            case GRAVITY_RIGHT:
                // Side gravities use sideArrowWidth for the margin; the vertical placement below
                // mirrors the horizontal placement of the top and bottom branch.
                offsetSlop = sideArrowWidth / 2 + arrowPadding;
                if (anchorCenterY <= parentHeight / 2) { // 上移
                    if (parentHeight - anchorPoint.y >= selfHeight) {
                        offset.y = anchorPoint.y;
                    } else {
                        offset.y = parentHeight - selfHeight;
                    }
                    if (offset.y + offsetSlop > anchorCenterY) {
                        offset.y = anchorCenterY - offsetSlop;
                    }
                    if (offset.y < 0) {
                        offset.y = 0;
                    }
                } else {// 下移
                    if (achorBoundDown >= selfHeight) {
                        offset.y = achorBoundDown - selfHeight;
                    } else {
                        offset.y = 0;
                    }
                    if (offset.y + selfHeight - offsetSlop < anchorCenterY) {
                        offset.y = anchorCenterY + offsetSlop - selfHeight;
                    }
                    if (offset.y + selfHeight> parentHeight) {
                        offset.y = 0;
                    }
                }
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Subtracts the parent's screen location from the anchor's. It returns (0, 0) when there is no
     * anchor or the parent is not a View, and a new Point on each call.
     */
    protected Point getAnchorViewLocationInParent() {
        Point point = new Point();
        if (anchorView != null && getParent() instanceof View) {
            int[] parentLocation = new int[2];
            int[] selfLocation = new int[2];
            anchorView.getLocationOnScreen(selfLocation);
            ((View) getParent()).getLocationOnScreen(parentLocation);
            point.x = selfLocation[0] - parentLocation[0];
            point.y = selfLocation[1] - parentLocation[1];
        } else {
            point.set(0, 0);
        }
        return point;
    }

    /**
     * Values read by both switches in onLayout; any other value leaves offset unchanged.
     */
    public static final int GRAVITY_TOP = 0x01;
    public static final int GRAVITY_BOTTOM = 0x02;
    public static final int GRAVITY_LEFT = 0x03;
    public static final int GRAVITY_RIGHT = 0x04;

    @Retention(RetentionPolicy.SOURCE)
    @interface GravityFlag {}
}
