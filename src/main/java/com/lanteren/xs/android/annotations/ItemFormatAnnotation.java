package com.lanteren.xs.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a form item format for the study designer's catalogue. Kept at run time: ItemFormat reads
 * androidPermissions by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ItemFormatAnnotation {
    String name() default "";

    String category() default "";

    String description() default "";

    String weight() default "";

    String control() default "";

    String datatype() default "";

    String appearance() default "";

    String mediatype() default "";

    String readonly() default "";

    Level visibility() default Level.DEVELOPER;

    String[] androidPermissions() default {};

    boolean ios() default false;

    boolean web() default false;
}
