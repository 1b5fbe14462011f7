package com.lanteren.xs.android.core.feature.formtester

/**
 * One entry of the form tester's list: the form's display name and its content uri in the forms provider.
 */
data class FormData(val name: String, val uri: String)
