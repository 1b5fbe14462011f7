package com.lanteren.xs.android.sensors.sampling.sensors;

import android.util.Log;
import com.lanteren.xs.android.sensors.sampling.SensorEventListener;
import com.lanteren.xs.android.sensors.sampling.sensors.types.SensorType;

import timber.log.Timber;

/**
 * Sensor class, very much like Android's Sensor class.
 *
 */
public class Sensor {

    protected final String TAG = getClass().getSimpleName();
    // Collection the Sensor belongs to.
    private SensorCollection collection = null;
    // Name of the sensor.
    private String name = "";
    // Vendors name.
    private String vendor = "";
    // Version.
    private int version = 0;
    private float maxRange = 0;
    private float resolution = 0; // Resolution.
    private float power = 0; // Power consumption in mA
    // Type of the sensor.
    private SensorType type = null;

    /**
     * Create a new Sensor.
     *
     * @param collection The Collection it belongs to.
     * @param name       The Sensor's name.
     * @param vendor     The Vendors name.
     * @param version    The Sensor's version.
     * @param maxRange   The Maximum Range of the Sensor values.
     * @param resolution The Resolution.
     * @param power      The Power Consumption in mA.
     * @param type       The type of the Sensor.
     */
    public Sensor(SensorCollection collection, String name, String vendor, int version, float maxRange, float resolution, float power, SensorType type) {
        this.collection = collection;
        this.name = name;
        this.vendor = vendor;
        this.version = version;
        // Range and resolution are always stored together through setRange.
        setRange(maxRange, resolution);
        this.power = power;
        this.type = type;
    }

    /**
     * Retrieve the Sensor Collection the sensor belongs to.
     *
     * @return The Sensor Collection
     */
    public SensorCollection getCollection() {
        return collection;
    }

    /**
     * Retrieve the Collection's name the Sensor belongs to.
     *
     * @return Sensor Collection's name
     */
    public String getCollectionName() {
        // Requires a non-null collection; the field is only set in the constructor.
        return collection.collectionName();
    }

    /**
     * Retrieve the maximum Range of the Sensor values.
     *
     * @return Maximum Range
     */
    public float getMaximumRange() {
        return maxRange;
    }

    /**
     * Retrieve the Sensor name.
     *
     * @return Sensor name.
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieve the power consumption of the Sensor.
     *
     * @return Power in mA
     */
    public float getPower() {
        return power;
    }

    /**
     * Retrieve the Sensors Resolution
     *
     * @return Resolution
     */
    public float getResolution() {
        return resolution;
    }

    /**
     * Retrieve the Sensor Type.
     *
     * @return Sensor Type
     */
    public SensorType getType() {
        return type;
    }

    /**
     * Retrieve the Vendors name of the Sensor.
     *
     * @return Vendors name
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Retrieve the version of the Sensor.
     *
     * @return Version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Register a listener for sensor events with the given sampling rate in µs.
     *
     * @param listener Listener to register
     * @param us       Sampling rate in microseconds.
     * @return True if listener was registered or false if something went wrong.
     */
    public boolean registerListener(SensorEventListener listener, int us) {
        // Logs before delegating, so a null listener fails here with a NullPointerException.
        Timber.log(Log.DEBUG, "Register listener " + listener.toString() + " with rate " + us + " for "
                + name);
        Timber.log(Log.INFO, "Power consumption of sensor: " + power + "mA");
        // The rate is passed on unchanged. The internal hardware collection hands it to Android in
        // microseconds, and the time collection divides it by 1000 to get a millisecond period.
        return collection.registerListener(listener, this, us);
    }

    /**
     * Set the Range and Resolution of the Sensor values
     *
     * @param maxRange   Maximum Range
     * @param resolution Resolution
     */
    public void setRange(float maxRange, float resolution) {
        this.maxRange = maxRange;
        this.resolution = resolution;
    }

    /**
     * Unregister a listener for sensor events.
     *
     * @param listener Listener to unregister
     */
    public void unregisterListener(SensorEventListener listener) {
        Timber.tag(TAG).log(Log.DEBUG, "Unregister listener " + listener.toString());
        // How the registration is matched is up to the collection. The internal hardware
        // collection compares the sensor's collection and name, and the time collection ignores
        // the sensor.
        collection.unregisterListener(listener, this);
    }
}
