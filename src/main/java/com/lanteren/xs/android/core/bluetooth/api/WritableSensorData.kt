package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.smartgattlib.helper.Characteristic

/**
 * A value to write to every connected sensor; byteFunction gives the bytes at each attempt. With
 * repeatedIfNotInTime the write is repeated until the sensor answers within a second.
 */
class WritableSensorData(
    val characteristic: Characteristic<*>,
    val repeatedIfNotInTime: Boolean,
    val byteFunction: () -> ByteArray
)
