package com.lanteren.xs.android.sensors.logging;

import org.unisens.DataType;

/** The sample types of the study's value logs. */
public enum UnisensDataType {
    INT16(DataType.INT16), INT32(DataType.INT32), FLOAT(DataType.FLOAT), DOUBLE(DataType.DOUBLE);

    final DataType dataType;

    UnisensDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
