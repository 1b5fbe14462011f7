// Stand-in for SmartGattLib's FirmwareRevisionString (renamed package, not served by any registry): GATT Firmware Revision String, UTF-8.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.nio.charset.StandardCharsets;

public class FirmwareRevisionString extends AbstractAttribute {
    public static final Characteristic<FirmwareRevisionString> CHARACTERISTIC = Characteristics.FIRMWARE_REVISION_STRING;

    private final String firmwareRevisionString;

    public FirmwareRevisionString(byte[] bytes) {
        firmwareRevisionString = new String(bytes, StandardCharsets.UTF_8);
    }

    public FirmwareRevisionString(String firmwareRevisionString) {
        this.firmwareRevisionString = firmwareRevisionString;
    }

    public String getFirmwareRevisionString() {
        return firmwareRevisionString;
    }

    @Override
    public Characteristic<FirmwareRevisionString> getCharacteristic() {
        return CHARACTERISTIC;
    }

    @Override
    public byte[] getBytes() {
        return firmwareRevisionString.getBytes(StandardCharsets.UTF_8);
    }
}
