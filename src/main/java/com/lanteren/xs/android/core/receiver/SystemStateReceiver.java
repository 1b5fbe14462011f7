package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanteren.xs.android.core.application.lanterenXS;

import timber.log.Timber;

/**
 * Shuts the app down when the device shuts down (registered by lanterenXS), and restores the study
 * state and the sampling that ran before when the device has booted (manifest).
 */
public class SystemStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Timber.i("System state: %s", action);
        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            lanterenXS.getInstance().shutDown();
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Starting the process has already run init() and bootComplete() in lanterenXS.onCreate.
            lanterenXS.getInstance();
        }
    }
}
