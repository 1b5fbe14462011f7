/*
 * Holds process-wide state for the app. onCreate sets up dependency injection, logging,
 * directories, broadcast receivers and notification channels, then restores a nested state machine
 * from stored flags. The StateMachine keeps a control state plus sampling and upload substates.
 * Public methods such as couple, prepare, startSampling or shutDown only feed events into it.
 * Entry and exit actions call back into private methods that write the isCoupled, isPrepared and
 * isStarted preferences and start or stop services. init and bootComplete read those flags on the
 * next start, so writers and readers must agree.
 */
package com.lanteren.xs.android.core.application;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService;
import com.lanteren.xs.android.core.communication.CoupleTask;
import com.lanteren.xs.android.core.tasks.UpdateDeviceWorker;
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository;
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository;
import com.lanteren.xs.android.core.database.model.repository.StudyRepository;
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity;
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentSignatureFragment;
import com.lanteren.xs.android.core.listeners.CoupleListener;
import com.lanteren.xs.android.core.receiver.OnMediaMountedReceiver;
import com.lanteren.xs.android.core.receiver.RemoteControlReceiver;
import com.lanteren.xs.android.core.receiver.SystemStateReceiver;
import com.lanteren.xs.android.core.receiver.WarningChangedReceiver;
import com.lanteren.xs.android.core.sampling.FlowManager;
import com.lanteren.xs.android.core.services.LockService;
import com.lanteren.xs.android.core.services.SamplingService;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.core.utils.ApplicationExitInfoUtilKt;
import com.lanteren.xs.android.core.utils.BroadcastReceiverContract;
import com.lanteren.xs.android.core.utils.BroadcastUtil;
import com.lanteren.xs.android.core.utils.Config;
import com.lanteren.xs.android.core.utils.DeviceInfoUtil;
import com.lanteren.xs.android.core.utils.Environment4;
import com.lanteren.xs.android.core.utils.JavaKotlinxJsonUtil;
import com.lanteren.xs.android.core.utils.ObjectCreator;
import com.lanteren.xs.android.core.utils.PendingIntentUtil;
import com.lanteren.xs.android.core.utils.PermissionUtil;
import com.lanteren.xs.android.core.utils.ToastUtilKt;
import com.lanteren.xs.android.core.utils.WebUtil;
import com.lanteren.xs.android.core.utils.logging.BeaconLogger;
import com.lanteren.xs.android.core.utils.logging.LanterenLogTree;
import com.lanteren.xs.android.core.utils.rest.HttpAccess;
import com.lanteren.xs.android.core.utils.rest.RestClient;
import com.polidea.rxandroidble2.exceptions.BleException;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;
import androidx.multidex.MultiDex;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;
import io.reactivex.plugins.RxJavaPlugins;
import org.altbeacon.beacon.logging.LogManager;
import org.koin.java.KoinJavaComponent;
import timber.log.Timber;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.raltalor.collect.android.activities.FormEntryHost;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.raltalor.collect.android.utilities.AgingCredentialsProvider;

/**
 * Base class for maintaining global application state. lanterenXS has a singleton instance which is
 * created when the app is started.
 */
public class lanterenXS extends Application implements CoupleListener, Application.ActivityLifecycleCallbacks, Configuration.Provider, FormEntryHost
{

	/** the default fontsize for Questions etc. **/
	public static final String DEFAULT_FONTSIZE = "21";
	/** the minimal library version **/
	public static final Integer MIN_LIB_VERSION = 2426;

	/** the preference to store the UUID in **/
	public static final String UUID_PREFERENCE = "UUID";

	/** Root directory of the application files **/
	private static String XS_ROOT = "";
	/**
	 * These stay null, and the root stays empty, until createXSDirs runs. It sets each one as a
	 * child of the app's internal files directory, and the path getters call it first while
	 * fileDirsCreated is false.
	 */
	private static String FORMS_PATH = null;
	private static String LOGS_PATH = null;
	private static String DEBUG_LOGS_PATH = null;
	private static String LIBS_PATH = null;
	private static String INSTANCES_PATH = null;
	private static String CACHE_PATH = null;
	private static String TMP_IMAGE_PATH = null;
	private static String TMP_FILE_PATH = null;

	/**
	 * Set in onCreate. Until then, getNotificationManager falls back to a fresh system lookup.
	 */
	private NotificationManager mNotifyMgr;
	private final int mNotificationId = 1201;

	/**
	 * Filled by loadConfig from the current study's JSON settings each time Prepared is entered.
	 * KioskMode, UseAnimations and ShowAboveLock are read from here.
	 */
	public Config config = new Config();

	/**
	 * The coupling task in flight. startCoupleTask sets it, and coupleComplete, onCanceled or a
	 * malformed URL clear it.
	 */
	private CoupleTask mCoupleTask;
	/**
	 * True between an activity's resume and its pause, tracked through the lifecycle callbacks
	 * registered in onCreate. With several activities, the last callback to fire decides the
	 * value.
	 */
	private boolean lanterenActivityIsVisible;

	public Boolean isInstrumented = false;

	HttpAccess httpAccess = null;
	RestClient restClient = null;
	RestClient.ProbandInfo probandInfo = null;

	/**
	 * Starts with the control slot in ControlInitialized; init moves it on from there.
	 */
	StateMachine stateMachine = new StateMachine(this);
	/**
	 * Every path getter checks this flag and calls createXSDirs while it is false.
	 */
	private Boolean fileDirsCreated = false;
	/**
	 * Built lazily by getHttpContext and then shared, so cookies and credentials persist across
	 * requests for the life of the process.
	 */
	private HttpContext localContext = null;
	/**
	 * Replaced with a fresh random UUID each time sampling enters SamplingRunning.
	 * getIntentToFlowNode copies the current value into its intents, so an intent built before a
	 * restart of sampling carries the older id.
	 */
	private String id = UUID.randomUUID().toString();

	private PermissionUtil permissionUtil;

	/**
	 * Incremented before every PendingIntent is built, so each gets its own request code. It is
	 * not persisted and starts again from zero in each new process.
	 */
	private int pendingIntentId = 0;
	/**
	 * Set by shutDown and not cleared in this class. For the rest of the process,
	 * samplingRunningExit therefore leaves isStarted untouched.
	 */
	private Boolean isShuttingDown = false;
	/**
	 * Holds every receiver created in createAndRegisterReceiver. updateStudyWarning uses it to
	 * find the permissions receiver, and onTerminate uses it to unregister them all.
	 */
	private List<BroadcastReceiverContract> broadcastReceivers = new ArrayList<>();

	private final static boolean DEVELOPER_MODE = false;

	/** The lanterenXS singleton **/
	private static lanterenXS singleton = null;

	public lanterenXS() {
	}

	/**
	 * Calls the receiver's onReceive directly and synchronously on the caller's thread with a null
	 * intent, so the receiver has to cope with a missing intent.
	 */
	public static void notifyStudyWarningReceiver(lanterenXS lanterenXS, BroadcastReceiverContract study_warning_receiver) {
		study_warning_receiver.getBroadcastReceiver().onReceive(lanterenXS, null);
	}

