// Stand-in for AgendaCalendarView's CalendarManager (com.github.tibolte:agendacalendarview, not on Maven Central): the one list of events the agenda shows.
package com.github.tibolte.agendacalendarview;

import android.content.Context;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

public class CalendarManager {
    private static CalendarManager instance;

    private final List<CalendarEvent> events = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();

    public static synchronized CalendarManager getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarManager();
        }
        return instance;
    }

    public List<CalendarEvent> getEvents() {
        return events;
    }

    /** Adds the events to the list and tells the agendas showing it. */
    public void loadEvents(List<CalendarEvent> eventList) {
        events.addAll(eventList);
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }
}
