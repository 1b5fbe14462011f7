/*
 * Handles a choice in the alarm delay list: reports ALARM_DELAYED with the chosen minutes, shows a
 * toast, then drops the cached dialog and closes the activity.
 */
package com.lanteren.xs.android.core.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction;

class AlarmDelayClickListener implements DialogInterface.OnClickListener {

    final AlarmActivity alarmActivity;

    AlarmDelayClickListener(AlarmActivity activity) {
        alarmActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        // Index 0 means 5 minutes, 1 means 10, matching the labels built in onCreateDialog.
        alarmActivity.sendNotification(AlarmAction.AlarmStatus.ALARM_DELAYED, (index + 1) * 5);

        lanterenXS.getInstance().showToast(alarmActivity.getString(R.string.delaySelection, (index + 1) * 5), Toast.LENGTH_LONG);
        // id of the delay dialog
        alarmActivity.removeDialog(1);
        alarmActivity.finish();
    }
}
