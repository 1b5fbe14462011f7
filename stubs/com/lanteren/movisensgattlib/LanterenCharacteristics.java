// Stand-in for movisensgattlib's LanterenCharacteristics (renamed package, not served by any registry): the sensor's own characteristics and how their values are coded.
package com.lanteren.movisensgattlib;

import com.lanteren.movisensgattlib.attributes.AgeFloat;
import com.lanteren.movisensgattlib.attributes.BatteryLevelBuffered;
import com.lanteren.movisensgattlib.attributes.BatteryLevelData;
import com.lanteren.movisensgattlib.attributes.BodyPositionData;
import com.lanteren.movisensgattlib.attributes.ChargingData;
import com.lanteren.movisensgattlib.attributes.CurrentTime;
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs;
import com.lanteren.movisensgattlib.attributes.DataAvailable;
import com.lanteren.movisensgattlib.attributes.DeleteData;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.EnumBodyPosition;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.InclinationData;
import com.lanteren.movisensgattlib.attributes.LightData;
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled;
import com.lanteren.movisensgattlib.attributes.MetData;
import com.lanteren.movisensgattlib.attributes.MetLevelData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.movisensgattlib.attributes.SaveEnergy;
import com.lanteren.movisensgattlib.attributes.SensorLocation;
import com.lanteren.movisensgattlib.attributes.SensorTemperatureData;
import com.lanteren.movisensgattlib.attributes.SkinTemperatureData;
import com.lanteren.movisensgattlib.attributes.StepsData;
import com.lanteren.movisensgattlib.attributes.TimeZoneId;
import com.lanteren.movisensgattlib.attributes.TimeZoneOffset;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.movisensgattlib.helper.BufferedValues;
import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Buffered values: float32 for measures, uint16 for steps, uint8 for flags, levels and positions
 * (all little-endian); MET level is four float32 (sedentary, light, moderate, vigorous).
 */
public final class LanterenCharacteristics {

    public static final Characteristic<SaveEnergy> SAVE_ENERGY = new Characteristic<>(uuid(0x0101), "Save Energy", SaveEnergy::new);
    public static final Characteristic<MeasurementEnabled> MEASUREMENT_ENABLED = new Characteristic<>(uuid(0x0102), "Measurement Enabled", MeasurementEnabled::new);
    public static final Characteristic<CurrentTime> CURRENT_TIME = new Characteristic<>(uuid(0x0103), "Current Time", CurrentTime::new);
    public static final Characteristic<CurrentTimeMs> CURRENT_TIME_MS = new Characteristic<>(uuid(0x0104), "Current Time Ms", CurrentTimeMs::new);
    public static final Characteristic<DataAvailable> DATA_AVAILABLE = new Characteristic<>(uuid(0x0105), "Data Available", DataAvailable::new);
    public static final Characteristic<DeleteData> DELETE_DATA = new Characteristic<>(uuid(0x0106), "Delete Data", DeleteData::new);
    public static final Characteristic<AgeFloat> AGE_FLOAT = new Characteristic<>(uuid(0x0107), "Age Float", AgeFloat::new);
    public static final Characteristic<SensorLocation> SENSOR_LOCATION = new Characteristic<>(uuid(0x0108), "Sensor Location", SensorLocation::new);
    public static final Characteristic<TimeZoneId> TIME_ZONE_ID = new Characteristic<>(uuid(0x0109), "Time Zone Id", TimeZoneId::new);
    public static final Characteristic<TimeZoneOffset> TIME_ZONE_OFFSET = new Characteristic<>(uuid(0x010A), "Time Zone Offset", TimeZoneOffset::new);

