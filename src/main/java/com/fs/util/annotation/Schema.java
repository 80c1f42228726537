/*
 * Runtime type annotation carrying an id, a label, a description and an array of RestrictionType
 * entries. Every member has a default, so a bare @Schema is valid.
 */
package com.fs.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface Schema {

	String id() default "";
	
	String longname() default "";
	
	String description() default "";
	
	RestrictionType[] types() default {};
}
