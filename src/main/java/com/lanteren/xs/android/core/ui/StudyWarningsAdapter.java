/*
 * Lists study warnings as rows with title, description and an optional hide button. Hiding a
 * warning saves its hidden flag through the warning DAO, removes it from the shared list and hands
 * the shortened list to the listener; tapping the row runs the warning's action with the hosting
 * Activity.
 */
package com.lanteren.xs.android.core.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import c.a.a_2;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.StudyWarning;

import java.sql.SQLException;
import java.util.List;

public class StudyWarningsAdapter extends RecyclerView.a_2<StudyWarningsAdapter.WarningViewHolder> {

    /**
     * The caller's list, used directly; hiding removes entries from it.
     */
    private List<StudyWarning> warnings;
    private OnDataSetChangedListener listener;

    public StudyWarningsAdapter(List<StudyWarning> warnings, OnDataSetChangedListener listener) {
        this.warnings = warnings;
        this.listener = listener;
    }


    @Override
    public WarningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.study_warning_view_item, parent, false);
        return new WarningViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WarningViewHolder holder, int position) {
        final StudyWarning studyWarning = warnings.get(position);
        holder.titleView.setText(studyWarning.getName(holder.itemView.getContext()));
        holder.descView.setText(studyWarning.getDesc(holder.itemView.getContext()));
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the warning can
        // be hidden.
        holder.hideButton.setVisibility(studyWarning.canHide ? View.VISIBLE : View.INVISIBLE);
        holder.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                studyWarning.isHidden = true;
                try {
                    lanterenXS.getInstance().getDbHelper().getWarningDao().update(studyWarning);
                } catch (SQLException e) {
                    // A failed save is passed to a_2.a and the removal below still runs.
                    a_2.a(e);
                }
                // The index is read before removal, since after remove indexOf would no longer
                // find the warning.
                notifyItemRemoved(warnings.indexOf(studyWarning));
                warnings.remove(studyWarning);
                // The listener receives the same list object, now one entry shorter.
                listener.onDataSetChanged(warnings);

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The RecyclerView's context is cast to Activity, so the list must be hosted in an
                // Activity context.
                studyWarning.action((Activity) ((ViewGroup) holder.itemView.getParent()).getContext());
            }
        });

    }

    @Override
    public int getItemCount() {
        return warnings.size();
    }

    public static class WarningViewHolder extends RecyclerView.x {
        @BindView(R.id.list_item_title)
        TextView titleView;
        @BindView(R.id.list_item_desc)
        TextView descView;
        @BindView(R.id.list_item_hide)
        ImageView hideButton;

        WarningViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
