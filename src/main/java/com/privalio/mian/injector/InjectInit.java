/*
 * Runtime-visible marker annotation with no elements, allowed on fields or methods.
 */
package com.privalio.mian.injector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface InjectInit {
}
