/*
 * Runs a Bluetooth LE scan for the scan-devices screen and hands matching results to the view.
 * start builds the scan settings before it subscribes, so the settings exist when
 * startBleDiscovery uses them; stop disposes that subscription. Each result must pass a name check
 * and a signal-strength check before view.addNewScanResult receives it, while scan errors go
 * through handleException to view.showError.
 */
package com.lanteren.xs.android.core.bluetooth.features.scandevices;

import android.util.Log;
import timber.log.Timber;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.polidea.rxandroidble2.exceptions.BleScanException;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class ScanDevicesPresenter implements ScanDevicesContract.Presenter {

    /**
     * Results must be strictly stronger than this value: an RSSI of -70 is dropped and -69 passes.
     */
    public final static int MIN_RSSI = -70;

    private RxBleClient rxBleClient;
    private Disposable subscription;
    private ScanSettings scanSettings;
    private ScanDevicesContract.View view;

    public ScanDevicesPresenter(RxBleClient rxBleClient, ScanDevicesContract.View view) {
        this.rxBleClient = rxBleClient;
        this.view = view;

        // Registers this presenter with the view during construction, so the view holds it before
        // start is called.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Scan mode 2 (low latency), callback type 1 (all matches)
        scanSettings = new ScanSettings.Builder()
                .setScanMode(2)
                .setCallbackType(1)
                .build();

        startBleDiscovery();
    }

    @Override
    public void stop() {
        stopBleDiscovery();
    }

    private void startBleDiscovery() {
        // The empty filter array sets no restriction at scan level, so all narrowing happens in
        // the two filters below. The subscription is kept so that stop can dispose it.
        subscription = rxBleClient
                .scanBleDevices(scanSettings, new ScanFilter[0])
                .filter((Predicate<ScanResult>) scanResult -> isLanterenDevice(scanResult))
                .filter((Predicate<ScanResult>) scanResult -> scanResult.getRssi() > MIN_RSSI)
                .subscribe((Consumer<ScanResult>) view::addNewScanResult, (Consumer<Throwable>) throwable -> handleException(throwable));
    }

    /**
     * BleScanException errors only go to the view. All other errors are also passed to Timber.log
     * first.
     */
    private void handleException(Throwable throwable) {
        if (!(throwable instanceof BleScanException)) {
            Timber.log(Log.ERROR, String.valueOf(throwable), new Object[0]);
        }
        view.showError(throwable.getMessage());
    }

    private boolean isLanterenDevice(ScanResult scanResult) {
        // A device that reports no name is rejected, and any other name must begin with the exact,
        // case-sensitive prefix.
        return  (scanResult.getBleDevice().getName() != null && scanResult.getBleDevice().getName().startsWith("LANTEREN"));
    }

    private void stopBleDiscovery() {
        // The null check makes stop do nothing before start or after an earlier stop. Clearing the
        // field keeps a repeated stop from disposing the same subscription twice.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
