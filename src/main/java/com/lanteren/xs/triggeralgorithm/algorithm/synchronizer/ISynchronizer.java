/*
 * Contract for synchronizers: putAttribute buffers one sample, and synchronize returns a model
 * covering the given duration, or null.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.synchronizer;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;

import org.joda.time.Duration;

public interface ISynchronizer {
    void putAttribute(AbstractData data);
    AlgorithmModel synchronize(Duration timeToModel);
}
