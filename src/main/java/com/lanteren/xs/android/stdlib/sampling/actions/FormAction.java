/*
 * A flow action that opens a study form and follows it until the participant completes it. A
 * rising source registers the node in Forms under its id, arms the inactivity alarm and starts
 * FormEntryActivity. The form screen then sends broadcasts back to onBroadcastReceived. Completion
 * cancels the alarm, removes the node from Forms and pulses the sinks. Interaction and pause
 * changes re-arm the alarm. When the alarm fires, it is delivered to this node with event 1, and
 * the form reopens in timeout mode. Broadcasts for a node not in Forms are ignored.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.feature.formtester.FormTesterPresenterKt;
import com.lanteren.xs.android.core.gamification.events.FormCompletedEvent;
import com.lanteren.xs.android.core.gamification.events.FormIncompleteEvent;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.form.Forms;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.stdlib.sampling.helper.MissingWriter;

import org.greenrobot.eventbus.EventBus;
import org.raltalor.collect.android.activities.FormEntryActivity;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Opens a questionnaire of the study in FormEntryActivity. While it is not completed it stays in Forms (the home
 * screen shows it as a card). The form screen reports back to the node: "surveyComplete" ends it and pulses the
 * sinks; "userInteraction" restarts the timeout and "timeoutPaused" pauses or resumes it. When the timeout runs out,
 * the form is brought to the front again with its timeout dialog.
 */
@FlowNodeAnnotation(name = "Form", category = "Forms", description = "This opens a questionnaire for the participant.", visibility = Level.BETA, weight = "2000", ios = true, web = true)
public class FormAction extends Action implements BroadcastReceivedListener {

	/**
	 * The value of the "event" extra that the timeout alarm puts on its intent back to this node.
	 */
	private static final int EVENT_TIMEOUT = 1;

	@FlowNodePropertyAnnotation(name = "Form", description = "Id of the study's form to open.", validation = "required:true, digits:true", ios = true, web = true, visibility = Level.BETA)
	public Integer form = 0;
	@FlowNodePropertyAnnotation(name = "Timeout", description = "Minutes without interaction after which the participant is asked to go on (0=disabled).", defaultValue = "0", validation = "required:true, digits:true", visibility = Level.BETA)
	public Integer timeout = 0;
	@FlowNodePropertyAnnotation(name = "Allow back", description = "The participant can go back to earlier questions.", defaultValue = "true", validation = "required:true, boolean:true", visibility = Level.BETA)
	public Boolean allowBack = true;
	@FlowNodePropertyAnnotation(name = "Show page indicator", description = "Shows the position within the form.", defaultValue = "false", validation = "required:true, boolean:true", visibility = Level.BETA)
	public Boolean showPageIndicator = false;
	@FlowNodePropertyAnnotation(name = "Orientation", description = "Screen orientation of the form (portrait, landscape or empty for any).", defaultValue = "", visibility = Level.BETA)
	public String orientation = "";
	@FlowNodePropertyAnnotation(name = "Randomized", description = "Asks the questions in random order.", defaultValue = "false", validation = "required:true, boolean:true", visibility = Level.BETA)
	public Boolean isRandomized = false;
	@FlowNodePropertyAnnotation(name = "Count of random items", description = "How many of the questions are asked when randomized (0=all).", defaultValue = "0", validation = "required:true, digits:true", visibility = Level.BETA)
	public Integer countOfRandomItems = 0;

	/**
	 * Set from the form screen's "timeoutPaused" broadcast. While it is true, scheduleTimeout arms
	 * nothing. Each new start clears it.
	 */
	private boolean timeoutPaused = false;
	/**
	 * The alarm currently armed, kept so cancelTimeout cancels exactly that one. It is null when
	 * no alarm is armed.
	 */
	private PendingIntent timeoutIntent;
	private AlarmManager alarmManager;

	@Override
	public void init() {
		alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean sourceState) {
		if (sourceState) {
			// A form still open is given up for the new one.
			if (Forms.getInstance().containsKey(getId())) {
				EventBus.getDefault().post(new FormIncompleteEvent());
				// The run that is given up is recorded as a "Canceled by new form" missing result,
				// carrying this node's trigger info.
				MissingWriter.start(getContext(), "Canceled by new form", getTriggerInfo());
			}
			Forms.getInstance().put(getId(), this);
			timeoutPaused = false;
			// The alarm is armed before the form opens, so the timeout runs even if the
			// participant never touches the form.
			scheduleTimeout();
			callFormEntryActivity(false, true);
		}
	}

