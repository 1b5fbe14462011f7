/*
 * Holds the single optional shouldFinish navigation argument for the device-compatibility screen,
 * defaulting to false. The to- methods store it under the key "shouldFinish" in a Bundle or a
 * SavedStateHandle, and the companion's from- methods read it back from the same key. A missing
 * key never causes a failure; only fromSavedStateHandle can throw, and only when the key exists
 * but maps to null.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentDeviceCompatibilityFragmentArgs(
    val shouldFinish: Boolean = false
) : NavArgs {
    @Suppress("CanBeVal", "LocalVariableName")
    fun toBundle(): Bundle {
        @Suppress("NAME_SHADOWING")
        val result = Bundle()
        result.putBoolean("shouldFinish", this.shouldFinish)
        return result
    }
    
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("shouldFinish", this.shouldFinish)
        return result
    }
    
    companion object {
        @JvmStatic
        @Suppress("BooleanMethodIsAlwaysInverted")
        fun fromBundle(bundle: Bundle): InformedConsentDeviceCompatibilityFragmentArgs {
            // The class loader is assigned before reading, as in the other argument classes.
            bundle.classLoader =
                    InformedConsentDeviceCompatibilityFragmentArgs::class.java.classLoader
            val __shouldFinish : Boolean
            // Bundle.getBoolean cannot return null, so the only cases are key present, which uses
            // the stored value, or key absent, which gives false.
            if (bundle.containsKey("shouldFinish")) {
                __shouldFinish = bundle.getBoolean("shouldFinish")
            } else {
                __shouldFinish = false
            }
            return InformedConsentDeviceCompatibilityFragmentArgs(__shouldFinish)
        }
        
        @JvmStatic
        @Suppress("BooleanMethodIsAlwaysInverted")
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
            InformedConsentDeviceCompatibilityFragmentArgs {
            val __shouldFinish : Boolean?
            if (savedStateHandle.contains("shouldFinish")) {
                __shouldFinish = savedStateHandle["shouldFinish"]
                // For example, a handle where shouldFinish was set to null throws, whereas an
                // empty handle gives shouldFinish false.
                if (__shouldFinish == null) {
                    throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
                }
            } else {
                __shouldFinish = false
            }
            return InformedConsentDeviceCompatibilityFragmentArgs(__shouldFinish)
        }
    }
}
