package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds a removable SD card among the app's external storage volumes.
 */
public class Environment4 {

    private static File externalStorageDevice = null;

    /**
     * The first external files dir that is removable and mounted marks the card; its volume root
     * is the part of the path before "/Android/".
     */
    public static synchronized void setHasExternalSdCard(Context context) {
        externalStorageDevice = null;
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/");
                externalStorageDevice = new File(index > 0 ? path.substring(0, index) : path);
                return;
            }
        }
    }

    public static synchronized boolean hasSdCard() {
        return externalStorageDevice != null;
    }

    public static synchronized File getExternalStorageDevice() {
        return externalStorageDevice;
    }
}
