/*
 * Carries the navigation arguments for the couple-sensor screen: a required integer algorithmId
 * and an optional shouldFinish flag that defaults to false. toBundle and toSavedStateHandle write
 * both values under the keys "algorithmId" and "shouldFinish". fromBundle and fromSavedStateHandle
 * read them back under the same keys, so a round trip gives an equal instance. Reading throws
 * IllegalArgumentException when algorithmId is absent, while a missing shouldFinish becomes false.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentCoupleSensorFragmentArgs(
    val algorithmId: Int,
    val shouldFinish: Boolean = false
) : NavArgs {
    @Suppress("CanBeVal", "LocalVariableName")
    fun toBundle(): Bundle {
        @Suppress("NAME_SHADOWING")
        val result = Bundle()
        result.putInt("algorithmId", this.algorithmId)
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
    }
    
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("algorithmId", this.algorithmId)
        result.set("shouldFinish", this.shouldFinish)
        return result
    }
    
    companion object {
        @JvmStatic
        @Suppress("BooleanMethodIsAlwaysInverted")
        fun fromBundle(bundle: Bundle): InformedConsentCoupleSensorFragmentArgs {
            // The bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.classLoader = InformedConsentCoupleSensorFragmentArgs::class.java.classLoader
            val __algorithmId : Int
            // algorithmId has no fallback, so a bundle without that key throws instead of silently
            // producing a value such as 0.
            if (bundle.containsKey("algorithmId")) {
                __algorithmId = bundle.getInt("algorithmId")
            } else {
                throw IllegalArgumentException("Required argument \"algorithmId\" is missing and does not have an android:defaultValue")
            }
            val __shouldFinish : Boolean
            // An absent key gives false, matching the constructor default, so a bundle holding
            // only algorithmId 3 yields algorithmId 3 and shouldFinish false.
            if (bundle.containsKey("shouldFinish")) {
                __shouldFinish = bundle.getBoolean("shouldFinish")
            } else {
                __shouldFinish = false
            }
            return InformedConsentCoupleSensorFragmentArgs(__algorithmId, __shouldFinish)
        }
        
        @JvmStatic
        @Suppress("BooleanMethodIsAlwaysInverted")
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
            InformedConsentCoupleSensorFragmentArgs {
            val __algorithmId : Int?
            if (savedStateHandle.contains("algorithmId")) {
                __algorithmId = savedStateHandle["algorithmId"]
                // A key that is present but stored as null is rejected separately from a missing
                // key, because the Int property cannot hold null.
                if (__algorithmId == null) {
                    throw IllegalArgumentException("Argument \"algorithmId\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"algorithmId\" is missing and does not have an android:defaultValue")
            }
            val __shouldFinish : Boolean?
            if (savedStateHandle.contains("shouldFinish")) {
                __shouldFinish = savedStateHandle["shouldFinish"]
                // The same null check applies to shouldFinish, while an absent key still falls
                // back to false below.
                if (__shouldFinish == null) {
                    throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
                }
            } else {
                __shouldFinish = false
            }
            return InformedConsentCoupleSensorFragmentArgs(__algorithmId, __shouldFinish)
        }
    }
}
