/*
 * Lays children out left to right in rows and starts a new row when the next child, with its
 * margins, would pass the padded width. onMeasure runs that wrapping to size the layout. onLayout
 * repeats the same wrapping and records each row's views, height and start x in three parallel
 * lists, then places children row by row. Container gravity aligns each row horizontally and moves
 * the whole block vertically; each child's own vertical gravity places it within its row. Children
 * must carry FlowLayoutParams, which the generate methods create and checkLayoutParams requires.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.obvanor.hi7.hi7client.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

  /**
   * The default is top plus start, or top plus left where START is not available.
   */
  private int gravity = (isRtlSupported() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return newLayoutParams();
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return newLayoutParams(attrs);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams layoutParams) {
    return newLayoutParams(layoutParams);
  }

  public static class FlowLayoutParams extends MarginLayoutParams {

    /**
     * -1 means unset. onLayout uses only vertical values, and only when they exactly equal
     * CENTER_VERTICAL, CENTER or BOTTOM.
     */
    public int gravity = -1;

    public FlowLayoutParams(int width, int height) {
      super(width, height);
    }

    public FlowLayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
      TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
      try {
        gravity = a.getInt(0, -1);
      } finally {
        a.recycle();
      }
    }

    public FlowLayoutParams(LayoutParams source) {
      super(source);
    }

  }

  public FlowLayout(Context context) {
    this(context, null);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs, defStyle, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initAttributes(context, attrs, defStyleAttr, defStyleRes);
  }

  protected void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
    try {
      final int gravity = a.getInt(0, -1);
      // A missing attribute (-1) or 0 keeps the default gravity.
      if (gravity > 0)
        setGravity(gravity);
    } finally {
      a.recycle();
    }
  }

  /**
   * The three lists are parallel: index j holds row j's views, height and left x. onLayout
   * rebuilds them on every pass.
   */
  private final List<List<View>> lineViews = new ArrayList<>();
  private final List<Integer> lineHeights = new ArrayList<>();
  private final List<Integer> lineStartXs = new ArrayList<>();

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // inWidth is the width available to rows, the spec size minus horizontal padding.
    final int inWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

    final int optionalHeight = MeasureSpec.getSize(heightMeasureSpec);
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int width = 0, height = getPaddingTop() + getPaddingBottom();
    int lineWidth = 0, lineHeight = 0;

    int count = getChildCount();
    for (int index = 0; index < count; index++) {
      View child = getChildAt(index);
      boolean isLast = index == (count - 1);
      // A GONE child is skipped, but if it is the last child the open row must still be closed, or
      // that row's height would be lost.
      if (child.getVisibility() == GONE) {
        if (isLast) {
          width = Math.max(width, lineWidth);
          height += lineHeight;
        }
        continue;
      }

      // This first measure is overridden by the child.measure call below, whose specs follow this
      // layout's own rules.
      measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, height);

      FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
      int childWidthSpecSize, childHeightSpecSize;
      int childWidthSpecMode, childHeightSpecMode;
      // MATCH_PARENT fills the inner width minus margins. WRAP_CONTENT, in the else branch, may
      // use up to the whole inner width.
      if (lp.width == LayoutParams.MATCH_PARENT) {
        childWidthSpecSize = inWidth - (lp.leftMargin + lp.rightMargin);
        childWidthSpecMode = MeasureSpec.EXACTLY;
      } else if (lp.width >= 0) {
        childWidthSpecSize = lp.width;
        childWidthSpecMode = MeasureSpec.EXACTLY;
      } else {
        childWidthSpecSize = inWidth;
        childWidthSpecMode = MeasureSpec.AT_MOST;
      }

      if (lp.height >= 0) {
        childHeightSpecSize = lp.height;
        childHeightSpecMode = MeasureSpec.EXACTLY;
      } else if (heightMode == MeasureSpec.UNSPECIFIED) {
        childHeightSpecSize = 0;
        childHeightSpecMode = MeasureSpec.UNSPECIFIED;
      } else {
        childHeightSpecSize = optionalHeight;
        childHeightSpecMode = MeasureSpec.AT_MOST;
      }

      child.measure(MeasureSpec.makeMeasureSpec(childWidthSpecSize, childWidthSpecMode),
                    MeasureSpec.makeMeasureSpec(childHeightSpecSize, childHeightSpecMode));

      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

      // Wrap test: with inWidth 300 and a row at 250, an 80 px child gives 330 > 300, so the row
      // closes and a new row starts at 80. A child wider than inWidth on an empty row first closes
      // a row of zero width and height, then takes a row alone.
      if ((lineWidth + childWidth) > inWidth) {
        width = Math.max(width, lineWidth);
        height += lineHeight;

        lineWidth = childWidth;
        lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      } else {
        lineWidth += childWidth;
        lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
      }

      // The last child closes its row here, because no later child would trigger the wrap.
      if (isLast) {
        width = Math.max(width, lineWidth);
        height += lineHeight;
      }
    }

    width += getPaddingLeft() + getPaddingRight();

    // An EXACTLY spec wins; otherwise the summed content size plus padding is reported.
    setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : width,
                         heightMode == MeasureSpec.EXACTLY ? optionalHeight : height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // onLayout can run many times, so stale rows from the previous pass are dropped first.
    lineViews.clear();
    lineHeights.clear();
    lineStartXs.clear();

    final int mw = getWidth();
    final int mh = getHeight();

    int height = getPaddingTop();

    List<View> lastLineViews = new ArrayList<>();
    float xGravity = 0f;
    // Masking strips the relative bit, so START reduces to LEFT (factor 0) and END reduces to
    // RIGHT (factor 1).
    switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
      case Gravity.CENTER_HORIZONTAL:
        xGravity = 0.5f;
        break;
      case Gravity.RIGHT:
        xGravity = 1f;
        break;
    }
    int lineWidth = 0, lineHeight = 0;
    int count = getChildCount();
    for (int index = 0; index < count; index++) {
      View child = getChildAt(index);
      if (child.getVisibility() != GONE) {
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
        int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        int childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
        // Uses the same wrap test as onMeasure, so rows here match the rows that were measured.
        if ((lineWidth + childWidth) > mw - getPaddingLeft() - getPaddingRight()) {
          lineHeights.add(lineHeight);
          lineViews.add(lastLineViews);
          // offset this line by the horizontal gravity.
          lineStartXs.add((int) ((mw - lineWidth) * xGravity) + getPaddingLeft());
          // The offset is taken against the full width mw: with mw 400, a 200 px row and centre
          // gravity, the row starts at 100 plus left padding.
          height += lineHeight;
          lineWidth = lineHeight = 0;
          lastLineViews = new ArrayList<>();
        }
        lineWidth += childWidth;
        lineHeight = Math.max(lineHeight, childHeight);
        lastLineViews.add(child);
      }
    }
    // The open row is flushed after the loop; with no visible children this adds one empty row.
    lineHeights.add(lineHeight);
    lineViews.add(lastLineViews);
    // offset this line by the horizontal gravity.
    lineStartXs.add((int) (xGravity * (mw - lineWidth)) + getPaddingLeft());
    height += lineHeight;

    // height includes top padding, so with mh 500 and height 300, centre gives 100 and bottom
    // gives 200. These offsets move every row together.
    int yGravity = 0;
    switch(gravity & Gravity.VERTICAL_GRAVITY_MASK) {
      case Gravity.CENTER_VERTICAL:
        yGravity = (mh - height) / 2;
        break;
      case Gravity.BOTTOM:
        yGravity = mh - height;
        break;
    }
    int lineCount = lineViews.size();
    int curY = getPaddingTop();
    for (int j = 0; j < lineCount; ++j) {
      lineHeight = lineHeights.get(j);
      lastLineViews = lineViews.get(j);
      int x = lineStartXs.get(j);
      for (int i = 0, size = lastLineViews.size(); i < size; ++i) {
        View child = lastLineViews.get(i);
        if (child.getVisibility() != GONE) {
          FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

          int childWidthMeasureSpec;
          int childHeightMeasureSpec;

          // Children with MATCH_PARENT height are measured again to fill their row's height minus
          // margins. lineWidth here still holds the width of the last row computed above.
          if (lp.height == LayoutParams.MATCH_PARENT) {
            if (lp.width == LayoutParams.MATCH_PARENT) {
              childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY);
            } else if (lp.width >= 0) {
              childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else {
              childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST);
            }

            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lineHeight -lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
          }

          int w = child.getMeasuredWidth();
          int h = child.getMeasuredHeight();
          int childYGravity = 0;
          // The switch matches exact values, so a combined value such as BOTTOM|RIGHT leaves the
          // offset at 0. With lineHeight 50, h 30 and no margins, centre gives 10 and bottom gives
          // 20.
          if (Gravity.isVertical(lp.gravity)) {
            switch(lp.gravity) {
              case Gravity.CENTER_VERTICAL:
              case Gravity.CENTER:
                childYGravity = (lineHeight - h - lp.topMargin - lp.bottomMargin) / 2;
                break;
              case Gravity.BOTTOM:
                childYGravity = lineHeight - h - lp.topMargin - lp.bottomMargin;
                break;
            }
          }

          child.layout(x + lp.leftMargin,
                       curY + lp.topMargin + childYGravity + yGravity,
                       x + w + lp.leftMargin,
                       curY + h + lp.topMargin + childYGravity + yGravity);

          // Advances past this child and both of its margins to the next child's left margin.
          x += w + lp.rightMargin + lp.leftMargin;
        }
      }
      curY += lineHeight;
    }
  }

  @Override
  protected boolean checkLayoutParams(LayoutParams p) {
    // Children must carry FlowLayoutParams, because onMeasure and onLayout cast to them.
    return super.checkLayoutParams(p) && (p instanceof FlowLayout.FlowLayoutParams);
  }

  protected FlowLayoutParams newLayoutParams(LayoutParams p) {
    return new FlowLayoutParams(p);
  }

  public FlowLayoutParams newLayoutParams(AttributeSet attrs) {
    return new FlowLayoutParams(getContext(), attrs);
  }

  protected FlowLayoutParams newLayoutParams() {
    // Default params are MATCH_PARENT in both directions, so such a child fills the inner width on
    // its own row and is measured again to that row's height.
    return new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /**
   * Describes how the child views are positioned.  Defaults to GRAVITY_TOP
   * combined with START (or LEFT).  The horizontal part controls the alignment
   * of the items in each line, the vertical part controls where all lines are
   * placed if there is extra vertical space.
   *
   * @param gravity See {@link android.view.Gravity}
   *
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void setGravity(int gravity) {
    // A missing axis is filled in: CENTER_HORIZONTAL alone becomes CENTER_HORIZONTAL|START|TOP (or
    // LEFT), and requestLayout re-places the children.
    if (this.gravity != gravity) {
      if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0)
        gravity |= isRtlSupported() ? Gravity.START : Gravity.LEFT;
      if ((Gravity.VERTICAL_GRAVITY_MASK & gravity) == 0)
        gravity |= Gravity.TOP;
      this.gravity = gravity;
      requestLayout();
    }
  }

  public int getGravity() {
    return gravity;
  }

  private static boolean isRtlSupported() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
  }

}
