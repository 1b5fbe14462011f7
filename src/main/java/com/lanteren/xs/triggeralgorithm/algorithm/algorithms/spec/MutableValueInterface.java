/*
 * String key-value store that algorithms read from and write to.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec;

public interface MutableValueInterface {
    String getMutableValue(String key);
    void setMutableValue(String key, String value);
}
