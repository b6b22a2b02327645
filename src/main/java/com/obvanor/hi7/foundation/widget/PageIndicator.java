/*
 * Draws a centered row of equal dots, one per page, painting the current page in the selected
 * color and the rest in the normal color. Dot radius and gap are fixed in dp at construction.
 * setPageCount requests a new layout because the measured width depends on the count, while page
 * and color changes only redraw. A count of zero or one draws nothing.
 */
package com.obvanor.hi7.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分页指示器：一排圆点，当前页的圆点高亮
 */
public class PageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int normalColor = 0x66FFFFFF;
    private int selectedColor = Color.WHITE;
    private int pageCount = 0;
    private int currentPage = 0;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // A 3 dp radius and 8 dp gap; at density 2 that is 6 px and 16 px.
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setPageCount(int count) {
        pageCount = Math.max(0, count);
        // Pulls the current page back inside the new range; with a count of 0 it becomes 0.
        if (currentPage >= pageCount) {
            currentPage = Math.max(0, pageCount - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + contentWidth());
        // Height is one dot diameter plus the vertical padding.
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float contentWidth() {
        // Example: 4 pages at density 2 give 4 * 12 + 3 * 16 = 96 px.
        return pageCount <= 0 ? 0 : pageCount * radius * 2 + (pageCount - 1) * spacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 1) {
            return;
        }
        // Centers the dot row inside the padded area; left is where the first dot's bounding box
        // starts.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth()) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? selectedColor : normalColor);
            // Each dot's center moves right by one diameter plus one gap per index.
            canvas.drawCircle(left + radius + i * (radius * 2 + spacing), cy, radius, paint);
        }
    }
}
