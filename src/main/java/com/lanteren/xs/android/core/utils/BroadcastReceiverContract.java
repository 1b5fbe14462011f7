package com.lanteren.xs.android.core.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A receiver with its filter and its registration flag (Context.RECEIVER_EXPORTED,
 * RECEIVER_NOT_EXPORTED, or -1 for system broadcasts registered without a flag).
 */
public class BroadcastReceiverContract {
    private final BroadcastReceiver broadcastReceiver;
    private final IntentFilter intentFilter;
    private final int broadcastReceiverAccessibility;

    public BroadcastReceiverContract(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int broadcastReceiverAccessibility) {
        this.broadcastReceiver = broadcastReceiver;
        this.intentFilter = intentFilter;
        this.broadcastReceiverAccessibility = broadcastReceiverAccessibility;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public int getBroadcastReceiverAccessibility() {
        return broadcastReceiverAccessibility;
    }
}
