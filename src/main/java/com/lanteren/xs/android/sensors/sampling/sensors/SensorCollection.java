package com.lanteren.xs.android.sensors.sampling.sensors;

import android.content.Context;
import android.util.Log;

import com.lanteren.xs.android.sensors.sampling.SensorEventListener;
import com.lanteren.xs.android.sensors.sampling.listeners.CollectionConnectionListener;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * A collection of sensors, like the internal hardware sensors, a demo sensor collection and bluetooth sensor collections as well as USB sensors for example.
 * We basically map each sensor ability to its own collection.
 *
 */
public abstract class SensorCollection {

    protected final String TAG = getClass().getSimpleName();
    /**
     * Only these two values do anything in notifyConnectionListeners; any other value is ignored.
     */
    protected final int CONNECTION_ESTABLISHED = 0, CONNECTION_LOST = 1;
    // Flag which is set to true if connected or connecting (waiting for response / buffering).
    protected boolean connected = false;
    // Flag which is set to true if initialized.
    protected boolean initialized = false;
    // ID
    protected int id = -1;
    // All sensors that belong to this collection.
    protected List<Sensor> sensors = new ArrayList<>();
    // List of connection listeners.
    protected Set<CollectionConnectionListener> connectionListeners = new LinkedHashSet<>();

    /**
     * Gets the Sensor Collection's name.
     */
    public String collectionName() {
        // SensorManager matches lookups and duplicates on this canonical class name; it is null
        // for anonymous and local classes.
        return this.getClass().getCanonicalName();
    }

    /**
     * Connects the sensor collection.
     */
    public boolean connect() {
        // The base version only sets the flag and notifies no listener, so connection listeners
        // hear nothing until a subclass notifies them.
        connected = true;
        return true;
    }

    /**
     * Returns true if the collection is connected to or is (physically) available.
     */
    public boolean connected() {
        return connected;
    }

    /**
     * Checks if both collections are of the same type and have the same ID.
     *
     * @param collection The collection to compare with.
     */
    public boolean equals(SensorCollection collection) {
        // An overload, not an override of equals(Object), so hash sets and List.contains or remove
        // do not use it.
        return collection.collectionName().equals(this.collectionName()) && collection.getID() == id;
    }

    /**
     * Returns the collection's ID.
     *
     * @return The ID. -1 if not set.
     */
    public int getID() {
        return id;
    }

    /**
     * Gets the first sensor that has the specified sensor type.
     *
     * @param typeName Sensor type's name
     * @return Sensor or null if not found.
     */
    public Sensor getSensor(String typeName) {
        List<Sensor> list = getSensorList(typeName);
        // The first match in the insertion order of sensors.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Returns a list of all sensors with the specified sensor type.
     * If typeTag is "" or "*", all sensors of the collection are returned.
     *
     * @param typeTag The SensorType's tag.
     */
    public List<Sensor> getSensorList(String typeTag) {
        List<Sensor> list = new LinkedList<>();

        // "" and "*" both mean all sensors, and a null tag throws. The result is a new list the
        // caller may change.
        if (typeTag.equals("") || typeTag.equals("*")) {
            list.addAll(sensors);
        } else {
            for (Sensor sensor : sensors) {
                // Every sensor needs a non-null type here.
                if (sensor.getType().tag().equals(typeTag)) {
                    list.add(sensor);
                }
            }
        }
        return list;
    }

    /**
     * Returns a list of all sensors.
     *
     * @see #getSensorList(String)
     */
    public List<Sensor> getSensorList() {
        return getSensorList("*");
    }

    /**
     * Retrieves a list of all unique SensorTypes supported by the collection.
     */
    public Set<SensorType> getSensorTypesList() {
        List<Sensor> sensorList = getSensorList();
        // Duplicate types collapse according to SensorType's equals, and the result has no order.
        HashSet<SensorType> typeSet = new HashSet<>(sensorList.size());
        for (Sensor s : sensorList) {
            typeSet.add(s.getType());
        }
        return typeSet;
    }

    /**
     * Returns true if the collection has an ID.
     */
    public boolean hasID() {
        // -1 marks "no ID", so setID(-1) leaves the collection unassigned.
        return id != -1;
    }

    /**
     * Initializes the sensor collection.
     *
     * @param context The context to initialize with.
     */
    public void init(Context context) {
        // The subclasses shown check this flag before calling super, so their setup runs only
        // once.
        initialized = true;
    }

    /**
     * Notifies all listeners on connection status of the collection.
     *
     * @param connectionEvent The connection status change.
     */
    public void notifyConnectionListeners(int connectionEvent) {
        for (CollectionConnectionListener listener : connectionListeners) {
            switch (connectionEvent) {
                case CONNECTION_ESTABLISHED:
                    listener.onCollectionConnected();
                    break;
                case CONNECTION_LOST:
                    listener.onCollectionDisconnected();
                    break;
            }
        }
    }

    /**
     * Registers a listener which is notified on connection status changes.
     *
     * @param listener The connection listener.
     */
    public void registerConnectionListener(CollectionConnectionListener listener) {
        connectionListeners.add(listener);
        // A disconnected collection is asked to connect instead of notifying; the new listener
        // hears of the connection only if connect notifies.
        if (!connected) {
            connect();
        } else {
            // Every listener, not just the new one, gets onCollectionConnected again.
            notifyConnectionListeners(CONNECTION_ESTABLISHED); // (initially) send connection status as well...
        }
    }

    /**
     * Registers a listener on a specific sensor.
     *
     * @param listener The sensor event listener.
     * @param sensor   The sensor to listen to.
     * @param rate     Sensor events should be delivered us microseconds, 10^6 us = 1 s
     * @return True if the listener was registered.
     */
    public abstract boolean registerListener(SensorEventListener listener, Sensor sensor, int rate);

    /**
     * Sets the ID the collection has to have.
     *
     * @param id The ID.
     * @return True on success, false if already set.
     */
    public boolean setID(int id) {
        // The ID can be set only once; later calls are refused and return false.
        if (!hasID()) {
            this.id = id;
            return true;
        } else {
            Timber.log(Log.DEBUG, "Id already set.");
            return false;
        }
    }

    /**
     * Destroys the collection.
     */
    public void destroy() {

    }

    /**
     * Unregisters a connection listener.
     *
     * @param listener The connection listener.
     */
    public void unregisterConnectionListener(CollectionConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Unregisters a listener on a specific sensor.
     *
     * @param listener The sensor event listener.
     * @param sensor   The sensor it listens to.
     */
    public abstract void unregisterListener(SensorEventListener listener, Sensor sensor);

}
