package com.lanteren.xs.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an item format (a question type): read at run time for its Android permissions and
 * from the source by Java2XML for the designer's catalogue.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ItemFormatAnnotation {
    String name();

    String description() default "";

    String helpUrl() default "";

    String category() default "";

    String weight() default "0";

    String control() default "input";

    String datatype() default "string";

    String appearance();

    String mediatype() default "";

    String readonly() default "false";

    Level visibility() default Level.DEVELOPER;

    String[] androidPermissions() default {};

    boolean ios() default false;

    boolean android() default true;

    boolean web() default false;
}
