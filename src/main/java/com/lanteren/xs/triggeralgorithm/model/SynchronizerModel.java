package com.lanteren.xs.triggeralgorithm.model;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Used as intermediate storage for synchronizing data from different sources.
 */

public class SynchronizerModel {
    /**
     * Keyed by characteristic, then by sample time, so at most one value per characteristic and
     * time.
     */
    private HashMap<BufferedCharacteristic, HashMap<Long, AbstractData>> charValues = new HashMap<>();

    /**
     * Returns a view of the model's own inner maps, not a copy.
     */
    public Collection<HashMap<Long, AbstractData>> getValues(){
        return charValues.values();
    }

    public SynchronizerModel(Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> characteristics) {
        for (BufferedCharacteristic characteristic: characteristics) {
            charValues.put(characteristic, new HashMap<Long, AbstractData>());
        }
    }

    /**
     * Add {@link AbstractData} to model.
     *
     * @return true if {@link AbstractData} was added, false if a value with the same sample time was already in the model
     * @throws IllegalArgumentException if an BufferedCharacteristic has been added which isn't known by algorithm
     */
    public boolean addAttribute(AbstractData abstractData) {
        BufferedCharacteristic characteristic = abstractData.getCharacteristic();
        if (charValues.containsKey(characteristic)) {
            HashMap<Long, AbstractData> values = charValues.get(abstractData.getCharacteristic());
            // The first value for a sample time wins. Later ones are dropped and false is
            // returned, unlike AlgorithmModel, which overwrites.
            if (!values.containsKey(abstractData.getSampleTime())) {
                values.put(abstractData.getSampleTime(), abstractData);
                return true;
            } else {
                return false;
            }
        } else {
            throw new IllegalArgumentException("Algorithm doesn't use this BufferedCharacteristic. " +
                    "Can't add BufferedCharacteristic " + characteristic.getName() + " to model.");
        }
    }

    /**
     * Throws NullPointerException for a characteristic not given at construction. Returns null if
     * nothing is stored at that time.
     */
    public AbstractData get(BufferedCharacteristic characteristic, Long timestamp) {
        return charValues.get(characteristic).get(timestamp);
    }

    public void remove(BufferedCharacteristic characteristic, Long timestamp) {
        charValues.get(characteristic).remove(timestamp);
    }

    /**
     * Delete values older than the given timestamp from the model.
     */
    public void deleteAllOlderValues(long timestamp) {
        // Only strictly older values go; one at exactly the given timestamp stays.
        for (BufferedCharacteristic characteristic : charValues.keySet()) {
            Iterator<Long> timestamps = charValues.get(characteristic).keySet().iterator();
            while (timestamps.hasNext()) {
                Long actualTimestamp = timestamps.next();
                if (actualTimestamp < timestamp) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // walking the key set.
                    timestamps.remove();
                }
            }
        }
    }
}
