/*
 * Adds an extension that checks whether a data point is internal; the default "play" flavor treats
 * BatteryLevelData as internal.
 */
@file:JvmName("AbstractDataUtilKt")

package com.lanteren.xs.android.core.utils

import com.lanteren.movisensgattlib.helper.AbstractData

fun AbstractData.isInternalDatapoint(flavor: String = "play") = AbstractDataUtil.isInternal(this, flavor)
