/*
 * Runtime-visible field annotation carrying a view id, which defaults to View.NO_ID, and three
 * handler-name strings that default to empty.
 */
package com.privalio.mian.injector;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface V {
	int id() default View.NO_ID;

	String click() default "";

	String itemClick() default "";

	String itemLongClick() default "";

}
