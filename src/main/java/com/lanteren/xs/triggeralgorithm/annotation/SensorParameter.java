/*
 * Runtime type annotation that describes a sensor parameter with its name, description and value
 * type, plus the read-write attribute class it maps to; characteristic has no default, so it must
 * always be given.
 */
package com.lanteren.xs.triggeralgorithm.annotation;

import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SensorParameter {
    String name() default "";
    String description() default "";
    Class<? extends AbstractReadWriteAttribute> characteristic();
    ParameterValueType type() default ParameterValueType.STRING;
}
