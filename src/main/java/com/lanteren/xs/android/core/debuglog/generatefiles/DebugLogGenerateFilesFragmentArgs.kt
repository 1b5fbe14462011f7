/*
 * Carries the required issue description to the file-generation screen and converts it to and from
 * a Bundle or SavedStateHandle under the same "issueDescription" key. The to-methods always write
 * the key, and the from-methods rebuild the object, throwing IllegalArgumentException when the key
 * is missing or holds null. A value written by toBundle or toSavedStateHandle therefore reads back
 * unchanged through the matching from-method.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DebugLogGenerateFilesFragmentArgs(
      val issueDescription: String
) : NavArgs {
      fun toBundle(): Bundle {
            val result = Bundle()
            result.putString("issueDescription", this.issueDescription)
            return result
      }

      fun toSavedStateHandle(): SavedStateHandle {
            val result = SavedStateHandle()
            result.set("issueDescription", this.issueDescription)
            return result
      }

      companion object {
            @JvmStatic
            fun fromBundle(bundle: Bundle): DebugLogGenerateFilesFragmentArgs {
                  // The class loader is set before any read so the Bundle unpacks its contents
                  // with this app's classes.
                  bundle.classLoader = DebugLogGenerateFilesFragmentArgs::class.java.classLoader
                  val __issueDescription : String?
                  if (bundle.containsKey("issueDescription")) {
                        __issueDescription = bundle.getString("issueDescription")
                        // A key that is present but holds null is rejected just like a missing
                        // key, since the property cannot be null.
                        if (__issueDescription == null) {
                              throw IllegalArgumentException("Argument \"issueDescription\" is marked as non-null but was passed a null value.")
                        }
                  } else {
                        throw IllegalArgumentException("Required argument \"issueDescription\" is missing and does not have an android:defaultValue")
                  }
                  return DebugLogGenerateFilesFragmentArgs(__issueDescription)
            }

            @JvmStatic
            fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                        DebugLogGenerateFilesFragmentArgs {
                  val __issueDescription : String?
                  if (savedStateHandle.contains("issueDescription")) {
                        // The handle is read without setting any class loader, and the null check
                        // mirrors fromBundle.
                        __issueDescription = savedStateHandle["issueDescription"]
                        if (__issueDescription == null) {
                              throw IllegalArgumentException("Argument \"issueDescription\" is marked as non-null but was passed a null value")
                        }
                  } else {
                        throw IllegalArgumentException("Required argument \"issueDescription\" is missing and does not have an android:defaultValue")
                  }
                  return DebugLogGenerateFilesFragmentArgs(__issueDescription)
            }
      }
}
