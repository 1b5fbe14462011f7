/*
 * The overlay view is added to the window manager when the service is created and removed when it
 * is destroyed, so the cover lasts exactly as long as the service runs.
 */
package com.lanteren.xs.android.core.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;

/**
 * Started by LockService while an app that is not allowed is in front: covers the screen with a
 * HUDView until LockService stops it.
 */
public class OverlayService extends Service {
    private HUDView hudView;

    @Override
    public void onCreate() {
        super.onCreate();
        hudView = new HUDView(this);
        // A full-screen application overlay that is not focusable, so key input still goes to the
        // window beneath it. TYPE_APPLICATION_OVERLAY needs API 26 and the permission to draw over
        // other apps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(hudView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hudView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(hudView);
            hudView = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
