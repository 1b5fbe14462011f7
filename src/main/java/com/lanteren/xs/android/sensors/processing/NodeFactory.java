package com.lanteren.xs.android.sensors.processing;

import android.content.Context;

import timber.log.a_2;

public class NodeFactory {

    private final String TAG = getClass().getSimpleName();

    /**
     * Ignores the context; nothing is set up here.
     */
    public void init( Context context ) {
        a_2.h( 3, "Initializing" );
    }

}
