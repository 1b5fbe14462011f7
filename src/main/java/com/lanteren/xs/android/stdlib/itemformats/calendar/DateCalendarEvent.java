/*
 * Holds an event's times as epoch milliseconds, which Gson writes as numbers and the parcel writes
 * as longs; each getter builds a fresh Calendar in the default time zone. Static Gson helpers turn
 * single events and sets to and from JSON. The set read back is ordered by id through BY_ID, not
 * by time.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A participant's planned event (title, start and end). Stored as JSON
 * ({"id":…,"title":…,"startTime":millis,"endTime":millis}); the id stays the same when the event is
 * edited, so an edited event replaces the one it came from in a set of events.
 */
public class DateCalendarEvent implements CalendarEvent, Parcelable {
    private static final Gson GSON = new Gson();
    /**
     * The cast means a set ordered by BY_ID can hold only DateCalendarEvents; any other
     * CalendarEvent throws ClassCastException.
     */
    private static final Comparator<CalendarEvent> BY_ID =
            Comparator.comparingLong(event -> ((DateCalendarEvent) event).id);

    private long id;
    private String title;
    private long startTime;
    private long endTime;

    public DateCalendarEvent(long id, String title, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.title = title;
        this.startTime = startTime.getTimeInMillis();
        this.endTime = endTime.getTimeInMillis();
    }

    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Calendar getStartTime() {
        // Returns a new Calendar on each call, so changing the returned value leaves the event
        // unchanged.
        return calendarOf(startTime);
    }

    @Override
    public Calendar getEndTime() {
        return calendarOf(endTime);
    }

    @Override
    public CalendarEvent copy() {
        // The copy keeps the id, so it stands for the same event in an id-ordered set.
        return new DateCalendarEvent(id, title, getStartTime(), getEndTime());
    }

    private static Calendar calendarOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static String getJson(CalendarEvent event) {
        return GSON.toJson(event);
    }

    public static String getJson(SortedSet<CalendarEvent> events) {
        return GSON.toJson(events);
    }

    public static CalendarEvent getDateCalendarEventFromJson(String json) {
        return GSON.fromJson(json, DateCalendarEvent.class);
    }

    /**
     * The events of a JSON array, in a set that holds one event per id.
     */
    public static SortedSet<CalendarEvent> getDateCalendarSetFromJson(String json) {
        // JSON null gives a null list, hence the check that leaves the set empty.
        List<DateCalendarEvent> list = GSON.fromJson(json, new TypeToken<ArrayList<DateCalendarEvent>>() {
        }.getType());
        SortedSet<CalendarEvent> set = new TreeSet<>(BY_ID);
        if (list != null) {
            // For duplicate ids the TreeSet keeps the first one added, e.g. ids 5, 3, 5 give a set
            // of 3 and the first 5.
            set.addAll(list);
        }
        return set;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order: id, title, start, end.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public static final Creator<DateCalendarEvent> CREATOR = new Creator<DateCalendarEvent>() {
        @Override
        public DateCalendarEvent createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order.
            return new DateCalendarEvent(in.readLong(), in.readString(), calendarOf(in.readLong()),
                    calendarOf(in.readLong()));
        }

        @Override
        public DateCalendarEvent[] newArray(int size) {
            return new DateCalendarEvent[size];
        }
    };
}
