package com.lanteren.xs.android.sensors.sampling.listeners;

/**
 * This interface is implemented by all objects that want to receive updates on a sensor collection's connection status.
 *
 */
public interface CollectionConnectionListener {

    /**
     * Invoked when connected.
     */
    void onCollectionConnected();

    /**
     * Invoked when it cannot connect or connection is lost.
     */
    void onCollectionDisconnected();
}
