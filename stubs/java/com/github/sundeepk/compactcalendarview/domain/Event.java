// Stand-in for compactcalendarview's event (com.github.sundeepk.compactcalendarview.domain.Event): a dot of a colour on a day.
package com.github.sundeepk.compactcalendarview.domain;

public class Event {
    private final int color;
    private final long timeInMillis;
    private final Object data;

    public Event(int color, long timeInMillis, Object data) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.data = data;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public Object getData() {
        return data;
    }
}
