/*
 * Builds the CardView widgets for a home screen from layout resources: plain and described title
 * cards, alarm and form cards, a card that opens the service control screen, and expandable cards
 * for sensors, button groups and study warnings. Each builder inflates with no parent, so the
 * caller must attach the returned card. Each expandable card wraps a MaterialExpandableView. Its
 * tag identifies it for later lookups, and its update function redraws its header.
 * updateSensorCard finds a sensor card by that tag and pushes new connection data into it, while
 * enableCard greys out or restores a card and every control nested inside it.
 */
package com.lanteren.xs.android.core.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.ControlServiceActivity;
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel;
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModelKt;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggerButton;
import com.lanteren.xs.android.core.ui.expandableview.MaterialExpandableView;
import com.lanteren.xs.android.core.ui.expandableview.adapter.AbstractMaterialExpandableViewAdapter;
import com.lanteren.xs.android.core.ui.expandableview.adapter.ButtonGroupAdapter;
import com.lanteren.xs.android.core.ui.expandableview.adapter.SensorValueAdapter;
import com.lanteren.xs.android.core.ui.expandableview.adapter.StudyWarningsAdapter;
import com.lanteren.xs.android.core.utils.AbstractDataUtil;
import com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction;
import com.lanteren.xs.android.stdlib.sampling.actions.FormAction;

import java.util.List;

import timber.log.Timber;

public class Cards {

    /**
     * The warnings card's expandable view carries this tag, so other code can find it with
     * findViewWithTag.
     */
    public static final String EXPANDABLE_WARNING_TAG = "expandable_warnings";

    /**
     * Returns the drawable after mutate(), which gives it its own state, so the gray filter does
     * not spread to other views that load the same drawable resource. Enabled clears any filter,
     * and disabled paints every non-transparent pixel gray with SRC_IN. Null passes through as
     * null.
     */
    private static Drawable convertDrawableToGrayScale(Drawable drawable, boolean enabled) {
        if (drawable == null)
            return null;
        Drawable res = drawable.mutate();
        if (enabled) {
            res.clearColorFilter();
        } else {
            res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        return res;
    }

    /**
     * Walks the whole view tree under vg depth first, so controls in inner layouts change too.
     * Each child gets setEnabled, and images are greyed or restored. Any TextView, which includes
     * buttons, gets black or light gray text. Enabling always sets black text, whatever color the
     * layout first gave.
     */
    private static void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);

            if (child instanceof ImageView) {
                ImageView image = (ImageView) child;
                image.setImageDrawable(convertDrawableToGrayScale(image.getDrawable(), enable));
            }

