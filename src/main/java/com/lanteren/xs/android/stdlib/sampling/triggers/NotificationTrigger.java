/*
 * Fires a flow trigger whenever a notification from a selected app is posted. init parses the
 * semicolon-separated filter and fetches the default EventBus. When the source starts running, the
 * trigger subscribes to NotificationEvent and starts the notification service that posts them;
 * both are undone when it stops. Each event whose package name starts with one of the filter
 * entries, or any event if the filter is empty, calls trigger with the package name.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationAccessService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

@FlowNodeAnnotation(androidPermissions = "com.lanteren.xs.android.permission.ACCESS_NOTIFICATIONS", description = "Trigger when a notification arrives. Please note: Notifications arrive very often, keep in mind to not bother your participants to often. ", category = "Context", name = "Notification Trigger", visibility = Level.ALPHA, weight = "1060")
public class NotificationTrigger extends Trigger {

    @FlowNodePropertyAnnotation(defaultValue = "com.whatsapp", description = "Only react to the given packages (Separated with ';')", name = "Filter", visibility = Level.ALPHA)
    public String filterPackagesString = "";
    private String[] filterPackages;
    private Intent intent;
    private EventBus eventBus;

    @Override
    public void init() {
        this.intent = new Intent(getContext(), NotificationAccessService.class);
        eventBus = EventBus.getDefault();
        // Only the whole string is trimmed and lowercased before splitting, so
        // "com.WhatsApp;org.telegram" becomes {"com.whatsapp", "org.telegram"}.
        filterPackages = filterPackagesString.trim().toLowerCase(Locale.ENGLISH).split(";");
    }

    @Subscribe
    public void onEvent(NotificationEvent event) {
        if (isFilteredPackage(event)) {
            trigger("Notification arrived: " + event.getPackageName());
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean running) {
        if (running) {
            eventBus.register(this);
            getContext().startService(intent);
        } else {
            eventBus.unregister(this);
            getContext().stopService(intent);
        }
    }

    private boolean isFilteredPackage(NotificationEvent event) {
        // Tests the raw property rather than the parsed array, and an empty property accepts every
        // package. Matching is by prefix, so the entry com.whatsapp also accepts com.whatsapp.w4b.
        if (!filterPackagesString.equals("")) {
            for (String pk : filterPackages) {
                if (event.getPackageName().startsWith(pk)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
