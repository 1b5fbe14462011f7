/*
 * Raises a repeating alarm notification each time its source turns true and tracks it with a small
 * state machine: init, ringing, suspended, ended. Each ring posts a loud, insistent notification.
 * It then uses AlarmManager to schedule an intent back to this node carrying an event code, which
 * onBroadcastReceived passes to processEvent. That event suspends the alarm after soundDuration
 * seconds and rings again after displayDuration seconds, until reminders rings are used up. The
 * participant's answer (taken, dismissed or delayed) arrives as a result bundle and ends the
 * cycle. entryENDED then triggers successors, writes a missing entry, or reschedules. init must
 * run before any event, because it obtains the notification manager, event bus and alarm manager.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.gamification.events.AlarmDismissedEvent;
import com.lanteren.xs.android.core.gamification.events.AlarmMissedEvent;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.TriggerInfo;
import com.lanteren.xs.android.core.sampling.alarm.Alarms;
import com.lanteren.xs.android.core.sampling.form.Forms;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.stdlib.R;
import com.lanteren.xs.android.stdlib.sampling.helper.MissingWriter;

import org.greenrobot.eventbus.EventBus;

import java.time.ZoneId;

import java.util.Calendar;

/**
 * This flow node alarms the participant about a task he has to perform.
 *
 */
@FlowNodeAnnotation(name = "Alarm", category = "Forms", description = "This notifies the participant about a task he has to perform e.g. fill out a form.", visibility = Level.BETA, weight = "2010", androidPermissions = {"android.permission.VIBRATE", "android.permission.WAKE_LOCK"}, ios = true, web = true)
public class AlarmAction extends Action implements BroadcastReceivedListener, Comparable<AlarmAction> {
	// Keys of the bundle that getHomeScreenActivityIntent attaches under KEY_NOTIFICATION_BUNDLE,
	// plus the status extra added by getNotificationPendingIntent.
	public static final String KEY_TITLE = "title", KEY_NOTIFICATION_BUNDLE = "Notification", KEY_STATUS = "Status",
			KEY_DELAY = "delay", KEY_DELAY_STEP_LENGTH = "delayStepLength", KEY_DISMISSABLE = "dismissable", KEY_FINISH = "finish", KEY_ID = "ID";

	// NONE is sent by a plain tap on the notification body; onBroadcastReceived acts only on the
	// other three values.
	public enum AlarmStatus {ALARM_TAKEN, ALARM_DELAYED, ALARM_DISMISSED, NONE}

	// Event codes carried in the "event" extra of scheduled intents. A missing or unknown code
	// matches no branch in processEvent and is ignored.
	private static final int EVENT_ALARM_RING = 1;
	private static final int EVENT_ALARM_SUSPEND = 2;
	private static final int EVENT_ALARM_END = 3;

	// Set just before EVENT_ALARM_END so that entryENDED knows which outcome to record; entryENDED
	// resets it to NONE afterwards.
	private static final int STATE_RESPONSE_NONE = 1;
	private static final int STATE_RESPONSE_TAKEN = 2;
	private static final int STATE_RESPONSE_DISMISSED = 3;
	private static final int STATE_RESPONSE_DELAYED = 4;
	private static final int STATE_RESPONSE_ALARM_PRESENT = 5;

	public static final int STATE_ALARM_INIT = 1;
	public static final int STATE_ALARM_RINGING = 2;
	public static final int STATE_ALARM_SUSPENDED = 3;
	public static final int STATE_ALARM_ENDED = 4;

