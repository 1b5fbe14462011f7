package com.lanteren.xs.android.core.bluetooth.features.scandevices;

import com.lanteren.xs.android.core.BasePresenter;
import com.lanteren.xs.android.core.BaseView;
import com.polidea.rxandroidble2.scan.ScanResult;

/**
 * The screen that scans for Lanteren sensors and lets the participant pick one.
 */
public interface ScanDevicesContract {

    interface View extends BaseView<Presenter> {
        void addNewScanResult(ScanResult scanResult);

        void showError(String message);
    }

    interface Presenter extends BasePresenter {
    }
}
