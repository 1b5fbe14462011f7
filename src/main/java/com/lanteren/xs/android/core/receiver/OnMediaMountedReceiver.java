package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanteren.xs.android.core.application.lanterenXS;

import timber.log.Timber;

/**
 * Registered by lanterenXS for the media actions: a mounted medium restores the study state and
 * restarts sampling that ran before; an unmounted or removed one shuts the app down.
 */
public class OnMediaMountedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Timber.d("Media state changed: %s", action);
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            lanterenXS.getInstance().init();
            lanterenXS.getInstance().bootComplete();
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
            lanterenXS.getInstance().shutDown();
        }
    }
}
