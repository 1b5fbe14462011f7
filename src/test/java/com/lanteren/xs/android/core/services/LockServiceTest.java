/*
 * Runs LockService against running-task lists set on ActivityManager's shadow and follows the
 * activities and services it starts and stops. While a task from another package is in front, the
 * service starts HomeScreenActivity and OverlayService, and the overlay's window then holds a
 * HUDView. Once the home task is in front, the service stops OverlayService. The first reaction
 * comes when the main looper is idled after the start. The second comes only after the looper's
 * clock moves on, which shows the service checks the tasks repeatedly, not once.
 */
package com.lanteren.xs.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.core.activities.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

/** Kiosk mode: an app that is not allowed in front brings the home screen back under the overlay; an allowed one ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockServiceTest {

    @Test
    public void aForbiddenAppBringsTheHomeScreenAndTheOverlayAnAllowedOneRemovesIt() {
        Application app = ApplicationProvider.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo home = task(1, new ComponentName(app, HomeScreenActivity.class));
        // ActivityManager lists running tasks with the one in front first, so the game from
        // another package leads here.
        shadowOf(activityManager).setTasks(Arrays.asList(task(7, new ComponentName("com.example.game", "com.example.game.Main")), home));

        // The controller is kept so the service can be destroyed at the end.
        ServiceController<LockService> lock = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Started activities and started services are read from separate queues, and each getNext
        // call consumes what it returns.
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent overlayIntent = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.class.getName(), overlayIntent.getComponent().getClassName());
        // The overlay is built from the intent the lock service sent, so it sees the same extras.
        OverlayService overlay = Robolectric.buildService(OverlayService.class, overlayIntent).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.getSystemService(WindowManager.class));
        assertTrue(windows.getViews().stream().anyMatch(view -> view instanceof HUDView));

        // These are the same two tasks, now with the home screen in front.
        shadowOf(activityManager).setTasks(Arrays.asList(home, task(7, new ComponentName("com.example.game", "com.example.game.Main"))));
        // Moving the main looper's clock 500 ms ahead lets the lock service run its next check of
        // the tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service keeps its repeated checks from running on after the test.
        lock.destroy();
    }

    private static ActivityManager.RunningTaskInfo task(int id, ComponentName top) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.id = id;
        info.topActivity = top;
        return info;
    }
}
