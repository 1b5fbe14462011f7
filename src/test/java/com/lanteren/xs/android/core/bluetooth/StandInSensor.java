// Stand-in for a Lanteren Bluetooth sensor at the RxAndroidBle level (a device; RxAndroidBle's mockclient is not served).
package com.lanteren.xs.android.core.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.CurrentTime;
import com.lanteren.movisensgattlib.attributes.DataAvailable;
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled;
import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.attributes.BatteryLevel;
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString;
import com.polidea.rxandroidble2.ConnectionParameters;
import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleCustomOperation;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleGattException;
import com.polidea.rxandroidble2.exceptions.BleGattOperationType;
import com.polidea.rxandroidble2.internal.Priority;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

/**
 * One sensor in range: its characteristics hold bytes as the GATT stand-ins code them, reads answer
 * them, writes store them (a MEASUREMENT_ENABLED write is also notified), and {@link #send} pushes
 * a notification or indication. The connection stays open until {@link #disconnect}.
 */
public class StandInSensor {
    /**
     * Returned as the device's address and compared with every scan filter's address.
     */
    public final String mac;
    public final String name;
    /** Every write the app made, in order. */
    public final List<Map.Entry<UUID, byte[]>> writes = new ArrayList<>();

    /**
     * Current bytes per characteristic: seeded by the constructor, replaced by each write that
     * succeeds, and returned by readCharacteristic and value.
     */
    private final Map<UUID, byte[]> values = new HashMap<>();
    /**
     * UUIDs added by failWrites; writes to them error at once and are neither logged nor stored.
     */
    private final Set<UUID> failingWrites = new HashSet<>();
    /**
     * One PublishSubject per characteristic, created on first use by send or by a notification
     * setup so that both share it. A subject does not replay, so bytes sent before anyone
     * subscribes are lost.
     */
    private final Map<UUID, PublishSubject<byte[]>> streams = new HashMap<>();
    /**
     * Appended to each connection's observable; it never emits a value and only ends with the
     * disconnect error, after which it is replaced.
     */
    private PublishSubject<RxBleConnection> link = PublishSubject.create();

    /**
     * Seeds five characteristics: firmware string, measurement enabled, data available (which
     * mirrors measurementEnabled), battery level as a double, and the current time at
     * construction.
     */
    public StandInSensor(String mac, String name, String firmware, boolean measurementEnabled, int batteryLevel) {
        this.mac = mac;
        this.name = name;
        values.put(Characteristics.FIRMWARE_REVISION_STRING.getUuid(), new FirmwareRevisionString(firmware).getBytes());
        values.put(LanterenCharacteristics.MEASUREMENT_ENABLED.getUuid(), new MeasurementEnabled(measurementEnabled).getBytes());
        values.put(LanterenCharacteristics.DATA_AVAILABLE.getUuid(), new DataAvailable(measurementEnabled).getBytes());
        values.put(Characteristics.BATTERY_LEVEL.getUuid(), new BatteryLevel((double) batteryLevel).getBytes());
        values.put(LanterenCharacteristics.CURRENT_TIME.getUuid(), new CurrentTime(new Date()).getBytes());
    }

    /** The value the characteristic holds now. */
    public byte[] value(UUID uuid) {
        // HashMap.get, so a UUID that was never seeded or written gives null.
        return values.get(uuid);
    }

    /** Notifies or indicates the bytes to whoever set the characteristic up. */
    public void send(UUID uuid, byte[] bytes) {
        // onNext delivers on the caller's thread to the subscribers present at that moment; with
        // none, the bytes are dropped.
        stream(uuid).onNext(bytes);
    }

    /** Writes to the characteristic fail with a GATT error from now on. */
    public void failWrites(UUID uuid) {
        failingWrites.add(uuid);
    }

    /** Goes out of range: the open connection ends with a disconnect. */
    public void disconnect() {
        // The fresh subject is installed before the old one errors, so a reconnect made while the
        // error is handled reads the new subject. An errored PublishSubject passes its error to
        // late subscribers and would end the new connection at once.
        PublishSubject<RxBleConnection> old = link;
        link = PublishSubject.create();
        old.onError(new BleDisconnectedException(mac, 8));
    }

    /**
     * Synchronized so two callers on different threads cannot each create a subject for the same
     * UUID in the plain HashMap and end up on different ones.
     */
    private synchronized PublishSubject<byte[]> stream(UUID uuid) {
        PublishSubject<byte[]> stream = streams.get(uuid);
        if (stream == null) {
            stream = PublishSubject.create();
            streams.put(uuid, stream);
        }
        return stream;
    }

    public RxBleClient client() {
        // Each call makes a new client with its own device object, but all of them share this
        // sensor's values, writes, streams and link.
        return new Client();
    }

    private class Client extends RxBleClient {
        private final Device device = new Device();

        @Override
        public RxBleDevice getBleDevice(String macAddress) {
            // Any MAC gives the same device, so every coupled sensor the app asks for connects to
            // this one sensor.
            return device;
        }

        @Override
        public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
            // A filter naming another address keeps the scan silent; filters without an address
            // are passed over.
            for (ScanFilter filter : scanFilters) {
                if (filter.getDeviceAddress() != null && !filter.getDeviceAddress().equals(mac)) {
                    return Observable.never();
                }
            }
            // One result with RSSI -50 and the current nanosecond time, then never: the scan stays
            // open with no further results until it is disposed.
            return Observable.just(new ScanResult(device, -50, System.nanoTime(), null, null, null)).concatWith(Observable.never());
        }

        @Override
        public Set<RxBleDevice> getBondedDevices() {
            return Collections.emptySet();
        }

        @Override
        public Set<RxBleDevice> getConnectedPeripherals() {
            return Collections.emptySet();
        }

