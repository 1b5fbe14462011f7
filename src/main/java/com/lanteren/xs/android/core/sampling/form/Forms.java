/*
 * Holds one lazily created, process-wide sorted map from Integer keys to FormAction objects;
 * getInstance is synchronized, so concurrent first calls share one map.
 */
package com.lanteren.xs.android.core.sampling.form;

import com.lanteren.xs.android.core.utils.ObservableSortedMap;
import com.lanteren.xs.android.stdlib.sampling.actions.FormAction;

public class Forms {

        private static ObservableSortedMap<Integer, FormAction> instance = null;

        public synchronized static ObservableSortedMap<Integer, FormAction> getInstance() {
            if (instance == null) {
                instance = new ObservableSortedMap<>();
            }
            return instance;
        }

}
