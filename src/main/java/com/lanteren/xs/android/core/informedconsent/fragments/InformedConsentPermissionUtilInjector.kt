/*
 * Resolves a PermissionUtil from the Koin scope tied to the given component, passing along the
 * optional qualifier and parameter factory. The lookup happens only when the function is invoked,
 * not at construction.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.content.ComponentCallbacks

import com.lanteren.xs.android.core.utils.PermissionUtil

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InformedConsentPermissionUtilInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : () -> PermissionUtil {
  override fun invoke(): PermissionUtil = callbacks.getKoinScope().get(PermissionUtil::class,
      qualifier, parameters)
}
