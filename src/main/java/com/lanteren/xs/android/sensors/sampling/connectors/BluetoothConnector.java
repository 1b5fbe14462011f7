package com.lanteren.xs.android.sensors.sampling.connectors;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanteren.xs.android.sensors.sampling.sensors.BluetoothSensorCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the Bluetooth address of a sensor collection's device by the device name's prefix. An
 * address already found for the prefix and id, or a bonded device with the prefix that no other id
 * holds, answers at once; else the collection waits, a discovery runs, and the first device found
 * with the prefix goes to it through setMACAddress. Addresses are kept until destroy.
 */
@SuppressLint("MissingPermission")
public final class BluetoothConnector {

    private static Context context;
    private static BroadcastReceiver receiver;
    /** Found addresses by prefix and id. */
    private static final Map<String, String> addresses = new HashMap<>();
    /** Waiting collections by prefix and id, in the order they asked. */
    private static final Map<String, BluetoothSensorCollection> waiting = new LinkedHashMap<>();
    private static final Map<String, String> waitingPrefixes = new HashMap<>();

    private BluetoothConnector() {
    }

    public static synchronized void init(Context applicationContext) {
        if (context != null) {
            return;
        }
        context = applicationContext.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    found(device.getName(), device.getAddress());
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    public static synchronized void destroy() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            BluetoothAdapter adapter = adapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
        }
        context = null;
        receiver = null;
        addresses.clear();
        waiting.clear();
        waitingPrefixes.clear();
    }

    /**
     * The address of the device for this prefix and id, or null while it is being looked for.
     */
    public static synchronized String getMACAddress(BluetoothSensorCollection collection, String devicePrefix, int id) {
        String key = devicePrefix + id;
        String address = addresses.get(key);
        BluetoothAdapter adapter = adapter();
        if (address == null && adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (isFree(device.getName(), device.getAddress(), devicePrefix)) {
                    address = device.getAddress();
                    addresses.put(key, address);
                    break;
                }
            }
        }
        if (address == null && adapter != null) {
            waiting.put(key, collection);
            waitingPrefixes.put(key, devicePrefix);
            adapter.startDiscovery();
        }
        return address;
    }

    private static synchronized void found(String name, String address) {
        Iterator<Map.Entry<String, BluetoothSensorCollection>> iterator = waiting.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BluetoothSensorCollection> entry = iterator.next();
            if (isFree(name, address, waitingPrefixes.get(entry.getKey()))) {
                iterator.remove();
                waitingPrefixes.remove(entry.getKey());
                addresses.put(entry.getKey(), address);
                if (waiting.isEmpty()) {
                    adapter().cancelDiscovery();
                }
                entry.getValue().setMACAddress(address);
                return;
            }
        }
    }

    private static boolean isFree(String name, String address, String devicePrefix) {
        return name != null && name.startsWith(devicePrefix) && !addresses.containsValue(address);
    }

    private static BluetoothAdapter adapter() {
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
