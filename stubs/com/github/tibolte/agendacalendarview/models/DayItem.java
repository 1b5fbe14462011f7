// Stand-in for AgendaCalendarView's DayItem (com.github.tibolte:agendacalendarview, not on Maven Central): a day of the calendar.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public class DayItem {
    private final Calendar date;

    public DayItem(Calendar date) {
        this.date = date;
    }

    public Calendar getDate() {
        return date;
    }
}
