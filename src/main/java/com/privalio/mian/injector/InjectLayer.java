/*
 * Runtime-visible class-level annotation holding a layout resource id, which defaults to -1, plus
 * three title-bar layout ids with their own defaults.
 */
package com.privalio.mian.injector;

import com.privalio.mian.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectLayer {
    int layoutResID() default -1;
    int left() default R.layout.title_left;
    int center() default R.layout.title_center;
    int right() default R.layout.title_right;
}