	@FlowNodePropertyAnnotation(name = "Title", description = "Title text of the alarm.", defaultValue = "Alarm", ios = true, web = true, visibility = Level.BETA)
	public String title = "Alarm";
	// Seconds from the start of a ring until EVENT_ALARM_SUSPEND silences it.
	@FlowNodePropertyAnnotation(name = "Sound/Vibration duration", description = "How long the sound and vibration lasts per alarm in seconds.", defaultValue = "10", validation = "required:true, digits:true", visibility = Level.BETA)
	public Integer soundDuration = 10;
	// Seconds a silenced alarm stays shown before the next ring, or before it ends after the last
	// ring.
	@FlowNodePropertyAnnotation(name = "Display duration", description = "How long one alarm will be shown after sound and vibration in seconds.", defaultValue = "50", validation = "required:true, digits:true", visibility = Level.BETA)
	public Integer displayDuration = 50;
	// Compared with alarmCounter in entrySUSPENDED: with 5, rings one to four are each followed by
	// another ring, and the fifth is followed by the end.
	@FlowNodePropertyAnnotation(name = "Number of alarms", description = "How often a alarm shows.", defaultValue = "5", validation = "required:true, digits:true", ios = true, web = true, visibility = Level.BETA)
	public Integer reminders = 5;
	// Minutes added to startTimeInMs to form the latest delay deadline.
	@FlowNodePropertyAnnotation(name = "Maximum delay time", description = "How long the participant can delay the alarm in minutes (0=disabled).", defaultValue = "20", validation = "required:true, digits:true", ios = true, web = true, visibility = Level.BETA)
	public Integer maxDelay = 20;
	@FlowNodePropertyAnnotation(name = "Delay Step Length", description = "In which step length the delay time should be devided.", defaultValue = "5", validation = "required:true, digits:true", ios = true, web = true, visibility = Level.DEVELOPER)
	public Integer delayStepLength = 5;
	@FlowNodePropertyAnnotation(name = "Dismissable", description = "The participant can dismiss the alarm.", defaultValue = "true", validation = "required:true, boolean:true", ios = true, web = true, visibility = Level.BETA)
	public Boolean dissmissable = true;
	@Deprecated
	public String reminderInterval = "";

	// One of the STATE_ALARM_* values; only processEvent, onSourceStateChanged and the delay
	// branch of entryENDED change it.
	public int alarmState = STATE_ALARM_INIT;
	// Set only on the step from init to ringing, so later re-rings keep the first ring time;
	// compareTo orders alarms by it.
	private long alarmTime;
	public int selectedDelayTimeInMin = 0;
	private int responseState = STATE_RESPONSE_NONE;
	private IntentFilter theFilter;
	// Set when the source turns true and not reset by a delay, so repeated delays all count
	// against the same deadline.
	private long startTimeInMs = 0;
	// The single pending scheduled event; scheduleNextEvent cancels the previous one before
	// replacing it.
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;
	// Rings since the source turned true or since the last delay.
	private int alarmCounter = 0;
	private NotificationManager notifMgr = null;
	private EventBus eventBus;

