/*
 * Binds a CoordinatorLayout-rooted layout holding a FloatingActionButton and an
 * AgendaCalendarView. inflate builds the tree and hands its root to bind. bind finds the button,
 * then the calendar view, and either returns a holder that also exposes the root as
 * coordinatorLayout or throws a NullPointerException naming the first id not found.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

public final class ItemCalendarAddEntryBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final FloatingActionButton addCalendarEntry;

    public final AgendaCalendarView agendaCalendarView;

    /**
     * Same object as rootView; set from the root cast in bind.
     */
    public final CoordinatorLayout coordinatorLayout;

    private ItemCalendarAddEntryBinding(CoordinatorLayout rootView,
            FloatingActionButton addCalendarEntry, AgendaCalendarView agendaCalendarView,
            CoordinatorLayout coordinatorLayout) {
        this.rootView = rootView;
        this.addCalendarEntry = addCalendarEntry;
        this.agendaCalendarView = agendaCalendarView;
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ItemCalendarAddEntryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCalendarAddEntryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates detached and attaches by hand afterwards, so a null parent works only when
        // attachToParent is false.
        View root = inflater.inflate(2131492983, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemCalendarAddEntryBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            FloatingActionButton addCalendarEntry = ViewBindings.findChildViewById(rootView, R.id.add_calendar_entry);
            if (addCalendarEntry == null) {
                id = R.id.add_calendar_entry;
                break missingId;
            }

            // Checked second; if the button is already missing, this lookup is skipped and the
            // button's id is reported.
            AgendaCalendarView agendaCalendarView = ViewBindings.findChildViewById(rootView, R.id.agenda_calendar_view);
            if (agendaCalendarView == null) {
                id = R.id.agenda_calendar_view;
                break missingId;
            }

            // Runs after both lookups, so child errors are reported before a wrong root type
            // surfaces as ClassCastException.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            return new ItemCalendarAddEntryBinding((CoordinatorLayout) rootView, addCalendarEntry,
                    agendaCalendarView, coordinatorLayout);
        }
        // id holds whichever check broke out, and its resource name is added to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
