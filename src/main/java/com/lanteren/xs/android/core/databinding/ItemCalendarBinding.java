/*
 * Binds a layout that is inflated straight into a caller's parent and exposes the
 * AgendaCalendarView it contains. inflate adds the layout's views to parent and then binds parent
 * itself, so the holder's root is the caller's container rather than a view from the layout.
 */
package com.lanteren.xs.android.core.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.lanteren.xs.android.core.R;

public final class ItemCalendarBinding implements ViewBinding {
    /**
     * Typed only as View, since it is whatever container was passed in.
     */
    private final View rootView;

    public final AgendaCalendarView agendaCalendarView;

    private ItemCalendarBinding(View rootView, AgendaCalendarView agendaCalendarView) {
        this.rootView = rootView;
        this.agendaCalendarView = agendaCalendarView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemCalendarBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to the non-null parent, which is why parent, not the
        // return value, is bound next.
        inflater.inflate(2131492982, parent);
        return bind(parent);
    }

    public static ItemCalendarBinding bind(View rootView) {
        // Breaks out with the id of the first missing child view.
        int id;
        missingId: {
            // Searches below the given root, so it finds the calendar view among parent's new
            // children.
            AgendaCalendarView agendaCalendarView = ViewBindings.findChildViewById(rootView, R.id.agenda_calendar_view);
            if (agendaCalendarView == null) {
                id = R.id.agenda_calendar_view;
                break missingId;
            }

            return new ItemCalendarBinding(rootView, agendaCalendarView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
