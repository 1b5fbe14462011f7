// Stand-in for movisensgattlib's BatteryLevelBuffered (renamed package, not served by any registry): the buffered battery levels of one indication.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedValues;

public class BatteryLevelBuffered extends BufferedValues<BatteryLevelData> {

    public BatteryLevelBuffered(byte[] bytes) {
        super(LanterenCharacteristics.BATTERY_LEVEL_BUFFERED, bytes);
    }
}
