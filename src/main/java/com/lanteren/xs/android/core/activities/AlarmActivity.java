/*
 * Shows an alarm screen built from the "Notification" bundle of the launching intent and reports
 * the user's answer (taken, dismissed or delayed) by starting a service intent aimed at the flow
 * node whose id the bundle holds. onCreate fills the view and, when a "Status" extra is present,
 * acts on it at once: taken or dismissed reports and closes, delayed opens the delay dialog.
 * updateView sets maxDelayTime and dismissable, which decide which buttons show and how many delay
 * choices onCreateDialog offers. Picking a delay is reported by AlarmDelayClickListener through
 * sendNotification.
 */
package com.lanteren.xs.android.core.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction;

public class AlarmActivity extends AppCompatActivity {

    /**
     * Dialog id given to showDialog; AlarmDelayClickListener removes dialog id 1 directly, so the
     * two must stay equal.
     */
    private static final int DIALOG_DELAY = 1;
    private static final int delayLengthMinutes = 5;
    /**
     * One delay step: 5 * 60 * 1000 = 300000 ms.
     */
    private static final long delayLengthMs = delayLengthMinutes * 60 * 1000;
    @BindView(2131297280) // R.id.txtAlarmMsg
    TextView txtScore;
    @BindView(2131297281) // R.id.btn_delay
    Button delayButton;
    @BindView(2131297282) // R.id.btn_dismiss
    Button dismissButton;
    /**
     * Absolute time in ms, compared against System.currentTimeMillis(), past which no further
     * delay step is offered; 0 when the bundle has no "delay".
     */
    private long maxDelayTime;
    private boolean dismissable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lanterenXS.getInstance().setWindowFlags(getWindow());
        setContentView(R.layout.alarm_dialog);
        ButterKnife.bind(this);

        // Without a "Notification" bundle there is nothing to show and no flow node to answer, so
        // the activity closes.
        if (getIntent().hasExtra("Notification")) {
            updateView(getIntent());

            // A "Status" extra lets the caller answer without user input; taken and dismissed
            // report with delay 0 and close.
            if (getIntent().hasExtra("Status")) {
                AlarmAction.AlarmStatus status = (AlarmAction.AlarmStatus) getIntent().getSerializableExtra("Status");
                if (status == AlarmAction.AlarmStatus.ALARM_TAKEN) {
                    sendNotification(status, 0);
                    finish();
                } else if (status == AlarmAction.AlarmStatus.ALARM_DISMISSED) {
                    sendNotification(status, 0);
                    finish();
                } else if (status == AlarmAction.AlarmStatus.ALARM_DELAYED) {
                    showDialog(DIALOG_DELAY);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * @param id is target dialog id
     * @return a dialog to reference again
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        CharSequence[] item = null;
        switch (id) {
            case DIALOG_DELAY:
                // one entry per delay step that still fits before the maximum delay time
                int delayOptions = (int) ((maxDelayTime - System.currentTimeMillis()) / delayLengthMs);
                if (delayOptions > 0) {
                    item = new String[delayOptions];
                    for (int i = 0; i < delayOptions; i++) {
                        item[i] = Integer.toString((i + 1) * delayLengthMinutes) + " " + getString(R.string.minutes);
                    }
                } else {
                    // With no full step left, the view is refreshed from the intent, which hides
                    // the delay button, and item stays null.
                    updateView(getIntent());
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                // The listener turns list index i into (i + 1) * 5 minutes, matching these labels.
                builder.setTitle(R.string.delayTitle).setItems(item, new AlarmDelayClickListener(this));
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    private void updateView(Intent intent) {
        if (intent.hasExtra("Notification")) {
            // Keys read here are "title", "finish", "delay" and "dismissable"; "ID" is read later
            // by sendNotification.
            Bundle notification = intent.getExtras().getBundle("Notification");

            txtScore.setText(notification.getString("title"));
            // A true "finish" closes the activity, but the rest of this method still runs.
            if (notification.getBoolean("finish", false)) {
                finish();
            }

            maxDelayTime = notification.getLong("delay", 0);
            dismissable = notification.getBoolean("dismissable", true);
            // The delay button shows only while at least one full step remains: with 4 minutes
            // left, 240000 - 300000 <= 0 hides it.
            if (maxDelayTime - System.currentTimeMillis() - delayLengthMs <= 0) {
                delayButton.setVisibility(View.INVISIBLE);
            } else {
                delayButton.setVisibility(View.VISIBLE);
            }
            if (!dismissable) {
                dismissButton.setVisibility(View.INVISIBLE);
            } else {
                dismissButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateView(intent);
    }

    /**
     * Taken and dismiss report and close; delay only opens the choice dialog and reports nothing
     * yet.
     */
    public void onNavButtonClick(View view) {
        switch (view.getId()) {
            case 2131297283: // R.id.btn_taken
                sendNotification(AlarmAction.AlarmStatus.ALARM_TAKEN, 0);
                finish();
                break;
            case 2131297282: // R.id.btn_dismiss
                sendNotification(AlarmAction.AlarmStatus.ALARM_DISMISSED, 0);
                finish();
                break;
            case 2131297281: // R.id.btn_delay
                showDialog(DIALOG_DELAY);
                break;
            default:
                break;
        }
    }

    /**
     * delay is in minutes, 0 for taken or dismissed; the flow node id is read as "ID" from the
     * launching intent's bundle.
     */
    final void sendNotification(AlarmAction.AlarmStatus status, Integer delay) {
        Bundle notification = getIntent().getExtras().getBundle("Notification");
        Intent returnIntent = lanterenXS.getInstance().getIntentToFlowNode(AlarmActivity.this, notification.getInt("ID"));
        // AlarmAction reads the answer from the nested Bundle "bundle".
        Bundle result = new Bundle();
        result.putSerializable("notificationResult", status);
        returnIntent.putExtra("bundle", result);
        // delayResult sits at the top level of the intent, outside the nested "bundle".
        returnIntent.putExtra("delayResult", delay);
        // The answer goes to a service, so nothing comes back to this activity.
        startService(returnIntent);
    }
}
