/*
 * Listens for every notification posted on the device and republishes each one on the app-wide
 * default EventBus as a NotificationEvent. The event carries the posting package name and the
 * length of the notification's text extra, so subscribers learn of notifications without getting
 * the text itself.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.notifications;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.greenrobot.eventbus.EventBus;

public class NotificationAccessService extends NotificationListenerService {

    private EventBus eventBus;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter i = new IntentFilter();
        i.addAction(NotificationAccessService.class.getName());
        // The default bus is the one that subscribers such as triggers register on, and onCreate
        // sets it before any notification callback runs.
        eventBus = EventBus.getDefault();
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn != null) {
            Notification noti = sbn.getNotification();
            if (noti != null) {
                Bundle extras = noti.extras;
                CharSequence title = (CharSequence) extras.get(Notification.EXTRA_TEXT);
                if (title != null) {
                    eventBus.post(new NotificationEvent(sbn.getPackageName(), title.length()));
                } else {
                    // A notification without a text extra still produces an event, with length 0.
                    eventBus.post(new NotificationEvent(sbn.getPackageName(), 0));
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
