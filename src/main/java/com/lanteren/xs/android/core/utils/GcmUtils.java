package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The push registration: the sender and scope a token is asked for, and where the token is kept.
 */
public class GcmUtils {
    /** The push project's sender id (a placeholder, like the OAuth credentials in CoupleTask). */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String SCOPE = "GCM";
    public static final String PROPERTY_REG_ID = "registration_id";

    public static void storeRegistrationId(Context context, String regId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }
}
