package com.lanteren.xs.android.core.informedconsent.fragments

import H4.c_2

/**
 * A null receiver does nothing, so callers can dispose an unset value without checking it first.
 */
fun c_2?.disposeIfNotNull() {
    this?.dispose()
}
