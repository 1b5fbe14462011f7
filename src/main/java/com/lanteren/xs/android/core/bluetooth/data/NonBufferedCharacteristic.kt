package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.smartgattlib.helper.Characteristic

/**
 * AbstractData names its characteristic as a BufferedCharacteristic; a value read or written once
 * stands under one with the same UUID and name (characteristics are equal by UUID), whose attribute
 * is the plain characteristic's.
 */
internal fun asBufferedCharacteristic(characteristic: Characteristic<out AbstractAttribute>, valueSize: Int)
        : BufferedCharacteristic<AbstractAttribute, AbstractData> =
    BufferedCharacteristic(characteristic.uuid, characteristic.name, { bytes -> characteristic.createAttribute(bytes) },
        valueSize, null, null)
