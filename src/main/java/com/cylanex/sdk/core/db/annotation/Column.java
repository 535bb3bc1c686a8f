package com.cylanex.sdk.core.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the column a field is stored in. isId marks the primary key; autoGen says whether the
 * database assigns the id (false when the id comes from the server).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * No default, so every annotated field must name its column.
     */
    String name();

    boolean isId() default false;

    boolean autoGen() default true;
}
