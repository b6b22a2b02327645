/*
 * Narrows the month to one seven-cell row by overriding cells(), so MonthView's drawing and tap
 * handling work on a single week unchanged.
 */
package com.obvanor.hi7.hi7client.view.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.Calendar;

/**
 * One week of MonthView's month: the week of the picked day, else of today in the current month,
 * else the first week.
 */
public class WeekView extends MonthView {
    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] cells() {
        int[] month = super.cells();
        Calendar now = Calendar.getInstance();
        int focus = pickedDay != 0 ? pickedDay
                : year == now.get(Calendar.YEAR) && this.month == now.get(Calendar.MONTH) + 1 ? now.get(Calendar.DAY_OF_MONTH) : 1;
        for (int i = 0; i < month.length; i++) {
            // i / 7 * 7 is the first index of the focus row: for day 10 at index 14, the row is
            // indexes 14-20.
            if (month[i] == focus) return Arrays.copyOfRange(month, i / 7 * 7, i / 7 * 7 + 7);
        }
        // A picked day the month lacks, such as 31 after a move to a 30-day month, falls back to
        // the first row.
        return Arrays.copyOf(month, 7);
    }
}
