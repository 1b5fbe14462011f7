/*
 * Wraps the shouldFinish navigation argument of the background location consent screen, which
 * reads it through navArgs. It writes the value to a Bundle or a SavedStateHandle under
 * "shouldFinish" and reads it back. A missing key on either path gives the default false.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class InformedConsentBackgroundLocationArgs(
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
    public fun fromBundle(bundle: Bundle): InformedConsentBackgroundLocationArgs {
      // Sets the class loader on the bundle before its contents are read.
      bundle.setClassLoader(InformedConsentBackgroundLocationArgs::class.java.classLoader)
      val __shouldFinish : Boolean
      if (bundle.containsKey("shouldFinish")) {
        __shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        __shouldFinish = false
      }
      return InformedConsentBackgroundLocationArgs(__shouldFinish)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentBackgroundLocationArgs {
      val __shouldFinish : Boolean?
      if (savedStateHandle.contains("shouldFinish")) {
        __shouldFinish = savedStateHandle["shouldFinish"]
        // A stored null is rejected here, because the argument is a non-null Boolean, while an
        // absent key falls back to false.
        if (__shouldFinish == null) {
          throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
        }
      } else {
        __shouldFinish = false
      }
      return InformedConsentBackgroundLocationArgs(__shouldFinish)
    }
  }
}