	@Override
	public synchronized void onBroadcastReceived(Intent intent, boolean receivedInBackground) {
		// After completion or destroy, the node is no longer in Forms. Late broadcasts, including
		// a stale alarm, are then dropped and cannot reopen a finished form.
		if (!Forms.getInstance().containsKey(getId())) {
			return;
		}
		if (intent.getBooleanExtra("surveyComplete", false)) {
			cancelTimeout();
			Forms.getInstance().remove(getId());
			EventBus.getDefault().post(new FormCompletedEvent());
			trigger();
		} else if (intent.hasExtra("timeoutPaused")) {
			timeoutPaused = intent.getBooleanExtra("timeoutPaused", false);
			scheduleTimeout();
		} else if (intent.getBooleanExtra("userInteraction", false)) {
			scheduleTimeout();
		} else if (intent.getIntExtra("event", 0) == EVENT_TIMEOUT) {
			callFormEntryActivity(true, true);
		}
	}

	/**
	 * Opens the form. timeout shows the form's "not answered in time" dialog; fromFlow marks a start that the
	 * participant did not ask for.
	 */
	public void callFormEntryActivity(boolean timeout, boolean fromFlow) {
		// If the form id has no row, or the row has no uri, nothing opens and only an error is
		// logged.
		Uri uri = getFormUri();
		if (uri == null) {
			Timber.log(Log.ERROR, "Form %d of node %d is not registered", form, getId());
			return;
		}
		Intent intent = new Intent(getContext(), FormEntryActivity.class);
		intent.setAction(Intent.ACTION_EDIT);
		intent.setData(uri);
		intent.putExtra("ID", getId());
		intent.putExtra("timeout", timeout);
		intent.putExtra("allowBack", allowBack);
		intent.putExtra("showPageIndicator", showPageIndicator);
		if (!orientation.isEmpty()) {
			intent.putExtra("orientation", orientation);
		}
		intent.putExtra("isRandomized", isRandomized);
		intent.putExtra("countOfRandomItems", countOfRandomItems);
		// NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP lets a
		// FormEntryActivity already on top take this intent instead of opening a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (fromFlow) {
			// NO_USER_ACTION marks the launch as not caused by the participant.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		}
		getContext().startActivity(intent);
	}

	/** The form's display name in the study, or its id when it has none. */
	@Override
	public String getName() {
		try {
			Form studyForm = dbHelper.getFormDao().queryForId(form);
			if (studyForm != null) {
				String name = FormTesterPresenterKt.getName(studyForm, dbHelper.getFormPropertyDao());
				if (!name.isEmpty()) {
					return name;
				}
			}
		} catch (SQLException e) {
			Timber.log(Log.ERROR, e);
		}
		// Falls back to the id, for example "12", when the form is missing, has an empty name or
		// the query fails.
		return String.valueOf(form);
	}

	private Uri getFormUri() {
		try {
			Form studyForm = dbHelper.getFormDao().queryForId(form);
			return studyForm == null || studyForm.uri == null ? null : Uri.parse(studyForm.uri);
		} catch (SQLException e) {
			Timber.log(Log.ERROR, e);
			return null;
		}
	}

	private void scheduleTimeout() {
		// Cancelling first keeps at most one alarm per node. Each interaction therefore moves the
		// deadline back instead of adding another alarm.
		cancelTimeout();
		if (timeout > 0 && !timeoutPaused) {
			Intent intent = lanterenXS.getInstance().getIntentToFlowNode(getContext(), getId());
			intent.putExtra("event", EVENT_TIMEOUT);
			timeoutIntent = lanterenXS.getInstance().getPendingIntent(getContext(), intent);
			// The minutes are multiplied by 60, so a timeout of 5 is passed as 300. A timeout of 0
			// never reaches this line.
			AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, timeoutIntent, 60L * timeout);
		}
	}

	private void cancelTimeout() {
		if (timeoutIntent != null) {
			alarmManager.cancel(timeoutIntent);
			timeoutIntent = null;
		}
	}

	@Override
	public void destroy() {
		cancelTimeout();
		// Once the node is out of Forms, any later broadcast for it does nothing.
		Forms.getInstance().remove(getId());
	}
}
