package com.lanteren.xs.android.core.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A receiver with its filter and its registration flag (Context.RECEIVER_EXPORTED,
 * RECEIVER_NOT_EXPORTED, or -1 for system broadcasts registered without a flag), and the permission
 * that a sender must hold, if any.
 */
public class BroadcastReceiverContract {
    private final BroadcastReceiver broadcastReceiver;
    private final IntentFilter intentFilter;
    private final int broadcastReceiverAccessibility;
    private final String broadcastPermission;

    public BroadcastReceiverContract(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int broadcastReceiverAccessibility) {
        this(broadcastReceiver, intentFilter, broadcastReceiverAccessibility, null);
    }

    public BroadcastReceiverContract(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int broadcastReceiverAccessibility, String broadcastPermission) {
        this.broadcastReceiver = broadcastReceiver;
        this.intentFilter = intentFilter;
        this.broadcastReceiverAccessibility = broadcastReceiverAccessibility;
        this.broadcastPermission = broadcastPermission;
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

    public String getBroadcastPermission() {
        return broadcastPermission;
    }
}