	/**
	 * Scans the running services and returns true at the first one whose class is the sampling or
	 * the upload service, false otherwise. onCreate uses the result only to log a warning when the
	 * process starts while those services are still alive.
	 */
	private boolean areServicesRunning() {
		// we need to test here for services
		// the most important one is the service to Sample Data
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SamplingService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
			if (UploadService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs as the inside action of CheckPermissions and answers it by firing PermissionsGranted or
	 * PermissionsDenied at the control state, which is Prepared and forwards them to the sampling
	 * slot. enterSampling has already pointed that slot at CheckPermissions, so the event reaches
	 * it while this method is still on the stack. The FlowManager parsing runs before the stored
	 * permission string is read.
	 */
	private void checkPermissionsInside() {
		try {
			FlowManager flowManager = new FlowManager(this, this.getDbHelper());
			flowManager.parseAlgorithmsToDB();
			flowManager.parsePermissions();
			flowManager.parseThirdPartyAppNodes();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String permissions = prefs.getString("permissions", "");
			// The preference holds permission names joined by semicolons. For example,
			// "android.permission.CAMERA;android.permission.RECORD_AUDIO" becomes a two-entry
			// list.
			List<String> checkedPermissions = Arrays.asList(permissions.split(";"));

			// Computed on the full list, before the two exclusions below, and stored as
			// KEY_PERMISSIONS_GRANTED. It can therefore be false while sampling still starts.
			boolean hasPermissions = permissionUtil.hasPermissions(checkedPermissions.toArray(new String[0]), this);
			InformedConsentRepository informedConsentRepository = DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class);
			boolean isInformed = informedConsentRepository.isInformedConsentAccepted();

			List<String> permissionsToBeGranted = Arrays.stream(permissionUtil.getNotGrantedPermissions(checkedPermissions, this))
					.collect(Collectors.toCollection(ArrayList::new));
			boolean permissionsAvailable = permissionsToBeGranted.isEmpty();

			if (!permissionsAvailable) {
				Timber.e("Not granted permissions: %s", permissionsToBeGranted.toString());
			}

			if (!isInformed) {
				try {
					Timber.e("Informed Consent not accepted: %s", getInstance().getDbHelper().getInformedConsentDao().queryForAll());
				} catch (SQLException ignored) {
				}
			}

			// These two entries never block sampling, because they are dropped only from the list
			// that decides canSampleAndUpload. Example: with consent accepted and only GET_TASKS
			// missing, the list becomes empty and canSampleAndUpload is true.
			permissionsToBeGranted.remove("android.permission.GET_TASKS");
			permissionsToBeGranted.remove("com.lanteren.xs.android.permission.LOCK_OTHER_APPS");

			boolean canSampleAndUpload = isInformed && permissionsToBeGranted.isEmpty();

			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("KEY_PERMISSIONS_GRANTED", hasPermissions).commit();

			// When the isStarted flag says sampling was running before, it resumes as granted and
			// skips the permission and consent result. Otherwise a failed check opens the consent
			// screen and reports denial, which returns the substate to SamplingStopped.
			if (!wasSamplingRunning()) {
				if (canSampleAndUpload) {
					updateStudyWarning();
					stateMachine.state.process(stateMachine, StateMachine.Event.PermissionsGranted);
				} else {
					Intent informedConsentIntent = new Intent(this, InformedConsentActivity.class);
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an activity.
					informedConsentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(informedConsentIntent);
					stateMachine.state.process(stateMachine, StateMachine.Event.PermissionsDenied);
				}
			} else {
				updateStudyWarning();
				stateMachine.state.process(stateMachine, StateMachine.Event.PermissionsGranted);
			}
		} catch (SQLException e) {
			Timber.log(Log.ERROR, e);
			stateMachine.state.process(stateMachine, StateMachine.Event.PermissionsDenied);
		}
	}

	/**
	 * Entry action of Coupled. It persists isCoupled so that init can restore Coupled or Prepared
	 * after a restart.
	 */
	private void coupledInside() {
		Timber.log(Log.DEBUG, "coupledInside executed");
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putBoolean("isCoupled", true);
		edit.commit();
	}

	/**
	 * Builds a BroadcastReceiverContract for each broadcast the app reacts to, collects them in
	 * broadcastReceivers and registers them all at the end. Each WarningChangedReceiver gets a
	 * warning type and a condition lambda. It is also called once directly with a null intent
	 * during onCreate, instead of waiting for the first broadcast.
	 */
	private void createAndRegisterReceiver() {

		IntentFilter remoteControlIF = new IntentFilter();
		remoteControlIF.addAction("com.lanteren.xs.android.core.intent.action.START_SAMPLING");
		remoteControlIF.addAction("com.lanteren.xs.android.core.intent.action.STOP_SAMPLING");
		// Only this receiver is exported, and senders must hold the remote control permission for
		// their broadcasts to reach it.
		broadcastReceivers.add(new BroadcastReceiverContract(new RemoteControlReceiver(), remoteControlIF, Context.RECEIVER_EXPORTED,
				RemoteControlReceiver.PERMISSION_REMOTE_CONTROL));

		IntentFilter mediaIntentFilter = new IntentFilter();
		mediaIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media mount broadcasts carry file URIs, so without the file data scheme this filter
		// would match none of them.
		mediaIntentFilter.addDataScheme("file");
		broadcastReceivers.add(new BroadcastReceiverContract(new OnMediaMountedReceiver(), mediaIntentFilter, -1));


		// The DND condition holds while do-not-disturb is off.
		WarningChangedReceiver dndWarningChangedReceiver = new WarningChangedReceiver(StudyWarning.WarningType.DND, () ->
				!DeviceInfoUtil.isDNDModeEnabled(getApplicationContext()));
		dndWarningChangedReceiver.onReceive(getApplicationContext(), null);

		IntentFilter studyWarningIF = new IntentFilter();
		// The interruption filter and notification policy actions exist only from API 23. Ringer
		// mode changes are handled on every version.
		if (AndroidVersionUtil.isEqualOrHigher(23)) {
			studyWarningIF.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
			studyWarningIF.addAction(NotificationManager.ACTION_NOTIFICATION_POLICY_CHANGED);
		}
		studyWarningIF.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		broadcastReceivers.add(new BroadcastReceiverContract(dndWarningChangedReceiver, studyWarningIF, -1));


		// The location condition is true when the configured permissions include neither fine nor
		// background location. Otherwise it is true only if location is enabled on the device.
		WarningChangedReceiver locationWarningChangedReceiver = new WarningChangedReceiver(StudyWarning.WarningType.LOCATION_DISABLED, () -> {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String permissions = prefs.getString("permissions", "");
			List<String> permissionList = Arrays.asList(permissions.split(";"));
			return !(permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION) || permissionList.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) ||
					permissionUtil.isLocationEnabled(getApplicationContext());
		});
		locationWarningChangedReceiver.onReceive(getApplicationContext(), null);

		BroadcastReceiverContract locationWarningStudyWarning = new BroadcastReceiverContract(locationWarningChangedReceiver,
				new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), -1);

		broadcastReceivers.add(locationWarningStudyWarning);

		// The permissions condition is true when no permissions are configured. Otherwise every
		// configured permission must be granted and the stored third-party app error list, decoded
		// from JSON with "[]" as default, must be empty. It listens only for the app's own
		// non-exported PERMISSIONS_CHANGED action, and updateStudyWarning finds it by that action.
		WarningChangedReceiver permissionsWarningChangedReceiver = new WarningChangedReceiver(StudyWarning.WarningType.PERMISSION_REVOKEN, () -> {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				String permissions = prefs.getString("permissions", "");
				List<?> notInstalledApps = JavaKotlinxJsonUtil.INSTANCE.decodeThirdPartyApps(
						PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_THIRD_PARTY_APPS_ERROR", "[]"));

				if (!permissions.isEmpty()) {
					List<String> permissionList = Arrays.asList(permissions.split(";"));
					Timber.e(Arrays.toString(permissionUtil.getNotGrantedPermissions(permissionList, this)));
					return permissionUtil.hasPermissions(permissionList.toArray(new String[0]), this) && notInstalledApps.isEmpty();
				}
				return true;
		});
		permissionsWarningChangedReceiver.onReceive(getApplicationContext(), null);

		BroadcastReceiverContract permissionsWarningStudyWarning =
				new BroadcastReceiverContract(permissionsWarningChangedReceiver, new IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
		broadcastReceivers.add(permissionsWarningStudyWarning);

		// The Bluetooth condition applies only when the configured permissions include the app's
		// Bluetooth permission; otherwise it always holds.
		WarningChangedReceiver bluetoothWarningChangedReceiver = new WarningChangedReceiver(StudyWarning.WarningType.BLUETOOTH_DEACTIVATED, () -> {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String permissions = prefs.getString("permissions", "");
			List<String> permissionList = Arrays.asList(permissions.split(";"));
			if (permissionList.contains("com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH")) {
				BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
				//try to enable if not available. Only available prior Sdk 33
				if (AndroidVersionUtil.isLower(33)) {
					if (mBtAdapter.getState() == BluetoothAdapter.STATE_OFF) {
						mBtAdapter.enable();
					}
				}
				return mBtAdapter.getState() == BluetoothAdapter.STATE_ON;
			} else {
				return true;
			}
		});
		bluetoothWarningChangedReceiver.onReceive(getApplicationContext(), null);

		BroadcastReceiverContract bluetoothWarningStudyWarning =
				new BroadcastReceiverContract(bluetoothWarningChangedReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), -1);
		broadcastReceivers.add(bluetoothWarningStudyWarning);

		// The shutdown receiver is created and registered only from API 26.
		if (AndroidVersionUtil.isEqualOrHigher(26)) {
			SystemStateReceiver localSystemStateReceiver = new SystemStateReceiver();
			BroadcastReceiverContract systemStateReceiver = new BroadcastReceiverContract(localSystemStateReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN), -1);
			broadcastReceivers.add(systemStateReceiver);
		}

