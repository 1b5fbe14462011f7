/*
 * Limits the foreground to allowed activities. The check runnable polls the top running task every
 * 500 ms while the screen is on. When the top activity isn't allowed, it launches
 * HomeScreenActivity and starts OverlayService, then stops the overlay once an allowed activity is
 * on top. A screen on/off receiver and a foreground listener resume or restart the polling, and
 * they share screenOn, activeId and overlayServiceRunning with it.
 */
package com.lanteren.xs.android.core.services;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.utils.AllowedAppsUtil;
import com.lanteren.xs.android.core.utils.Foreground;

import java.util.List;

public class LockService extends Service {
    private boolean running = true;
    private boolean screenOn = true;

    private ActivityManager activityManager;
    private KeyguardManager keyguardManager;

    private String[] allowedApps = null;
    private Boolean isForeground = true;
    private Handler handler = new Handler();
    private String active = "";
    private int activeId = 0;
    protected boolean overlayServiceRunning;

    /**
     * Field initializers run before this body, so theFilter already exists here even though it is
     * declared further down.
     */
    public LockService() {
        theFilter.addAction("android.intent.action.SCREEN_ON");
        theFilter.addAction("android.intent.action.SCREEN_OFF");
        yourReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("android.intent.action.SCREEN_ON"))
                {
                    screenOn = true;
                    handler.postDelayed(check, 0);
                }
                else if(intent.getAction().equals("android.intent.action.SCREEN_OFF"))
                {
                    screenOn = false;
                }
            }
        };

        foregroundListener = new Foreground.Listener(){
            @Override public void onBecameForeground() {
                isForeground = true;
                if(overlayServiceRunning) {
                    stopService(new Intent(context, OverlayService.class));
                    overlayServiceRunning = false;
                }
            }

            @Override public void onBecameBackground() {
                isForeground = false;
                handler.postDelayed(check, 0);

            }
        };
    }

    Runnable check = new Runnable() {

        @Override
        public void run() {
            if(running) {

                List<ActivityManager.RunningTaskInfo> appProcesses =
                        activityManager.getRunningTasks(3);

                // With fewer than two tasks, the state is left untouched; otherwise the first
                // entry is taken as the top task.
                if (appProcesses.size() >= 2) {
                    ActivityManager.RunningTaskInfo top = appProcesses.get(0);
                    // A task that was already checked is skipped unless the overlay is showing:
                    // top id 42 with activeId 42 and no overlay does nothing, while a showing
                    // overlay is rechecked on every tick.
                    if(top.id != activeId || overlayServiceRunning) {
                        activeId = top.id;
                        // Builds the "package/class" string that AllowedAppsUtil checks.
                        active = top.topActivity.getPackageName();
                        active += "/";
                        active += top.topActivity.getClassName();
                        if(!AllowedAppsUtil.isAllowed(active, getApplicationContext())) {
                            restartAllowedIntent(appProcesses);
                        } else {
                            stopService(new Intent(context, OverlayService.class));
                            overlayServiceRunning = false;
                        }
                    }
                }

                // Rescheduling only while the screen is on ends the loop at screen-off; the
                // SCREEN_ON branch of the receiver posts it again.
                if (screenOn) {
                    handler.postDelayed(check, 500);
                }
            }
        }

        private void restartAllowedIntent(List<ActivityManager.RunningTaskInfo> recentProcesses) {

            Intent intent = new Intent();
            intent.setClass(context, HomeScreenActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            startService(new Intent(context, OverlayService.class));
            overlayServiceRunning = true;
        }
    };

    private final Context context = this;

    private BroadcastReceiver yourReceiver;
    private IntentFilter theFilter = new IntentFilter();
    private Foreground.Listener foregroundListener;


    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at runtime, so the
        // receiver is registered here and unregistered in onDestroy.
        registerReceiver(yourReceiver, theFilter);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Foreground.get(this).addListener(foregroundListener);
        }

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.postDelayed(check, 0);
        // START_STICKY asks the system to recreate the service after it is killed; each start
        // posts the check again.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // running is cleared and pending checks are removed, so the loop cannot post itself again
        // after destruction.
        handler.removeCallbacks(check);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Foreground.get(this).removeListener(foregroundListener);
        }

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered; that case is ignored.
            unregisterReceiver(yourReceiver);
        } catch (IllegalArgumentException e) {

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
