/*
 * Receives batches of live data from the device library and forwards each Parameter to the owner's
 * hRefresh handler as a Message carrying the parameter in obj, skipping any other element. The
 * message's what is the column-0 value of row 0 for signals and of row 1 otherwise, cast to int.
 */
package com.lanteren.xs.android.sensors.sampling.sensors.lanteren;

import android.os.Message;

import de.lanteren.sensorinterface.Parameter;

import java.util.Iterator;
import java.util.Vector;

class LiveDataListener implements de.lanteren.sensorinterface.LiveDataListener {
    final LanterenEkgMoveSensor owner;

    LiveDataListener(LanterenEkgMoveSensor owner) {
        this.owner = owner;
    }

    @Override
    public void processLiveData(int sampleTime, long intervallOffset, Vector data) {
        Iterator iterator = data.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof Parameter) {
                Parameter sensorData = (Parameter) o;
                if (sensorData.isSignal()) {
                    owner.hRefresh.sendMessage(Message.obtain(owner.hRefresh, sensorData.getData()[0][0].intValue(), sensorData));
                } else {
                    // Non-signal parameters are also printed to standard output, with row 0
                    // labelled as the sample time and row 1 as the value.
                    System.out.println(sensorData.getParameterName() + " sampletime =" + sensorData.getData()[0][0]);
                    System.out.println(sensorData.getParameterName() + "=" + sensorData.getData()[1][0]);
                    owner.hRefresh.sendMessage(Message.obtain(owner.hRefresh, sensorData.getData()[1][0].intValue(), sensorData));
                }
            }
        }
    }
}