            if (child instanceof TextView) {
                if (enable) {
                    ((TextView) child).setTextColor(child.getContext().getResources().getColor(android.R.color.black));
                } else {
                    ((TextView) child).setTextColor(child.getContext().getResources().getColor(R.color.gray_light));
                }
            }

            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * An enabled card is white with elevation 8, while a disabled one is very light gray and flat.
     * Its children are then switched to match.
     */
    public static void enableCard(CardView cardView, boolean enable) {
        cardView.setEnabled(enable);
        if (enable) {
            cardView.setCardElevation((float) 8.0);
            cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(android.R.color.white));
        } else {
            cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.gray_super_light));
            cardView.setCardElevation(0);
        }
        disableEnableControls(enable, cardView);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button and its divider take no space in the row.
     */
    private static void enableDismissButton(LinearLayout taking, View divider, boolean enabled) {
        if (enabled) {
            taking.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            taking.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an alarm card with dismiss, delay and taken buttons. Each button sends a
     * PendingIntent obtained from the AlarmAction, and a cancelled intent is only logged.
     */
    public static CardView getAlarmCard(Context context, AlarmAction alarmAction) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // The empty description leaves the description view as the layout has it; it is shown only
        // below, for a delayed alarm.
        CardView cardView = getBaseCardWithDescription(context, alarmAction.title, "");
        inflater.inflate(R.layout.fullwidth_button_layout, (ViewGroup) cardView.findViewById(R.id.cardLayout));
        TextView description = cardView.findViewById(R.id.description);
        LinearLayout dismiss = cardView.findViewById(R.id.dismiss);
        LinearLayout delay = cardView.findViewById(R.id.delay);
        LinearLayout taken = cardView.findViewById(R.id.taken);
        View dismissDivider = cardView.findViewById(R.id.dimmissDivider);
        View delayDivider = cardView.findViewById(R.id.delayDivider);

        // When alarmState is 3 and a delay was picked, the description shows delay_alarm_message
        // with the minutes filled in, for example 10.
        if (alarmAction.alarmState == 3 && alarmAction.selectedDelayTimeInMin != 0) {
            setDescription(description, String.format(context.getString(R.string.delay_alarm_message), alarmAction.selectedDelayTimeInMin));
        }

        // Delay and its divider appear only for delayable alarms. Dismiss follows the dissmissable
        // flag the same way through enableDismissButton.
        if (alarmAction.isDelayable()) {
            delay.setVisibility(View.VISIBLE);
            delayDivider.setVisibility(View.VISIBLE);
        } else {
            delay.setVisibility(View.GONE);
            delayDivider.setVisibility(View.GONE);
        }

        enableDismissButton(dismiss, dismissDivider, alarmAction.dissmissable);

        // Dismiss builds its intent through sendNotification with a second argument of 0, while
        // delay and taken use getNotificationPendingIntent.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    alarmAction.sendNotification(AlarmAction.AlarmStatus.ALARM_DISMISSED, 0).send();
                } catch (PendingIntent.CanceledException e) {
                    Timber.e(e);
                }
            }
        });

        delay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    alarmAction.getNotificationPendingIntent(AlarmAction.AlarmStatus.ALARM_DELAYED).send();
                } catch (PendingIntent.CanceledException e) {
                    Timber.e(e);
                }
            }
        });

        taken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    alarmAction.getNotificationPendingIntent(AlarmAction.AlarmStatus.ALARM_TAKEN).send();
                } catch (PendingIntent.CanceledException e) {
                    Timber.e(e);
                }
            }
        });

        return cardView;
    }

    /**
     * Inflates the plain button card and sets its title; no click behaviour is attached here.
     */
    public static CardView getBaseCard(Context context, String title) {

        CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.card_button_layout, null);
        ImageView icon = cardView.findViewById(R.id.icon);
        TextView name = cardView.findViewById(R.id.buttonName);
        name.setText(title);

        return cardView;
    }

    /**
     * Uses 24 sp for the title and 14 sp for the description.
     */
    public static CardView getBaseCardWithDescription(Context context, String title, String description) {
        return getBaseCardWithDescription(context, title, 24, description, 14);
    }

    /**
     * A subject-triggered button is shown as a base card titled with its label; the caller wires
     * any click.
     */
    public static CardView getButtonCard(final Context context, SubjectTriggerButton button) {
        CardView cardView = getBaseCard(context, button.getLabel());
        return cardView;
    }

    /**
     * Tapping either the form row or the whole card opens the form entry activity with both flags
     * false. The form name is shown through the bracket_string format.
     */
    public static CardView getFormCard(Context context, FormAction formAction) {
        CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.card_form_layout, null);

        TextView formName = cardView.findViewById(R.id.description);
        LinearLayout formLayout = cardView.findViewById(R.id.formsLayout);
        formName.setText(String.format(context.getString(R.string.bracket_string), formAction.getName()));
        formLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formAction.callFormEntryActivity(false, false);
            }
        });

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formAction.callFormEntryActivity(false, false);
            }
        });
        return cardView;
    }

    /**
     * The tag is the group id with a fixed suffix appended, so a lookup by tag must append the
     * same suffix. The view holds only the group passed in, drawn by ButtonGroupAdapter with
     * card_button_layout rows, and its header shows the group id.
     */
    public static CardView getGroupButtonCard(final Context context, boolean expanded, SubjectTriggerButton sampleGroup) {
        CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.expandable_view_card_layout, null);

        MaterialExpandableView expandableView = new MaterialExpandableView<>(context);

        expandableView.setIsExpanded(expanded);
        expandableView.setTag(sampleGroup.getGroupId() + "4853085");
        expandableView.setContent(R.layout.button_group_layout);
        expandableView.setUpdateContentFunction((view, o) -> {
            TextView name = ((View) view).findViewById(R.id.groupName);
            name.setText(sampleGroup.getGroupId());
        });
        AbstractMaterialExpandableViewAdapter<SubjectTriggerButton> mAdapter = new ButtonGroupAdapter();
        mAdapter.setLayoutRes(R.layout.card_button_layout);
        expandableView.setAdapter(mAdapter);
        expandableView.addElement(sampleGroup);
        expandableView.setIcon(R.drawable.ic_keyboard_arrow_right_black_24dp);
        cardView.addView(expandableView);

        return cardView;
    }

    /**
     * Both the card and its status row start ControlServiceActivity with the same Intent.
     */
    public static CardView getSamplingNotRunningCard(Context context) {
        CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.sn_warning_card_layout, null);

        TextView title = cardView.findViewById(R.id.buttonName);
        LinearLayout status = cardView.findViewById(R.id.statusLayout);
        title.setText(context.getString(R.string.not_running));

        Intent intent = new Intent(context, ControlServiceActivity.class);

        cardView.setOnClickListener(view -> context.startActivity(intent));
        status.setOnClickListener(view -> context.startActivity(intent));
        return cardView;
    }

    /**
     * The tag is the full sensor name, which updateSensorCard later matches against
     * LanterenSensor.getSensorName(). The model only picks the first Bluetooth icon here. The
     * header is drawn by the update function from the view's update object, which updateSensorCard
     * sets.
     */
    public static CardView getSensorExpandableCard(final Context context, String name, ConnectionStateModel model, boolean expanded) {
        CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.expandable_view_card_layout, null);
        MaterialExpandableView expandableView = new MaterialExpandableView<>(context);

        expandableView.setIsExpanded(expanded);
        expandableView.setTag(name);
        expandableView.setContent(R.layout.sensor_expand_layout);
        expandableView.setUpdateContentFunction((view, o) -> {
            ConnectionStateModel connectionState = (ConnectionStateModel) o;
            TextView buttonName = ((View) view).findViewById(R.id.buttonName);
            TextView statusName = ((View) view).findViewById(R.id.status);
            String batteryStatus = "";
            // "LANTEREN" is removed only for display. The tag keeps the full name.
            buttonName.setText(name.replace("LANTEREN", ""));
            if (connectionState != null) {
                // The battery level is truncated to an int, so 87.9 becomes 87 and shows as "87
                // %"; the doubled percent sign prints one literal %. A negative level or a
                // disconnected sensor leaves the status empty.
                int batteryLevel = Double.valueOf(ConnectionStateModelKt.getBatteryLevel(connectionState)).intValue();
                if (connectionState.isConnected() && batteryLevel >= 0) {
                    batteryStatus = String.format("%s %%", batteryLevel);
                }
                // If connectionState is null, the status text is left as it was.
                statusName.setText(batteryStatus);
            }
        });
        if (model.isConnected()) {
            expandableView.setIcon(R.drawable.ic_bluetooth_connected_black_24px);
        } else {
            expandableView.setIcon(R.drawable.ic_bluetooth_disconnected_black_24px);
        }

        AbstractMaterialExpandableViewAdapter<SensorValueAdapter.SensorValue> mAdapter = new SensorValueAdapter();
        mAdapter.setLayoutRes(R.layout.sensor_items_layout);
        expandableView.setAdapter(mAdapter);
        cardView.addView(expandableView);

        return cardView;
    }

    /**
     * Inflates sensor_status_layout, whose root must be a TextView, and sets the status text.
     */
    public static TextView getStatusText(Context context, String status) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.sensor_status_layout, null);
        textView.setText(status);
        return textView;
    }


    /**
     * The update function reads the header count from the expandable view each time it runs, so
     * the count follows changes to the element list. StudyWarningsAdapter receives changedListener
     * to report changes.
     */
    public static CardView getWarningsCard(Context context, boolean expanded, List<StudyWarning> elementList, OnDataSetChangedListener changedListener) {
        CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.expandable_view_card_layout, null);

        MaterialExpandableView expandableView = new MaterialExpandableView<>(context);

        expandableView.setIsExpanded(expanded);
        expandableView.setTag(EXPANDABLE_WARNING_TAG);
        expandableView.setContent(R.layout.button_group_layout);
        expandableView.setUpdateContentFunction((view, o) -> {
            TextView buttonName = ((View) view).findViewById(R.id.groupName);
            int warningsSize = expandableView.getItemCount();
            // Exactly one warning uses the singular string, and zero or two or more use the
            // plural; for example, 3 is formatted into warnings.
            if (warningsSize == 1) {
                buttonName.setText(String.format(context.getString(R.string.warning), warningsSize));
            } else {
                buttonName.setText(String.format(context.getString(R.string.warnings), warningsSize));
            }
        });
        expandableView.setIcon(R.drawable.warning_color);
        AbstractMaterialExpandableViewAdapter<StudyWarning> mAdapter = new StudyWarningsAdapter(changedListener);
        mAdapter.setLayoutRes(R.layout.collecting_warning_layout);
        expandableView.setAdapter(mAdapter);
        expandableView.setElementList(elementList);
        cardView.addView(expandableView);
        return cardView;
    }

    /**
     * Sets the view to VISIBLE before the text, so a description view hidden by the layout or by
     * earlier code appears.
     */
    private static void setDescription(TextView description, String text) {
        description.setVisibility(View.VISIBLE);
        description.setText(text);
    }

    /**
     * The card must have been built by getSensorExpandableCard with the same sensor name, because
     * findViewWithTag returns null otherwise and the following calls fail on it. The icon is reset
     * from the connection state, and the model becomes the update object for the header. The data
     * map is converted into the sensor value list.
     */
    public static void updateSensorCard(LanterenSensor sensor, CardView cardView, ConnectionStateModel model) {
        MaterialExpandableView expandableView = (MaterialExpandableView) cardView.findViewWithTag(sensor.getSensorName());
        if (model.isConnected()) {
            expandableView.setIcon(R.drawable.ic_bluetooth_connected_black_24px);
        } else {
            expandableView.setIcon(R.drawable.ic_bluetooth_disconnected_black_24px);
        }
        expandableView.setUpdateObject(model);
        expandableView.setElementList(AbstractDataUtil.convertDataFromUuidHashMapToSensorValueList(model.getUuidAbstractDataHashMap()));
    }

    /**
     * An empty description leaves the description view untouched, with its layout visibility and
     * size. A null or non-empty description gets the given sp size and is made visible.
     */
    public static CardView getBaseCardWithDescription(Context context, String title, int titlesize, String description, int descriptionSize) {
        CardView cardView = (CardView) LayoutInflater.from(context).inflate(R.layout.card_description_base_layout, null);
        TextView buttonName = cardView.findViewById(R.id.buttonName);
        TextView descriptionTextView = cardView.findViewById(R.id.description);
        buttonName.setText(title);
        buttonName.setTextSize(TypedValue.COMPLEX_UNIT_SP, titlesize);
        if (description == null || !description.isEmpty()) {
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionSize);
            setDescription(descriptionTextView, description);
        }
        return cardView;
    }
}
