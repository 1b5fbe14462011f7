/*
 * Binds each trigger button's label into a row. A click marks the registered trigger as clicked
 * and starts the service returned by getIntentToFlowNode for that button's id.
 */
package com.lanteren.xs.android.core.ui.expandableview.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggerButton;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggers;

public class ButtonGroupAdapter extends AbstractMaterialExpandableViewAdapter<SubjectTriggerButton> {

    @Override
    public void bindItem(SubjectTriggerButton element, View view) {
        ((TextView) view.findViewById(R.id.textView)).setText(element.getLabel());
        view.setOnClickListener(v -> {
            // The flag is set on the instance registered under this id, which is fetched from the
            // shared registry instead of using the bound element.
            SubjectTriggerButton subjectTriggerButton = SubjectTriggers.getInstance().get(element.getId());
            subjectTriggerButton.setWasClicked(true);
            Intent intent = lanterenXS.getInstance().getIntentToFlowNode(view.getContext(), element.getId());
            view.getContext().startService(intent);
        });
    }
}
