package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.telecom.TelecomManager;

/**
 * Kiosk mode: the apps a participant may use besides this one.
 */
public class AllowedAppsUtil {

    /**
     * component is "package/class". This app, the system UI (notifications, recents) and the
     * default dialer (emergency calls) are allowed.
     */
    public static boolean isAllowed(String component, Context context) {
        String packageName = component.contains("/") ? component.substring(0, component.indexOf('/')) : component;
        if (packageName.equals(context.getPackageName()) || packageName.equals("com.android.systemui")) {
            return true;
        }
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecom != null && packageName.equals(telecom.getDefaultDialerPackage());
    }
}
