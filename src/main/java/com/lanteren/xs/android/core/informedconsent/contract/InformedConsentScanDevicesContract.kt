package com.lanteren.xs.android.core.informedconsent.contract

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import scan.ScanDevice

interface InformedConsentScanDevicesContract {

    interface View : BaseView<Presenter> {
        fun showError(errorMessage: String)
        /**
         * Called for each ScanDevice the view should add to its results.
         */
        fun addNewScanResult(device: ScanDevice)
    }

    interface Presenter: BasePresenter {

    }
}
