/*
 * Adapts the beacon library's logging calls onto Timber. Each of the ten public methods only maps
 * its letter to an android.util.Log priority, passing null as the Throwable in the variants
 * without one, and hands off to the private log method, which filters by priority and then tags
 * and writes the line.
 */
package com.lanteren.xs.android.core.utils.logging;

import android.util.Log;

import timber.log.Timber;

/**
 * Log sink for the beacon library (the methods of its Logger: v, d, i, w, e, each with and without
 * a Throwable), forwarding to Timber. Verbose and debug lines pass only when verbose is set.
 */
public class BeaconLogger implements org.altbeacon.beacon.logging.Logger {

    private final boolean verbose;

    public BeaconLogger(boolean verbose) {
        this.verbose = verbose;
    }

    public void v(String tag, String message, Object... args) {
        log(Log.VERBOSE, null, tag, message, args);
    }

    public void v(Throwable t, String tag, String message, Object... args) {
        log(Log.VERBOSE, t, tag, message, args);
    }

    public void d(String tag, String message, Object... args) {
        log(Log.DEBUG, null, tag, message, args);
    }

    public void d(Throwable t, String tag, String message, Object... args) {
        log(Log.DEBUG, t, tag, message, args);
    }

    public void i(String tag, String message, Object... args) {
        log(Log.INFO, null, tag, message, args);
    }

    public void i(Throwable t, String tag, String message, Object... args) {
        log(Log.INFO, t, tag, message, args);
    }

    public void w(String tag, String message, Object... args) {
        log(Log.WARN, null, tag, message, args);
    }

    public void w(Throwable t, String tag, String message, Object... args) {
        log(Log.WARN, t, tag, message, args);
    }

    public void e(String tag, String message, Object... args) {
        log(Log.ERROR, null, tag, message, args);
    }

    public void e(Throwable t, String tag, String message, Object... args) {
        log(Log.ERROR, t, tag, message, args);
    }

    private void log(int priority, Throwable t, String tag, String message, Object... args) {
        // This relies on the Log constants rising with severity (VERBOSE 2, DEBUG 3, INFO 4). With
        // verbose false, a d call (3 < 4) returns here, while an i call (4) is written.
        if (!verbose && priority < Log.INFO) {
            return;
        }
        // Timber.tag applies only to the next log call on this thread, so tagging and logging stay
        // in one statement.
        Timber.tag(tag).log(priority, t, message, args);
    }
}
