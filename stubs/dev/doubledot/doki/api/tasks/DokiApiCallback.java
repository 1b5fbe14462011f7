// Stand-in for the Doki library (JitPack only, not served here): what a manufacturer lookup reports.
package dev.doubledot.doki.api.tasks;

import dev.doubledot.doki.api.models.DokiManufacturer;

public interface DokiApiCallback {
    void onStart();

    void onSuccess(DokiManufacturer response);

    void onError(Throwable error);
}
