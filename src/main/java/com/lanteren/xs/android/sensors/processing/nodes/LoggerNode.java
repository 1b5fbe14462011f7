/*
 * Pass-through node that writes each numeric value it receives to a float value log named by
 * dataName, then hands the input on unchanged. The log is opened on the first non-null input, not
 * when the pipeline starts, and its channel names come from this node's sources.
 */
package com.lanteren.xs.android.sensors.processing.nodes;

import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;
import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;

import timber.log.Timber;

public class LoggerNode extends Node<Object, Object> {

    @Property
    public String               dataName;

    private UnisensValuesEntry  log = null;
    /**
     * Marks that the log is open; it stays null while inputs are null, so startLog runs again on
     * each such call.
     */
    private Object input = null;

    private void startLog( Object input, ValueMetaInfo metaInfo ) {
        log = UnisensLogger.getValueLog( dataName, getChannelDescription(), UnisensDataType.FLOAT );
    }

    @Override
    public String[] getChannelDescription() {
        // Empty names are replaced by their index, e.g. ["", "y"] becomes ["0", "y"].
        String[] nameArray = decorateChannelDescription( "", "", ", " );
        for ( int a = 0; a < nameArray.length; a++ ) {
            if ( nameArray[a].length() == 0 ) {
                nameArray[a] = String.valueOf( a );
                Timber.log( 3, "Channel did not have a name." );
            }
        }
        return nameArray;
    }

    @Override
    protected Object process( Object input, ValueMetaInfo meta, int sourceNodeID ) {
        if ( this.input == null ) {
            this.input = input;
            startLog( input, meta );
        }
        float[] values;
        // Only Float and Float[] become values; any other input type is logged with a null values
        // array, and a null element in Float[] throws when it is unboxed.
        if ( input instanceof Float ) {
            values = new float[] { (Float) input };
        } else if ( input instanceof Float[] ) {
            Float[] boxedValues = (Float[]) input;
            values = new float[boxedValues.length];
            for ( int a = 0; a < boxedValues.length; a++ ) {
                values[a] = boxedValues[a];
            }
        } else {
            values = null;
        }
        UnisensLogger.appendValue( log, meta.timestamp, values );
        // Returning the input unchanged lets downstream nodes see the same data.
        return input;
    }

    @Override
    protected void startThis( int pipelineIteration ) {}

    @Override
    protected void stopThis( int pipelineIteration ) {}
}
