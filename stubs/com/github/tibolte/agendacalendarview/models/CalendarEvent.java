// Stand-in for AgendaCalendarView's CalendarEvent (com.github.tibolte:agendacalendarview, not on Maven Central): an event the agenda lists.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public interface CalendarEvent {
    String getTitle();

    Calendar getStartTime();

    Calendar getEndTime();

    CalendarEvent copy();
}
