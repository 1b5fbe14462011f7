/*
 * onCreate puts the service in the foreground with its ongoing notification before any command is
 * handled. onStartCommand then either builds the flow once or routes a delivery intent to one node
 * of that flow. The FlowManager field is the only state. It stays null until a start succeeds and
 * goes back to null when building fails or the service is destroyed, so a later start command can
 * try again. Node intents that arrive while no flow runs are logged and dropped.
 */
package com.lanteren.xs.android.core.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.di.DatabaseScope;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowManager;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.screen.ActiveScreens;

import org.koin.java.KoinJavaComponent;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * The foreground service that runs the study's flow. Extra command=start builds the flow from the study database
 * (the current DatabaseScope's) and starts it; an intent with extra "destination" (a flow node id) is handed to that
 * node if it is a BroadcastReceivedListener. Stopping the service stops the flow.
 */
public class SamplingService extends Service {

    private static final int NOTIFICATION_ID = 1202;

    private FlowManager flowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Called in onCreate, so it runs once per service instance and before the first
        // onStartCommand, as a service started in the foreground must call it promptly.
        startForeground(NOTIFICATION_ID, getNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts this sticky service after killing it. The
        // new instance has no FlowManager, so the flow stays stopped until a new start command
        // arrives.
        if (intent == null) {
            return START_STICKY;
        }
        if ("start".equals(intent.getStringExtra("command"))) {
            // A repeated start while a flow runs is ignored, so the nodes are not built a second
            // time.
            if (flowManager == null) {
                startFlow();
            }
        } else if (intent.hasExtra("destination")) {
            deliver(intent);
        }
        return START_STICKY;
    }

    private void startFlow() {
        StudyDatabaseHelper dbHelper = KoinJavaComponent.<DatabaseScope>get(DatabaseScope.class).getFromScope(StudyDatabaseHelper.class);
        flowManager = new FlowManager(this, dbHelper);
        try {
            // createFlow must come before startFlow. If either throws SQLException, the field is
            // set back to null so a later start command can build again.
            flowManager.createFlow();
            flowManager.startFlow();
            Timber.log(Log.INFO, "Flow started with %d nodes", flowManager.getFlowNodes().size());
        } catch (SQLException e) {
            Timber.log(Log.ERROR, e, "Could not build the flow");
            flowManager = null;
        }
    }

    private void deliver(Intent intent) {
        // -1 is only the value used when the extra is missing.
        int destination = intent.getIntExtra("destination", -1);
        FlowNode node = flowManager == null ? null : flowManager.getFlowNode(destination);
        // The second argument tells the node whether the intent came while no app screen was in
        // front, that is, while ActiveScreens is empty.
        if (node instanceof BroadcastReceivedListener) {
            ((BroadcastReceivedListener) node).onBroadcastReceived(intent, !ActiveScreens.getInstance().isActive());
        } else {
            Timber.log(Log.WARN, "No flow node %d takes intents", destination);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the nodes together with the service; nulling the field leaves no stale manager for
        // a later command.
        if (flowManager != null) {
            flowManager.stopFlow();
            flowManager = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification getNotification() {
        String channel = getString(R.string.sampling_notification_channel);
        // Notification channels exist only from Android O on. Creating a channel whose id already
        // exists makes no duplicate, and low importance keeps this ongoing notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channel, getString(R.string.sampling_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.ic_sampling)
                .setContentTitle(getString(R.string.sampling_notification_title))
                .setOngoing(true)
                .build();
    }
}
