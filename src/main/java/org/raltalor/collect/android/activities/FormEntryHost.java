package org.raltalor.collect.android.activities;

import android.content.Context;
import android.content.Intent;
import android.view.Window;

/**
 * What FormEntryActivity needs from the application it runs in: implemented by the application
 * class (getApplication()).
 */
public interface FormEntryHost {
    /**
     * Sets the window flags all of the app's screens use (kiosk mode, above the lock screen).
     */
    Window setWindowFlags(Window window);

    boolean isKioskMode();

    boolean useAnimations();

    /**
     * The folder the instances are written into.
     */
    String getInstancesPath();

    /**
     * The folder item formats write temporary pictures into.
     */
    String getTmpImagePath();

    /**
     * The folder for files kept only while they are shown.
     */
    String getCachePath();

    /**
     * A service intent to the sampling flow node with the given id.
     */
    Intent getIntentToFlowNode(Context context, int flowNode);

    /**
     * The intent opening the home screen, started when a form intent names no form.
     */
    Intent getHomeScreenIntent(Context context);

    void showToast(CharSequence message, int length);
}
