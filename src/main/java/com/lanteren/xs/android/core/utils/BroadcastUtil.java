package com.lanteren.xs.android.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastUtil {

    /**
     * Flags -1 registers without a flag (system broadcasts); other flags are passed from API 26
     * on, where registerReceiver takes them.
     */
    public static Intent registerBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return registerBroadcastReceiver(context, receiver, filter, null, flags);
    }

    /** As above; a non-null broadcastPermission is the permission that a sender must hold. */
    public static Intent registerBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, int flags) {
        if (flags == -1 || AndroidVersionUtil.isLower(26)) {
            return context.registerReceiver(receiver, filter, broadcastPermission, null);
        }
        return context.registerReceiver(receiver, filter, broadcastPermission, null, flags);
    }
}
