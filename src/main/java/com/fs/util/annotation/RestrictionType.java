package com.fs.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.ANNOTATION_TYPE})
public @interface RestrictionType {

	/**
	 * 唯一标识,有些字段没有指定id
	 * @return
	 */
	String id();
	
	/**
	 * 标签名称<label>
	 * @return
	 */
	String longname() default "";
	
	/**
	 * 描述
	 * @return
	 */
	String description() default "";
	
	/**
	 * 基础类型
	 * @return
	 */
	String baseType() default "";
	
	/**
	 * 
	 * @return 最小值，不包含
	 */
	String minExclusive() default "";
	/**
	 * 
	 * @return 最小值，包含
	 */
	String minInclusive() default "";
	
	/**
	 * 
	 * @return 最大值，不包含
	 */
	String maxExclusive() default "";
	
	/**
	 * 
	 * @return 最大值，包含
	 */
	String maxInclusive() default "";
	

	/**
	 * 
	 * @return 小数位数
	 */
	int fractionDigits() default 0;
	
	/**
	 * 
	 * @return 最少位数
	 */
	int minLength() default 0;

	/**
	 * 
	 * @return 最大位数
	 */
	int maxLength() default 0;
	
	/**
	 * 匹配模式
	 * @return
	 */
	String pattern() default "";
}
