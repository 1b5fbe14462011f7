/*
 * Converts two navigation arguments, a required app description string and an optional finish flag
 * that defaults to false, between a Bundle or a SavedStateHandle and a typed value. toBundle and
 * toSavedStateHandle write both values under the same keys that fromBundle and
 * fromSavedStateHandle read, so writing and then reading with either pair gives back an equal
 * object. Both readers throw IllegalArgumentException when the description key is absent or holds
 * null, but a missing flag falls back to false.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentThirdPartyAppFragmentArgs(
    val thirdPartyAppDescription: String,
    val shouldFinish: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("thirdPartyAppDescription", thirdPartyAppDescription)
        result.putBoolean("shouldFinish", shouldFinish)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thirdPartyAppDescription", thirdPartyAppDescription)
        result.set("shouldFinish", shouldFinish)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InformedConsentThirdPartyAppFragmentArgs {
            // The class loader is set before any value is read, so the Bundle unparcels its
            // contents with this class's loader.
            bundle.classLoader = InformedConsentThirdPartyAppFragmentArgs::class.java.classLoader
            val __thirdPartyAppDescription : String?
            if (bundle.containsKey("thirdPartyAppDescription")) {
                __thirdPartyAppDescription = bundle.getString("thirdPartyAppDescription")
                // getString returns null both for a stored null and for a non-String value under
                // the key, so either case ends in this exception.
                if (__thirdPartyAppDescription == null) {
                    throw IllegalArgumentException("Argument \"thirdPartyAppDescription\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thirdPartyAppDescription\" is missing and does not have an android:defaultValue")
            }
            val __shouldFinish : Boolean
            // A missing flag is not an error: a Bundle holding only the description yields
            // shouldFinish = false.
            if (bundle.containsKey("shouldFinish")) {
                // getBoolean returns a primitive, so a stored null or a wrong type reads as false
                // here and is not rejected.
                __shouldFinish = bundle.getBoolean("shouldFinish")
            } else {
                __shouldFinish = false
            }
            return InformedConsentThirdPartyAppFragmentArgs(__thirdPartyAppDescription, __shouldFinish)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                InformedConsentThirdPartyAppFragmentArgs {
            val __thirdPartyAppDescription : String?
            if (savedStateHandle.contains("thirdPartyAppDescription")) {
                __thirdPartyAppDescription =
                    savedStateHandle.get<String?>("thirdPartyAppDescription")
                if (__thirdPartyAppDescription == null) {
                    throw IllegalArgumentException("Argument \"thirdPartyAppDescription\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thirdPartyAppDescription\" is missing and does not have an android:defaultValue")
            }
            val __shouldFinish : Boolean?
            if (savedStateHandle.contains("shouldFinish")) {
                // Unlike the Bundle path, a key that is present but holds null is rejected here
                // instead of being read as false.
                __shouldFinish = savedStateHandle["shouldFinish"] ?:
                        throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
            } else {
                __shouldFinish = false
            }
            return InformedConsentThirdPartyAppFragmentArgs(__thirdPartyAppDescription, __shouldFinish)
        }
    }
}
