package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lanteren.xs.android.core.application.lanterenXS;

public class MediaStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            Crashlytics.log(Log.DEBUG, "MediaStateReceiver", "Media Mounted");
            // On mount, init runs before bootComplete, both on the app singleton.
            lanterenXS.getInstance().init();
            lanterenXS.getInstance().bootComplete();
        } else if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            Crashlytics.log(Log.DEBUG, "MediaStateReceiver", "Media Ejected");
            // Eject shuts the app down. Any other action is ignored.
            lanterenXS.getInstance().shutDown();
        }
    }
}
