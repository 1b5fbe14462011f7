package com.lanteren.xs.android.core.sampling.subjecttriggered;

import com.lanteren.xs.android.core.utils.ObservableSortedMap;

/**
 * The trigger buttons the participant can press now, by flow node id; one map for the process. Observers (the home
 * screen's cards) hear each change.
 */
public class SubjectTriggers {

    private static ObservableSortedMap<Integer, SubjectTriggerButton> instance = null;

    public synchronized static ObservableSortedMap<Integer, SubjectTriggerButton> getInstance() {
        if (instance == null) {
            instance = new ObservableSortedMap<>();
        }
        return instance;
    }
}
