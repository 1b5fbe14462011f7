// Stand-in for the Doki library (JitPack only, not served here): the phone this runs on.
package dev.doubledot.doki.models;

import android.os.Build;

public class Device {
    public final String manufacturer = Build.MANUFACTURER;
    public final String model = Build.MODEL;
}
