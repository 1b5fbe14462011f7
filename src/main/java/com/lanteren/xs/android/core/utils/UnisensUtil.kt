/*
 * Reads the newest record of a Unisens values entry by reading one value at index count - 1. The
 * read position is reset before and after, so the entry is left at its start, and any exception
 * yields null.
 */
package com.lanteren.xs.android.core.utils

import org.unisens.Value
import org.unisens.ValuesEntry
import kotlin.math.max

fun ValuesEntry.readLast(): Value? {
    return try {
        this.resetPos()
        // max keeps the start index at 0 when count is 0, instead of -1.
        val valueList = this.read(max(this.count - 1, 0), 1)
        val value = valueList.first()
        this.resetPos()
        value
    } catch (e: Exception) {
        this.resetPos()
        null
    }
}

fun ValuesEntry.readLastInteger(): Int? {
    return try {
        this.resetPos()
        val valueList = this.read(max(this.count - 1, 0), 1)
        // A non-IntArray payload throws ClassCastException, which the catch turns into null.
        val loginIntegerValues = valueList.map { (it.data as IntArray)[0] }
        this.resetPos()
        // in theory the list should only contain one value
        loginIntegerValues.firstOrNull()
    } catch (e: Exception) {
        this.resetPos()
        null
    }
}
