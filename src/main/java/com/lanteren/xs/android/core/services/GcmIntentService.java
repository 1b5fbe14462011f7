/*
 * Handles push messages from Google Cloud Messaging. onHandleIntent passes regular messages to
 * onMessage, which reads a text command from the "message" extra and drives the application
 * singleton to couple, wipe its data, start or stop sampling, upload results or record unread
 * messages. For unread messages, setNotification builds a notification from the stored count and
 * then broadcasts MESSAGE_RECEIVED. The receiver's wake lock is released after every intent,
 * whatever its type.
 */
package com.lanteren.xs.android.core.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import timber.log.Timber;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.MessageActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.receiver.GcmBroadcastReceiver;
import com.lanteren.xs.android.core.communication.CoupleTask;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.core.utils.FileUtil;
import com.lanteren.xs.android.core.utils.PendingIntentUtil;

import java.io.File;

public class GcmIntentService extends IntentService {
    public static final String MESSAGE_RECEIVED = "com.lanteren.xs.android.core.GCMIntentService.MessageReceived";

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Intents with no extras, and send-error or deleted notices, are not acted on; only
        // regular messages reach onMessage.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                onMessage(extras);
                Timber.log(Log.INFO, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void onMessage(Bundle bundle) {
        lanterenXS app = lanterenXS.getInstance();
        Timber.log(Log.INFO, "Received message");
        String message = bundle.getString("message");

        if (message != null) {
            // Commands are matched by prefix, so "stopNow" is handled as "stop". Text that matches
            // no prefix is ignored.
            if (message.startsWith("couple:")) {

                app.silentCouple();

                try {
                    CoupleTask task = new CoupleTask(getApplicationContext());
                    // 7 is the length of "couple:", so "couple:abc" yields the coupling URL "abc".
                    task.setCoupleURL(message.substring(7));
                    // The value returned by get() is discarded. Any exception is logged below, and
                    // the coupling is not retried.
                    task.execute(0).get();
                } catch (Exception e) {
                    Timber.log(Log.ERROR, e, "Error during silent coupling");
                }
            } else if (message.startsWith("wipe")) {
                // Sampling is stopped and the app is shut down before its root directory is
                // deleted recursively.
                app.stopSampling();
                app.shutDown();
                final File rootPath = new File(app.getRootPath());
                FileUtil.deleteRecursive(rootPath);
            } else if (message.startsWith("start")) {
                app.startSampling();
            } else if (message.startsWith("stop")) {
                app.stopSampling();
            } else if (message.startsWith("getResults")) {
                app.startUpload();
            } else if (message.startsWith("newMessages:")) {
                // The suffix must be a decimal integer, so "newMessages:3" stores 3; otherwise
                // parseInt throws NumberFormatException. The count is stored even when no
                // notification is shown.
                app.setAmountOfUnreadMessages(Integer.parseInt(message.substring("newMessages:".length())));
                if(app.config.MessagingEnabled && app.isCoupled()){
                    setNotification();
                }
            }
        }
    }

    private void setNotification() {

        Uri ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_ring))
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(2);
        // From API 26, sound, vibration and lights come from the notification channel, so they are
        // set on the builder only for older releases. The pattern waits 200 ms, vibrates 500 ms,
        // waits 200 ms and vibrates 500 ms; the green light is on for 200 ms and off for 300 ms.
        if(AndroidVersionUtil.isLower(26)) {
                builder.setSound(ringTone, AudioManager.STREAM_NOTIFICATION)
                .setVibrate(new long[]{200, 500, 200, 500})
                .setLights(Color.argb(0xFF, 0x00, 0xFF, 0x00), 200, 300);
        }

        int amountOfMessages = lanterenXS.getInstance().getAmountOfUnreadMessages();
        // Exactly one message uses the singular strings. Every other count, including 0, uses the
        // plural ones with the count as the format argument.
        if (amountOfMessages == 1) {
            builder.setContentTitle(getResources().getString(R.string.notification_text_message_one))
                    .setContentText(getResources().getString(R.string.notification_text_click_one));
        } else {
            builder.setContentTitle(getResources().getString(R.string.notification_text_message_more, amountOfMessages))
                    .setContentText(getResources().getString(R.string.notification_text_click_more));
        }

        PendingIntent contentIntent = PendingIntentUtil.INSTANCE.getActivity(this, 0,
                new Intent(this, MessageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT, false);
        builder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager =
                lanterenXS.getInstance().getNotificationManager();

        // Posting under an id that is already in use replaces that notification instead of adding
        // another.
        mNotificationManager.notify(
                lanterenXS.getInstance().getNotificationId(),
                builder.build());
        sendBroadcast(new Intent(MESSAGE_RECEIVED));
    }

}
