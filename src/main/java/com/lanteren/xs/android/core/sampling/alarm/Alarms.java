package com.lanteren.xs.android.core.sampling.alarm;

import com.lanteren.xs.android.core.utils.ObservableSortedMap;
import com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction;

/**
 * The alarms that ring or wait for an answer, by flow node id; one map for the process. Observers (the home
 * screen's cards) hear each change.
 */
public class Alarms {

    private static ObservableSortedMap<Integer, AlarmAction> instance = null;

    public synchronized static ObservableSortedMap<Integer, AlarmAction> getInstance() {
        if (instance == null) {
            instance = new ObservableSortedMap<>();
        }
        return instance;
    }
}
