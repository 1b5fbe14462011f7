package com.lanteren.xs.android.core.listeners;

import android.content.Intent;

/**
 * A flow node that gets the intents sent to it through SamplingService (extra "destination" = its id).
 * receivedInBackground tells whether the app had no screen in front when the intent arrived.
 */
public interface BroadcastReceivedListener {
    void onBroadcastReceived(Intent intent, boolean receivedInBackground);
}
