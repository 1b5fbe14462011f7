/*
 * Adapts the generated view binding's static bind call into a function value that turns an
 * inflated view into its binding.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.view.View

import com.lanteren.xs.android.core.databinding.WebviewInformedconsentBinding

object InformedConsentPermissionBinder : (View) -> WebviewInformedconsentBinding {
    override fun invoke(p1: View): WebviewInformedconsentBinding = WebviewInformedconsentBinding.bind(p1)
}
