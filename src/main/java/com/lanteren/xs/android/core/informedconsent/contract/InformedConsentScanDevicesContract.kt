/*
 * Declares the view and presenter roles for a screen that lists Bluetooth scan results one at a
 * time and reports errors as text.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.polidea.rxandroidble2.scan.ScanResult

interface InformedConsentScanDevicesContract {

    interface View : BaseView<Presenter> {
        fun showError(errorMessage: String)
        fun addNewScanResult(device: ScanResult)
    }

    interface Presenter: BasePresenter {

    }
}
