/*
 * Manages Bluetooth links to a set of sensors. For each connectable sensor it builds a data stream
 * that connects to the sensor and checks that the sensor can be used. The stream then enables
 * indications for the characteristics that the sensor's stored algorithms need, plus battery
 * level, and writes the current time, measurement-enabled and save-energy attributes. Every item
 * that arrives is saved through saveData, and the subscriber passes it on to the registered
 * algorithms. Per-sensor state lives in maps keyed by sensor, and establishBluetoothConnection
 * must run first because it creates the entries that saveData and handleError read. Stream errors
 * go to handleError, and stopAllSensors switches measurement off on all subscribed sensors.
 */
package com.lanteren.xs.android.core.bluetooth.service;

import android.widget.Toast;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.BatteryLevelBuffered;
import com.lanteren.movisensgattlib.attributes.BatteryLevelData;
import com.lanteren.movisensgattlib.attributes.BodyPositionData;
import com.lanteren.movisensgattlib.attributes.DataAvailable;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled;
import com.lanteren.movisensgattlib.attributes.MetData;
import com.lanteren.movisensgattlib.attributes.MetLevelData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.movisensgattlib.attributes.StepsData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.attributes.BatteryLevel;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.xs.android.apiclient.data.LanterenDataPoint;
import com.lanteren.xs.android.apiclient.data.model.DataType;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeData;
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData;
import com.lanteren.xs.android.core.bluetooth.data.SaveEnergyData;
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenSensorNotUsableException;
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel;
import com.lanteren.xs.android.core.bluetooth.model.StartBluetoothConnectionModel;
import com.lanteren.xs.android.core.bluetooth.util.Util;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository;
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.polidea.rxandroidble2.ad;
import com.polidea.rxandroidble2.ag;
import com.polidea.rxandroidble2.ah;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleGattException;

