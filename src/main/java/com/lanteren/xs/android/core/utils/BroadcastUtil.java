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
        if (flags == -1 || AndroidVersionUtil.isLower(26)) {
            return context.registerReceiver(receiver, filter);
        }
        return context.registerReceiver(receiver, filter, flags);
    }
}
