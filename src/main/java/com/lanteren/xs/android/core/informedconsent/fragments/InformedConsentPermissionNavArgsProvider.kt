/*
 * Supplies the fragment's argument bundle on demand and throws IllegalStateException when the
 * fragment was given no arguments.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle

import androidx.fragment.app.Fragment

class InformedConsentPermissionNavArgsProvider(private val fragment: Fragment) : () -> Bundle {
  override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
