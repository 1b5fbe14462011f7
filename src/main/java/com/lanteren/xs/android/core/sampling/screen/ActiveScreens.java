package com.lanteren.xs.android.core.sampling.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screens now in front, by tag (each adds itself when shown and removes itself when hidden); one list for
 * the process.
 */
public class ActiveScreens {
    private static ActiveScreens instance = null;

    private final List<String> screens = new ArrayList<>();

    public static synchronized ActiveScreens getInstance() {
        if (instance == null) {
            instance = new ActiveScreens();
        }
        return instance;
    }

    public synchronized void add(String tag) {
        screens.add(tag);
    }

    public synchronized void remove(String tag) {
        screens.remove(tag);
    }

    /** True while any screen of the app is in front. */
    public synchronized boolean isActive() {
        return !screens.isEmpty();
    }
}
