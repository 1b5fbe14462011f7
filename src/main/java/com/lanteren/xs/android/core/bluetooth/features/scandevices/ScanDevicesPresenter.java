package com.lanteren.xs.android.core.bluetooth.features.scandevices;

import c.a.a_2;

import com.polidea.rxandroidble2.a.e;
import com.polidea.rxandroidble2.a.f;
import com.polidea.rxandroidble2.ad;
import com.polidea.rxandroidble2.exceptions.BleScanException;

import io.reactivex.b.c_2;
import io.reactivex.c.g;
import io.reactivex.c.k;

public class ScanDevicesPresenter implements ScanDevicesContract.Presenter {

    /**
     * Only results whose signal value is strictly above this pass, so a reading of exactly -70 is
     * dropped.
     */
    public final static int MIN_RSSI = -70;

    private ad rxBleClient;
    private c_2 subscription;
    private f scanSettings;
    private ScanDevicesContract.View view;

    public ScanDevicesPresenter(ad rxBleClient, ScanDevicesContract.View view) {
        this.rxBleClient = rxBleClient;
        this.view = view;

        // The view gets its presenter here, before start() has run.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Scan mode 2 (low latency), callback type 1 (all matches)
        scanSettings = new f.a_2()
                .a(2)
                .b(1)
                .a();

        startBleDiscovery();
    }

    @Override
    public void stop() {
        stopBleDiscovery();
    }

    private void startBleDiscovery() {
        // A result must pass both the name filter and the signal filter before the view sees it.
        subscription = rxBleClient
                .a(scanSettings, new com.polidea.rxandroidble2.a.c_2[0])
                .a((k<e>) scanResult -> isLanterenDevice(scanResult))
                .a((k<e>) scanResult -> scanResult.b() > MIN_RSSI)
                .a((g<e>) view::addNewScanResult, (g<Throwable>) throwable -> handleException(throwable));
    }

    /**
     * BleScanException errors only go to the view. All other errors are also passed to a_2.a
     * first.
     */
    private void handleException(Throwable throwable) {
        if (!(throwable instanceof BleScanException)) {
            a_2.a(6, String.valueOf(throwable), new Object[0]);
        }
        view.showError(throwable.getMessage());
    }

    /**
     * A null name never matches, and the prefix check is case-sensitive.
     */
    private boolean isLanterenDevice(e scanResult) {
        return  (scanResult.a().a() != null && scanResult.a().a().startsWith("LANTEREN"));
    }

    /**
     * Clearing the field makes any further call do nothing until a new scan starts.
     */
    private void stopBleDiscovery() {
        if (subscription != null) {
            subscription.a();
            subscription = null;
        }
    }
}
