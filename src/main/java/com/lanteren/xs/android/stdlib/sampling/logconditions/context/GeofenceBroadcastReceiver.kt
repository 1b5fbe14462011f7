/*
 * Receives geofence broadcasts and posts each one, converted to a GeofencingEvent, to the default
 * EventBus for its subscribers.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.GeofencingEvent
import org.greenrobot.eventbus.EventBus

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    private val eventBus by lazy { EventBus.getDefault() }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is dropped without posting.
        if (intent != null) eventBus.post(GeofencingEvent.fromIntent(intent))
    }

}
