/*
 * Checked exception that createPipeline throws, without a message, when no sinkless node outputs
 * Boolean.
 */
package com.lanteren.xs.android.sensors.processing.exceptions;

public class NoFinalNodeException extends Exception {
    private static final long serialVersionUID = -7353975338635131508L;


    public NoFinalNodeException( String message ) {
        super( message );
    }

    /**
     * Creates a new instance of NoFinalNodeException
     */
    public NoFinalNodeException() {
    }

}
