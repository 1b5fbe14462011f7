/*
 * Sorts events by start and then by end time, using Calendar.compareTo on their millisecond times;
 * it holds no state, so one shared instance serves all callers.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

import java.util.Comparator;

/**
 * Orders calendar events by start time, then by end time.
 */
public class CalendarEventComparator implements Comparator<CalendarEvent> {
    private static final CalendarEventComparator INSTANCE = new CalendarEventComparator();

    public static CalendarEventComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(CalendarEvent a, CalendarEvent b) {
        // Events with equal start and end compare as 0, so a sorted set using this comparator
        // keeps only one of them.
        int byStart = a.getStartTime().compareTo(b.getStartTime());
        return byStart != 0 ? byStart : a.getEndTime().compareTo(b.getEndTime());
    }
}
