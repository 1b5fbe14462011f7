// Stand-in for SmartGattLib's AbstractReadWriteAttribute (renamed package, not served by any registry): an attribute the app may also write to the sensor.
package com.lanteren.smartgattlib.helper;

public abstract class AbstractReadWriteAttribute extends AbstractAttribute {
}
