/*
 * Declares two interfaces for the Bluetooth layer. Controller covers connecting, reconnecting and
 * stopping sensors, exposes per-sensor connection state, and adds, removes and checks algorithms.
 * Service covers enabling the adapter, a delayed connection by MAC id, and writing single data
 * points.
 */
package com.lanteren.xs.android.core.bluetooth.service;

import com.lanteren.xs.android.apiclient.data.LanterenDataPoint;
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;

import io.reactivex.k;

import java.util.Map;

public interface BluetoothContract {

    interface Controller {
         void establishBluetoothConnection();

         void stopAllSensors();

         void terminateBluetoothConnection();

         void reconnectToSensor(String macId);

         /**
          * Returns the same per-sensor map type as getConnectionObservables, but wrapped in k.
          */
         k<Map<LanterenSensor, k<ConnectionStateModel>>> getConnectionStateObservable();

         Map<LanterenSensor, k<ConnectionStateModel>> getConnectionObservables();

         /**
          * Each of the three algorithm methods reports its outcome as a boolean.
          */
         boolean addAlgorithm(AbstractAlgorithm algorithm);

         boolean removeAlgorithm(AbstractAlgorithm algorithm);

         boolean containsAlgorithm(AbstractAlgorithm algorithm);

         void writeBufferedDateToUnisens();
    }

    interface Service {

        void enableBluetoothAdapterIfNecessary();

        void delayedConnectToSensor(String macId);

        boolean writeDataToUnisens(LanterenDataPoint writeDataToUnisens);
    }
}
