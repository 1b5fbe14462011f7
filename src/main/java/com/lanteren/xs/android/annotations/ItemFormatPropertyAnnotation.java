package com.lanteren.xs.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an item format that the form sets by name (ObjectCreator.setProperties).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ItemFormatPropertyAnnotation {
    String name();

    String description() default "";

    String helpUrl() default "";

    String defaultValue() default "";

    String validation() default "";

    String view() default "";

    Level visibility() default Level.DEVELOPER;

    boolean ios() default false;

    boolean android() default true;

    boolean web() default false;
}