		// Registration happens in one pass after all contracts exist. Each receiver is registered
		// with its stored permission and accessibility flag.
		broadcastReceivers.stream()
				.forEach(contract -> registerContractReceiver(this, contract));
	}

	/**
	 * From API 26, removes the channel whose id equals the upload_notifications_channel string, if
	 * it exists, then creates five channels. Creating a channel whose id already exists keeps the
	 * user-visible sound, vibration and light settings it already had. Changes made here therefore
	 * reach devices that do not yet have the channel.
	 */
	private void createNotificationChannels() {

		if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.O)) {

			// Vibration timings in milliseconds, alternating wait and vibrate. There is no initial
			// wait, then three 300 ms pulses separated by 200 ms pauses, and a final 200 ms wait.
			long[] vibrationpattern = {0, 300, 200, 300, 200, 300, 200};
			// Opaque green: alpha 255, red 0, green 255, blue 0.
			int lightcolor = Color.argb(255, 0, 255, 0);

			NotificationChannel deprecatedUploadChannel = mNotifyMgr.getNotificationChannel(getString(R.string.upload_notifications_channel));

			if (deprecatedUploadChannel != null) {
				mNotifyMgr.deleteNotificationChannel(deprecatedUploadChannel.getId());
			}

			String lanterenAlertId = getString(R.string.lanteren_alerts_id);
			CharSequence lanterenAlert = getString(R.string.lanteren_alerts_name);
			int lanterenAlertImportance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel lanterenAlertChannel =
					new NotificationChannel(lanterenAlertId, lanterenAlert, lanterenAlertImportance);
			// Alerts use the default alarm sound but play it with notification usage on the
			// notification stream.
			lanterenAlertChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
					new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build());
			lanterenAlertChannel.enableLights(true);
			lanterenAlertChannel.setLightColor(lightcolor);
			lanterenAlertChannel.enableVibration(true);
			lanterenAlertChannel.setVibrationPattern(vibrationpattern);
			lanterenAlertChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			lanterenAlertChannel.setBypassDnd(false);
			lanterenAlertChannel.setShowBadge(true);


			String noSoundNotificationId = getString(R.string.no_sound_notifications_id);
			CharSequence noSoundNotification = getString(R.string.no_sound_notifications_name);
			int noSoundNotificationImportance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel noSoundNotificationChannel =
					new NotificationChannel(noSoundNotificationId, noSoundNotification, noSoundNotificationImportance);
			noSoundNotificationChannel.enableVibration(false);
			noSoundNotificationChannel.enableLights(false);
			noSoundNotificationChannel.setLightColor(lightcolor);
			// A null sound URI leaves this channel silent.
			noSoundNotificationChannel.setSound(null, null);
			noSoundNotificationChannel.setBypassDnd(false);
			noSoundNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			noSoundNotificationChannel.setShowBadge(true);

			String serviceNotificationsId = getString(R.string.service_notifications_id);
			CharSequence serviceNotifications = getString(R.string.service_notifications_name);
			int serviceImportance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel serviceNotificationChannel =
					new NotificationChannel(serviceNotificationsId, serviceNotifications, serviceImportance);
			serviceNotificationChannel.enableVibration(false);
			serviceNotificationChannel.enableLights(false);
			serviceNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			serviceNotificationChannel.setShowBadge(false);
			serviceNotificationChannel.setBypassDnd(false);

			String alarmNotificationId = getString(R.string.alarm_notifications_id);
			CharSequence alarmNotification = getString(R.string.alarm_notifications_name);
			int alarmNotificationImportance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel alarmNotificationChannel =
					new NotificationChannel(alarmNotificationId, alarmNotification, alarmNotificationImportance);
			alarmNotificationChannel.enableLights(true);
			alarmNotificationChannel.setLightColor(lightcolor);
			alarmNotificationChannel.enableVibration(true);
			alarmNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			alarmNotificationChannel.setBypassDnd(false);
			alarmNotificationChannel.setShowBadge(true);



			String uploadNotificationsId = getString(R.string.upload_notifications_id);
			CharSequence uploadNotifications = getString(R.string.upload_notifications_name);
			int uploaddImportance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel uploadNotificationChannel = new NotificationChannel(uploadNotificationsId, uploadNotifications, uploaddImportance);
			uploadNotificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
					new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			uploadNotificationChannel.enableVibration(true);
			uploadNotificationChannel.enableLights(true);
			uploadNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			uploadNotificationChannel.setShowBadge(true);
			uploadNotificationChannel.setBypassDnd(false);

			// All five channels are registered in one call. The alert and alarm channels have high
			// importance, the upload and silent channels default importance, and the service
			// channel low importance.
			mNotifyMgr.createNotificationChannels(Arrays.asList(serviceNotificationChannel, noSoundNotificationChannel, lanterenAlertChannel, uploadNotificationChannel,
					alarmNotificationChannel));
		}
	}

	/**
	 * Identifies the permissions warning contract by its custom action. Used as the filter in
	 * updateStudyWarning.
	 */
	public static boolean isPermissionsChangedReceiver(BroadcastReceiverContract it) {
		return it.getIntentFilter().hasAction("com.lanteren.xs.android.PERMISSIONS_CHANGED");
	}

	/**
	 * Deletes every row of the forms content provider one at a time, by appending each _id to the
	 * provider's content URI. Does nothing when the query returns no cursor. Called when the app
	 * uncouples.
	 */
	private void deleteForms() {
		// Which columns from the database we are interested in
		String[] projection = new String[] { "_id" };

		Cursor results = getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI,
				projection, null, null, null);
		if (results != null) {
			while (results.moveToNext()) {
				int formId = results.getInt(results
						.getColumnIndex("_id"));
				Uri form = ContentUris.withAppendedId(
						FormsProviderAPI.FormsColumns.CONTENT_URI, formId);

				// delete the form from provider
				getContentResolver().delete(form, null, null);

			}
			results.close();
		}
	}

	/**
	 * Hands the contract's receiver, filter, permission and accessibility flag to BroadcastUtil
	 * for registration.
	 */
	public static void registerContractReceiver(lanterenXS lanterenXS, BroadcastReceiverContract broadcastReceiverContract) {
		BroadcastUtil.registerBroadcastReceiver(lanterenXS, broadcastReceiverContract.getBroadcastReceiver(), broadcastReceiverContract.getIntentFilter(), broadcastReceiverContract.getBroadcastPermission(), broadcastReceiverContract.getBroadcastReceiverAccessibility());
	}

	public static void unregisterStoredReceiver(lanterenXS lanterenXS, BroadcastReceiver broadcastReceiver) {
		lanterenXS.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Creates or updates a warning for each device condition it finds. It never deletes one, so a
	 * warning stays stored after its condition clears. Runs on entering Prepared and again on
	 * entering SamplingRunning.
	 */
	private void generateWarnings() {
		StudyWarningRepository studyWarningRepository = DependencyInjectionKt.getFromDatabaseScope(StudyWarningRepository.class);


		if (DeviceInfoUtil.isMediaThek()) {
			studyWarningRepository.createOrUpdate(new StudyWarning(StudyWarning.WarningType.MEDIATHEK_DEVICE));
		}
		if (DeviceInfoUtil.isDNDModeEnabled(getApplicationContext())) {

			studyWarningRepository.createOrUpdate(new StudyWarning(StudyWarning.WarningType.DND));
		}
		if (DeviceInfoUtil.isSuspiciousDevice(this)) {
			studyWarningRepository.createOrUpdate(new StudyWarning(StudyWarning.WarningType.SUSPICIOUS_DEVICE));
		}
	}

	/**
	 * Returns null until onCreate assigns the instance, right after dependency injection starts.
	 */
	public static lanterenXS getInstance() {
		return singleton;
	}

	/**
	 * Parses the font_size preference, falling back to DEFAULT_FONTSIZE. A stored value that is
	 * not a whole number makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getQuestionFontsize() {
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getInstance()).getString(
				"font_size", lanterenXS.DEFAULT_FONTSIZE));
	}

	@TargetApi(9)
	private void initStrictMode() {
	}

	/**
	 * Error handler for RxJava: undeliverable BLE errors are ignored, everything else is rethrown.
	 */
	public static void handleRxError(Throwable throwable) {
		try {
			// The error is swallowed in two cases: an UndeliverableException caused by a
			// BleException, or a CompositeException whose inner exceptions are all of that kind.
			// Example: Undeliverable(BleException) returns quietly. Undeliverable(IOException) is
			// rethrown. Composite[Undeliverable(BleException), IllegalStateException] is rethrown
			// because one inner error is not a BLE error.
			if (!(throwable instanceof UndeliverableException) || !(throwable.getCause() instanceof BleException)) {
				if (!(throwable instanceof CompositeException)) {
					// The original is wrapped in a checked Exception, caught below and rethrown
					// unchecked, so it leaves this method despite the missing throws clause.
					throw new Exception(throwable);
				}
				boolean onlyBleErrors = true;
				for (Throwable inner : ((CompositeException) throwable).getExceptions()) {
					onlyBleErrors &= inner instanceof UndeliverableException && inner.getCause() instanceof BleException;
				}
				if (!onlyBleErrors) {
					throw new Exception(throwable);
				}
			}
		} catch (Throwable undeclaredThrowable) {
			throw rethrowUnchecked(undeclaredThrowable);
		}
	}

	/**
	 * From API 30, logs the last recorded exit of this package when the system has one: its time
	 * in GMT, its reason text and its description.
	 */
	private void logExitReason() {

		if (AndroidVersionUtil.isEqualOrHigher(30)) {
			ActivityManager am = ContextCompat.getSystemService(this, ActivityManager.class);
			ApplicationExitInfo info = ApplicationExitInfoUtilKt.getLastExitInfo(am, this.getPackageName());
			if (info != null) {
				String reason = ApplicationExitInfoUtilKt.getReasonText(info);
				long timestamp = info.getTimestamp();
				String description = info.getDescription();
				Timber.e("Last application access was:" + new Date(timestamp).toGMTString() + " with reason " + reason  + " and description " + description);
			}
		}
	}

	/**
	 * From API 28, logs the standby bucket the system currently assigns to the app. Any value
	 * other than the five named buckets falls into the default branch.
	 */
	private void logStandbyBucket() {
		if (AndroidVersionUtil.isEqualOrHigher(28)) {
			UsageStatsManager usm = this.getSystemService(UsageStatsManager.class);

			int appStandbyBucket = usm.getAppStandbyBucket();
			switch (appStandbyBucket) {
				case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
					Timber.e("Current Bucket is STANDBY_BUCKET_ACTIVE");
					break;
				case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
					Timber.e("Current Bucket is STANDBY_BUCKET_WORKING_SET");
					break;
				case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
					Timber.e("Current Bucket is STANDBY_BUCKET_FREQUENT");
					break;
				case UsageStatsManager.STANDBY_BUCKET_RARE:
					Timber.e("Current Bucket is STANDBY_BUCKET_RARE");
					break;
				case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
					Timber.e("Current Bucket is STANDBY_BUCKET_RESTRICTED");
					break;
				default:
					Timber.e("Current Bucket is " + appStandbyBucket + ". Most likely excempted.");
			}
		}
	}

	/**
	 * Exit action of Prepared. It clears isPrepared, so a restart before re-preparing lands in
	 * Coupled rather than Prepared.
	 */
	private void preparedExit() {
		Timber.log(Log.DEBUG, "preparedExit executed");
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putBoolean("isPrepared", false);
		edit.commit();
	}

	/**
	 * Marks the app as prepared, generates the study warnings and loads the study scope module.
	 */
	private void preparedInside() {
		Timber.log(Log.DEBUG, "preparedInside executed");
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putBoolean("isPrepared", true);
		edit.commit();
		generateWarnings();
		// Loads the study scope module into Koin. uncoupledInside unloads the module returned by
		// getStudyScopeModule again.
		KoinJavaComponent.getKoin().loadModules(Collections.singletonList(DependencyInjectionKt.getStudyScopeModule()), true, false);
		loadConfig();
	}

	/** Sets config's fields by name from the settings of the loaded study (at coupling and when a coupled app starts). */
	private void loadConfig() {
		// Any exception from loading the study, parsing its JSON or setting fields is logged and
		// not rethrown, so entering Prepared still completes.
		try {
			Study study = DependencyInjectionKt.getFromDatabaseScope(StudyRepository.class).getCurrentStudy();
			ObjectCreator.setProperties(this, config, new Gson().fromJson(study.config, HashMap.class));
		} catch (Exception e) {
			Timber.log(Log.ERROR, e, "Could not set the study's settings");
		}
	}

	/**
	 * Replaces the cached client. Called from setProbandInfo, and lazily from getRestClient with
	 * whatever proband info is stored, which may be null.
	 */
	private void renewRestClient(RestClient.ProbandInfo probandInfo) {
		restClient = new RestClient(probandInfo, getHttpAccess(), null);
	}

	/**
	 * Exit action of SamplingRunning. It stops the lock, sampling and Bluetooth services.
	 */
	private void samplingRunningExit() {
		Timber.log(Log.DEBUG, "samplingExit executed");
		stopService(new Intent(this, LockService.class));
		// During shutDown, isStarted is left true so that bootComplete resumes sampling on the
		// next start; a normal stop clears it.
		if (!isShuttingDown) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
			edit.putBoolean("isStarted", false);
			edit.commit();
		}

		Intent i = new Intent(this, SamplingService.class);
		stopService(i);
		stopService(new Intent(this, BluetoothService.class));
	}

	private void samplingRunningInside() {
		Timber.log(Log.DEBUG, "samplingEntry executed");
		// The lock service runs only in kiosk mode.
		if (config.KioskMode) startService(new Intent(this, LockService.class));
		id = UUID.randomUUID().toString();
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putBoolean("isStarted", true);
		edit.commit();

		WorkManager workManager = WorkManager.getInstance(this);
		// Daily device update that runs only with a connected network. REPLACE under the unique
		// name swaps out any earlier schedule, so repeated entries into SamplingRunning keep a
		// single job.
		PeriodicWorkRequest myWork = new PeriodicWorkRequest.Builder(UpdateDeviceWorker.class, 1, TimeUnit.DAYS).setConstraints(
				new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
				.build();
		workManager.enqueueUniquePeriodicWork("updateDevice",
				ExistingPeriodicWorkPolicy.REPLACE, myWork);

		Intent i = new Intent(this, SamplingService.class);
		i.putExtra("command", "start");
		// Started as foreground services, which API 26 and later require for starting services
		// from the background. The Bluetooth service starts only when the sensor repository
		// reports connectable sensors.
		ContextCompat.startForegroundService(this, i);
		if (!new LanterenSensorRepository().queryForAllConnectable().isEmpty()) {
			ContextCompat.startForegroundService(this, new Intent(this, BluetoothService.class));
		}

	}
	/**
	 * Entry action of SamplingStopped. It runs on preparing, after each stop and after a
	 * permission denial, and pushes a device update each time.
	 */
	private void samplingStoppedInside() {
		WebUtil.updateDevice(this);
	}

	/**
	 * Compares the stored lastVersion (0 when unset) with the installed versionCode. Example:
	 * stored 2900 and installed 3100 on a coupled device sets isPrepared, then stores 3100. On a
	 * fresh install isCoupled is false, so only the version is stored. onCreate runs this before
	 * init, so init already sees the migrated flag.
	 */
	private void testForUpgrade() {
		long lastVersion = this.lastVersion();
		if (lastVersion < getAppVersion()) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(lanterenXS
					.getInstance()).edit();
			if (lastVersion < 2995 && getInstance().isCoupled()) {
				// installations older than this version that are coupled
				// need to be set to "prepared"
				edit.putBoolean("isPrepared", true);
				edit.commit();
			}
			Timber.log(Log.INFO, "Upgraded lanterenXS from v" + lastVersion()
					+ " to v" + getAppVersion());
			edit.putLong("lastVersion", getAppVersion());
			edit.commit();
		}
	}

	/**
	 * Entry action of Uncoupled. It clears isCoupled, withdraws the informed consent, deletes all
	 * forms and unloads the study scope module. Uncoupled's inside then pushes a device update.
	 */
	private void uncoupledInside() {
		Timber.log(Log.DEBUG, "uncoupledInside executed");
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putBoolean("isCoupled", false);
		edit.commit();
		InformedConsentRepository informedConsentRepository = DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class);
		informedConsentRepository.setInformedConsent(false);
		deleteForms();
		KoinJavaComponent.getKoin().unloadModules(Collections.singletonList(DependencyInjectionKt.getStudyScopeModule()));
	}


	/**
	 * Runs only the permissions warning receiver, found by its action, with a null intent. Called
	 * right before PermissionsGranted is fired.
	 */
	private void updateStudyWarning() {
		broadcastReceivers.stream()
				.filter(lanterenXS::isPermissionsChangedReceiver)
				.forEach(contract -> notifyStudyWarningReceiver(this, contract));
	}


	/**
	 * Subscribes a {@link Observer} to the StateMachine.
	 *
	 * @param observer
	 *            the {@link Observer} to subscribe.
	 */
	public void addObserverToStateMachine(Observer observer) {
		stateMachine.addObserver(observer);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install has to run here, before onCreate touches classes kept in secondary dex
		// files.
		MultiDex.install(this);
	}

	/**
	 * Restarts sampling if it was running before.
	 */
	public void bootComplete() {
		// Reads isStarted, which samplingRunningInside sets and samplingRunningExit clears except
		// during shutDown. If it is set, StartSampling goes through Prepared to SamplingStopped,
		// which moves on to CheckPermissions. In any other control state the event is only logged
		// as unexpected.
		Boolean wasSamplingRunning = this.wasSamplingRunning();
		Timber.log(Log.DEBUG, "Sampling_Started was " + wasSamplingRunning);
		if (stateMachine.sampling != null) {
			Timber.log(Log.DEBUG,
					"SamplingState is " + stateMachine.sampling.toString());
		}
		if (wasSamplingRunning) {
			Timber.log(Log.DEBUG, "Fire BootComplete");
			stateMachine.state.process(stateMachine,
					StateMachine.Event.StartSampling);

		}
	}

	/**
	 * couples the app to the study server.
	 *
	 */
	public void couple() {
		// Only Uncoupled handles Couple; it moves to Coupled, which writes isCoupled. The
		// CoupleTask itself is started separately by startCoupleTask.
		stateMachine.state.process(stateMachine, StateMachine.Event.Couple);
	}

	/*
	 * This is called when the coupling is finished.
	 */
	@Override
	public void coupleComplete(String error) {
		// Detaches this listener and drops the finished task. The error argument is not used.
		if (mCoupleTask != null) {
			mCoupleTask.removeCoupleListener(this);
			mCoupleTask = null;
		}
	}

	/**
	 * Creates the lanterenXS directories on disk. Returns false if a
	 * directory cannot be created.
	 */
	public boolean createXSDirs() throws RuntimeException {
		// The static paths are assigned before anything is created, so the getters return paths
		// even when creation later fails.
		XS_ROOT = this.getFilesDir().getAbsolutePath();
		FORMS_PATH =  XS_ROOT + "/forms";
		LOGS_PATH =  XS_ROOT + "/logs";
		LIBS_PATH =  XS_ROOT + "/libs";
		DEBUG_LOGS_PATH =  XS_ROOT + "/debug";

		INSTANCES_PATH =  XS_ROOT + "/instances";
		CACHE_PATH =  XS_ROOT + "/.cache";
		TMP_IMAGE_PATH =  XS_ROOT + "/image";
		TMP_FILE_PATH =  XS_ROOT + "/files";

		// create a list of directory paths,
		// iterate through, creating them...
		// fail if we cannot create any one...
		String[] dirs = { XS_ROOT, LOGS_PATH, LIBS_PATH, FORMS_PATH, INSTANCES_PATH, CACHE_PATH, DEBUG_LOGS_PATH, TMP_IMAGE_PATH, TMP_FILE_PATH};
		// Stops at the first directory that cannot be created, or that exists but is not a
		// directory, showing a toast and returning false. Directories later in the array are then
		// not attempted. mkdirs also creates any missing parents.
		for (String dirName : dirs) {
			File dir = new File(dirName);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					RuntimeException e = new RuntimeException("Cannot create directory: "+ dirName);
					lanterenXS.getInstance().showToast("Cannot create directory: "+ dirName +". Do you have enough space?", Toast.LENGTH_LONG);
					Timber.log(Log.ERROR, e);
					return false;
				}
			} else {
				if (!dir.isDirectory()) {
					RuntimeException e = new RuntimeException("ODK reports :: " + dirName + " exists, but is not a directory");
					lanterenXS.getInstance().showToast("Cannot create directory: "+ dirName +". Do you have enough space?", Toast.LENGTH_LONG);
					Timber.log(Log.ERROR, e);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Removes a {@link Observer} from the StateMachine.
	 *
	 * @param observer
	 *            the {@link Observer} to unsubscribe.
	 */
	public void deleteObserverFromStateMachine(Observer observer) {
		stateMachine.deleteObserver(observer);
	}

	public boolean flavorHasPermission() {
		return true;
	}


	public int getAmountOfUnreadMessages() {
		StudyRepository studyRepository = DependencyInjectionKt.getFromDatabaseScope(StudyRepository.class);
		return studyRepository.getAmountOfUnreadMessages();
	}

	/** Gets the version number of the App */
	public int getAppVersion() {
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return pinfo.versionCode;
	}

	/** Gets the version name of the App */
	public String getAppVersionName() {
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return pinfo.versionName;
	}

	// if not exists, create root and cache dirs
	public String getCachePath() {
		// Same lazy pattern as the other path getters: the tree is built first while
		// fileDirsCreated is false, and createXSDirs' result is not checked.
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return CACHE_PATH;
	}

	public CoupleTask getCoupleTask() {
		return mCoupleTask;
	}

	/**
	 * Resolved from the database scope on every call rather than cached here, so it follows the
	 * scope reload in shutDown.
	 */
	public synchronized StudyDatabaseHelper getDbHelper() {

		return DependencyInjectionKt.getFromDatabaseScope(StudyDatabaseHelper.class);
	}

	public String getDebugLogsPath() {
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return DEBUG_LOGS_PATH;
	}

	/**
	 * gets the device ID: the UUID already stored in the preferences, or a new
	 * one that is stored if none has been used so far.
	 *
	 * @return string with UUID
	 */
	public String getDeviceID() {
		// commit writes synchronously, so a newly generated id is persisted before it is returned.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings.contains(UUID_PREFERENCE)) {
			return settings.getString(UUID_PREFERENCE, "");
		}
		String uuid = UUID.randomUUID().toString();
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(UUID_PREFERENCE, uuid);
		edit.commit();
		return uuid;
	}

	public String getFormsPath() {
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return FORMS_PATH;
	}

	public HttpAccess getHttpAccess() {
		// Created on first use and reused afterwards. Unlike getHttpContext, this getter is not
		// synchronized.
		if (httpAccess == null) {
			httpAccess = new HttpAccess(this, "lanterenXS Android App");
		}
		return httpAccess;
	}

	/**
	 * Synchronized so that concurrent first callers share one context with one cookie store.
	 */
	public synchronized HttpContext getHttpContext() {
		if (localContext == null) {
			localContext = new SyncBasicHttpContext(new BasicHttpContext());

			org.apache.http.client.CookieStore cookieStore = new BasicCookieStore();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			AgingCredentialsProvider creds = new AgingCredentialsProvider(
					420000 /* 7 mins */);
			localContext.setAttribute(ClientContext.CREDS_PROVIDER, creds);
		}
		return localContext;
	}

	public String getID() {
		return id;
	}

	public String getInstancesPath() {
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return INSTANCES_PATH;
	}

	/**
	 * Gets an Intent to flowNode to call the SamplingService directly at a specific node in the flow
	 */
	public Intent getIntentToFlowNode(Context context, int flowNode) {
		// The destination extra names the flow node the SamplingService should jump to. The id
		// ties the intent to the current sampling run.
		Intent i = new Intent(context, SamplingService.class);
		i.putExtra("destination", flowNode);
		i.putExtra("id", getID());
		return i;
	}

	public String getLibsPath() {
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return LIBS_PATH;
	}

	public synchronized LogRecordDatabaseHelper getLogDbHelper() {

		return DependencyInjectionKt.getFromDatabaseScope(LogRecordDatabaseHelper.class);
	}

	public String getLogsPath() {
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return LOGS_PATH;
	}

	public int getNotificationId() {
		return mNotificationId;
	}

	/**
	 * Returns the NotificationManager or fetches it from the system services if not set yet
	 */
	public NotificationManager getNotificationManager() {
		if (mNotifyMgr != null) {
			return mNotifyMgr;
		}
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntent(Context context,
													   Intent intent) {
		// Service PendingIntent with FLAG_CANCEL_CURRENT, immutable by default.
		return getPendingIntent(context, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntent(Context context,
													   Intent intent, int flags) {
		return getPendingIntent(context, intent, flags, false);
	}
	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntentToBroadcast(
			Context context, Intent intent) {
		// The broadcast variant defaults to FLAG_UPDATE_CURRENT instead.
		return getPendingIntentToBroadcast(context, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntentToBroadcast(
			Context context, Intent intent, int flags) {
		return getPendingIntentToBroadcast(context, intent, flags, false);
	}


	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntent(Context context,
													   Intent intent, int flags, boolean mutable) {
		// The system treats PendingIntents with equal intents and equal request codes as one. A
		// fresh code per call keeps them apart, so CANCEL_CURRENT on one does not cancel another.
		// Example: two calls for the same flow node get codes n and n+1 and stay independent.
		pendingIntentId++;
		return PendingIntentUtil.INSTANCE.getService(context, pendingIntentId, intent, flags, mutable);
	}

	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntentToBroadcast(
			Context context, Intent intent, int flags, boolean mutable) {
		pendingIntentId++;
		return PendingIntentUtil.INSTANCE.getBroadcast(context, pendingIntentId, intent, flags, mutable);
	}


	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntentToActivity(
			Context context, Class activityClass) {
		return getPendingIntentToActivity(context, activityClass, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntentToActivity(
			Context context, Class activityClass, int flags) {
		// Builds a plain intent for the class and always creates the PendingIntent immutable.
		pendingIntentId++;

		Intent nintent = new Intent(context, activityClass);
		return PendingIntentUtil.INSTANCE.getActivity(context, pendingIntentId, nintent, flags, false);
	}

	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntentToActivity(
			Context context, Intent intent) {
		return getPendingIntentToActivity(context, intent, PendingIntent.FLAG_CANCEL_CURRENT);

	}

	/**
	 * Helper method for convenience
	 */
	public synchronized PendingIntent getPendingIntentToActivity(
			Context context, Intent intent, int flags) {
		pendingIntentId++;

		return PendingIntentUtil.INSTANCE.getActivity(context, pendingIntentId, intent, flags, false);
	}

	/**
	 * Helper method for convenience
	 */
	public PendingIntent getPendingIntentToFlowNode(Context context,
													int flowNode) {
		// Service PendingIntent that jumps to the given flow node, with a new request code on each
		// call.
		return getPendingIntent(context, getIntentToFlowNode(context, flowNode));
	}

	public boolean getPlayServicesAvailable() {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns false until setPlayServicesAvailable has stored a result.
		return prefs.getBoolean("play_services_available", false);

	}


	public RestClient.ProbandInfo getProbandInfo() {

		// Loaded once from the proband_info JSON. When nothing is stored, Gson returns null for
		// the null string, probandInfo stays null and the next call tries again. setCrashInfo
		// ignores a null value.
		if (probandInfo == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			String json = prefs.getString("proband_info", null);
			Gson gson = new Gson();
			probandInfo = gson
					.fromJson(json, RestClient.ProbandInfo.class);

			setCrashInfo(probandInfo);
		}
			return probandInfo;
    }

	public RestClient getRestClient() {
		// Built on first use from the stored proband info, possibly null. setProbandInfo replaces
		// it.
		if (restClient == null) {
			renewRestClient(getProbandInfo());
		}
		return restClient;
	}

	// if not exists, create root and cache dirs

	public String getRootPath() {
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return XS_ROOT;
	}

	public StateMachine.State getSamplingState() {
		return stateMachine.sampling;
	}

	public StateMachine.State getState() {
		return stateMachine.state;
	}


	public String getTmpFilePath() {
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return TMP_FILE_PATH;
	}

	public String getTmpImagePath() {
		if (!fileDirsCreated) {
			createXSDirs();
		}
		return TMP_IMAGE_PATH;
	}

    @Override
	public Configuration getWorkManagerConfiguration() {
		// WorkManager workers run one at a time on a single background thread, with the package
		// name as the default process.
		return new Configuration.Builder()
				.setExecutor(Executors.newSingleThreadExecutor())
				.setDefaultProcessName(getPackageName())
				.build();
	}

    /**
	 * Method handles an Exception on smartphone level.
	 */
	public void handleException(Throwable e) {
		// Shows the generic error toast and logs the throwable; it does not rethrow.
		showToast(getString(R.string.generic_error), Toast.LENGTH_LONG);
		Timber.log(Log.ERROR, e);
	}

	/**
	 * initialize the {@link StateMachine} from the stored coupling and
	 * preparation state.
	 */
	public void init() {
		// Restores the control state from stored flags. Not coupled gives Uncoupled. Coupled and
		// prepared gives Prepared, with sampling in SamplingStopped and upload in
		// UploadInitialized. Coupled only gives Coupled. Only ControlInitialized handles the Init
		// events, so a repeat call is logged, or ignored when Prepared receives InitPrepared.
		Timber.log(Log.DEBUG, "init executed");
		if (isCoupled()) {
			if (isPrepared()) {
				stateMachine.state
						.process(stateMachine, StateMachine.Event.InitPrepared);

			} else {
				stateMachine.state
						.process(stateMachine, StateMachine.Event.InitCoupled);

			}
		} else {
			stateMachine.state
					.process(stateMachine, StateMachine.Event.InitUncoupled);

		}
	}

	/**
	 * Fires InitPrepared whatever the stored flags say. It has an effect only from
	 * ControlInitialized.
	 */
	public void initPrepare() {
		stateMachine.state.process(stateMachine,
				StateMachine.Event.InitPrepared);
	}

	/**
	 * Installs an uncaught exception handler that logs the exception before
	 * passing it on to the previous handler.
	 */
	protected void initUncaughtExceptionHandlerAndInitializeCrashHandler() {
		Timber.i("Init uncaught exception handler");
		final Thread.UncaughtExceptionHandler defaultExceptionHandler =
				Thread.getDefaultUncaughtExceptionHandler();

		// The previous default handler is captured first and called after logging, so the usual
		// crash handling still follows.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			Timber.e("Uncaught exception detected");
			Timber.e(e);
			defaultExceptionHandler.uncaughtException(thread, e);
		});
	}

	/** Initializes logging with Timber. The flag enables or disables Crashlytics collection. */
	protected void initializeLanterenLogging(boolean useCrashLog) {
		LanterenLogTree lanterenLogTree = new LanterenLogTree(20000);
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(useCrashLog);
		// The tree is planted before the first log line, so the startup message already goes
		// through it.
		Timber.plant(lanterenLogTree);
		Timber.log(Log.INFO, "Initialize lanterenXS Application");
	}

	public boolean isCoupled() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isCoupled", false);
	}

	public Boolean isCoupledOrPrepared() {
		// Reads the in-memory control state, not the preferences. SilentCouple, Uncoupled and
		// ControlInitialized all give false.
		if (stateMachine.state == StateMachine.State.Prepared
				|| stateMachine.state == StateMachine.State.Coupled) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isKioskMode() {
		return config.KioskMode;
	}

	public boolean useAnimations() {
		return config.UseAnimations;
	}

	public Intent getHomeScreenIntent(Context context) {
		return new Intent(context, HomeScreenActivity.class);
	}

	public boolean isLanterenActivityIsVisible() {
		return lanterenActivityIsVisible;
	}

	public boolean isPrepared() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isPrepared", false);
	}

	public Boolean isSamplingRunning() {
		// True only in Prepared with the sampling slot on SamplingRunning. While CheckPermissions
		// is active it returns false.
		if (stateMachine.state == StateMachine.State.Prepared
				&& stateMachine.sampling == StateMachine.State.SamplingRunning) {
			return true;
		} else {
			return false;
		}
	}

	public Long lastVersion() {
		// Returns 0 until testForUpgrade first stores a version.
		return PreferenceManager.getDefaultSharedPreferences(this).getLong("lastVersion", 0);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
	}


	@Override
	public void onActivityPaused(Activity activity) {
		lanterenActivityIsVisible = false;
	}


	@Override
	public void onActivityResumed(Activity activity) {
		lanterenActivityIsVisible = true;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}


	@Override
	public void onActivityStarted(Activity activity) {
	}


	@Override
	public void onActivityStopped(Activity activity) {
	}

	/*
	 * This is called when the coupling is canceled.
	 */
	@Override
	public void onCanceled() {
		// Same cleanup as coupleComplete, for a cancelled coupling.
		if (mCoupleTask != null) {
			mCoupleTask.removeCoupleListener(this);
			mCoupleTask = null;
		}
	}

	/**
	 * This is called when the lanterenXS is first instantiated.
	 */
	@Override
	public void onCreate() {
		// FirebaseInitProvider does this before onCreate on a phone; where providers start late (Robolectric) it
		// has not run yet.
		FirebaseApp.initializeApp(this);
		startDI(); //Dependency Injection should be initialized as early as possible
		// Set right after dependency injection, so the methods called later in onCreate that reach
		// the app through getInstance find it.
		singleton = this;

		// Resolved only after startDI, because it comes from Koin.
		permissionUtil = (PermissionUtil) KoinJavaComponent.get(PermissionUtil.class);

		this.registerActivityLifecycleCallbacks(this);
		boolean preferenceEnablingCrashReport = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("crash_report", true);
		boolean appFlavorAllowsForCrashReporting = getInstance().flavorHasPermission();
		// Crash reporting is on when the crash_report preference, true by default, is set and the
		// flavor allows it. flavorHasPermission returns true here.
		boolean usingCrashlytics = preferenceEnablingCrashReport && appFlavorAllowsForCrashReporting;

		initializeLanterenLogging(usingCrashlytics);
		initUncaughtExceptionHandlerAndInitializeCrashHandler();

		// RxAndroidBle logs only at error level, routed into Timber under the library's tag.
		LogOptions errorLogger = new LogOptions.Builder().setLogLevel(Log.ERROR).setLogger((priority, tag, message) -> {
			Timber.tag(tag).log(priority, message);
		}).build();

		RxBleClient.updateLogOptions(errorLogger);

		LogManager.setLogger(new BeaconLogger(false));

		logExitReason();
		logStandbyBucket();

		// Stored before createNotificationChannels, which uses it.
		mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancel any notification we may have received while restarting
		mNotifyMgr.cancelAll();

		// With readAgain false, XML defaults are applied only if they were never applied before,
		// so values the user changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		initStrictMode();
		// testForUpgrade must run before init, because it can set isPrepared, which init reads.
		testForUpgrade();
		createXSDirs();
		// Receivers are registered before bootComplete, so updateStudyWarning finds the
		// permissions receiver when a permission check grants sampling.
		createAndRegisterReceiver();
		createNotificationChannels();
		Environment4.setHasExternalSdCard(getApplicationContext());
		// RxJava errors that cannot be delivered to a subscriber go through handleRxError.
		RxJavaPlugins.setErrorHandler((throwable) -> handleRxError(throwable));
		// Removes a leftover signature file; delete returns false when there is none.
		new File(InformedConsentSignatureFragment.SIGNATURE_TEMP_PATH).delete();

		try {
			// Loads the AsyncTask class here, on the thread running onCreate, so its static setup
			// happens now. A failure is only logged.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			Timber.log(Log.ERROR, e, "Could not load AsyncTask" + e.getMessage());
		}

		if (areServicesRunning()) {
			Timber.log(Log.WARN, "Unexpected Application Restart while services still are running!");
		}
		// Restores the state first, then resumes sampling if isStarted was set. super.onCreate
		// runs last.
		init();
		bootComplete();
		super.onCreate();
	}
	@Override
	public void onTerminate() {
		// The platform calls onTerminate only in emulated process environments, not on production
		// devices, so this unregistering does not run there.
		broadcastReceivers.stream()
				.map(BroadcastReceiverContract::getBroadcastReceiver)
				.forEach(receiver -> unregisterStoredReceiver(this, receiver));
		unregisterActivityLifecycleCallbacks(this);
		super.onTerminate();
	}

	/**
	 * Fires the Prepare event of the state machine.
	 */
	public void prepare() {
		// Handled by Coupled and SilentCouple. From Coupled it enters Prepared with
		// SamplingStopped and UploadInitialized. From SilentCouple it restores the sampling
		// substate that was active before the silent sync.
		stateMachine.state.process(stateMachine,
				StateMachine.Event.Prepare);
	}

	@Override
	public void progressUpdate(String message) {
	}



	public void setAmountOfUnreadMessages(int amountOfUnreadMessages) {
		// Stored through the study repository, the same place getAmountOfUnreadMessages reads
		// from.
		StudyRepository studyRepository = DependencyInjectionKt.getFromDatabaseScope(StudyRepository.class);
		studyRepository.setAmountOfUnreadMessages(amountOfUnreadMessages);
	}

	public void setCrashInfo(RestClient.ProbandInfo probandInfo) {
		if (probandInfo != null) {
			// The user id joins instanceUrl, "/", studyId, "/probands/#" and probandId as text, so
			// a null instanceUrl appears as "null" in it. The Instance key is set only when
			// instanceUrl is present.
			FirebaseCrashlytics.getInstance().setUserId(
					probandInfo.instanceUrl + "/" + probandInfo.studyId + "/probands/#" + probandInfo.probandId);
			FirebaseCrashlytics.getInstance().setCustomKey("StudyId", probandInfo.studyId);
			FirebaseCrashlytics.getInstance().setCustomKey("ProbandId", probandInfo.probandId);
			if (probandInfo.instanceUrl != null) {
				FirebaseCrashlytics.getInstance().setCustomKey("Instance", probandInfo.instanceUrl.toString());
			}
		}
	}

	/** Stores whether google play services are available.
	 *
	 * @param result true if google play is available. */
	public void setPlayServicesAvailable(Boolean result) {
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putBoolean("play_services_available", result);
        edit.commit();
	}



	public void setProbandInfo(RestClient.ProbandInfo probandInfo) {
		// The cached copy, the rest client and the crash keys are all updated together, so later
		// getters see the new proband.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();

		// prefs settings not able to save objects, so we do it manually
		Gson gson = new Gson();
		String inputString = gson
				.toJson(probandInfo);
		edit.putString("proband_info", inputString);
		edit.commit();
        this.probandInfo = probandInfo;
		renewRestClient(probandInfo);

		setCrashInfo(probandInfo);
	}

	public Window setWindowFlags(Window window) {
		// SDK_INT > 21 means API 22 and up. Fullscreen follows kiosk mode both ways, so the flag
		// is cleared when kiosk mode is off. The same window is returned for chaining.
		if (Build.VERSION.SDK_INT > 21) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		if (lanterenXS.getInstance().config.ShowAboveLock) {
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
		if (lanterenXS.getInstance().config.KioskMode) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		return window;
	}




	public void showToast(CharSequence messsage, int length) {
		ToastUtilKt.showToast(this, messsage, length);
	}

	public void shutDown() {
		Timber.log(Log.DEBUG, "Shutting down...");
		// The flag is set before StopSampling, so SamplingRunning's exit keeps isStarted true for
		// the next start. SamplingService is also stopped directly, which covers states where
		// StopSampling has no effect. Uploads then stop and the database scope is reloaded.
		isShuttingDown = true;
		stateMachine.state.process(stateMachine,
				StateMachine.Event.StopSampling);

		Intent i = new Intent(this, SamplingService.class);
		stopService(i);

		//also stop the UploadService
		UploadService.stop(lanterenXS.getInstance());

		DependencyInjectionKt.reloadDatabaseScope();
	}

	public void silentCouple() {
		// Only Prepared handles SilentSync. It exits the sampling and upload substates and
		// Prepared, then enters SilentCouple. The previous substates stay in their slots for the
		// later Prepare.
		stateMachine.state.process(stateMachine,
				StateMachine.Event.SilentSync);
	}

	protected void silentCoupleInside() {
		Timber.log(Log.DEBUG, "silentCoupleEntry executed");
	}

	/**
	 * Starts a {@link CoupleTask} that refreshes the coupling or couples with the given URL.
	 *
	 * @return the started CoupleTask, or null if the coupling URL is malformed
	 */
	public CoupleTask startCoupleTask(Intent intent, String coupleURL) {
		try {
			// A REFRESH extra selects refresh mode, with true as the default when the extra is not
			// a boolean; otherwise the given URL is set. The listener is attached after execute.
			mCoupleTask = new CoupleTask(this);

			if (intent.hasExtra("REFRESH"))
				mCoupleTask.setRefresh(intent.getBooleanExtra("REFRESH", true));
			else {
				mCoupleTask.setCoupleURL(coupleURL);
			}

			mCoupleTask.execute(0);
			mCoupleTask.addCoupledListener(this);

			return mCoupleTask;

		} catch (MalformedURLException e) {
			// A malformed URL leaves no task stored and returns null, which callers have to check.
			Timber.log(Log.ERROR, "Malformed coupling URL: " + coupleURL);
			mCoupleTask = null;
			return null;
		}
	}

	public void startDI(){
		// Called first in onCreate; anything resolved from Koin or a database scope depends on it.
		DependencyInjectionKt.start(this);
	}

	public void startSampling() {
		stateMachine.state.process(stateMachine,
				StateMachine.Event.StartSampling);
	}

	public void startUpload() {
		// Reaches the upload substate only while Prepared. In the other control states the event
		// is logged as unexpected.
		stateMachine.state.process(stateMachine,
				StateMachine.Event.StartUpload);
	}

	public void stopSampling() {
		stateMachine.state.process(stateMachine, StateMachine.Event.StopSampling);
	}

	public void sync() {
		stateMachine.state.process(stateMachine, StateMachine.Event.Sync);
	}

	public void uncouple() {
		// Handled by Coupled and Prepared. From Prepared, the sampling and upload substates are
		// exited first, which stops running services.
		stateMachine.state.process(stateMachine, StateMachine.Event.Uncouple);
	}

	protected void uploadInside() {
		// Inside action of UploadRunning. It starts the upload service.
		Timber.log(Log.DEBUG, "uploadEntry executed");
		UploadService.start(lanterenXS.getInstance());
	}

	public void uploaded() {
		// Moves UploadRunning back to UploadInitialized. Every other upload or sampling substate
		// passes the event on to an empty parent.
		stateMachine.state.process(stateMachine, StateMachine.Event.Uploaded);
	}

	/**
	 * Reads the persisted isStarted flag, not the live state.
	 */
	public Boolean wasSamplingRunning() { return  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isStarted", false);	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

    /**
     * Hierarchical machine with three slots. state holds the control state; sampling and upload
     * hold the substates used while Prepared. Observers registered through the application
     * subscribe to this Observable.
     */
    public static class StateMachine extends Observable {
        lanterenXS context;
		lanterenXS.StateMachine.State sampling;

		lanterenXS.StateMachine.State state;

		lanterenXS.StateMachine.State upload;

        StateMachine(lanterenXS context) {
            this.context = context;
            this.state = lanterenXS.StateMachine.State.ControlInitialized;
        }

        /**
         * Enters each given state in order: entry first, then the slot is pointed at the last
         * argument, then inside. Because the slot is set before any inside runs, an event fired
         * from an inside action, as checkPermissionsInside does, already reaches the final state.
         * Example: enterSampling(Sampling, SamplingStopped) sets sampling to SamplingStopped, then
         * runs Sampling's empty inside and samplingStoppedInside.
         */
        private void enterSampling(lanterenXS.StateMachine.State... states) {
            State[] newState = states;
            int length = newState.length;
            int index = 0;
            while (index < length) {
                State state = newState[index];
                state.entry(this);
                this.sampling = newState[newState.length - 1];
                state.inside(this);
                index++;
            }
        }

        /**
         * Same order as enterSampling, applied to the control slot.
         */
        private void enterState(lanterenXS.StateMachine.State... states) {
            State[] newState = states;
            int length = newState.length;
            int index = 0;
            while (index < length) {
                State state = newState[index];
                state.entry(this);
                this.state = newState[newState.length - 1];
                state.inside(this);
                index++;
            }
        }

        /**
         * Same order as enterSampling, applied to the upload slot.
         */
        private void enterUpload(lanterenXS.StateMachine.State... states) {
            State[] newState = states;
            int length = newState.length;
            int index = 0;
            while (index < length) {
                State state = newState[index];
                state.entry(this);
                this.upload = newState[newState.length - 1];
                state.inside(this);
                index++;
            }
        }

        /**
         * Calls exit on the given state and on each parent up to and including last, so last must
         * be that state or one of its ancestors. Example: exitAll(SamplingRunning, Sampling) runs
         * samplingRunningExit, then Sampling's empty exit. The slot keeps its old value.
         */
        private void exitAll(lanterenXS.StateMachine.State state, lanterenXS.StateMachine.State last) {
			State current = state;
            while (true) {
                current.exit(this);
                if (current == last) {
                    return;
                }
                current = current.parent;
            }
        }

		/**
		 * Each constant handles events in process. Substates pass unhandled events to their
		 * parent, and the Sampling and Upload parents drop them without a warning.
		 */
		public enum State {
			ControlInitialized(null) {
				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					case InitUncoupled:
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Uncoupled);
						break;
					case InitCoupled:
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Coupled);
						break;
					// Prepared is entered first, so preparedInside runs before the sampling and
					// upload substates are entered.
					case InitPrepared:
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Prepared);
						controlMachine
								.enterSampling(lanterenXS.StateMachine.State.Sampling,
										lanterenXS.StateMachine.State.SamplingStopped);
						controlMachine.enterUpload(
								lanterenXS.StateMachine.State.Upload,
								lanterenXS.StateMachine.State.UploadInitialized);
						break;
					default:
						Timber.log(Log.WARN,
								"Unexpected switch case in ControlInitialized: "
										+ event.name());
						break;
					}
				}
			},
			Uncoupled(null) {
				@Override
				void inside(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.uncoupledInside();
					// Runs after the local state has been cleared.
					WebUtil.updateDevice(lanterenXS.getInstance());
				}

				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					case Couple:
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Coupled);
						break;
					default:
						Timber.log(Log.WARN, "Unexpected switch case in Uncoupled: "
								+ event.name());
						break;
					}
				}
			},
			Coupled(null) {
				@Override
				void inside(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.coupledInside();
				}

				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					case Prepare:
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Prepared);
						controlMachine
								.enterSampling(lanterenXS.StateMachine.State.Sampling,
										lanterenXS.StateMachine.State.SamplingStopped);
						controlMachine.enterUpload(
								lanterenXS.StateMachine.State.Upload,
								lanterenXS.StateMachine.State.UploadInitialized);
						break;
					case Uncouple:
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Uncoupled);
						break;
					default:
						Timber.log(Log.WARN,
								"Unexpected switch case in Coupled: "
										+ event.name());
						break;
					}
				}
			},
			Prepared(null) {
				@Override
				void exit(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.preparedExit();
				}

				@Override
				void inside(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.preparedInside();
				}

				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					case InitPrepared:
						// already prepared
						break;
					// Sync, SilentSync and Uncouple leave Prepared completely: the sampling and
					// upload chains exit first, then Prepared clears isPrepared. Sync goes on to
					// Coupled, which writes isCoupled again.
					case Sync:
						controlMachine.exitAll(controlMachine.sampling,
								lanterenXS.StateMachine.State.Sampling);
						controlMachine.exitAll(controlMachine.upload,
								lanterenXS.StateMachine.State.Upload);
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Coupled);
						break;
					case SilentSync:
						controlMachine.exitAll(controlMachine.sampling,
								lanterenXS.StateMachine.State.Sampling);
						controlMachine.exitAll(controlMachine.upload,
								lanterenXS.StateMachine.State.Upload);
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.SilentCouple);
						break;
					case Uncouple:
						controlMachine.exitAll(controlMachine.sampling,
								lanterenXS.StateMachine.State.Sampling);
						controlMachine.exitAll(controlMachine.upload,
								lanterenXS.StateMachine.State.Upload);
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Uncoupled);
						break;
					// Sampling and upload events go to both substates, and each reacts only to its
					// own. Example: StartSampling in UploadInitialized reaches the empty Upload
					// parent and is dropped, while SamplingStopped moves to CheckPermissions.
					case Uploaded:
						controlMachine.upload.process(controlMachine, event);
						controlMachine.sampling.process(controlMachine, event);
						break;
					case StopSampling:
						controlMachine.upload.process(controlMachine, event);
						controlMachine.sampling.process(controlMachine, event);
						break;
					case StartSampling:
						controlMachine.upload.process(controlMachine, event);
						controlMachine.sampling.process(controlMachine, event);
						break;
					case StartUpload:
						controlMachine.upload.process(controlMachine, event);
						controlMachine.sampling.process(controlMachine, event);
						break;
					// Permission results matter only to CheckPermissions, so they skip the upload
					// slot.
					case PermissionsGranted:
					case PermissionsDenied:
						controlMachine.sampling.process(controlMachine, event);
						break;
					default:
						Timber.log(Log.WARN, "Unexpected switch case in Prepared: "
								+ event.name());
						break;
					}
				}
			},
			Sampling(lanterenXS.StateMachine.State.Prepared) {
				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
				}
			},
			SamplingStopped(lanterenXS.StateMachine.State.Sampling) {
				@Override
				void inside(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.samplingStoppedInside();
				}

				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					// StartSampling always goes through the permission check before sampling runs.
					case StartSampling:
						this.exit(controlMachine);
						controlMachine
								.enterSampling(lanterenXS.StateMachine.State.CheckPermissions);
						break;
					default:
						parent.process(controlMachine, event);
						break;
					}
				}
			},
			CheckPermissions(lanterenXS.StateMachine.State.Sampling) {
				@Override
				void inside(lanterenXS.StateMachine controlMachine) {
					//checks the permissions to prevent running without them
					controlMachine.context.checkPermissionsInside();
				}

				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
						// Reached from inside checkPermissionsInside, while
						// CheckPermissions.inside is still on the stack.
						case PermissionsGranted:
							this.exit(controlMachine);
							controlMachine.enterSampling(lanterenXS.StateMachine.State.SamplingRunning);
							break;
						case PermissionsDenied:
							this.exit(controlMachine);
							controlMachine.enterSampling(lanterenXS.StateMachine.State.SamplingStopped);
							break;
						default:
							parent.process(controlMachine, event);
							break;
					}
				}
			},
			/**
			 * Entering refreshes the warnings and then starts the services; exiting stops them.
			 */
			SamplingRunning(lanterenXS.StateMachine.State.Sampling) {
				@Override
				void exit(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.samplingRunningExit();
				}

				@Override
				void inside(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.generateWarnings();
					controlMachine.context.samplingRunningInside();
				}

				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					case StopSampling:
						this.exit(controlMachine);
						controlMachine
								.enterSampling(lanterenXS.StateMachine.State.SamplingStopped);
						break;
					default:
						parent.process(controlMachine, event);
						break;
					}
				}
			},
			Upload(lanterenXS.StateMachine.State.Prepared) {
				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
				}
			},
			UploadInitialized(lanterenXS.StateMachine.State.Upload) {
				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					// UploadRunning's inside starts the upload service; Uploaded later returns
					// here.
					case StartUpload:
						this.exit(controlMachine);
						controlMachine
								.enterUpload(lanterenXS.StateMachine.State.UploadRunning);
						break;
					default:
						parent.process(controlMachine, event);
						break;
					}
				}
			},
			UploadRunning(lanterenXS.StateMachine.State.Upload) {
				@Override
				void inside(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.uploadInside();
				}

				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					case Uploaded:
						this.exit(controlMachine);
						controlMachine
								.enterUpload(lanterenXS.StateMachine.State.UploadInitialized);
						break;
					default:
						parent.process(controlMachine, event);
						break;
					}
				}
			},
			/**
			 * On Prepare, the upload substate restarts at UploadInitialized, but sampling is
			 * re-entered with the substate stored before the silent sync. If that was
			 * SamplingRunning, its inside runs again and restarts the services exitAll had
			 * stopped; if it was CheckPermissions, the check runs again.
			 */
			SilentCouple(null) {
				@Override
				void inside(lanterenXS.StateMachine controlMachine) {
					controlMachine.context.silentCoupleInside();
				}

				@Override
				void process(
						lanterenXS.StateMachine controlMachine,
						lanterenXS.StateMachine.Event event) {
					switch (event) {
					case Prepare:
						this.exit(controlMachine);
						controlMachine
								.enterState(lanterenXS.StateMachine.State.Prepared);
						controlMachine.enterUpload(
								lanterenXS.StateMachine.State.Upload,
								lanterenXS.StateMachine.State.UploadInitialized);
						controlMachine
								.enterSampling(lanterenXS.StateMachine.State.Sampling,
										controlMachine.sampling);
						break;
					default:
						Timber.log(Log.WARN,
								"Unexpected switch case in SilentCouple: "
										+ event.name());
						break;
					}
				}
			};

			/**
			 * Null for control states. Substates point at Sampling or Upload, which point at
			 * Prepared. exitAll and the default branches follow this link.
			 */
			lanterenXS.StateMachine.State parent;

			State(lanterenXS.StateMachine.State parent){
				this.parent = parent;
			}

			/**
			 * The default entry, exit and inside do nothing, and constants override only what they
			 * need. No constant here overrides entry.
			 */
			void entry(lanterenXS.StateMachine controlMachine) {
			}

			void exit(lanterenXS.StateMachine controlMachine) {
			}

			void inside(lanterenXS.StateMachine controlMachine) {
			}

			abstract void process(lanterenXS.StateMachine controlMachine,
								  lanterenXS.StateMachine.Event event);
		}

		/**
		 * The Init events are handled only by ControlInitialized and, for InitPrepared, ignored by
		 * Prepared. Every other event is matched by the state currently holding the relevant slot.
		 */
		enum Event {
			InitUncoupled, InitCoupled, InitPrepared, Couple, StartSampling, StopSampling, SilentSync, StartUpload, Uploaded, Prepare, Sync, Uncouple, PermissionsGranted, PermissionsDenied
		}
	}
}
