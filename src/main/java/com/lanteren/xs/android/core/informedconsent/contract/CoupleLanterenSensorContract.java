/*
 * Defines the presenter and view pair for the screen that couples a sensor and collects algorithm
 * parameters. The view forwards user actions to the presenter: check capability, delete data on
 * the sensor, stop a measurement, cancel, or pick a sensor by name and MAC. The presenter answers
 * through the view's dialogs, errors, sensor label and parameter UI. The fragment reads the check
 * state from getCheckIsRunningObservable.
 */
package com.lanteren.xs.android.core.informedconsent.contract;

import com.lanteren.xs.android.core.BasePresenter;
import com.lanteren.xs.android.core.BaseView;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.informedconsent.presenter.CoupleLanterenSensorPresenter;

import io.reactivex.k;

import java.util.List;

public interface CoupleLanterenSensorContract {

    interface Presenter extends BasePresenter {

        void checkSensorIsCapable();

        void cancelCheckSensor();

        void deleteDataOnSensor();

        void stopMeasurement();

        /**
         * The fragment calls this only with a non-empty name and MAC, next to
         * resetSensorCheckStatus.
         */
        void setLanterenSensor(String sensorName, String sensorMac);

        /**
         * Returns null until a sensor has been set; the fragment treats null as "no sensor
         * chosen".
         */
        LanterenSensor getSensorForId();

        Algorithm getAlgorithm();

        void resetSensorCheckStatus();

        /**
         * The fragment hands transformToUiData to this value in onResume; each status carries
         * running, successful and finished flags.
         */
        k<CoupleLanterenSensorPresenter.SensorCheckStatus> getCheckIsRunningObservable();
    }

    /**
     * Implemented by CoupleLanterenSensorFragment.
     */
    interface View extends BaseView<Presenter> {

        void enableValidation();

        void showDisconnectMessage();

        void showDeleteDataOnSensorDialog();

        void updateSensorUI(LanterenSensor sensor);

        void showSensorIsNotCapableError();

        Algorithm getAlgorithm();

        List<AlgorithmVariable> collectAlgorithmValues();

        void showMeasurementRunningDialog();

        void buildAlgorithmUI(List<AlgorithmVariable> algorithmVariables);

        void showException(Throwable throwable);
    }
}
