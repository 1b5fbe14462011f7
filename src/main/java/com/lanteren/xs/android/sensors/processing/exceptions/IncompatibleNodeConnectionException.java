/*
 * Checked exception that createPipeline throws when an edge fails its type check; the message
 * names both ids, e.g. "sourceID: 2, sinkID: 5".
 */
package com.lanteren.xs.android.sensors.processing.exceptions;

public class IncompatibleNodeConnectionException extends Exception {
    private static final long serialVersionUID = -5002082011468908285L;


    public IncompatibleNodeConnectionException( int sourceID, int sinkID ) {
        super( "sourceID: " + sourceID + ", " + "sinkID: " + sinkID );
    }

    /**
     * Creates a new instance of IncompatibleNodeConnectionException
     */
    public IncompatibleNodeConnectionException() {
    }

}
