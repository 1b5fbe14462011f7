/*
 * Shows subject-trigger buttons as list rows, one per added entry, each labeled with the button's
 * label, and keeps the entries sorted by the button type's natural order. Tapping a row marks the
 * matching instance in SubjectTriggers as clicked and starts the service that lanterenXS returns
 * for the flow node with that button's id.
 */
package com.lanteren.xs.android.core.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggerButton;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ButtonGroupAdapter extends RecyclerView.a_2<ButtonGroupAdapter.ButtonViewHolder> {

    /**
     * Package-visible and only grown by addSubjectTriggerButton; the same entry added twice gives
     * two rows.
     */
    List<SubjectTriggerButton> buttonList = new ArrayList<>();

    public void addSubjectTriggerButton(SubjectTriggerButton buttonEntry) {
        buttonList.add(buttonEntry);
        // Re-sorting may move existing entries to new positions, so the whole data set is reported
        // changed instead of a single insert.
        Collections.sort(buttonList);
        notifyDataSetChanged();
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.button_group_view_item, parent, false);
        return new ButtonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {

        final SubjectTriggerButton button = buttonList.get(position);
        holder.buttonTitle.setText(button.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //button handling is special
                SubjectTriggerButton buttonInstance = (SubjectTriggerButton) SubjectTriggers.getInstance().get(button.getId());
                // The flag goes on the instance held by SubjectTriggers, looked up by id rather
                // than taken from the list, and is set before the service is started.
                buttonInstance.setWasClicked(true);

                Intent answerIntent = lanterenXS.getInstance().getIntentToFlowNode(v.getContext(), button.getId());
                v.getContext().startService(answerIntent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return buttonList.size();
    }

    public static class ButtonViewHolder extends RecyclerView.x {
        @BindView(R.id.button_group_item_title)
        TextView buttonTitle;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
