/*
 * Converts one required navigation argument, the third-party app description, between a Bundle or
 * a SavedStateHandle and a typed value. Both writers and both readers use the key
 * "thirdPartyAppDescription", so a written object reads back equal. Either reader throws
 * IllegalArgumentException when the key is missing or maps to null, because this argument has no
 * default.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * This class has no shouldFinish field. Any shouldFinish entry in the incoming Bundle or handle is
 * therefore ignored here.
 */
data class InformedConsentThirdPartyAppOverviewFragmentArgs(
                val thirdPartyAppDescription: String) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("thirdPartyAppDescription", this.thirdPartyAppDescription)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thirdPartyAppDescription", this.thirdPartyAppDescription)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InformedConsentThirdPartyAppOverviewFragmentArgs {
      // The loader is set before getString, so unparcelling the Bundle uses this class's loader.
      bundle.classLoader =
          InformedConsentThirdPartyAppOverviewFragmentArgs::class.java.classLoader
      val __thirdPartyAppDescription : String?
      if (bundle.containsKey("thirdPartyAppDescription")) {
        __thirdPartyAppDescription = bundle.getString("thirdPartyAppDescription")
        // A stored null and a non-String value both come back as null from getString, so both
        // reach this exception.
        if (__thirdPartyAppDescription == null) {
          throw IllegalArgumentException("Argument \"thirdPartyAppDescription\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thirdPartyAppDescription\" is missing and does not have an android:defaultValue")
      }
      return InformedConsentThirdPartyAppOverviewFragmentArgs(__thirdPartyAppDescription)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentThirdPartyAppOverviewFragmentArgs {
      val __thirdPartyAppDescription : String?
      if (savedStateHandle.contains("thirdPartyAppDescription")) {
        // Unlike getString, this read does not turn a wrong-typed value into null, so only a
        // stored null reaches the check below.
        __thirdPartyAppDescription = savedStateHandle["thirdPartyAppDescription"]
        if (__thirdPartyAppDescription == null) {
          throw IllegalArgumentException("Argument \"thirdPartyAppDescription\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thirdPartyAppDescription\" is missing and does not have an android:defaultValue")
      }
      return InformedConsentThirdPartyAppOverviewFragmentArgs(__thirdPartyAppDescription)
    }
  }
}
