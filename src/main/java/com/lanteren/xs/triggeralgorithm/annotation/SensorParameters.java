/*
 * Runtime type annotation that holds an array of SensorParameter entries, so that one type can
 * carry several of them.
 */
package com.lanteren.xs.triggeralgorithm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SensorParameters {
    SensorParameter[] value();
}
