// Stand-in for movisensgattlib's MovementAccelerationData (renamed package, not served by any registry): one sample of MOVEMENT_ACCELERATION_BUFFERED, the movement acceleration in g.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

public class MovementAccelerationData extends AbstractData {
    private final Double movementAcceleration;

    public MovementAccelerationData(long arivalTime, long sampleTime, int periodlength, double movementAcceleration) {
        super(arivalTime, sampleTime, periodlength);
        this.movementAcceleration = movementAcceleration;
    }

    public Double getMovementAcceleration() {
        return movementAcceleration;
    }

    @Override
    public BufferedCharacteristic<? extends AbstractAttribute, MovementAccelerationData> getCharacteristic() {
        return LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED;
    }
}