import io.reactivex.b.c_2;
import io.reactivex.c.g;
import io.reactivex.c.h;
import io.reactivex.i.a_2;
import io.reactivex.i.d;
import io.reactivex.k;
import io.reactivex.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class BluetoothController implements BluetoothContract.Controller {
    BluetoothContract.Service service;
    /**
     * Holds the subscription handle returned by connectToSensor for each sensor. Its key set
     * decides which sensors stopAllSensors and finishStopSensors act on. handleError removes a
     * sensor's entry, and reconnectToSensor puts a new one back.
     */
    private Map<LanterenSensor, c_2> disposableMap;
    /**
     * Filled with each sensor's gat once the stream reaches it. stopAllSensors uses these entries
     * to write the measurement-enabled attribute.
     */
    private Map<LanterenSensor, ag> connectionMap;
    /**
     * Per-sensor connection state. Each value is cast to d, its current state is read with g(),
     * and a replacement is pushed with b_. It starts as DisconnectedState and is removed when a
     * sensor is made not connectable.
     */
    private Map<LanterenSensor, k<ConnectionStateModel>> connectionObservables;
    /**
     * Created from the same map instance as connectionObservables. It is pushed again after that
     * map is filled or shrunk.
     */
    private d<Map<LanterenSensor, k<ConnectionStateModel>>> connectionStateObservable;
    private AlgorithmRepository algorithmRepository;
    private LanterenSensorRepository sensorRepository;
    private c_2 stopSensorDisposable;
    ad bleClient;
    private boolean isStarted = false;
    /**
     * True while a stop command is running. While it is set, a disabled measurement does not raise
     * LanterenSensorNotUsableException.
     */
    private boolean isHandlingStopCommand;
    /**
     * One counter shared by all sensors. handleError increments it, and it is reset to zero as
     * soon as any sensor passes its state check.
     */
    private int errorCount;
    /**
     * Per sensor, the last saved or directly written data item for each characteristic UUID. It
     * backs duplicate detection and the data map carried in ConnectedState.
     */
    private Map<LanterenSensor, HashMap<UUID, AbstractData>> lastWrittenDataMap;
    /**
     * Items whose write through service.writeDataToUnisens failed, kept per sensor until
     * writeBufferedDateToUnisens replays them.
     */
    private Map<LanterenSensor, List<AbstractData>> bufferedDataPoints;
    private List<AbstractAlgorithm> algorithmList;

    /**
     * Constructor
     * Create and initialize all required observables
     *
     * @param service   the bluetooth service
     * @param bleClient injected rx ble client
     */
    public BluetoothController(BluetoothContract.Service service, ad bleClient) {
        this.service = service;
        this.bleClient = bleClient;
        disposableMap = new HashMap<>();
        connectionMap = new HashMap<>();
        connectionObservables = new HashMap<>();
        algorithmList = new ArrayList<>();
        connectionStateObservable = a_2.b(connectionObservables);
        algorithmRepository = new AlgorithmRepository();
        sensorRepository = new LanterenSensorRepository();
        lastWrittenDataMap = new HashMap<>();
        bufferedDataPoints = new HashMap<>();
    }

    /**
     * Needs the sensor's inner map created in establishBluetoothConnection; an unknown sensor
     * makes the get return null and the put throws. A newer item with the same characteristic UUID
     * replaces the older one.
     */
    private void addToLastWrittenData(LanterenSensor lanterenSensor, AbstractData abstractData) {
        lastWrittenDataMap.get(lanterenSensor).put(abstractData.getCharacteristic().getUuid(), abstractData);
    }

    @Override
    public void reconnectToSensor(String macAddress) {
        // Does nothing before establishBluetoothConnection or after terminateBluetoothConnection.
        // When started, the new subscription takes the map slot that handleError removed.
        if (isStarted) {
            LanterenSensor lanterenSensor = sensorRepository.getSensorByMacAddress(macAddress);
            disposableMap.put(lanterenSensor, connectToSensor(lanterenSensor));
        }
    }

    @Override
    public void establishBluetoothConnection() {
        // Runs only once per start. isStarted is set even if the query or the loop throws, so a
        // failed start is not retried until terminateBluetoothConnection clears the flag.
        if (!isStarted) {
            try {
                List<LanterenSensor> sensorList = sensorRepository.queryForAllConnectable();
                for (LanterenSensor lanterenSensor : sensorList) {
                    disposableMap.put(lanterenSensor, connectToSensor(lanterenSensor));
                    // Each sensor starts in DisconnectedState with an empty last-written map,
                    // which saveData and the connect step later rely on.
                    connectionObservables.put(lanterenSensor, a_2.b(new ConnectionStateModel.DisconnectedState()));
                    lastWrittenDataMap.put(lanterenSensor, new HashMap<>());
                }
                // Pushes the filled map so listeners see every sensor that was just added.
                connectionStateObservable.b_(connectionObservables);
            } catch (Exception e) {
                c.a.a_2.a(e);
            }
            isStarted = true;
        }
    }

    @Override
    public void terminateBluetoothConnection() {
        if (isStarted) {
            // Disposing clears the per-sensor maps. isStarted is reset here, so a later
            // establishBluetoothConnection queries the sensors again.
            disposeAllDisposables();
            isStarted = false;
        }
    }

    @Override
    public boolean addAlgorithm(AbstractAlgorithm abstractAlgorithm) {
        return algorithmList.add(abstractAlgorithm);
    }

    @Override
    public boolean removeAlgorithm(AbstractAlgorithm abstractAlgorithm) {
        return algorithmList.remove(abstractAlgorithm);
    }

    @Override
    public boolean containsAlgorithm(AbstractAlgorithm abstractAlgorithm) {
        return algorithmList.contains(abstractAlgorithm);
    }

    @Override
    public Map<LanterenSensor, k<ConnectionStateModel>> getConnectionObservables() {
        return connectionObservables;
    }

    @Override
    public k<Map<LanterenSensor, k<ConnectionStateModel>>> getConnectionStateObservable() {
        return connectionStateObservable;
    }

    @Override
    public void writeBufferedDateToUnisens() {
        // The keys are copied because saveData puts a fresh list back into bufferedDataPoints when
        // a replayed write fails again. Iterating the live key set would then modify the map while
        // it is being looped over.
        if (!bufferedDataPoints.isEmpty()) {
            for (LanterenSensor lanterenSensor : new ArrayList<>(bufferedDataPoints.keySet())) {
                // The list is removed before replaying, so items that fail again land in a new
                // list instead of growing the one being iterated.
                List<AbstractData> abstractData = bufferedDataPoints.remove(lanterenSensor);
                if (abstractData != null) {
                    for (AbstractData abstractData1 : abstractData) {
                        saveData(lanterenSensor, abstractData1);
                    }
                }
            }
        }
    }

    private void saveData(LanterenSensor lanterenSensor, AbstractData abstractData) {
        // Checks for a duplicate before any conversion. A data point whose sample time matches the
        // last saved one for its characteristic is dropped silently.
        if (!isDuplicateEntry(lanterenSensor, abstractData)) {
            LanterenDataPoint lanterenDataPoint;
            // Each supported type becomes a LanterenDataPoint of the matching DataType. For
            // example, HrvIsValidData true is stored as int 1, and MetLevelData is stored as four
            // floats in the order sedentary, light, moderate, vigorous.
            if (abstractData instanceof MovementAccelerationData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.MOVEMENT_ACCELERATION);
                lanterenDataPoint.setFloatValues(((MovementAccelerationData) abstractData).getMovementAcceleration().floatValue());
            } else if (abstractData instanceof StepsData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.STEP_COUNT);
                lanterenDataPoint.setIntValues(((StepsData) abstractData).getSteps());
            } else if (abstractData instanceof HrMeanData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.HEART_RATE);
                lanterenDataPoint.setFloatValues(((HrMeanData) abstractData).getHrMean().floatValue());
            } else if (abstractData instanceof MetLevelData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.MET_LEVEL);
                lanterenDataPoint.setFloatValues(((MetLevelData) abstractData).getSedentary().floatValue(), ((MetLevelData) abstractData).getLight().floatValue(), ((MetLevelData) abstractData).getModerate().floatValue(), ((MetLevelData) abstractData).getVigorous().floatValue());
            } else if (abstractData instanceof RmssdData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.RMSSD);
                lanterenDataPoint.setFloatValues(((RmssdData) abstractData).getRmssd().floatValue());
            } else if (abstractData instanceof HrvIsValidData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.HRV_IS_VALID);
                lanterenDataPoint.setIntValues(((HrvIsValidData) abstractData).getHrvIsValid() ? 1 : 0);
            } else if (abstractData instanceof EdaSclMeanData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.EDA_SCL_MEAN);
                lanterenDataPoint.setFloatValues(((EdaSclMeanData) abstractData).getEdaSclMean().floatValue());
            } else if (abstractData instanceof BodyPositionData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.BODY_POSITION);
                lanterenDataPoint.setIntValues(((BodyPositionData) abstractData).getBodyPosition().getValue());
            } else if (abstractData instanceof BatteryLevelData || abstractData instanceof MeasurementEnabledData || abstractData instanceof SaveEnergyData || abstractData instanceof CurrentTimeData) {
                addToLastWrittenData(lanterenSensor, abstractData);
                //ignore directly written attributes
                return;
            } else if (abstractData instanceof MetData) {
                lanterenDataPoint = LanterenDataPoint.createLanterenDataPoint(DataType.MET);
                lanterenDataPoint.setFloatValues(((MetData) abstractData).getMet().floatValue());
            } else {
                throw new IllegalArgumentException("Data point not supported!");
            }
            lanterenDataPoint.setTimestamp(abstractData.getSampleTime());
            // A failed write buffers the original AbstractData, not the data point. The later
            // replay then goes through saveData again, including the duplicate check.
            if (service.writeDataToUnisens(lanterenDataPoint)) {
                addToLastWrittenData(lanterenSensor, abstractData);
                // The entry can be gone after setLanterenSensorNotConnectable or
                // disposeAllDisposables. In that case the state update is skipped, but the data is
                // still recorded.
                d<ConnectionStateModel> connectionStateModelStatemodelSubject = (d<ConnectionStateModel>) connectionObservables.get(lanterenSensor);
                if (connectionStateModelStatemodelSubject != null) {
                    ConnectionStateModel stateModel = connectionStateModelStatemodelSubject.g();
                    // Keeps the previous battery level and publishes the updated last-written map,
                    // so listeners see the newest value for every characteristic.
                    connectionStateModelStatemodelSubject.b_(new ConnectionStateModel.ConnectedState(stateModel.getBatteryLevel(), lastWrittenDataMap.get(lanterenSensor)));
                }
            } else {
                List<AbstractData> abstractDataList = bufferedDataPoints.get(lanterenSensor);
                if (abstractDataList == null) {
                    abstractDataList = new ArrayList<>();
                    bufferedDataPoints.put(lanterenSensor, abstractDataList);
                }
                abstractDataList.add(abstractData);
            }
        }
    }

    /**
     * Subscribes to the data stream of the given sensor. Received data is
     * pushed to the algorithms, errors are passed to handleError.
     */
    public c_2 connectToSensor(LanterenSensor lanterenSensor) {
        // The returned handle must be stored in disposableMap, because handleError takes this
        // sensor's handle from there and calls a() on it without a null check.
        return getAbstractDataObservable(lanterenSensor)
                .a((g<AbstractData>) this::pushDataToAlgorithm, (g<Throwable>) throwable -> handleError(throwable, lanterenSensor));
    }

    private void handleStopSensorError(Throwable throwable) {
        // Clears the stop flag so not-usable checks apply again after a failed stop.
        isHandlingStopCommand = false;
        lanterenXS.getInstance().showToast("Can't stop sensors", Toast.LENGTH_LONG);
        c.a.a_2.a(throwable);
    }

    /**
     * isSuccessfullyStopped is true only when every sensor answered that measurement is disabled.
     * In that case each subscribed sensor is saved as not connectable before all handles are
     * disposed.
     */
    private void finishStopSensors(Boolean isSuccessfullyStopped) {
        isHandlingStopCommand = false;
        if (isSuccessfullyStopped) {
            for (LanterenSensor lanterenSensor : disposableMap.keySet()) {
                setLanterenSensorNotConnectable(lanterenSensor);
            }
            disposeAllDisposables();
        } else {
            lanterenXS.getInstance().showToast("Can't stop sensors", Toast.LENGTH_LONG);
            c.a.a_2.e("Can't stop sensors, couldn't write MEASUREMENT_ENABLED");
        }
        // Reaching this line, on success or failure, disposes the stop subscription, because its
        // single combined result has been handled.
        stopSensorDisposable.a();
    }

    /**
     * Steps, in order: the sensor's MAC goes to bleClient.a, and the service turns the adapter on
     * if needed. The result of device.a(false) is stored in connectionMap and passed through
     * checkSensorState. After that, the three attribute streams are combined, and every item is
     * saved before it reaches the subscriber.
     */
    public k<AbstractData> getAbstractDataObservable(LanterenSensor lanterenSensor) {
        return k.c(lanterenSensor)
                .e(sensor -> bleClient.a(sensor.getSensorMac()))
                .a((g<ah>) ignored -> service.enableBluetoothAdapterIfNecessary())
                .b((h<ah, n<ag>>) device -> device.a(false))
                .a((g<ag>) gat -> connectionMap.put(lanterenSensor, gat))
                .b((h<ag, n<ag>>) gat -> checkSensorState(gat, lanterenSensor))
                .a((g<ag>) sensor -> {
                    // Passing the state check ends an error streak, so the retry budget in
                    // handleError starts over.
                    errorCount = 0;
                    d<ConnectionStateModel> connectionStateModelSubject = (d<ConnectionStateModel>) connectionObservables.get(lanterenSensor);
                    // Only the earlier data map is carried over. The battery level is set later by
                    // getBatteryObservable.
                    connectionStateModelSubject.b_(new ConnectionStateModel.ConnectedState(connectionStateModelSubject.g()
                            .getUuidAbstractDataHashMap()));
                })
                .b((h<ag, n<AbstractData>>) gat -> k.a(
                        enableIndication(gat, lanterenSensor),
                        enableMeasurementEnabledNotification(gat, lanterenSensor),
                        writeLanterenAttributes(gat)
                ))
                .a((g<AbstractData>) abstractData -> saveData(lanterenSensor, abstractData));

    }

    private k<AbstractData> writeLanterenAttributes(ag gat) {
        // Writes the local time, measurement enabled true and save energy true. Each reply becomes
        // a data item that saveData records as a directly written attribute.
        byte[] localAsBytes = Util.getLocalTimeAsBytes();
        k<AbstractData> currentTime = writeLanterenAttribute(gat, LanterenCharacteristics.CURRENT_TIME, localAsBytes);
        k<AbstractData> measureEnabled = writeLanterenAttribute(gat, LanterenCharacteristics.MEASUREMENT_ENABLED, Util.getBooleanAsBytes(true));
        k<AbstractData> saveEnergy = writeLanterenAttribute(gat, LanterenCharacteristics.SAVE_ENERGY, Util.getBooleanAsBytes(true));
        return k.a(currentTime, measureEnabled, saveEnergy);
    }

    private k<AbstractData> writeLanterenAttribute(ag gat, Characteristic characteristic, byte[] bytes) {
        // The reply bytes from the write are wrapped in the data class that matches the
        // characteristic's UUID. Both timestamps are set to the current time. Any other
        // characteristic throws IllegalArgumentException.
        return gat.a(characteristic.getUuid(), bytes)
                .b()
                .e(bytes1 -> {
                    long sampleTime = System.currentTimeMillis();
                    if (characteristic.getUuid().equals(LanterenCharacteristics.SAVE_ENERGY.getUuid())) {
                        return new SaveEnergyData(sampleTime, sampleTime, 60, bytes1);
                    } else if (characteristic.getUuid().equals(LanterenCharacteristics.MEASUREMENT_ENABLED.getUuid())) {
                        return new MeasurementEnabledData(sampleTime, sampleTime, 60, bytes1);
                    } else if (characteristic.getUuid().equals(LanterenCharacteristics.CURRENT_TIME.getUuid())) {
                        return new CurrentTimeData(sampleTime, sampleTime, 60, bytes1);
                    } else {
                        throw new IllegalArgumentException();
                    }
                });
    }

    private k<AbstractData> enableMeasurementEnabledNotification(ag gat, LanterenSensor lanterenSensor) {
        // Each value received for MEASUREMENT_ENABLED becomes a MeasurementEnabledData stamped
        // with the current time as both sample and arrival time.
        return k.c(gat).b((h<ag, n<k<byte[]>>>) connection -> connection.a(LanterenCharacteristics.MEASUREMENT_ENABLED.getUuid()))
                .b((h<k<byte[]>, n<byte[]>>) observable -> observable)
                .e(val -> {
                    long time;
                    return new MeasurementEnabledData(time = System.currentTimeMillis(), time, 60, val);
                })
                .a((g<MeasurementEnabledData>) measurementEnabled -> {
                    // A notification that measurement was disabled, arriving outside a stop
                    // command, ends the stream with LanterenSensorNotUsableException. handleError
                    // then marks the sensor as not connectable.
                    if (!measurementEnabled.isMeasurementEnabled() && !isHandlingStopCommand) {
                        throw new LanterenSensorNotUsableException(lanterenSensor.getSensorName(), measurementEnabled.isMeasurementEnabled());
                    }
                })
                .e(b -> b);
    }

    /**
     * Handles an error of a sensor's data stream. Bluetooth errors lead to a
     * delayed reconnect, an unusable sensor is marked as not connectable and
     * other errors are retried up to three times.
     *
     * @param throwable The throwable which is thrown if an error occurred.
     */
    private void handleError(Throwable throwable, LanterenSensor lanterenSensor) {
        c.a.a_2.d("handleError Executed");
        c.a.a_2.a(throwable);
        // Disposes and removes the failed subscription so reconnectToSensor can store a new one.
        // If the sensor has no handle in the map, this call throws.
        disposableMap.get(lanterenSensor).a();
        disposableMap.remove(lanterenSensor);
        d<ConnectionStateModel> stateModelStateModelSubject = (d<ConnectionStateModel>) connectionObservables.get(lanterenSensor);
        // The last data map is carried into DisconnectedState, so listeners keep the last known
        // values during a reconnect.
        HashMap<UUID, AbstractData> abstractDataMap = stateModelStateModelSubject.g().getUuidAbstractDataHashMap();
        // Disconnects and GATT errors always trigger a delayed reconnect and do not count against
        // errorCount.
        if (throwable instanceof BleDisconnectedException || throwable instanceof BleGattException) {
            stateModelStateModelSubject.b_(new ConnectionStateModel.DisconnectedState(abstractDataMap));
            service.delayedConnectToSensor(lanterenSensor.getSensorMac());
        } else if (throwable instanceof LanterenSensorNotUsableException) {
            // DisconnectedState(true) is published. shouldConnect is also persisted as false, so
            // later queries for connectable sensors leave this sensor out.
            stateModelStateModelSubject.b_(new ConnectionStateModel.DisconnectedState(true));
            lanterenSensor.setShouldConnect(false);
            sensorRepository.updateSensor(lanterenSensor);
        } else {
            // Other errors are retried while the shared counter is 0, 1 or 2, for example a third
            // such error takes it from 2 to 3 and still reconnects. The next one, at 3, leaves the
            // sensor disconnected with no reconnect.
            if (errorCount < 3) {
                stateModelStateModelSubject.b_(new ConnectionStateModel.DisconnectedState(abstractDataMap));
                errorCount++;
                c.a.a_2.c("Throwable shouldn't happen, error count: " + errorCount);
                service.delayedConnectToSensor(lanterenSensor.getSensorMac());
            } else {
                stateModelStateModelSubject.b_(new ConnectionStateModel.DisconnectedState(true));
                c.a.a_2.e("Sensor " + lanterenSensor.toString() + " is in a erroneous status and can't recover from it");
            }
        }
    }

    private void setLanterenSensorNotConnectable(LanterenSensor lanterenSensor) {
        // Persists the sensor as not to be connected. It then removes the sensor's state entry and
        // pushes the smaller map, so listeners drop the sensor.
        lanterenSensor.setShouldConnect(false);
        sensorRepository.updateSensor(lanterenSensor);
        connectionObservables.remove(lanterenSensor);
        connectionStateObservable.b_(connectionObservables);
    }


    private void pushDataToAlgorithm(AbstractData abstractData) {
        c.a.a_2.e(abstractData.getCharacteristic().getName() + " " + (abstractData.getArivalTime() - abstractData.getSampleTime()));
        // Data goes only to algorithms whose necessaryAttributes include its characteristic. An
        // algorithm receives the item once for each matching entry.
        for (AbstractAlgorithm abstractAlgorithm : algorithmList) {
            for (BufferedCharacteristic characteristic : abstractAlgorithm.necessaryAttributes()) {
                if (abstractData.getCharacteristic().equals(characteristic)) {
                    abstractAlgorithm.putData(abstractData);
                }
            }
        }
    }

    private k<AbstractData> enableIndication(ag gat, LanterenSensor lanterenSensor) {
        // Builds one indication stream for each characteristic the sensor's algorithms need, adds
        // the battery stream, and combines all of them into a single stream.
        Set<BufferedCharacteristic> uuidSet = getBufferedCharacteristics(lanterenSensor);
        List<k<AbstractData>> observableList = new ArrayList<>();
        for (BufferedCharacteristic characteristic : uuidSet) {
            observableList.add(getIndicationObservable(gat, characteristic));
        }
        observableList.add(getBatteryObservable(gat, lanterenSensor));
        return k.b(observableList);
    }

    private k<AbstractData> getIndicationObservable(ag gat, BufferedCharacteristic characteristic) {
        // Each received byte array is parsed as the characteristic's buffered attribute. The
        // attribute is then expanded through getData into its individual data items.
        return k.c(characteristic)
                .b((h<BufferedCharacteristic, n<k<byte[]>>>) bufferedCharacteristic -> gat.b(bufferedCharacteristic.getUuid()))
                .b((h<k<byte[]>, n<byte[]>>) observable -> observable)
                .e(bytes -> createBufferedAttribute(bytes, characteristic))
                .c((h<BufferedAttribute, Iterable<? extends AbstractData>>) BufferedAttribute::getData);
    }

    private k<AbstractData> getBatteryObservable(ag gat, LanterenSensor lanterenSensor) {
        // Holds the sample time of the latest value obtained through gat.c for BATTERY_LEVEL.
        // Long.MIN_VALUE means no such value yet, so no buffered item is filtered out before then.
        final AtomicLong lastDataTime = new AtomicLong(Long.MIN_VALUE);
        return k.a(gat.c(Characteristics.BATTERY_LEVEL.getUuid()).b().e(BatteryLevel::new)
                        .e(batteryLevelData -> {
                            // Sample and arrival time are both set to this instant, which is what
                            // the later filter compares against.
                            lastDataTime.set(System.currentTimeMillis());
                            return new BatteryLevelData(lastDataTime.get(), lastDataTime.get(), 60, batteryLevelData.getLevel());
                        }),
                gat.b(LanterenCharacteristics.BATTERY_LEVEL_BUFFERED.getUuid()).b((h<k<byte[]>, n<byte[]>>) observable -> observable)
                        .e(BatteryLevelBuffered::new)
                        .c(BatteryLevelBuffered::getData))
                .a((g<BatteryLevelData>) batteryLevelData -> {
                    // The level is updated only for readings at most 60 000 ms old whose level
                    // differs from the current one. For example, a reading with arrival 1000 and
                    // sample 1000 (age 0) showing a new level updates the state. A buffered item
                    // that is 120 000 ms old is passed on but does not change the level.
                    if (batteryLevelData.getArivalTime() - batteryLevelData.getSampleTime() <=
                            TimeUnit.SECONDS.toMillis(60) && connectionObservables.get(lanterenSensor).g().getBatteryLevel() !=
                            batteryLevelData.getLevel().doubleValue()) {
                        d<ConnectionStateModel> connectionStateModelSubject = (d<ConnectionStateModel>) connectionObservables.get(lanterenSensor);
                        connectionStateModelSubject.b_(new ConnectionStateModel.ConnectedState(batteryLevelData.getLevel().doubleValue(), connectionStateModelSubject.g().getUuidAbstractDataHashMap()));
                    }
                })
                // drop the directly read level, only buffered values are passed on
                .a((io.reactivex.c.k<BatteryLevelData>) batteryLevelData -> batteryLevelData.getSampleTime() != lastDataTime.get())
                .e(abstractData -> abstractData);
    }

    private Set<BufferedCharacteristic> getBufferedCharacteristics(LanterenSensor lanterenSensor) {
        // A set merges characteristics that several algorithms share. If an algorithm's lookup or
        // cast throws, its remaining UUIDs are skipped, but those added before the failure stay in
        // the set.
        Set<BufferedCharacteristic> uuidSet = new HashSet<>();
        List<Algorithm> algorithms = algorithmRepository.queryForAllAlgorithmsWithSensor(lanterenSensor);
        for (Algorithm algorithm : algorithms) {
            try {
                for (UUID uuid : algorithm.getCharacteristics()) {
                    BufferedCharacteristic characteristic = (BufferedCharacteristic) LanterenCharacteristics.lookup(uuid);
                    uuidSet.add(characteristic);
                }
            } catch (Exception e) {
                c.a.a_2.a(e);
            }
        }
        // BATTERY_LEVEL_BUFFERED is removed because getBatteryObservable already subscribes to it.
        // Keeping it would subscribe to the same UUID twice.
        uuidSet.remove(LanterenCharacteristics.BATTERY_LEVEL_BUFFERED);
        return uuidSet;
    }

    private BufferedAttribute createBufferedAttribute(byte[] bytes, BufferedCharacteristic
            characteristic) {
        return (BufferedAttribute) characteristic.createAttribute(bytes);
    }

    private k<ag> checkSensorState(ag gat, LanterenSensor lanterenSensor) {
        // Reads DATA_AVAILABLE and MEASUREMENT_ENABLED, combines them into a
        // StartBluetoothConnectionModel and checks it. If the check passes, the same gat is passed
        // on unchanged.
        return k.c(gat)
                .b((h<ag, n<StartBluetoothConnectionModel>>) connection -> k.a(
                        connection.c(LanterenCharacteristics.DATA_AVAILABLE.getUuid()).b().e(DataAvailable::new),
                        connection.c(LanterenCharacteristics.MEASUREMENT_ENABLED.getUuid()).b().e((h<byte[], MeasurementEnabled>) MeasurementEnabled::new),
                        StartBluetoothConnectionModel::new
                ))
                .a((g<StartBluetoothConnectionModel>) startBluetoothConnectionModel -> checkSensorIsUsable(startBluetoothConnectionModel, lanterenSensor))
                .e(bluetoothConnectionModel -> gat);
    }

    private void checkSensorIsUsable(StartBluetoothConnectionModel connectionModel, LanterenSensor
            lanterenSensor) {
        // A sensor counts as usable if it is measuring or has no data waiting. For example,
        // enabled gives usable, disabled with no data gives usable, and disabled with data
        // available gives not usable, which throws unless a stop is running.
        Boolean isUsable = connectionModel.getMeasurementEnabled() || !connectionModel.getDataAvailable();
        if (!isUsable && !isHandlingStopCommand) {
            throw new LanterenSensorNotUsableException(lanterenSensor.getSensorName(), connectionModel.getMeasurementEnabled(), connectionModel.getDataAvailable());
        }
    }

    /**
     * Help method to delete all disposables in disposableMap.
     */
    public void disposeAllDisposables() {
        // The state and connection maps are cleared, but the emptied map is not pushed through
        // connectionStateObservable here. Every handle is disposed before the handle map is
        // cleared.
        connectionObservables.clear();
        connectionMap.clear();
        for (c_2 disposable : disposableMap.values()) {
            disposable.a();
        }
        disposableMap.clear();
    }

    @Override
    public void stopAllSensors() {
        // Set before any write, so the sensors' own MEASUREMENT_ENABLED notifications showing
        // false do not raise LanterenSensorNotUsableException during the stop.
        isHandlingStopCommand = true;
        List<k<Boolean>> sensorsList = new ArrayList<>();
        for (LanterenSensor lanterenSensor : disposableMap.keySet()) {
            // For each subscribed sensor, writes MeasurementEnabled(false) through its stored gat
            // and turns the reply bytes into the reported enabled flag. A sensor that is
            // subscribed but has no gat yet throws here.
            sensorsList.add(connectionMap.get(lanterenSensor).a(LanterenCharacteristics.MEASUREMENT_ENABLED.getUuid(),
                    new MeasurementEnabled(false).getBytes()).b().e((h<byte[], MeasurementEnabled>) MeasurementEnabled::new).e(MeasurementEnabled::getMeasurementEnabled));
        }
        // Combines all replies into one result that is true only if every sensor reports disabled.
        // For example, replies false and false give true, while false and true give false.
        stopSensorDisposable = k.a(sensorsList, objects -> {
            boolean areEnabled = true;
            for (Object object : objects) {
                areEnabled = areEnabled && !((Boolean) object);
            }
            return areEnabled;
        }).a((g<Boolean>) this::finishStopSensors, (g<Throwable>) this::handleStopSensorError);
    }

    private boolean isDuplicateEntry(LanterenSensor lanterenSensor, AbstractData abstractData) {
        // Only data that isBufferedAttribute accepts is checked. It counts as a duplicate when its
        // sample time equals that of the last saved item with the same characteristic UUID, for
        // example 1000 and 1000.
        if (isBufferedAttribute(abstractData)) {
            AbstractData lastWrittenEntry = lastWrittenDataMap.get(lanterenSensor).get(abstractData.getCharacteristic().getUuid());
            if (lastWrittenEntry != null) {
                return abstractData.getSampleTime() == lastWrittenEntry.getSampleTime();
            }
        }
        return false;
    }

    private boolean isBufferedAttribute(AbstractData abstractData) {
        // Everything except SaveEnergyData and MeasurementEnabledData counts, including
        // BatteryLevelData and CurrentTimeData.
        return !(abstractData instanceof SaveEnergyData) && !(abstractData instanceof MeasurementEnabledData);
    }
}
