/*
 * Holds one required string argument, an HTML text, and converts it to and from a Bundle or a
 * SavedStateHandle under the same key. Both readers throw IllegalArgumentException when the key is
 * missing or maps to null, so any instance they return has a non-null string. Each writer pairs
 * with its reader, so a round trip gives an equal instance.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentLanterenFragmentArgs(
    val lanterenInformedConsentHtml: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InformedConsentLanterenFragmentArgs {
            // Sets this class's loader on the Bundle before any value is read from it.
            bundle.classLoader = InformedConsentLanterenFragmentArgs::class.java.classLoader
            val __lanterenInformedConsentHtml : String?
            if (bundle.containsKey("lanterenInformedConsentHtml")) {
                __lanterenInformedConsentHtml = bundle.getString("lanterenInformedConsentHtml")
                if (__lanterenInformedConsentHtml == null) {
                    throw IllegalArgumentException("Argument \"lanterenInformedConsentHtml\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lanterenInformedConsentHtml\" is missing and does not have an android:defaultValue")
            }
            return InformedConsentLanterenFragmentArgs(__lanterenInformedConsentHtml)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                InformedConsentLanterenFragmentArgs {
            val __lanterenInformedConsentHtml : String?
            if (savedStateHandle.contains("lanterenInformedConsentHtml")) {
                // The indexed get yields null both for an absent key and for a stored null, which
                // is why contains was checked just before.
                __lanterenInformedConsentHtml = savedStateHandle["lanterenInformedConsentHtml"]
                if (__lanterenInformedConsentHtml == null) {
                    throw IllegalArgumentException("Argument \"lanterenInformedConsentHtml\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lanterenInformedConsentHtml\" is missing and does not have an android:defaultValue")
            }
            return InformedConsentLanterenFragmentArgs(__lanterenInformedConsentHtml)
        }
    }

    /**
     * Writes under the key fromBundle reads, so fromBundle(args.toBundle()) equals args.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("lanterenInformedConsentHtml", this.lanterenInformedConsentHtml)
        return result
    }

    /**
     * Returns a new handle holding only this key; passing it to fromSavedStateHandle yields an
     * equal instance.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("lanterenInformedConsentHtml", this.lanterenInformedConsentHtml)
        return result
    }
}
