/*
 * Selection modes read by MonthView, where NONE stops taps from picking a day.
 */
package com.obvanor.hi7.hi7client.view.widget.calendar.cons;

/** How a calendar view picks days: one at a time, several, or none. */
public enum DPMode {
    SINGLE, MULTIPLE, NONE
}
