/*
 * Calls connect on the owner's sensor handle on whatever thread runs it (connectSensor starts a
 * new one), then reports true as onConnected and false as onConnectionFailed.
 */
package com.lanteren.xs.android.sensors.sampling.sensors.lanteren;

class ConnectRunnable implements Runnable {
    final LanterenEkgMoveSensor owner;

    ConnectRunnable(LanterenEkgMoveSensor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //++++++++++++++ Connect to Sensor ++++++++++++++//
        if (owner.sensor.connect()) {
            owner.onConnected();
        } else {
            owner.onConnectionFailed();
        }
    }
}
