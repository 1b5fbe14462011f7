package com.lanteren.xs.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a flow node that a study sets; the field's name is the property's name in the study.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FlowNodePropertyAnnotation {
    String name() default "";

    String description() default "";

    String defaultValue() default "";

    String validation() default "";

    String helpUrl() default "";

    String view() default "";

    Level visibility() default Level.DEVELOPER;

    boolean ios() default false;

    boolean web() default false;
}
