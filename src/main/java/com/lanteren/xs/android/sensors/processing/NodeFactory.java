/*
 * Its init only writes one log line and keeps no reference to the given context.
 */
package com.lanteren.xs.android.sensors.processing;

import android.content.Context;

import timber.log.Timber;

public class NodeFactory {

    private final String TAG = getClass().getSimpleName();

    public void init( Context context ) {
        Timber.log( 3, "Initializing" );
    }

}
