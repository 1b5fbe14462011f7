/*
 * Defines a contract that requires implementers to expose a readable and writable Boolean
 * back-press flag.
 */
package com.lanteren.xs.android.core.informedconsent.activity

interface InformedConsentBackPressInterface {
    var enableBackPress: Boolean
}
