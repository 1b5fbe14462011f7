// Stand-in for AgendaCalendarView's EventRenderer (com.github.tibolte:agendacalendarview, not on Maven Central): fills an agenda row of its layout from an event.
package com.github.tibolte.agendacalendarview.render;

import android.view.View;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

public abstract class EventRenderer<T extends CalendarEvent> {
    public abstract void render(View view, T event);

    public abstract int getEventLayout();
}
