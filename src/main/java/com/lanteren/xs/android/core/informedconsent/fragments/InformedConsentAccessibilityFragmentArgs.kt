/*
 * Holds the single boolean navigation argument shouldFinish for the accessibility consent screen
 * and converts it to and from a Bundle or a SavedStateHandle, always under the key "shouldFinish".
 * Both readers fall back to false when the key is absent, so toBundle followed by fromBundle gives
 * back an equal object.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class InformedConsentAccessibilityFragmentArgs(
  public val shouldFinish: Boolean = false,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("shouldFinish", this.shouldFinish)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("shouldFinish", this.shouldFinish)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): InformedConsentAccessibilityFragmentArgs {
      // Sets the class loader before any value is read from the bundle.
      bundle.setClassLoader(InformedConsentAccessibilityFragmentArgs::class.java.classLoader)
      val __shouldFinish : Boolean
      if (bundle.containsKey("shouldFinish")) {
        __shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        __shouldFinish = false
      }
      return InformedConsentAccessibilityFragmentArgs(__shouldFinish)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentAccessibilityFragmentArgs {
      val __shouldFinish : Boolean?
      if (savedStateHandle.contains("shouldFinish")) {
        __shouldFinish = savedStateHandle["shouldFinish"]
        // A SavedStateHandle can store an explicit null under the key; that case throws, unlike a
        // missing key, which yields false.
        if (__shouldFinish == null) {
          throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
        }
      } else {
        __shouldFinish = false
      }
      return InformedConsentAccessibilityFragmentArgs(__shouldFinish)
    }
  }
}
