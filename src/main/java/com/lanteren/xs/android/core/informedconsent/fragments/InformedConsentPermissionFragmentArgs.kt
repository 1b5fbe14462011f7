/*
 * Carries a navigation destination's arguments: a required array of permission strings and a
 * finish flag that defaults to false. It writes both values to a Bundle or a SavedStateHandle
 * under the keys "permissions" and "shouldFinish", and the companion reads them back from the same
 * keys. Both readers reject a missing or null permissions array with IllegalArgumentException. A
 * missing flag falls back to false in both.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class InformedConsentPermissionFragmentArgs(
  val permissions: Array<String>,
  val shouldFinish: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putStringArray("permissions", this.permissions)
    result.putBoolean("shouldFinish", this.shouldFinish)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("permissions", this.permissions)
    result.set("shouldFinish", this.shouldFinish)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InformedConsentPermissionFragmentArgs {
      // Sets this class's loader on the bundle before anything is read, so stored values are
      // resolved with the loader that loaded the arguments class.
      bundle.classLoader = InformedConsentPermissionFragmentArgs::class.java.classLoader
      val __permissions : Array<String>?
      if (bundle.containsKey("permissions")) {
        __permissions = bundle.getStringArray("permissions")
        if (__permissions == null) {
          throw IllegalArgumentException("Argument \"permissions\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"permissions\" is missing and does not have an android:defaultValue")
      }
      val __shouldFinish : Boolean
      // getBoolean returns a primitive, so unlike the SavedStateHandle path there is no null case
      // to reject; an absent key is handled by the else branch instead.
      if (bundle.containsKey("shouldFinish")) {
        __shouldFinish = bundle.getBoolean("shouldFinish")
      } else {
        __shouldFinish = false
      }
      return InformedConsentPermissionFragmentArgs(__permissions, __shouldFinish)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InformedConsentPermissionFragmentArgs {
      val __permissions : Array<String>?
      if (savedStateHandle.contains("permissions")) {
        __permissions = savedStateHandle["permissions"]
        if (__permissions == null) {
          throw IllegalArgumentException("Argument \"permissions\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"permissions\" is missing and does not have an android:defaultValue")
      }
      // The handle holds boxed values, so a key that is present but set to null throws here rather
      // than becoming false. For example, shouldFinish stored as null fails, while a handle
      // without that key yields false.
      val __shouldFinish : Boolean?
      if (savedStateHandle.contains("shouldFinish")) {
        __shouldFinish = savedStateHandle["shouldFinish"]
        if (__shouldFinish == null) {
          throw IllegalArgumentException("Argument \"shouldFinish\" of type boolean does not support null values")
        }
      } else {
        __shouldFinish = false
      }
      return InformedConsentPermissionFragmentArgs(__permissions, __shouldFinish)
    }
  }
}