        @Override
        public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
            // The UUID-filtered scan and background scanning throw when called.
            throw new UnsupportedOperationException();
        }

        @Override
        public BackgroundScanner getBackgroundScanner() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<State> observeStateChanges() {
            // The client never changes state and reports READY; both permission checks pass, with
            // no recommended permissions to ask for.
            return Observable.never();
        }

        @Override
        public State getState() {
            return State.READY;
        }

        @Override
        public boolean isScanRuntimePermissionGranted() {
            return true;
        }

        @Override
        public boolean isConnectRuntimePermissionGranted() {
            return true;
        }

        @Override
        public String[] getRecommendedScanRuntimePermissions() {
            return new String[0];
        }

        @Override
        public String[] getRecommendedConnectRuntimePermissions() {
            return new String[0];
        }
    }

    private class Device implements RxBleDevice {
        @Override
        public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
            // Each subscription emits a new Connection, then follows the link that was current
            // when this method was called. It never completes and ends only with the error that
            // disconnect raises.
            return Observable.<RxBleConnection>just(new Connection()).concatWith(link);
        }

        @Override
        public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout operationTimeout) {
            // The timeout is ignored.
            return establishConnection(autoConnect);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getMacAddress() {
            return mac;
        }

        @Override
        public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
            return Observable.never();
        }

        @Override
        public RxBleConnection.RxBleConnectionState getConnectionState() {
            // Reports CONNECTED always, even after disconnect, and the observable above never
            // emits a state change.
            return RxBleConnection.RxBleConnectionState.CONNECTED;
        }

        @Override
        public BluetoothDevice getBluetoothDevice() {
            throw new UnsupportedOperationException();
        }
    }

    private class Connection implements RxBleConnection {
        @Override
        public Single<byte[]> readCharacteristic(UUID uuid) {
            // Deferred, so the lookup happens on subscription and sees writes made after the
            // Single was built; an unknown UUID fails with a characteristic-read GATT error.
            return Single.defer(() -> values.containsKey(uuid) ? Single.just(values.get(uuid))
                    : Single.error(new BleGattException(257, BleGattOperationType.CHARACTERISTIC_READ)));
        }

        @Override
        public Single<byte[]> writeCharacteristic(UUID uuid, byte[] bytes) {
            // The failure check runs when the write is requested, not on subscription.
            if (failingWrites.contains(uuid)) {
                return Single.error(new BleGattException(133, BleGattOperationType.CHARACTERISTIC_WRITE));
            }
            // Logging, storing and the echo happen on each subscription, so subscribing twice
            // records the write twice; the byte array is kept as given.
            return Single.fromCallable(() -> {
                writes.add(new AbstractMap.SimpleEntry<>(uuid, bytes));
                values.put(uuid, bytes);
                if (uuid.equals(LanterenCharacteristics.MEASUREMENT_ENABLED.getUuid())) {
                    // A MEASUREMENT_ENABLED write is echoed to that characteristic's subscribers,
                    // as the test of sampling start reads it back.
                    send(uuid, bytes);
                }
                return bytes;
            });
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(UUID uuid) {
            // Emits the shared stream once and stays open, as a notification setup does until
            // disposed. Disposing does not remove the stream, so a later setup gets the same
            // subject.
            return Observable.<Observable<byte[]>>just(stream(uuid)).concatWith(Observable.never());
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(UUID uuid) {
            // Indications and every setup mode map to the same notification stream by UUID.
            return setupNotification(uuid);
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(UUID uuid, NotificationSetupMode mode) {
            return setupNotification(uuid);
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(UUID uuid, NotificationSetupMode mode) {
            return setupNotification(uuid);
        }

        @Override
        public Single<RxBleDeviceServices> discoverServices() {
            // Service discovery, characteristic lookup, long writes, descriptor access and custom
            // operations throw when called.
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<RxBleDeviceServices> discoverServices(long timeout, TimeUnit timeUnit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
            // Characteristic objects are reduced to their UUID and served from the same maps.
            return setupNotification(characteristic.getUuid());
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic, NotificationSetupMode mode) {
            return setupNotification(characteristic.getUuid());
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic) {
            return setupNotification(characteristic.getUuid());
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic, NotificationSetupMode mode) {
            return setupNotification(characteristic.getUuid());
        }

        @Override
        public Single<BluetoothGattCharacteristic> getCharacteristic(UUID uuid) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<byte[]> readCharacteristic(BluetoothGattCharacteristic characteristic) {
            return readCharacteristic(characteristic.getUuid());
        }

        @Override
        public Single<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] bytes) {
            return writeCharacteristic(characteristic.getUuid(), bytes);
        }

        @Override
        public LongWriteOperationBuilder createNewLongWriteBuilder() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<byte[]> readDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<byte[]> readDescriptor(BluetoothGattDescriptor descriptor) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Completable writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Completable writeDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Completable requestConnectionPriority(int connectionPriority, long delay, TimeUnit timeUnit) {
            // Priority requests complete at once without effect.
            return Completable.complete();
        }

        @Override
        public Observable<ConnectionParameters> observeConnectionParametersUpdates() {
            return Observable.never();
        }

        @Override
        public Single<Integer> readRssi() {
            // The same RSSI as the scan result.
            return Single.just(-50);
        }

        @Override
        public Single<Integer> requestMtu(int mtu) {
            // Always the minimum GATT MTU, whatever size is requested.
            return Single.just(GATT_MTU_MINIMUM);
        }

        @Override
        public int getMtu() {
            return GATT_MTU_MINIMUM;
        }

        @Override
        public <T> Observable<T> queue(RxBleCustomOperation<T> operation) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> Observable<T> queue(RxBleCustomOperation<T> operation, Priority priority) {
            throw new UnsupportedOperationException();
        }
    }
}
