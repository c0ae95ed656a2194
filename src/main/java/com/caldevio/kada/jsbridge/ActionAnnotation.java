/*
 * Marks methods as actions, kept at run time so it can be read through reflection, with an
 * asynchronous flag that defaults to false.
 */
package com.caldevio.kada.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionAnnotation {
	public abstract boolean isAsyn() default false;
}