    public static final BufferedCharacteristic<BufferedValues<MovementAccelerationData>, MovementAccelerationData> MOVEMENT_ACCELERATION_BUFFERED = new BufferedCharacteristic<>(uuid(0x0201), "Movement Acceleration BUFFERED", null, 4,
            (a, s, p, in) -> new MovementAccelerationData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getMovementAcceleration().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<RmssdData>, RmssdData> RMSSD_BUFFERED = new BufferedCharacteristic<>(uuid(0x0202), "Rmssd BUFFERED", null, 4,
            (a, s, p, in) -> new RmssdData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getRmssd().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<HrvIsValidData>, HrvIsValidData> HRV_IS_VALID_BUFFERED = new BufferedCharacteristic<>(uuid(0x0203), "Hrv Is Valid BUFFERED", null, 1,
            (a, s, p, in) -> new HrvIsValidData(a, s, p, in.get() != 0), (d, out) -> out.put((byte) (d.getHrvIsValid() ? 1 : 0)));
    public static final BufferedCharacteristic<BufferedValues<EdaSclMeanData>, EdaSclMeanData> EDA_SCL_MEAN_BUFFERED = new BufferedCharacteristic<>(uuid(0x0204), "Eda Scl Mean BUFFERED", null, 4,
            (a, s, p, in) -> new EdaSclMeanData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getEdaSclMean().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<StepsData>, StepsData> STEPS_BUFFERED = new BufferedCharacteristic<>(uuid(0x0205), "Steps BUFFERED", null, 2,
            (a, s, p, in) -> new StepsData(a, s, p, in.getShort() & 0xFFFF), (d, out) -> out.putShort(d.getSteps().shortValue()));
    public static final BufferedCharacteristic<BufferedValues<HrMeanData>, HrMeanData> HR_MEAN_BUFFERED = new BufferedCharacteristic<>(uuid(0x0206), "Hr Mean BUFFERED", null, 4,
            (a, s, p, in) -> new HrMeanData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getHrMean().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<MetData>, MetData> MET_BUFFERED = new BufferedCharacteristic<>(uuid(0x0207), "Met BUFFERED", null, 4,
            (a, s, p, in) -> new MetData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getMet().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<MetLevelData>, MetLevelData> MET_LEVEL_BUFFERED = new BufferedCharacteristic<>(uuid(0x0208), "Met Level BUFFERED", null, 16,
            (a, s, p, in) -> new MetLevelData(a, s, p, in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat()),
            (d, out) -> out.putFloat(d.getSedentary().floatValue()).putFloat(d.getLight().floatValue()).putFloat(d.getModerate().floatValue()).putFloat(d.getVigorous().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<BodyPositionData>, BodyPositionData> BODY_POSITION_BUFFERED = new BufferedCharacteristic<>(uuid(0x0209), "Body Position BUFFERED", null, 1,
            (a, s, p, in) -> new BodyPositionData(a, s, p, EnumBodyPosition.getByValue((short) (in.get() & 0xFF))), (d, out) -> out.put((byte) d.getBodyPosition().getValue()));
    public static final BufferedCharacteristic<BatteryLevelBuffered, BatteryLevelData> BATTERY_LEVEL_BUFFERED = new BufferedCharacteristic<>(uuid(0x020A), "Battery Level BUFFERED", BatteryLevelBuffered::new, 1,
            (a, s, p, in) -> new BatteryLevelData(a, s, p, in.get() & 0xFF), (d, out) -> out.put((byte) Math.round(d.getLevel())));
    public static final BufferedCharacteristic<BufferedValues<LightData>, LightData> LIGHT_BUFFERED = new BufferedCharacteristic<>(uuid(0x020B), "Light BUFFERED", null, 4,
            (a, s, p, in) -> new LightData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getClear().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<SensorTemperatureData>, SensorTemperatureData> SENSOR_TEMPERATURE_BUFFERED = new BufferedCharacteristic<>(uuid(0x020C), "Sensor Temperature BUFFERED", null, 4,
            (a, s, p, in) -> new SensorTemperatureData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getTemperature().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<SkinTemperatureData>, SkinTemperatureData> SKIN_TEMPERATURE_BUFFERED = new BufferedCharacteristic<>(uuid(0x020D), "Skin Temperature BUFFERED", null, 4,
            (a, s, p, in) -> new SkinTemperatureData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getTemperature().floatValue()));
    public static final BufferedCharacteristic<BufferedValues<ChargingData>, ChargingData> CHARGING_BUFFERED = new BufferedCharacteristic<>(uuid(0x020E), "Charging BUFFERED", null, 1,
            (a, s, p, in) -> new ChargingData(a, s, p, in.get() != 0), (d, out) -> out.put((byte) (d.getCharging() ? 1 : 0)));
    public static final BufferedCharacteristic<BufferedValues<InclinationData>, InclinationData> INCLINATION_BUFFERED = new BufferedCharacteristic<>(uuid(0x020F), "Inclination BUFFERED", null, 4,
            (a, s, p, in) -> new InclinationData(a, s, p, in.getFloat()), (d, out) -> out.putFloat(d.getX().floatValue()));

    private static final List<Characteristic<? extends AbstractAttribute>> ALL = Arrays.asList(
            SAVE_ENERGY, MEASUREMENT_ENABLED, CURRENT_TIME, CURRENT_TIME_MS, DATA_AVAILABLE, DELETE_DATA, AGE_FLOAT,
            SENSOR_LOCATION, TIME_ZONE_ID, TIME_ZONE_OFFSET, MOVEMENT_ACCELERATION_BUFFERED, RMSSD_BUFFERED,
            HRV_IS_VALID_BUFFERED, EDA_SCL_MEAN_BUFFERED, STEPS_BUFFERED, HR_MEAN_BUFFERED, MET_BUFFERED,
            MET_LEVEL_BUFFERED, BODY_POSITION_BUFFERED, BATTERY_LEVEL_BUFFERED, LIGHT_BUFFERED,
            SENSOR_TEMPERATURE_BUFFERED, SKIN_TEMPERATURE_BUFFERED, CHARGING_BUFFERED, INCLINATION_BUFFERED);

    private LanterenCharacteristics() {
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-4c61-6e74-6572-656e53656e73", shortUuid));
    }

    /** The characteristic with the given UUID, these or the standard ones, or null if none has it. */
    public static Characteristic<? extends AbstractAttribute> lookup(UUID uuid) {
        for (Characteristic<? extends AbstractAttribute> characteristic : ALL) {
            if (characteristic.getUuid().equals(uuid)) {
                return characteristic;
            }
        }
        return Characteristics.lookup(uuid);
    }
}
