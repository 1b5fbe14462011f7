/*
 * Fires the trigger when a Bluetooth scan finds a device whose name is in a comma-separated list.
 * When the source turns true, it starts discovery, turning the adapter on first if needed, and
 * arms a wakeup alarm. Each broadcast passed to onBroadcastReceived while the source is true
 * rescans and re-arms that alarm. Found devices collect in deviceDiscoveries until discovery
 * finishes, when their names are compared and the list is cleared. init must run first, since it
 * sets the adapter, alarm manager and scan receiver the other methods use.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.TimeUtil;

import java.util.ArrayList;

public class BluetoothAvailableTrigger extends Trigger implements BroadcastReceivedListener {
    /**
     * Passed to TimeUtil as the alarm delay each time the alarm is re-armed.
     */
    public Integer checkInterval = 900;
    /**
     * Entries are compared to device names exactly: case matters and nothing is trimmed.
     */
    public String wifiNames = "";
    private BluetoothScanReceiver receiver;
    private BluetoothAdapter adapter;
    private ArrayList<Bundle> deviceDiscoveries;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private String[] enabledDeviceNames;
    private BroadcastReceiver stateReceiver;

    @Override
    public void init() {
        pendingIntent = getPendingIntent();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // For example, "Car,Headset" gives ["Car","Headset"], but "Car, Headset" keeps the leading
        // space in " Headset".
        enabledDeviceNames = wifiNames.split(",");
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Null means no device has been found in the current scan; the list is created on the
        // first ACTION_FOUND.
        deviceDiscoveries = null;
        receiver = new BluetoothScanReceiver();
        IntentFilter discoverFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        discoverFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, discoverFilter);
    }


    private void startDiscovery() {
        if (adapter.isEnabled()) adapter.startDiscovery();
        else {
            // Enable Bluetooth first and start discovery once it is on
            if (stateReceiver == null) {
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only STATE_ON counts, so intermediate states leave this receiver registered
                    // and waiting.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON) {
                        context.unregisterReceiver(this);
                        stateReceiver = null;
                        // The source may have turned false while the adapter was powering on, so
                        // it is checked again before scanning.
                        if (sourceStateIsTrue()) startDiscovery();
                    }
                }
            };
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
            adapter.enable();
        }
    }

    private void resetDiscoveries() {
        deviceDiscoveries = null;
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        if (state) {
            startDiscovery();
            // Cancelling before setting keeps a single pending alarm and restarts the interval
            // from now.
            resetAutoTrigger();
        } else {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            // With the list cleared, a discovery-finished broadcast arriving later has no
            // collected devices and cannot trigger.
            resetDiscoveries();
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean receivedInBackground) {
        // Broadcasts are ignored while the source is false, so the alarm stays cancelled.
        if (sourceStateIsTrue()) {
            startDiscovery();
            resetAutoTrigger();
        }
    }


    private void resetAutoTrigger() {
        alarmManager.cancel(pendingIntent);
        TimeUtil.setElapsedWakeupAlarm(alarmManager, pendingIntent, checkInterval);
    }

    @Override
    public void destroy() {
        alarmManager.cancel(pendingIntent);
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            //Already unregistered
        }
        // This is non-null only while waiting for the adapter to turn on.
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

    }


    private class BluetoothScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When discovery finds a device
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                if (deviceDiscoveries == null) deviceDiscoveries = new ArrayList<Bundle>();
                Bundle devicePropBundle = intent.getExtras();
                deviceDiscoveries.add(devicePropBundle);
            }
            // When discovery is finished and a configured device was found, trigger with the first configured name
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                String enabledBT;
                // A value made only of commas splits to an empty array, so discovery ends without
                // triggering.
                if (enabledDeviceNames.length > 0)
                    enabledBT = enabledDeviceNames[0];
                else
                    return;

                boolean matched = false;
                if (deviceDiscoveries != null)
                    for (Bundle discovery : deviceDiscoveries)
                        for (String name : enabledDeviceNames)
                            if (name.equals(discovery.getString(BluetoothDevice.EXTRA_NAME))) matched = true;
                // The list is cleared before triggering, so the next scan starts empty.
                resetDiscoveries();
                if (matched)
                    trigger("Bluetooth Available: " + enabledBT);
            }
        }
    }

}
