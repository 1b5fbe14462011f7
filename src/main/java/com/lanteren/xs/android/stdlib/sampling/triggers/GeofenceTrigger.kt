/*
 * Removes the geofences registered for a pending intent and ignores any IllegalStateException, so
 * callers need no try block.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import android.app.PendingIntent
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.GeofencingApi

internal fun GeofencingApi.removeGeofencesSafely(mGoogleApiClient: GoogleApiClient, pendingIntent: PendingIntent) {
        try {
            removeGeofences(mGoogleApiClient, pendingIntent)
        } catch (e: IllegalStateException) {
        }
}
