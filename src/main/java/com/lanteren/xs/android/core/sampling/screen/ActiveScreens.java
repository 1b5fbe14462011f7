package com.lanteren.xs.android.core.sampling.screen;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's screens that are in the foreground now, by tag (added in onResume, removed in
 * onPause).
 */
public final class ActiveScreens {

    private static final ActiveScreens INSTANCE = new ActiveScreens();

    private final Set<String> screens = new LinkedHashSet<>();

    private ActiveScreens() {
    }

    public static ActiveScreens getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String tag) {
        screens.add(tag);
    }

    public synchronized void remove(String tag) {
        screens.remove(tag);
    }

    public synchronized boolean contains(String tag) {
        return screens.contains(tag);
    }

    public synchronized boolean isEmpty() {
        return screens.isEmpty();
    }

    /** True while any screen of the app is in front. */
    public synchronized boolean isActive() {
        return !screens.isEmpty();
    }
}
