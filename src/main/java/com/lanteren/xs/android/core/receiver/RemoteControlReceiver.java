package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanteren.xs.android.core.application.lanterenXS;

import timber.log.Timber;

/**
 * Starts or stops sampling on the broadcasts START_SAMPLING and STOP_SAMPLING of other apps that hold
 * PERMISSION_REMOTE_CONTROL (a signature permission: apps signed with this app's key).
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    public static final String ACTION_START_SAMPLING = "com.lanteren.xs.android.core.intent.action.START_SAMPLING";
    public static final String ACTION_STOP_SAMPLING = "com.lanteren.xs.android.core.intent.action.STOP_SAMPLING";
    public static final String PERMISSION_REMOTE_CONTROL = "com.lanteren.xs.android.core.permission.REMOTE_CONTROL";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Timber.i("Remote control: %s", action);
        if (ACTION_START_SAMPLING.equals(action)) {
            lanterenXS.getInstance().startSampling();
        } else if (ACTION_STOP_SAMPLING.equals(action)) {
            lanterenXS.getInstance().stopSampling();
        }
    }
}
