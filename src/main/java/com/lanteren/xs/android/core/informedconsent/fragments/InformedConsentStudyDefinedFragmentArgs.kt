/*
 * Carries one required string, the study's informed consent HTML, as navigation arguments.
 * toBundle and toSavedStateHandle store it under the key "studyInformedConsentHtml", and
 * fromBundle and fromSavedStateHandle read that same key back, so the key has to match in all
 * four. Both readers throw IllegalArgumentException when the key is absent or holds null, because
 * the argument has no default value.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Args for [InformedConsentStudyDefinedFragment].
 */
public data class InformedConsentStudyDefinedFragmentArgs(
  val studyInformedConsentHtml: String,
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // An empty string is stored as is; only a null value or an absent key is rejected when the
    // argument is read back.
    result.putString("studyInformedConsentHtml", this.studyInformedConsentHtml)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["studyInformedConsentHtml"] = this.studyInformedConsentHtml
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): InformedConsentStudyDefinedFragmentArgs {
      // The class loader is set before anything is read, so the bundle's values are unparceled
      // with this class's loader.
      bundle.classLoader = InformedConsentStudyDefinedFragmentArgs::class.java.classLoader
      val __studyInformedConsentHtml : String?
      if (bundle.containsKey("studyInformedConsentHtml")) {
        __studyInformedConsentHtml = bundle.getString("studyInformedConsentHtml")
        if (__studyInformedConsentHtml == null) {
          throw IllegalArgumentException("Argument \"studyInformedConsentHtml\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"studyInformedConsentHtml\" is missing and does not have an android:defaultValue")
      }
      return InformedConsentStudyDefinedFragmentArgs(__studyInformedConsentHtml)
    }

    @JvmStatic
    public
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        InformedConsentStudyDefinedFragmentArgs {
      val __studyInformedConsentHtml : String?
      if (savedStateHandle.contains("studyInformedConsentHtml")) {
        // The stored value is read as a nullable String and then checked, as in fromBundle.
        __studyInformedConsentHtml = savedStateHandle["studyInformedConsentHtml"]
        if (__studyInformedConsentHtml == null) {
          throw IllegalArgumentException("Argument \"studyInformedConsentHtml\" is marked as non-null but was passed a null value")
        }
      } else {
        // The same rule as fromBundle applies: with no default value, a handle without the key
        // cannot produce arguments.
        throw IllegalArgumentException("Required argument \"studyInformedConsentHtml\" is missing and does not have an android:defaultValue")
      }
      return InformedConsentStudyDefinedFragmentArgs(__studyInformedConsentHtml)
    }
  }
}
