package com.lanteren.xs.android.core.utils;

public class TestUtil {

    private static Boolean runningTest;

    /** True when the AndroidX test platform is on the class path, i.e. under a test runner. */
    public static synchronized boolean isRunningTest() {
        if (runningTest == null) {
            try {
                Class.forName("androidx.test.platform.app.InstrumentationRegistry");
                runningTest = true;
            } catch (ClassNotFoundException e) {
                runningTest = false;
            }
        }
        return runningTest;
    }
}
