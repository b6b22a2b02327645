// Stand-in for compactcalendarview's month view (com.github.sundeepk.compactcalendarview.CompactCalendarView):
// keeps the events and the listener the callers set; showing and hiding change its visibility.
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompactCalendarView extends View {
    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    private final List<Event> events = new ArrayList<>();
    private CompactCalendarViewListener listener;
    private boolean mondayFirst = true;
    private int currentDayColor;
    private int selectedDayColor;

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldShowMondayAsFirstDay(boolean mondayFirst) {
        this.mondayFirst = mondayFirst;
    }

    public void setCurrentDayBackgroundColor(int color) {
        currentDayColor = color;
    }

    public void setCurrentSelectedDayBackgroundColor(int color) {
        selectedDayColor = color;
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public void addEvents(List<Event> list) {
        events.addAll(list);
        invalidate();
    }

    /** The events on the day of date (the days drawn with a dot). */
    public List<Event> getEvents(Date date) {
        List<Event> day = new ArrayList<>();
        java.util.Calendar want = java.util.Calendar.getInstance();
        want.setTime(date);
        java.util.Calendar at = java.util.Calendar.getInstance();
        for (Event e : events) {
            at.setTimeInMillis(e.getTimeInMillis());
            if (at.get(java.util.Calendar.YEAR) == want.get(java.util.Calendar.YEAR)
                    && at.get(java.util.Calendar.DAY_OF_YEAR) == want.get(java.util.Calendar.DAY_OF_YEAR)) day.add(e);
        }
        return day;
    }

    public void showCalendarWithAnimation() {
        setVisibility(VISIBLE);
    }

    public void hideCalendarWithAnimation() {
        setVisibility(GONE);
    }
}
