package com.lanteren.xs.triggeralgorithm.model;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.joda.time.Duration;

/**
 * Container for data of the characteristics an algorithm uses.
 * Algorithm data can be requested via {@link #getValuesForCharacteristic(BufferedCharacteristic)}.
 */

public class AlgorithmModel {

    /**
     * Outer keys are fixed at construction. The inner map is keyed by sample time, so a sample
     * with an already stored time replaces the earlier one.
     */
    private HashMap<BufferedCharacteristic, HashMap<Long, AbstractData>> modelMap = new HashMap<>();

    /**
     * Filled only by addData. A missing entry means no data has arrived yet for that
     * characteristic.
     */
    private HashMap<BufferedCharacteristic, Integer> periodLengths = new HashMap<>();

    /**
     * Creates an AlgorithmModel that can hold AbstractData for the given BufferedCharacteristics
     * @param neededCharacteristics : Characteristics the model holds data for
     */
    public AlgorithmModel(Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> neededCharacteristics) {
        for (BufferedCharacteristic characteristic : neededCharacteristics) {
            // This model is not complete and has room to be filled with data
            modelMap.put(characteristic, new HashMap<Long, AbstractData>());
        }
    }

    /**
     * Add AbstractData to the model
     * @param data : Data to be added
     */
    public void addData(AbstractData data) {
        if (modelMap.containsKey(data.getCharacteristic())) {
            // Overwritten on every add, so the period length of the latest sample is the one used.
            periodLengths.put(data.getCharacteristic(), data.getPeriodlength());
            modelMap.get(data.getCharacteristic()).put(data.getSampleTime(), data);
        } else {
            throw new IllegalArgumentException("Characteristic not available!");
        }
    }

    /**
     * Add a bunch of AbstractData to the model
     * @param newModelMap : Data to be added
     */
    public void addAllData(HashMap<Long, AbstractData> newModelMap) {
        // The map keys are ignored; each datum is stored under its own sample time. An unknown
        // characteristic throws partway, leaving earlier entries added.
        for (Long key : newModelMap.keySet()) {
            addData(newModelMap.get(key));
        }
    }

    /**
     * Test if there is enough data to perform the algorithm
     * @param periodOfSeconds: The time the algorithm needs to get the data
     * @return true if every characteristic holds the number of data points needed for the period
     */
    public boolean modelIsComplete(Duration periodOfSeconds) {
        boolean completeModel = true;
        for (BufferedCharacteristic characteristic : modelMap.keySet()) {
            boolean modelComplete = false;
            Integer actualPeriodlength = periodLengths.get(characteristic);
            if (actualPeriodlength != null) {
                // Integer division truncates: a 60 s period with period length 4 needs 15 points,
                // and so does 62 s. A period length of 0 throws ArithmeticException.
                int neededDataPoints = Long.valueOf(periodOfSeconds.getStandardSeconds() / actualPeriodlength.intValue()).intValue();
                // Exact match only, so more stored points than needed also counts as incomplete.
                if(modelMap.get(characteristic).size() == neededDataPoints) {
                    modelComplete = true;
                }
                completeModel &= modelComplete;
            // Yet no data arrived
            } else {
                // One characteristic without data makes the whole model incomplete at once.
                return false;
            }
        }
        return completeModel;
    }

    /**
     * Returns the model's own inner map, so changes to it change the model.
     */
    public HashMap<Long,AbstractData> getHashMapForCharacteristic (BufferedCharacteristic characteristic) {
        if(modelMap.containsKey(characteristic)) {
            return modelMap.get(characteristic);
        } else {
            throw new IllegalArgumentException("Characteristic not available!");
        }
    }

    /**
     * Get all values for a particular characteristic
     * @param characteristic : BufferedCharacteristic
     * @return the values sorted by sample time
     */
    public <T extends AbstractData> List<T> getValuesForCharacteristic(BufferedCharacteristic<?, T> characteristic) {
        if(modelMap.containsKey(characteristic)) {
            List<T> list = new ArrayList<>();
            for(AbstractData abstractData : modelMap.get(characteristic).values()){
                list.add((T)abstractData);
            }
            // HashMap values have no order, so they are sorted ascending by sample time here.
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T o1, T o2) {

                    if (o1.getSampleTime() < o2.getSampleTime()) {
                        return -1;
                    } else if (o1.getSampleTime() > o2.getSampleTime()) {
                        return 1;
                    } else
                        return 0;

                }
            });
            return list;
        } else {
            throw new IllegalArgumentException("Characteristic not available!");
        }
    }

    /**
     * Unsorted, and values of all characteristics are mixed in one list.
     */
    public List<AbstractData> getAllValues() {
        List<AbstractData> abstractDataList = new ArrayList<AbstractData>();
        for(HashMap<Long,AbstractData> characteristicMap:modelMap.values()){
            abstractDataList.addAll(characteristicMap.values());
        }
        return abstractDataList;
    }
}
