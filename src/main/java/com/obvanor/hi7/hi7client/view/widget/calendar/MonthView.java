/*
 * Lays out a month by building a cell array on every draw and every tap, then mapping cell indexes
 * onto seven columns and equal-height rows that fill the view. The same cells() result drives both
 * onDraw and onTouchEvent, so a subclass that overrides cells, as WeekView does, changes drawing
 * and picking together. The state is year, month and pickedDay. setDate leaves pickedDay as it is,
 * so the same day number stays marked in the new month.
 */
package com.obvanor.hi7.hi7client.view.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvanor.hi7.hi7client.view.widget.calendar.cons.DPMode;

import java.util.Calendar;

/**
 * A month of days in a grid of weeks, Sunday first (month 1-12). A day its OnHasRemindListener
 * answers true for gets a dot, today is drawn in colour, and a tap picks a day and reports it as
 * "yyyy.MM.dd" (unless the mode is NONE).
 */
public class MonthView extends View {
    public interface OnDateChangeListener {
        void onDateChange(int year, int month);
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    public interface OnHasRemindListener {
        boolean onHasRemind(int year, int month, String date);
    }

    protected int year;
    /**
     * Month runs 1-12, not Calendar's 0-11; the constructor and cells() convert between the two.
     */
    protected int month;
    /**
     * Day of month last tapped, 0 until a tap; drawing matches it by number only.
     */
    protected int pickedDay;
    private DPMode mode = DPMode.SINGLE;
    private boolean festivalDisplay;
    private boolean todayDisplay;
    private OnDateChangeListener onDateChangeListener;
    private OnDatePickedListener onDatePickedListener;
    private OnHasRemindListener onHasRemindListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
    }

    public void setDPMode(DPMode mode) {
        this.mode = mode;
    }

    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        // The listener is told before the redraw is requested, on every call, even when the month
        // is unchanged.
        if (onDateChangeListener != null) onDateChangeListener.onDateChange(year, month);
        invalidate();
    }

    /** No festival list ships with the app, so this only keeps the setting. */
    public void setFestivalDisplay(boolean display) {
        festivalDisplay = display;
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        invalidate();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        onDatePickedListener = listener;
    }

    public void setOnHasRemindListener(OnHasRemindListener listener) {
        onHasRemindListener = listener;
        invalidate();
    }

    /** The day of month in each cell, 0 for an empty cell: the whole month, week by week. */
    protected int[] cells() {
        Calendar first = Calendar.getInstance();
        first.set(year, month - 1, 1);
        // Blank cells before day 1: 0 when the month starts on a Sunday, 6 when it starts on a
        // Saturday.
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rounds up to whole weeks: a 31-day month starting on a Friday has offset 5, so (5 + 31 +
        // 6) / 7 * 7 = 42 cells, six rows.
        int[] cells = new int[(offset + days + 6) / 7 * 7];
        for (int day = 1; day <= days; day++) cells[offset + day - 1] = day;
        return cells;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] cells = cells();
        float w = getWidth() / 7f;
        // Row height divides the view height by the number of weeks; the max keeps the divisor at
        // least 1.
        float h = getHeight() / (float) Math.max(1, cells.length / 7);
        Calendar now = Calendar.getInstance();
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is a third of the smaller cell side, and the baseline is shifted down by a
        // third of that size to sit the digits near the cell centre.
        paint.setTextSize(Math.min(w, h) / 3);
        for (int i = 0; i < cells.length; i++) {
            int day = cells[i];
            if (day == 0) continue;
            float x = (i % 7 + 0.5f) * w;
            float y = (i / 7 + 0.5f) * h;
            // The picked highlight is drawn before the digit so that the digit stays on top.
            if (day == pickedDay) {
                paint.setColor(Color.rgb(255, 224, 178));
                canvas.drawCircle(x, y, Math.min(w, h) / 2.5f, paint);
            }
            boolean today = todayDisplay && year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1
                    && day == now.get(Calendar.DAY_OF_MONTH);
            paint.setColor(today ? Color.rgb(229, 57, 53) : Color.BLACK);
            canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
            // The listener is asked once per day on every draw, with the day as a plain number
            // string such as "7", not in the picked-date format.
            if (onHasRemindListener != null && onHasRemindListener.onHasRemind(year, month, String.valueOf(day))) {
                paint.setColor(Color.rgb(169, 68, 65));
                // The dot sits one text size below the cell centre and has a radius of 4 pixels.
                canvas.drawCircle(x, y + paint.getTextSize(), 4, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mode != DPMode.NONE) {
            int[] cells = cells();
            // The column is clamped to 0-6, so a tap past either side picks the first or last
            // column; the row is checked only through i below.
            int column = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / (float) Math.max(1, cells.length / 7)));
            int i = row * 7 + Math.min(6, Math.max(0, column));
            // Blank cells and rows past the last week are ignored and leave the current pick
            // unchanged.
            if (i >= 0 && i < cells.length && cells[i] != 0) {
                pickedDay = cells[i];
                invalidate();
                if (onDatePickedListener != null) {
                    // Month and day are zero-padded to two digits, so month 3 and day 7 appear as
                    // "03" and "07".
                    onDatePickedListener.onDatePicked(String.format("%d.%02d.%02d", year, month, pickedDay));
                }
            }
        }
        // Always consumes the event so the view keeps receiving the gesture through ACTION_UP,
        // even in NONE mode.
        return true;
    }
}
