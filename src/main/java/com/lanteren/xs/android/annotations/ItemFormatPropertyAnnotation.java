package com.lanteren.xs.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an item format that a form sets.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ItemFormatPropertyAnnotation {
    String name() default "";

    String description() default "";

    String defaultValue() default "";

    String validation() default "";

    Level visibility() default Level.DEVELOPER;

    boolean ios() default false;

    boolean web() default false;
}