	@Override
	public void init() {
		notifMgr = lanterenXS.getInstance().getNotificationManager();
		eventBus = EventBus.getDefault();

		theFilter = new IntentFilter();
		theFilter.addAction(Intent.ACTION_SCREEN_ON);
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);
		theFilter.addAction(Intent.ACTION_USER_PRESENT);
		alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
	}

	// Example: a start of 10:00 with maxDelay 20 gives the epoch milliseconds of 10:20. Before the
	// source has ever turned true, startTimeInMs is 0, so the result is just maxDelay minutes
	// after the epoch.
	public long getMaxDelayTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTimeInMs);
		calendar.add(Calendar.MINUTE, maxDelay);
		return calendar.getTimeInMillis();
	}

	// True only when a full step still fits strictly before the deadline. With a deadline of
	// 10:20, a step of 5 minutes and a current time of 10:16, the result is 4 − 5 < 0, so false.
	public boolean isDelayable() {
		long delayStepLengthInMillisecs = delayStepLength * 60 * 1000;
		return getMaxDelayTime() - System.currentTimeMillis() - delayStepLengthInMillisecs > 0;
	}

	// Each notification action opens the home screen with the alarm bundle plus the chosen status
	// under KEY_STATUS.
	public PendingIntent getNotificationPendingIntent(AlarmStatus status) {
		// when an action on the notification is pressed wake up the app
		Intent bringToFront = getHomeScreenActivityIntent(false);
		bringToFront.putExtra(KEY_STATUS, status);
		return lanterenXS.getInstance().getPendingIntentToActivity(getContext(), bringToFront);
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean sourceState) {
		if (sourceState) {
			startTimeInMs = System.currentTimeMillis();
			alarmCounter = 0;
			if (alarmState == STATE_ALARM_RINGING || alarmState == STATE_ALARM_SUSPENDED) {
				responseState = STATE_RESPONSE_ALARM_PRESENT;
				entryENDED();
			}
			alarmState = STATE_ALARM_INIT;
			processEvent(EVENT_ALARM_RING);
		}
	}

	/**
	 * Processes reception of an intent.
	 */
	@Override
	public synchronized void onBroadcastReceived(Intent intent, boolean receivedInBackground) {
		// Scheduled timer intents carry "event"; answers built by sendNotification carry "bundle"
		// instead.
		if (intent.hasExtra("event")) {
			processEvent(intent.getIntExtra("event", 0));
		} else if (intent.hasExtra("bundle")) {
			Bundle bundle = intent.getBundleExtra("bundle");
			// Each result sets responseState before EVENT_ALARM_END, because entryENDED reads it
			// to choose the outcome. Results arriving in the init or ended state are ignored by
			// processEvent.
			if (bundle.containsKey("notificationResult")) {
				AlarmStatus result = (AlarmStatus) bundle.getSerializable("notificationResult");
				if (result == AlarmStatus.ALARM_TAKEN) {
					responseState = STATE_RESPONSE_TAKEN;
					processEvent(EVENT_ALARM_END);
				} else if (result == AlarmStatus.ALARM_DISMISSED) {
					responseState = STATE_RESPONSE_DISMISSED;
					processEvent(EVENT_ALARM_END);
				} else if (result == AlarmStatus.ALARM_DELAYED) {
					responseState = STATE_RESPONSE_DELAYED;
					// Without a "delayResult" extra this is 0, and the alarm rings again at once.
					selectedDelayTimeInMin = intent.getIntExtra("delayResult", 0);
					processEvent(EVENT_ALARM_END);
				}
			}
		}
	}

	// KEY_DELAY holds the absolute deadline in epoch milliseconds, not a duration, and KEY_FINISH
	// carries toFront. FLAG_ACTIVITY_NEW_TASK is needed because the activity may be started from a
	// non-activity context.
	private Intent getHomeScreenActivityIntent(boolean toFront) {
		Intent intent = new Intent(getContext(), HomeScreenActivity.class);
		long maxTime = getMaxDelayTime();
		Bundle b = new Bundle();
		b.putString(KEY_TITLE, title);
		b.putLong(KEY_DELAY, maxTime);
		b.putInt(KEY_DELAY_STEP_LENGTH, delayStepLength);
		b.putBoolean(KEY_DISMISSABLE, dissmissable);
		b.putBoolean(KEY_FINISH, toFront);
		b.putInt(KEY_ID, getId());
		intent.putExtra(KEY_NOTIFICATION_BUNDLE, b);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}

	// Transitions: init→ringing on ring; ringing→suspended or ended; suspended→ringing or ended.
	// Any other pair of state and event does nothing, so late timer events after the end are
	// dropped.
	private void processEvent(int event) {
		if (alarmState == STATE_ALARM_INIT) {
			if (event == EVENT_ALARM_RING) {
				alarmState = STATE_ALARM_RINGING;
				alarmTime = System.currentTimeMillis();
				entryRINGING();
			}
		} else if (alarmState == STATE_ALARM_RINGING) {

			if (event == EVENT_ALARM_SUSPEND) {
				// exitRINGING runs before the state changes, because it reposts the silent
				// notification only while alarmState is still RINGING.
				exitRINGING();
				alarmState = STATE_ALARM_SUSPENDED;
				entrySUSPENDED();
			} else if (event == EVENT_ALARM_END) {
				exitRINGING();
				alarmState = STATE_ALARM_ENDED;
				entryENDED();
			}
		} else if (alarmState == STATE_ALARM_SUSPENDED) {
			if (event == EVENT_ALARM_RING) {
				alarmState = STATE_ALARM_RINGING;
				entryRINGING();
			} else if (event == EVENT_ALARM_END) {
				alarmState = STATE_ALARM_ENDED;
				entryENDED();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Notification getNotification(boolean noise, boolean vibrate, boolean lights, boolean insistent) {

		// Alternating off/on durations in milliseconds, starting with no delay: three 300 ms
		// pulses.
		long[] vibrateLong = {0, 300, 200, 300, 200, 300, 200};
		String channel = noise ? getContext().getString(R.string.moXS_Alarm_notificationChannelSound) : getContext().getString(R.string.moXS_Notification_channel);

		NotificationCompat.Builder noti = new NotificationCompat.Builder(getContext(), channel);
		noti.setSmallIcon(R.drawable.ic_alarm)
				.setContentTitle(title)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(getNotificationPendingIntent(AlarmStatus.NONE))
				.setContentText(getContext().getString(R.string.moXS_Alarm_contentText));
		// Answer buttons are added only when the Forms registry is empty.
		if (Forms.getInstance().isEmpty()) {
			noti.addAction(R.drawable.ic_alarm_action, getContext().getString(R.string.moXS_Alarm_Text_Taken), getNotificationPendingIntent(AlarmStatus.ALARM_TAKEN));
			// When delayable, swiping the notification away sends a 5-minute delay. Otherwise the
			// notification is made ongoing, so it cannot be swiped away.
			if (isDelayable()) {
				noti.addAction(R.drawable.ic_alarm_delay, getContext().getString(R.string.moXS_Alarm_Text_Delay), getNotificationPendingIntent(AlarmStatus.ALARM_DELAYED))
						.setDeleteIntent(sendNotification(AlarmStatus.ALARM_DELAYED, 5));
			} else {
				//set forever to status bar
				noti.setOngoing(true);
			}
			if (dissmissable) {
				// Dismiss goes straight to this node through sendNotification rather than opening
				// the home screen.
				noti.addAction(R.drawable.ic_alarm_cancel, getContext().getString(R.string.moXS_Alarm_Text_Dismiss), sendNotification(AlarmStatus.ALARM_DISMISSED, 0));
			}
		}
		if (AndroidVersionUtil.isLower(Build.VERSION_CODES.O)) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			// Falls back to the system default alarm ringtone when no "alarm_sound" preference is
			// stored.
			String alarmSound = sharedPrefs.getString("alarm_sound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
			Uri uri = Uri.parse(alarmSound);
			if (noise)
				noti.setSound(uri, AudioManager.STREAM_NOTIFICATION);
			else noti.setSound(null);
			if (vibrate)
				noti.setVibrate(vibrateLong);
			else noti.setVibrate(null);
			if (lights)
				noti.setLights(Color.argb(255, 0, 255, 0), 200, 300);
			else noti.setLights(0, 0, 0);
		}
		Notification notification = noti.build();
		// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
		if (insistent) {
			notification.flags |= Notification.FLAG_INSISTENT;
		}
		return notification;
	}

	// The activity intent is built only to read this node's id back out of it. The returned intent
	// targets the flow node with the result bundle and delay, which onBroadcastReceived handles.
	public PendingIntent sendNotification(AlarmStatus status, Integer delayinmin) {
		Intent intent = getHomeScreenActivityIntent(false);
		intent = lanterenXS.getInstance().getIntentToFlowNode(getContext(), intent.getExtras().getBundle(KEY_NOTIFICATION_BUNDLE).getInt(KEY_ID));
		Bundle bundle = new Bundle();
		bundle.putSerializable("notificationResult", status);
		intent.putExtra("bundle", bundle);
		intent.putExtra("delayResult", delayinmin);
		return lanterenXS.getInstance().getPendingIntent(getContext(), intent);
	}

	// Registers the alarm in Alarms under this node's id, counts the ring, posts the loud
	// notification and schedules the suspend event.
	private void entryRINGING() {
		//the entry will be stored in the static list
		Alarms.getInstance().put(getId(), this);
		alarmCounter++;
		startAlarm();
		scheduleNextEvent(soundDuration, EVENT_ALARM_SUSPEND);
	}

	// Below Android N the old notification is cancelled before the silent copy is posted in its
	// place. The wakelock taken in startAlarm is released here.
	private void exitRINGING() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			notifMgr.cancel(getId());
		if (alarmState == STATE_ALARM_RINGING) {
			notifMgr.notify(getId(), getNotification(false, false, false, false));
		}
		releaseWakelock();
	}

	// With reminders 5, counters 1–4 schedule another ring and counter 5 schedules the end, each
	// after displayDuration seconds.
	private void entrySUSPENDED() {
		if (alarmCounter >= reminders) {
			scheduleNextEvent(displayDuration, EVENT_ALARM_END);
		} else {
			scheduleNextEvent(displayDuration, EVENT_ALARM_RING);
		}
	}

	// Clears the scheduled event, the notification and the registry entry, then acts on
	// responseState; only a taken alarm triggers successors.
	private void entryENDED() {
		cancelPendingIntent();
		notifMgr.cancel(getId());
		Alarms.getInstance().remove(getId());
		if (responseState == STATE_RESPONSE_TAKEN) {
			trigger();
		} else if (responseState == STATE_RESPONSE_NONE) {
			eventBus.post(new AlarmMissedEvent());
			MissingWriter.start(getContext(), "No response", getTriggerInfo());
			// In kiosk mode, a missed alarm brings the home screen forward with the finish flag
			// set.
			if (lanterenXS.getInstance().config.KioskMode) {
				getContext().startActivity(getHomeScreenActivityIntent(true));
			}
		} else if (responseState == STATE_RESPONSE_DISMISSED) {
			eventBus.post(new AlarmDismissedEvent());
			MissingWriter.start(getContext(), "Dismissed", getTriggerInfo());
		} else if (responseState == STATE_RESPONSE_DELAYED) {
			// The state is forced back to suspended after processEvent set it to ended, with a
			// fresh counter. Example: a 10-minute delay schedules a ring after 600 seconds.
			Alarms.getInstance().put(getId(), this);
			alarmCounter = 0;
			alarmState = STATE_ALARM_SUSPENDED;
			scheduleNextEvent(60 * selectedDelayTimeInMin, EVENT_ALARM_RING);
		} else if (responseState == STATE_RESPONSE_ALARM_PRESENT) {
			TriggerInfo triggerInfo = getTriggerInfo();
			// Writes the replaced alarm's missing entry with a copy of the trigger info whose
			// counter is one lower, in the system default time zone.
			TriggerInfo trigger = new TriggerInfo(triggerInfo.name, triggerInfo.counter - 1, triggerInfo.date, ZoneId.systemDefault());
			MissingWriter.start(getContext(), "Canceled by new alarm", trigger);
		}
		responseState = STATE_RESPONSE_NONE;
	}

	@Override
	public void destroy() {
		// Tears down the schedule, notification, wakelock and registry entry; an alarm still
		// active in kiosk mode also returns to the home screen.
		cancelPendingIntent();
		stopAlarm();
		Alarms.getInstance().remove(getId());
		if ((alarmState == STATE_ALARM_RINGING || alarmState == STATE_ALARM_SUSPENDED) && lanterenXS.getInstance().config.KioskMode) {
			getContext().startActivity(getHomeScreenActivityIntent(true));
		}
	}

	private void cancelPendingIntent() {
		if (pendingIntent != null)
			alarmManager.cancel(pendingIntent);
	}

	// Synchronized, with the old event cancelled first, so at most one event per node is pending;
	// the delay is given in seconds.
	private synchronized void scheduleNextEvent(int inSeconds, int event) {
		cancelPendingIntent();
		Intent intent = lanterenXS.getInstance().getIntentToFlowNode(getContext(), getId());
		intent.putExtra("event", event);
		pendingIntent = lanterenXS.getInstance().getPendingIntent(getContext(), intent);
		AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, pendingIntent, inSeconds);
	}

	// The notification uses sound, vibration, lights and insistence together. Kiosk mode also
	// opens the home screen with the finish flag unset.
	private synchronized void startAlarm() {
		aquireWakelock();
		Notification notification = getNotification(true, true, true, true);
		notifMgr.notify(getId(), notification);
		if (lanterenXS.getInstance().config.KioskMode) {
			getContext().startActivity(getHomeScreenActivityIntent(false));
		}
	}

	private synchronized void stopAlarm() {
		notifMgr.cancel(getId());
		releaseWakelock();
	}

	@Override
	public int compareTo(AlarmAction another) {
		return this.alarmTime > another.alarmTime ? 1 : this.alarmTime == another.alarmTime ? 0 : -1;
	}
}
