/*
 * Checked exception with an optional message; the no-argument form leaves the message null.
 */
package com.lanteren.xs.android.sensors.processing.exceptions;

public class MissingPropertyException extends Exception {
    private static final long serialVersionUID = -8376344905841594554L;


    public MissingPropertyException( String message ) {
        super(message);
    }

    /**
     * Creates a new instance of MissingPropertyException
     */
    public MissingPropertyException() {
    }

}
