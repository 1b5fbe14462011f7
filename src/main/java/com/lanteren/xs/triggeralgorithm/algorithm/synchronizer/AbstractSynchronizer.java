package com.lanteren.xs.triggeralgorithm.algorithm.synchronizer;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;

import org.joda.time.Duration;

public abstract class AbstractSynchronizer implements ISynchronizer {
    /**
     * Calls the abstract methods putAttribute and synchronize
     * @param data new Data to model
     * @param timeToModel time span the model has to cover
     * @return the synchronized model, or null if none is complete yet
     */
    public AlgorithmModel putAttributeAndSynchronize(AbstractData data, Duration timeToModel){
        // The new sample is buffered first, so it can already complete the model returned by the
        // same call.
        putAttribute(data);
        return synchronize(timeToModel);
    }
}
