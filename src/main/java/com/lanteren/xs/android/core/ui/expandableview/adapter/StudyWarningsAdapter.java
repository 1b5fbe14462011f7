/*
 * Binds study warnings into rows. A row's delete icon hides the warning in the database and tells
 * the listener that the data changed. A tap on the row runs the warning's own action with the
 * hosting Activity.
 */
package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.ui.OnDataSetChangedListener;

import java.sql.SQLException;

import timber.log.Timber;

public class StudyWarningsAdapter extends AbstractMaterialExpandableViewAdapter<StudyWarning> {

    private OnDataSetChangedListener listener;

    public StudyWarningsAdapter(OnDataSetChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItem(StudyWarning element, View view) {
        TextView name = view.findViewById(R.id.studyWarningName);
        TextView desc = view.findViewById(R.id.studyWarningDesc);
        ImageView delete = view.findViewById(R.id.studyWarningDelete);

        name.setText(element.getName(view.getContext()));
        desc.setText(element.getDesc(view.getContext()));
        // INVISIBLE keeps the icon's space, so rows line up whether or not a warning can be
        // hidden.
        delete.setVisibility(element.canHide ? View.VISIBLE : View.INVISIBLE);
        // The change is stored through the warning DAO. The listener is notified even when the
        // update throws, because the SQLException is only logged.
        delete.setOnClickListener(v -> {
            element.isHidden = true;
            try {
                lanterenXS.getInstance().getDbHelper().getWarningDao().update(element);
            } catch (SQLException e) {
                Timber.e(e);
            }
            listener.onDataSetChanged();
        });
        view.setOnClickListener(v -> {
            // The row must be attached to a parent whose context is an Activity, or the cast
            // throws.
            element.action((Activity) ((ViewGroup)view.getParent()).getContext());
        });
    }
}
