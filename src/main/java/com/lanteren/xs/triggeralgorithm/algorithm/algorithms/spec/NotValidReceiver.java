/*
 * Callback that is given the list of sensors whose data were not valid.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec;

import com.lanteren.xs.triggeralgorithm.model.Sensor;

import java.util.List;

public interface NotValidReceiver {
    public void dataNotValid(List<Sensor> deadSensors);
}
