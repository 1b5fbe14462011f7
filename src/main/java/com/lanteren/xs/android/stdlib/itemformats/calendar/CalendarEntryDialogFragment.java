/*
 * Builds an alert dialog from its fragment arguments. One spinner holds the days from the minimum
 * date's midnight through the maximum date, and the start and end spinners hold the quarter-hour
 * slots of a day. An edited event preselects the spinners. On OK, atSlot turns the chosen day and
 * slot indexes back into calendars, which are checked and passed on as a DateCalendarEvent that
 * keeps the edited event's id.
 */
package com.lanteren.xs.android.stdlib.itemformats.calendar;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.databinding.AddCalendarItemDialogBinding;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Enters a new event, or edits the one in argument CAL_EVENT_KEY: a title, a day between
 * MIN_DATE_KEY and MAX_DATE_KEY, and start and end times in steps of a quarter hour. OK hands the
 * event to the OnCompleteListener if it starts no earlier than the minimum date and ends after its
 * start.
 */
public class CalendarEntryDialogFragment extends DialogFragment {

    public interface OnCompleteListener {
        void onComplete(CalendarEvent calendarEvent);
    }

    /**
     * Width of a time slot: 24 * 60 / 15 gives 96 slots, and slot i starts i * 15 minutes after
     * midnight.
     */
    private static final int SLOT_MINUTES = 15;

    private OnCompleteListener onCompleteListener;

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        DateCalendarEvent event = args.getParcelable("CAL_EVENT_KEY");
        // Both dates are required: startOfDay clones minDate, so a missing minimum date throws.
        Calendar minDate = (Calendar) args.getSerializable("MIN_DATE_KEY");
        Calendar maxDate = (Calendar) args.getSerializable("MAX_DATE_KEY");

        AddCalendarItemDialogBinding binding = AddCalendarItemDialogBinding.inflate(getLayoutInflater());
        List<Calendar> days = new ArrayList<>();
        // Days run from midnight of minDate's day while not after maxDate, e.g. min Monday 14:30
        // and max Wednesday 09:00 give Monday, Tuesday and Wednesday at 00:00; each is cloned
        // because day itself keeps moving.
        for (Calendar day = startOfDay(minDate); !day.after(maxDate); day.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add((Calendar) day.clone());
        }
        DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.FULL);
        List<String> dayNames = new ArrayList<>();
        for (Calendar day : days) {
            dayNames.add(dayFormat.format(day.getTime()));
        }
        List<String> slots = new ArrayList<>();
        for (int minutes = 0; minutes < 24 * 60; minutes += SLOT_MINUTES) {
            // Locale.US keeps the digits ASCII in any device locale; e.g. 615 minutes gives 10:15.
            slots.add(String.format(java.util.Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
        }
        fill(binding.calendarItemDate, dayNames);
        fill(binding.calendarItemStartTime, slots);
        fill(binding.calendarItemEndTime, slots);

        if (event != null) {
            binding.calendarItemTitle.setText(event.getTitle());
            // An event whose day lies outside the range gets -1 from dayIndex, so the first day is
            // shown instead.
            binding.calendarItemDate.setSelection(Math.max(0, dayIndex(days, event.getStartTime())));
            // Times round down to a slot, e.g. 10:07 gives (10 * 60 + 7) / 15 = 40, shown as
            // 10:00.
            binding.calendarItemStartTime.setSelection(slotOf(event.getStartTime()));
            binding.calendarItemEndTime.setSelection(slotOf(event.getEndTime()));
        }

        return new AlertDialog.Builder(requireContext())
                .setView(binding.getRoot())
                .setPositiveButton(R.string.form_ok, (dialog, which) -> {
                    // When maxDate lies before minDate's day the list is empty and there is no day
                    // to pick, so OK does nothing.
                    if (days.isEmpty()) {
                        return;
                    }
                    Calendar day = days.get(binding.calendarItemDate.getSelectedItemPosition());
                    Calendar start = atSlot(day, binding.calendarItemStartTime.getSelectedItemPosition());
                    Calendar end = atSlot(day, binding.calendarItemEndTime.getSelectedItemPosition());
                    // Both times lie on the chosen day at whole slots, so an event cannot cross
                    // midnight. A start before minDate's time on the first day, or an end not
                    // strictly after the start, only shows a toast.
                    if (start.before(minDate) || !end.after(start)) {
                        Toast.makeText(requireContext(), R.string.calendar_invalid_time, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Keeping the edited event's id lets it replace the old one in a set ordered
                    // by id; a new event takes the current time in milliseconds.
                    long id = event != null ? event.getId() : System.currentTimeMillis();
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete(new DateCalendarEvent(id,
                                binding.calendarItemTitle.getText().toString(), start, end));
                    }
                })
                .setNegativeButton(R.string.form_cancel, null)
                .create();
    }

    private void fill(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Matches by year and day of year, so the hour is ignored.
     */
    private static int dayIndex(List<Calendar> days, Calendar time) {
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            if (day.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return -1;
    }

    private static int slotOf(Calendar time) {
        return (time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE)) / SLOT_MINUTES;
    }

    /**
     * Inverse of slotOf on a midnight day: slot 41 is 615 minutes, 10:15; seconds and milliseconds
     * stay zero from startOfDay.
     */
    private static Calendar atSlot(Calendar day, int slot) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, slot * SLOT_MINUTES / 60);
        time.set(Calendar.MINUTE, slot * SLOT_MINUTES % 60);
        return time;
    }

    /**
     * Works on a clone so the caller's calendar keeps its time.
     */
    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
