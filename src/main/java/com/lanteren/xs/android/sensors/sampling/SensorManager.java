package com.lanteren.xs.android.sensors.sampling;

import android.content.Context;
import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.utils.ObjectCreator;
import com.lanteren.xs.android.sensors.sampling.connectors.BluetoothConnector;
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;
import com.lanteren.xs.android.sensors.sampling.sensors.SensorCollection;
import com.lanteren.xs.android.sensors.sampling.sensors.internal.InternalHardwareSensors;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorType;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorTypes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * The Sensor Manager is similar to the Android Sensor Manager.
 * It provides a simple interface (list) for available Sensor Collections.
 *
 */
public class SensorManager {

    protected final String TAG = getClass().getSimpleName();
    // List of all sensor (collection) data sources.
    protected List<SensorCollection> collections = new ArrayList<>();
    // The Application's context.
    private Context applicationContext;
    // Set once destroy has released the shared connector.
    private volatile boolean destroyed = false;


    /**
     * Creates the Sensor Manager, registers the internal hardware sensor collection and initializes the bluetooth connector.
     */
    public SensorManager(Context context) {
        applicationContext = context;
        // Must come after the context is stored, since registering calls init with
        // applicationContext.
        registerCollection(new InternalHardwareSensors());

        // Initialize the bluetooth connector.
        BluetoothConnector.init(applicationContext);
    }

    /**
     * Destroys the sensor manager
     */
    public void destroy() {
        for (SensorCollection sc : collections) {
            // Each collection is torn down before the shared Bluetooth connector.
            sc.destroy();
        }

        BluetoothConnector.destroy();
        destroyed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Also releases the connector when the manager is collected without destroy having run;
        // after destroy nothing is released here.
        if (!destroyed) {
            BluetoothConnector.destroy();
        }
    }

    /**
     * Retrieves the specified Sensor Collection.
     *
     * @param collectionName The Sensor Collection's (class) name
     * @return The Sensor Collection, newly created if it couldn't be found.
     */
    public SensorCollection getSensorCollection(String collectionName) {
        return getSensorCollection(collectionName, -1);
    }

    /**
     * Retrieves all registered sensor collections.
     */
    public List<SensorCollection> getSensorCollections() {
        // Returns the live list, so changes made by callers alter the registered collections.
        return collections;
    }

    /**
     * Returns a list of Sensors that have the specified Sensor Type.
     *
     * @param typeTag The Tag of the Sensor Type.
     */
    public List<Sensor> getSensorList(String typeTag) {
        // Sensors are concatenated in registration order, so the internal hardware sensors come
        // first.
        List<Sensor> sensorList = new LinkedList<>();

        for (SensorCollection col : collections) {
            sensorList.addAll(col.getSensorList(typeTag));
        }

        return sensorList;
    }

    /**
     * Returns a list of all global Sensor Types.
     */
    public List<SensorType> getSensorTypes() {
        return SensorTypes.getTypes();
    }

    /**
     * Registers a Sensor Collection.
     *
     * @param col The Sensor Collection.
     */
    public void registerCollection(SensorCollection col) {
        for (SensorCollection c : collections) {
            // Uses the same-type-and-ID overload; a duplicate is dropped without init being
            // called.
            if (c.equals(col)) {
                return;
            }
        }
        collections.add(col);
        col.init(applicationContext);
    }

    /**
     * Unregisters a Sensor Collection.
     */
    public void unregisterCollection(SensorCollection col) {
        // List.remove uses equals(Object), not the same-type-and-ID overload, and the removed
        // collection is not destroyed.
        collections.remove(col);
    }

    /**
     * Retrieves the Sensor Collection with the specified name and ID.
     *
     * @param collection The Sensor Collection's (class) name
     * @param id         The Sensor Collection's ID or -1 for none.
     * @return The Sensor Collection, newly created if it couldn't be found.
     */
    public SensorCollection getSensorCollection(String collection, int id) {
        for (SensorCollection col : collections) {
            if (col.collectionName().equals(collection) && col.getID() == id) {
                return col;
            }
        }
        // Use a collection of that name that has no ID yet.
        for (SensorCollection col : collections) {
            // Claims the first collection of that name that has no ID yet; from then on its ID is
            // fixed.
            if (col.collectionName().equals(collection) && !col.hasID()) {
                col.setID(id);
                return col;
            }
        }
        Timber.log(Log.DEBUG, "No collection " + collection + ", " + id + " found.");
        try {
            Lib.libsToString(lanterenXS.getInstance().getDbHelper().getLibDao().queryForAll());
        } catch (SQLException e) {
        }
        // Create new collection.
        SensorCollection col =
                (SensorCollection) ObjectCreator.Create(applicationContext, collection, null);
        // The ID is set before registering, so the duplicate check compares against the final ID.
        col.setID(id);
        // registerCollection calls init again; the collections shown return early once
        // initialized.
        col.init(applicationContext);
        registerCollection(col);
        Timber.log(Log.DEBUG, "New collection " + collection + ", " + id + " created.");
        return col;

    }
}
