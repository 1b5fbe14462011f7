package com.lanteren.xs.android.stdlib.sampling.logconditions.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Führt GATT-Operationen nacheinander aus, immer nur eine zur selben Zeit
 */
public class BLEQueue {
    private BluetoothGatt mBluetoothGatt;
    private Queue<Object> bleQueue = new LinkedList<>();


    public BLEQueue(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }

    private void addAction(Object ble) {
        bleQueue.add(ble);
        // Only an item added to an empty queue starts at once; the others wait until the callback
        // for the item ahead removes it.
        if (bleQueue.size() == 1) nextAction();
    }

    /**
     * nur einer bekommt zeit und alle anderen nicht!!
     */
    private void nextAction() {
        if (bleQueue.isEmpty()) return;
        // The head stays queued while in flight; anything that is not a descriptor is treated as a
        // characteristic.
        boolean started;
        if (bleQueue.element() instanceof BluetoothGattDescriptor)
            started = mBluetoothGatt.writeDescriptor(((BluetoothGattDescriptor) bleQueue.element()));
        else started = mBluetoothGatt.readCharacteristic(((BluetoothGattCharacteristic) bleQueue.element()));
        // No callback follows when the call could not be started, so move on to the next item.
        if (!started) {
            bleQueue.remove();
            nextAction();
        }
    }

    public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        // Status is ignored, so a failed read still advances the queue.
        bleQueue.remove();
        nextAction();
    }

    public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
        bleQueue.remove();
        nextAction();
    }

    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        addAction(characteristic);
    }


    public void writeDescriptor(final BluetoothGattDescriptor descriptor) {
        addAction(descriptor);
    }
}
