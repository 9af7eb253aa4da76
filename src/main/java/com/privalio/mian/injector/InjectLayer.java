package com.privalio.mian.injector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets reflection read these values from annotated classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectLayer {
    int layoutResID() default -1;
    int left() default 2130903051;
    int center() default 2130903049;
    int right() default 2130903052;
}
