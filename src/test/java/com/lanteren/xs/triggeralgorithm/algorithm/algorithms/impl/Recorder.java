/*
 * Test double that keeps every trigger, condition state and mutable value an algorithm reports in
 * plain collections the tests read directly. listenTo has to run before feeding for triggers and
 * conditions to land here. Mutable values start empty, so an unknown key reads as null.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.ConditionReceiver;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.TriggerReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Receives what an algorithm reports, and feeds it samples the way the Bluetooth controller does. */
class Recorder implements TriggerReceiver, ConditionReceiver, MutableValueInterface {
    final List<String> triggers = new ArrayList<>();
    final List<String> conditions = new ArrayList<>();
    final Map<String, String> values = new HashMap<>();

    /** Sample time of minute i, on a whole second. */
    static long minute(int i) {
        // Minute 0 is a fixed millisecond time on a whole second, and minute 2 lies 120000 ms
        // later. The long literal keeps i * 60_000L in long arithmetic.
        return 1_765_000_000_000L + i * 60_000L;
    }

    void listenTo(AbstractAlgorithm algorithm) {
        algorithm.registerTriggerReceiver(this);
        algorithm.registerConditionReceiver(this);
    }

    /** Each sample goes to the algorithm if it needs its characteristic (BluetoothController.pushDataToAlgorithm). */
    static void feed(AbstractAlgorithm algorithm, AbstractData... samples) {
        for (AbstractData sample : samples) {
            // Samples of characteristics the algorithm does not need are dropped silently, so a
            // test can pass mixed samples.
            if (algorithm.necessaryAttributes().contains(sample.getCharacteristic())) {
                algorithm.putData(sample);
            }
        }
    }

    @Override
    public void triggerMe(String namespace, String triggername) {
        triggers.add(namespace + " " + triggername);
    }

    @Override
    public void setState(String namespace, String conditionname, boolean state) {
        // The condition name is left out, so entries read like "HR=true".
        conditions.add(namespace + "=" + state);
    }

    @Override
    public String getMutableValue(String key) {
        return values.get(key);
    }

    @Override
    public void setMutableValue(String key, String value) {
        values.put(key, value);
    }
}
