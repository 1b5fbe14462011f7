/*
 * Source node that forwards the readings of one sensor to its sinks as Float[], with the event
 * itself as metadata. The sensor is found by sensorTag in a collection from
 * PipelineManager.sensorManager. init resolves the collection and tries to get the sensor. If the
 * sensor is not available yet, starting only sets the started flag, and onCollectionConnected
 * registers the listener later. Data enters through onSensorChanged, while receive ignores its
 * input.
 */
package com.lanteren.xs.android.sensors.processing.nodes;

import com.lanteren.xs.android.sensors.processing.PipelineManager;
import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.sampling.SensorEventListener;
import com.lanteren.xs.android.sensors.sampling.events.SensorEvent;
import com.lanteren.xs.android.sensors.sampling.listeners.CollectionConnectionListener;
import com.lanteren.xs.android.sensors.sampling.sensors.Sensor;
import com.lanteren.xs.android.sensors.sampling.sensors.SensorCollection;

import timber.log.Timber;

public class SensorNode extends Node<Object, Float[]> implements SensorEventListener, CollectionConnectionListener {

    @Property
    public int               sensorCollectionId = -1;
    @Property
    public String            sensorCollectionName;

    @Property
    public String                    sensorTag;

    @Property
    public Integer                   rate;

    /**
     * Records that a start was requested, so that a later connection can register the listener.
     */
    private boolean                  started    = false;

    private Sensor              sensor     = null;
    private SensorCollection    sensorCollection;

    @Override
    public void destroy() {
        // stop also lowers the activation count, so stopThis runs only if no other start is still
        // counted.
        stop( 0 );
    }

    @Override
    public String[] getChannelDescription() {
        // The copy matters because decorateChannelDescription in downstream nodes writes into the
        // arrays it receives; sensor must be resolved before this is called.
        String[] act = sensor.getType().values();
        String[] tmp = new String[act.length];
        for ( int i = 0; i < tmp.length; i++ ) {
            tmp[i] = act[i];
        }
        return tmp;
    }

    @Override
    public void init() throws NodeInitializationException {
        super.init();
        // Only a missing sensorTag fails here; a sensor absent from the collection is tolerated
        // until the collection connects.
        if ( sensorTag == null ) {
            throw new NodeInitializationException( "sensorTag ist empty. Please select sensor." );
        }
        // Requires PipelineManager.init to have set sensorManager; the lookup uses both the name
        // and the id.
        sensorCollection = PipelineManager.sensorManager.getSensorCollection( sensorCollectionName, sensorCollectionId );
        if ( sensorCollection == null ) {
            throw new NodeInitializationException( "Collection " + sensorCollectionName + " not found." );
        }
        sensor = sensorCollection.getSensor( sensorTag );
        sensorCollection.registerConnectionListener( this );
    }

    @Override
    public void onCollectionConnected() {
        if ( sensor == null ) {
            sensor = sensorCollection.getSensor( sensorTag );
        }
        // If the sensor is still missing after connecting, the failure is logged and no listener
        // is registered.
        if ( sensor == null ) {
            Timber.log( 6, new NullPointerException( "Sensor " + sensorTag + " not found in collection " + sensorCollectionName + " with id " + sensorCollectionId ) );
        } else {
            if ( started ) {
                startThis( 0 );
            }
        }
    }

    @Override
    public void onSensorChanged( SensorEvent event ) {
        // Bypasses receive and process: the event's values become the data, and the event itself
        // is passed as metadata.
        send( event.values, event );
    }

    @Override
    protected Float[] process( Object input, ValueMetaInfo meta, int sourceNodeID ) {
        // should not happen
        return null;
    }

    @Override
    protected void startThis( int pipelineIteration ) {
        started = true;
        if ( sensor == null ) {
            Timber.log( 3, "Sensor is null, can't register listener. Retry when connection established." );
        } else {
            // rate is passed as configured and may be null.
            sensor.registerListener( this, rate );
        }
    }

    @Override
    protected void stopThis( int pipelineIteration ) {
        started = false;
        if ( sensor != null ) {
            sensor.unregisterListener( this );
        }
    }

    @Override
    public void receive( Object data, ValueMetaInfo meta, int sourceNodeID ) {
    }

    @Override
    public void onCollectionDisconnected() {
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy ) {
    }
}
