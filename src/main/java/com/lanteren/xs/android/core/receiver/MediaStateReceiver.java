/*
 * Reacts to external media broadcasts. On mount it calls the application's init and then
 * bootComplete, in that order. On eject it calls shutDown, and it ignores any other action.
 */
package com.lanteren.xs.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;

import timber.log.Timber;

public class MediaStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant side means a null action cannot throw here.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            Timber.tag("MediaStateReceiver").log(Log.DEBUG, "Media Mounted");
            lanterenXS.getInstance().init();
            lanterenXS.getInstance().bootComplete();
        } else if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            Timber.tag("MediaStateReceiver").log(Log.DEBUG, "Media Ejected");
            lanterenXS.getInstance().shutDown();
        }
    }
}
