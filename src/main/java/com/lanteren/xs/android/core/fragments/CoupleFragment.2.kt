package com.lanteren.xs.android.core.fragments

import android.os.Build
import com.google.gson.Gson
import dev.doubledot.doki.api.models.DokiManufacturer
import dev.doubledot.doki.api.tasks.DokiApi
import dev.doubledot.doki.api.tasks.DokiApiCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import java.util.Locale

/**
 * Emits a start event, then the manufacturer as JSON, then completes. An API error cancels the
 * flow with that error as the cause.
 */
fun DokiApi.getManufacturerFlow() = callbackFlow {
    this@getManufacturerFlow.setCallback(object : DokiApiCallback {
        override fun onError(error: Throwable) {
            cancel(CancellationException("Api Error", error))
        }

        override fun onStart() {
            trySend(DokiStartEvent())
        }

        override fun onSuccess(response: DokiManufacturer) {
            val model = Gson().toJson(response)
            trySend(DokiSucessEvent(model))
            channel.close()
        }
    })
    // The lookup key is the manufacturer lowercased with spaces turned into hyphens, e.g. "Foo
    // Bar" becomes "foo-bar".
    this@getManufacturerFlow.getManufacturer(Build.MANUFACTURER.lowercase(Locale.getDefault())
        .replace(" ", "-"))

    awaitClose { cancel() }
}
