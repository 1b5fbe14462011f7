package com.lanteren.xs.android.core.utils;

import android.os.Build;

/**
 * Compares the running SDK level with a given API level.
 */
public class AndroidVersionUtil {

    public static boolean isEqualOrHigher(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isHigher(int apiLevel) {
        return Build.VERSION.SDK_INT > apiLevel;
    }

    public static boolean isLower(int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }
}
