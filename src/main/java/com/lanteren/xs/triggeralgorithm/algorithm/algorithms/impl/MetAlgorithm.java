/*
 * Declares MET and step count as its required characteristics and holds default participant values
 * as strings, but its processing methods have empty bodies, so data passed to putData is discarded
 * without evaluation.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.impl;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;
import com.lanteren.xs.triggeralgorithm.model.CurrentSensorData;

import java.util.Set;

public class MetAlgorithm extends AbstractAlgorithm {
    /**
     * Public, non-final static defaults kept as text; nothing in this class reads them.
     */
    public static String DEFAULT_SEX = "female";
    public static String DEFAULT_AGE = "43";
    public static String DEFAULT_WEIGHT = "76.35";
    public static String DEFAULT_HEIGHT = "172";
    public static String DEFAULT_SENSOR_LOCATION = "1";

    public MetAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
    }


    public void processData(CurrentSensorData sensorData) {

    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        // This set is what callers see as required input, even though calculate and putData ignore
        // it.
        return getUnmodifiableSet(LanterenCharacteristics.MET_BUFFERED, LanterenCharacteristics.STEPS_BUFFERED);
    }

    @Override
    public void calculate(AlgorithmModel algorithmModel) {
    }

    @Override
    public void putData(AbstractData abstractData) {
    }
}
