/*
 * Runtime field annotation that describes a parameter set by the participant: its name,
 * description, value type and default value, which default to empty strings and STRING.
 */
package com.lanteren.xs.triggeralgorithm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParticipantDefinedParameter {
    String name() default "";
    String description() default "";
    ParameterValueType type() default ParameterValueType.STRING;
    String defaultValue() default "";
}
