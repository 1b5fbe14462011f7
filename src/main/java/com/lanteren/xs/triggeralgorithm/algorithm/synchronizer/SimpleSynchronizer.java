/*
 * Buffers incoming samples per necessary characteristic in a SynchronizerModel and cuts them into
 * AlgorithmModels that cover a given time span. putAttribute only stores a sample. synchronize
 * picks a start sample from the oldest buffered entries and gathers the samples at that time for
 * each characteristic. For characteristics whose period is shorter than the span, it also gathers
 * the samples at later period steps. Only a model that AlgorithmModel reports as complete is
 * returned and removed from the buffer; otherwise null comes back.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.synchronizer;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.SynchronizerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.joda.time.Duration;

public class SimpleSynchronizer extends AbstractSynchronizer {
    /**
     * The same set defines both the buffer layout and the characteristics of every model built
     * here.
     */
    private Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryCharacteristics;
    private SynchronizerModel syncModel;

    SynchronizerModel getSyncModel() {
        return syncModel;
    }

    public SimpleSynchronizer(Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryCharacteristics) {
        this.necessaryCharacteristics = necessaryCharacteristics;
        syncModel = new SynchronizerModel(necessaryCharacteristics);
    }

    /**
     * Takes the oldest sample of each buffer and returns the one with the largest periodlength,
     * with ties going to the earlier sample time: oldest samples with periods 1 and 5 give the
     * period-5 one. Returns null when every buffer is empty.
     */
    AbstractData getEldestDataWithLowestPeriod() {
        List<AbstractData> listDataToConsider = new ArrayList<>();
        for (HashMap<Long, AbstractData> list : syncModel.getValues()) {
            // Sorting the keys puts the smallest sample time at index 0.
            ArrayList<Long> list1 = new ArrayList<>(list.keySet());
            if (!list1.isEmpty()) {
                Collections.sort(list1);
                listDataToConsider.add(list.get(list1.get(0)));
            }
        }
        AbstractData returnData = null;
        for (AbstractData data : listDataToConsider) {
            if (returnData == null || data.getPeriodlength() > returnData.getPeriodlength()) {
                returnData = data;
                // check eldest timestamp
            } else if (data.getPeriodlength() == returnData.getPeriodlength()
                    && data.getSampleTime() < returnData.getSampleTime()) {
                returnData = data;
            }
        }
        return returnData;
    }

    private AlgorithmModel getModel(Duration timeToModel) {
        AbstractData eldestData = getEldestDataWithLowestPeriod();
        if (eldestData == null) { //nothing to model
            return null;
        }
        AlgorithmModel modelToReturn = new AlgorithmModel(necessaryCharacteristics);
        for (HashMap<Long, AbstractData> characteristicMapOfCharacteristic : syncModel.getValues()) { // Iterate through map of values: SampleTime -> Data
            // get data for this place in time
            Long timeToLook = eldestData.getSampleTime();
            // The lookup uses the exact sample time, so a characteristic with no sample at
            // precisely that time adds nothing to the model.
            AbstractData dataToReturn = characteristicMapOfCharacteristic.get(timeToLook);
            if (dataToReturn != null) {
                modelToReturn.addData(dataToReturn);
                // oversample or cancel
                if (dataToReturn.getPeriodlength() < timeToModel.getStandardSeconds()) {
                    // Periods count in seconds and sample times in milliseconds. With a 60 s span
                    // and a 5 s period, factor is 12 and the step is 5000, so the loop looks at
                    // start+5000 through start+55000. Integer division rounds down, so a 7 s
                    // period gives factor 8.
                    int factor = Long.valueOf(timeToModel.getStandardSeconds() / dataToReturn.getPeriodlength()).intValue();
                    long nextStepInMillis = dataToReturn.getPeriodlength() * 1000L;
                    for (int i = 1; i < factor; i++) {
                        AbstractData nextData = characteristicMapOfCharacteristic.get(timeToLook + i * nextStepInMillis);
                        if (nextData != null) {
                            modelToReturn.addData(nextData);
                        }
                    }
                }
            }
        }
        // Only a complete model consumes data: its samples are removed, then deleteAllOlderValues
        // runs with the start sample's time. An incomplete model leaves the buffer untouched, so a
        // later call can retry, unless every buffer already holds data past the model span; then
        // the samples at the start sample's time are dropped.
        if (modelToReturn.modelIsComplete(timeToModel)) {
            for (BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> characteristic : necessaryCharacteristics) {
                for (AbstractData data : modelToReturn.getValuesForCharacteristic(characteristic)) {
                    syncModel.remove(characteristic, data.getSampleTime());
                }
            }
            syncModel.deleteAllOlderValues(eldestData.getSampleTime());
            return modelToReturn;
        } else {
            if (windowHasPassed(eldestData.getSampleTime() + timeToModel.getMillis())) {
                for (BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> characteristic : necessaryCharacteristics) {
                    syncModel.remove(characteristic, eldestData.getSampleTime());
                }
            }
            return null;
        }
    }

    /**
     * Returns true only if every buffer holds some sample time at or after windowEnd. One empty
     * buffer makes it false, while having no buffers at all makes it true.
     */
    private boolean windowHasPassed(long windowEnd) {
        for (HashMap<Long, AbstractData> map : syncModel.getValues()) {
            boolean passed = false;
            for (Long time : map.keySet()) {
                if (time >= windowEnd) {
                    passed = true;
                    break;
                }
            }
            if (!passed) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void putAttribute(AbstractData data) {
        syncModel.addAttribute(data);
    }

    @Override
    public AlgorithmModel synchronize(Duration timeToModel) {
        return getModel(timeToModel);
    }
}
