/*
 * Callback that receives the new boolean state of a named condition.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec;

public interface ConditionReceiver {
    void setState(String namespace, String conditionname, boolean state);
}
