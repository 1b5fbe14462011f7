/*
 * Checked exception from Node.init overrides; SensorNode uses the message form to name the missing
 * setting or collection.
 */
package com.lanteren.xs.android.sensors.processing.exceptions;

public class NodeInitializationException extends Exception {
    private static final long serialVersionUID = -4894804733779111456L;


    public NodeInitializationException( String message ) {
        super(message);
    }

    /**
     * Creates a new instance of NodeInitializationException
     */
    public NodeInitializationException() {
    }

}
