/*
 * Fills an agenda row for any CalendarEvent: the start day in medium date style, then the start
 * and end times in short style, and the title in its own text view.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import android.view.View;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.render.EventRenderer;
import com.lanteren.xs.android.core.R;

import java.text.DateFormat;

/**
 * An agenda row of a planned event: its day and times, and its title.
 */
public class DateRenderer extends EventRenderer<CalendarEvent> {

    @Override
    public void render(View view, CalendarEvent event) {
        // Formats follow the device locale and default time zone; the end's day is not shown, only
        // its time.
        DateFormat day = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        ((TextView) view.findViewById(R.id.calendar_event_time)).setText(
                day.format(event.getStartTime().getTime()) + "  " + time.format(event.getStartTime().getTime())
                        + " – " + time.format(event.getEndTime().getTime()));
        ((TextView) view.findViewById(R.id.calendar_event_title)).setText(event.getTitle());
    }

    @Override
    public int getEventLayout() {
        // This layout must hold the calendar_event_time and calendar_event_title text views that
        // render looks up by id.
        return R.layout.calendar_event_row;
    }
}
