// Stand-in for the Doki library (JitPack only, not served here). The real one asks a web service how a phone maker
// treats background apps; that service can't be reached from here, so every lookup starts and then fails.
package dev.doubledot.doki.api.tasks;

import java.io.IOException;

public class DokiApi {
    private DokiApiCallback callback;

    public void setCallback(DokiApiCallback callback) {
        this.callback = callback;
    }

    public void getManufacturer(String manufacturer) {
        if (callback != null) {
            callback.onStart();
            callback.onError(new IOException("The manufacturer service can't be reached for " + manufacturer));
        }
    }
}
