/*
 * Declares the presenter and view pair for coupling a sensor during informed consent. The
 * presenter runs and cancels a capability check whose progress is published as SensorCheckStatus
 * values, stores the chosen sensor by name and MAC, and holds the algorithm. The view shows
 * dialogs and errors, refreshes the sensor display, and builds and reads back the algorithm
 * inputs.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import io.reactivex.Observable
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.informedconsent.model.SensorCheckStatus

interface InformedConsentCoupleSensorContract {
    interface Presenter : BasePresenter {
        fun checkSensorIsCapable()
        fun cancelCheckSensor()
        fun getCheckIsRunningObservable(): Observable<SensorCheckStatus>

        fun stopMeasurement()

        fun setLanterenSensor(name: String, mac: String)
        fun resetSensorCheckStatus()
        fun deleteDataOnSensor()

        val algorithm: Algorithm
        /**
         * May return null, and updateSensorUI accepts the same nullable LanterenSensor.
         */
        fun getSensorForId(): LanterenSensor?
    }

    interface View : BaseView<Presenter> {
        fun showMeasurementRunningDialog()
        fun showDisconnectMessage()
        fun showSensorUpdateDialog()
        fun showSensorIsNotCapableError()
        fun showDeleteDataOnSensorDialog()
        fun showBatteryLevelIsLow()
        fun showException(throwable: Throwable)

        fun updateSensorUI(sensor: LanterenSensor?)

        fun enableValidation()
        fun buildAlgorithmUI(algorithmVariables: List<AlgorithmVariable>)
        fun collectAlgorithmValues(): List<AlgorithmVariable>
    }
}
