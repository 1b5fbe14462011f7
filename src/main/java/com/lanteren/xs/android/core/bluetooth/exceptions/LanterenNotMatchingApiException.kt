package com.lanteren.xs.android.core.bluetooth.exceptions

/**
 * The sensor runs a firmware the chosen Bluetooth API does not serve; firmware is what it reported.
 */
class LanterenNotMatchingApiException(val firmware: String) :
    IllegalStateException("No matching API for sensor firmware $firmware")
