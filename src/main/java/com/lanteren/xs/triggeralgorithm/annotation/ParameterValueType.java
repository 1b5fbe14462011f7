/*
 * Value kinds that the parameter annotations can declare.
 */
package com.lanteren.xs.triggeralgorithm.annotation;

public enum ParameterValueType {
    STRING, INTEGER, DOUBLE, LIST, TIME
}
