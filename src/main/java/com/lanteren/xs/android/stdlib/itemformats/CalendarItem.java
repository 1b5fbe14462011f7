/*
 * Form item that shows the participant's time-trigger events as an agenda list. It lets the
 * participant add an event or edit one. The full event list lives as JSON in the shared variable
 * CAL_EVENT_LIST. This item's own answer is the JSON of the single event it created or edited.
 * init loads the variable, works out the allowed date window from the lead time and planning
 * period, and builds the layout for the chosen mode. A completed entry dialog updates the set,
 * reloads CalendarManager, writes the set back to the variable and may advance the form.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarManager;
import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.stdlib.itemformats.calendar.CalendarEntryDialogFragment;
import com.lanteren.xs.android.stdlib.itemformats.calendar.CalendarEventComparator;
import com.lanteren.xs.android.stdlib.itemformats.calendar.DateCalendarEvent;
import com.lanteren.xs.android.stdlib.itemformats.calendar.DateRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
    name = "Calendar",
    control = "input",
    datatype = "string",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.CalendarItem",
    description = "Calendar to add or edit Participant Time Triggers",
    category = "Date & Time",
    visibility = Level.DEVELOPER,
    weight = "30"
)
public class CalendarItem
    extends AutoAdvanceItemFormat
    implements CalendarPickerController {

  /**
   * Created only in Add mode and null in the other modes, hence the null check in the completion
   * listener.
   */
  private FloatingActionButton floatingActionButton;
  /**
   * The one event this item answers with. Once it is set, the add button is hidden and Edit mode
   * refuses to open another event.
   */
  private CalendarEvent answerEvent;

  /**
   * All events loaded from CAL_EVENT_LIST. It is written back in full each time an event is saved.
   */
  private SortedSet<CalendarEvent> calendarEventSet;

  private Variable eventListVar;

  private FragmentManager supportFragmentManager;

  @ItemFormatPropertyAnnotation(
    name = "Maximal Planning Period",
    defaultValue = "1",
    validation = "required:true, digits:true, min:1",
    description = "Sets the maximal planning period in weeks.",
    visibility = Level.DEVELOPER
  )
  public Integer maxPlanningPeriod = 1;

  /**
   * Only "Add" picks the add layout; any other value gets the view/edit layout, and only "Edit"
   * reacts to event taps.
   */
  @ItemFormatPropertyAnnotation(
    name = "Calendar Mode",
    defaultValue = "View",
    validation = "required:true, oneOf: [\"View\", \"Add\", \"Edit\"]",
    description = "Sets the Calendar Mode. Options [View, Add, Edit]",
    visibility = Level.DEVELOPER
  )
  public String calendarMode = "View";

  @ItemFormatPropertyAnnotation(
    name = "Lead Time",
    defaultValue = "5",
    validation = "required:true, digits:true, min:0, max:60",
    description = "Time range in minutes which must be before a new events start time (usually the same as in calendar trigger)",
    visibility = Level.DEVELOPER
  )
  public Integer leadTime = 5;

  private Calendar minDate;

  private Calendar maxDate;

  public CalendarItem(Context context, FormEntryPrompt fep, IFormController controller) {
    super(context, fep, controller);
  }

  /**
   * The add layout is inflated on its own and added with the given params. An answer restored in
   * init hides the button at once, so one item creates at most one event.
   */
  private void configureAddMode(LayoutInflater inflater, LinearLayout.LayoutParams view_params) {
    CoordinatorLayout layout = (CoordinatorLayout) inflater.inflate(2131492983, null);

    floatingActionButton = layout.findViewById(2131296351);
    floatingActionButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        createAndShowCalendarEntryDialogFragment(null);
      }
    });
    if (answerEvent != null) {
      floatingActionButton.setVisibility(GONE);
    }

    initCalendar(layout, minDate, maxDate);
    addView(layout, view_params);
  }

  /**
   * Inflates the layout straight into this item, so the calendar view is looked up in this item
   * and gets the full-size params.
   */
  private void configureViewOrEditMode(LayoutInflater inflater, LinearLayout.LayoutParams view_params) {
    inflater.inflate(2131492982, this);
    AgendaCalendarView agendaCalendarView = initCalendar(this, minDate, maxDate);
    agendaCalendarView.setLayoutParams(view_params);
  }

  /**
   * A null event opens an empty dialog for adding. A given event must be a DateCalendarEvent
   * because of the parcel cast. The "calendar" tag is how reconnectDialogWithCompleteListener
   * finds the dialog again.
   */
  private void createAndShowCalendarEntryDialogFragment(CalendarEvent calendarEvent) {
    CalendarEntryDialogFragment calendarEntryDialogFragment = new CalendarEntryDialogFragment();
    Bundle bundle = new Bundle();
    if (calendarEvent != null) {
      bundle.putParcelable("CAL_EVENT_KEY", (DateCalendarEvent) calendarEvent);
    }
    bundle.putSerializable("MIN_DATE_KEY", minDate);
    bundle.putSerializable("MAX_DATE_KEY", maxDate);
    calendarEntryDialogFragment.setArguments(bundle);

    calendarEntryDialogFragment.setOnCompleteListener(onCompleteListener);
    calendarEntryDialogFragment.show(supportFragmentManager, "calendar");
  }

  /**
   * Kept in a field so the same listener can be attached again to a dialog found by tag. The
   * answer holds a copy of the dialog's event, not the event itself.
   */
  private final CalendarEntryDialogFragment.OnCompleteListener onCompleteListener =
      new CalendarEntryDialogFragment.OnCompleteListener() {
        @Override
        public void onComplete(CalendarEvent calendarEvent) {
          answerEvent = calendarEvent.copy();
          if (floatingActionButton != null) {
            floatingActionButton.setVisibility(View.GONE);
          }
          saveCalendarEvent();
        }
      };

  private AgendaCalendarView initCalendar(ViewGroup layout, Calendar minDate,
      Calendar maxDate) {
    AgendaCalendarView agendaCalendarView = layout.findViewById(2131296357);
    agendaCalendarView.enableCalenderView(false);
    agendaCalendarView.enableFloatingIndicator(false);
    // Sorts a copy of the set with CalendarEventComparator before handing it to the view, leaving
    // the set itself unchanged.
    List<CalendarEvent> eventList = new ArrayList<>(calendarEventSet);
    Collections.sort(eventList, CalendarEventComparator.getInstance());
    agendaCalendarView.init(eventList, minDate, maxDate, Locale.getDefault(), this);
    agendaCalendarView.addEventRenderer(new DateRenderer());

    return agendaCalendarView;
  }

  private void saveCalendarEvent() {
    // A set's add ignores an element equal to one it already holds, so the old entry is removed
    // first. This lets the edited event replace it.
    if (calendarEventSet.contains(answerEvent)) {
      calendarEventSet.remove(answerEvent);
    }
    calendarEventSet.add(answerEvent);

    List<CalendarEvent> eventList = new ArrayList<>(calendarEventSet);
    Collections.sort(eventList, CalendarEventComparator.getInstance());

    // The CalendarManager singleton is cleared before reloading, so shown events match the set
    // with no leftovers or duplicates.
    CalendarManager.getInstance(getContext()).getEvents().clear();
    CalendarManager.getInstance(getContext()).loadEvents(eventList);
    eventListVar.setValue(DateCalendarEvent.getJson(calendarEventSet));
    if (autoAdvance) {
      listener.advance();
    }
  }

  /**
   * Example: at 10:00 with leadTime 5 and maxPlanningPeriod 1, the window runs from 10:05 today to
   * 10:00 one week later. Adding WEEK_OF_MONTH moves the date by whole weeks.
   */
  private void setMinAndMaxCalendar() {
    minDate = Calendar.getInstance();
    minDate.add(Calendar.MINUTE, leadTime);

    maxDate = Calendar.getInstance();
    maxDate.add(Calendar.WEEK_OF_MONTH, maxPlanningPeriod);
  }

  @Override
  public void clearAnswer() {
  }

  @Override
  public IAnswerData getAnswer() {
    if (answerEvent != null) {
      return new StringData(DateCalendarEvent.getJson(answerEvent));
    }
    return null;
  }

  @Override
  public void init() {
    super.init();

    // The variable defaults to "[]", so a first run starts with an empty set. The set must be
    // loaded before a layout is built, because initCalendar reads it.
    eventListVar = Variable.getOrCreateVariable("CAL_EVENT_LIST", "String", "[]");
    calendarEventSet = DateCalendarEvent.getDateCalendarSetFromJson(eventListVar.getValue());
    // The context must be an AppCompatActivity, or this cast throws.
    supportFragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

    // The dates must be set before the layout is built and before any dialog opens, because both
    // read them.
    setMinAndMaxCalendar();

    LayoutInflater inflater = LayoutInflater.from(context);

    LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(-1, -1);

    // The saved answer is parsed before the layout is chosen, so Add mode can hide its button and
    // Edit mode can block a second edit.
    if (mPrompt.getAnswerValue() != null) {
      answerEvent = DateCalendarEvent.getDateCalendarEventFromJson(mPrompt.getAnswerText());
    }

    if (calendarMode.equals("Add")) {
      configureAddMode(inflater, view_params);
    } else {
      configureViewOrEditMode(inflater, view_params);
    }
  }

  @Override
  public void onDaySelected(DayItem dayItem) {
  }

  @Override
  public void onEventSelected(CalendarEvent event) {
    // In Edit mode only, a tap opens the dialog for events that have not yet ended. Ended events,
    // or a tap after this item already holds an answer, show a toast instead.
    if (calendarMode.equals("Edit")) {
      if (answerEvent == null) {
        if (Calendar.getInstance().before(event.getEndTime())) {
          createAndShowCalendarEntryDialogFragment(event);
        } else {
          lanterenXS.getInstance().showToast(getContext().getString(2131886193), Toast.LENGTH_LONG);
        }
      } else {
        lanterenXS.getInstance().showToast(getContext().getString(2131886192), Toast.LENGTH_LONG);
      }
    }
  }

  @Override
  public void onScrollToDate(Calendar calendar) {
  }

  /**
   * A dialog left showing under the tag "calendar" is given this item's listener, so finishing it
   * still reaches this item.
   */
  public void reconnectDialogWithCompleteListener() {
    CalendarEntryDialogFragment calendarEntryDialogFragment =
        (CalendarEntryDialogFragment) supportFragmentManager.findFragmentByTag("calendar");

    if (calendarEntryDialogFragment != null) {
      calendarEntryDialogFragment.setOnCompleteListener(onCompleteListener);
    }
  }

  @Override
  public void setFocus(Context context) {
    reconnectDialogWithCompleteListener();
  }

  @Override
  public void setOnLongClickListener(View.OnLongClickListener listener) {
  }
}
