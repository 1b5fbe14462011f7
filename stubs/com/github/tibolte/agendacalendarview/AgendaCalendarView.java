// Stand-in for AgendaCalendarView (com.github.tibolte:agendacalendarview, not on Maven Central): the agenda only, one row an event of
// CalendarManager's list between the minimum and maximum date (drawn by the event renderer added last); a tap on a row selects the event.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.render.EventRenderer;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AgendaCalendarView extends FrameLayout {
    private final LinearLayout agenda;
    private final Runnable refresh = this::showEvents;
    private CalendarPickerController controller;
    private EventRenderer<CalendarEvent> renderer;
    private Calendar minDate;
    private Calendar maxDate;
    private boolean calendarViewEnabled = true;
    private boolean floatingIndicatorEnabled = true;

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        agenda = new LinearLayout(context);
        agenda.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(agenda);
        addView(scroll);
    }

    /** The month grid above the agenda; the stand-in has none. */
    public void enableCalenderView(boolean enable) {
        calendarViewEnabled = enable;
    }

    /** The floating month label; the stand-in has none. */
    public void enableFloatingIndicator(boolean enable) {
        floatingIndicatorEnabled = enable;
    }

    /**
     * The locale is ignored here, whereas the library formats its day and month headers with it.
     */
    public void init(List<CalendarEvent> eventList, Calendar minDate, Calendar maxDate, Locale locale,
                     CalendarPickerController controller) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.controller = controller;
        CalendarManager manager = CalendarManager.getInstance(getContext());
        manager.removeListener(refresh);
        manager.getEvents().clear();
        manager.addListener(refresh);
        manager.loadEvents(eventList);
    }

    @SuppressWarnings("unchecked")
    public void addEventRenderer(EventRenderer<?> renderer) {
        this.renderer = (EventRenderer<CalendarEvent>) renderer;
        showEvents();
    }

    private void showEvents() {
        agenda.removeAllViews();
        for (CalendarEvent event : CalendarManager.getInstance(getContext()).getEvents()) {
            if (minDate != null && event.getEndTime().before(startOfDay(minDate))
                    || maxDate != null && event.getStartTime().after(maxDate)) {
                continue;
            }
            View row;
            if (renderer != null) {
                row = LayoutInflater.from(getContext()).inflate(renderer.getEventLayout(), agenda, false);
                renderer.render(row, event);
            } else {
                TextView text = new TextView(getContext());
                text.setText(event.getTitle());
                row = text;
            }
            row.setOnClickListener(v -> {
                if (controller != null) {
                    controller.onEventSelected(event);
                }
            });
            agenda.addView(row);
        }
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    @Override
    protected void onDetachedFromWindow() {
        CalendarManager.getInstance(getContext()).removeListener(refresh);
        super.onDetachedFromWindow();
    }
}
