package com.lanteren.xs.android.sensors.sampling.sensors.lanteren;

import a.b.a.d;
import a.b.a.g;

import android.os.Message;

import java.util.Iterator;
import java.util.Vector;

/**
 * Forwards each g item of a live batch to owner's handler, so listeners are called on the
 * handler's thread, not the transmitting one.
 */
class LiveDataListener implements d {
    final LanterenEkgMoveSensor owner;

    LiveDataListener(LanterenEkgMoveSensor owner) {
        this.owner = owner;
    }

    @Override
    public void processLiveData(int sampleTime, long intervallOffset, Vector data) {
        Iterator iterator = data.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof g) {
                g sensorData = (g) o;
                if (sensorData.a()) {
                    owner.hRefresh.sendMessage(Message.obtain(owner.hRefresh, sensorData.d()[0][0].intValue(), sensorData));
                } else {
                    System.out.println(sensorData.f() + " sampletime =" + sensorData.d()[0][0]);
                    System.out.println(sensorData.f() + "=" + sensorData.d()[1][0]);
                    // When a() is false, row 0 holds a sample time, so the message code comes from
                    // row 1.
                    owner.hRefresh.sendMessage(Message.obtain(owner.hRefresh, sensorData.d()[1][0].intValue(), sensorData));
                }
            }
        }
    }
}
