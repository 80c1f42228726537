package com.fs.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//注释类型的主要目的是用于自定义注解。
//ElementType.TYPE            ：类、接口或枚举
//ElementType.FIELD           ：字段
//ElementType.METHOD          ：方法
//ElementType.PARAMETER       ：方法参数
//ElementType.CONSTRUCTOR     ：构造函数
//ElementType.PACKAGE         ：包
//ElementType.LOCAL_VARIABLE  ：局部变量
//ElementType.ANNOTATION_TYPE ：注解
/**
 * 一般一个字段需要定义几方面？
 * 1）：属于字段key还一般字段；
 * 2）：注释和名称；
 * 3）：是否必须；
 * 4）：是否允许主实体修改该字段；
 * 5）：字段值的固定值；
 * 6）：字段值的长度范围；
 * 7）：字段值的数字范围；
 * 8）：字段值规范的正则表达式；
 * 9）：字段值是否形成一个集合；
 * 10）：字段值的加密算法； 
 * 11）：字段值的加密因数；
 * 12）：字段值是否部份隐藏；
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD,ElementType.METHOD,ElementType.PARAMETER})
public @interface Element {

	// Annotation members cannot default to null, so this marker serves as the default id of
	// restriction. A restriction whose id differs from NULL counts as defined. The default "" of
	// encryptFactor is a one-element array holding an empty string, not an empty array.
	final static String NULL = "__NULL__";

	//是否key字段
	boolean key() default false;
	
	/**
	 * 一个字段所有的属性都可以通过属性定义出来
	 * 唯一标识
	 * @return
	 */
	String id() default "";
	
	/**
	 * 标签名称<label>
	 * @return
	 */
	String longname() default "";
	
	/**
	 * 字段值对应的类型
	 * @return
	 */
	String type() default  "";
	
	/**
	 * 描述
	 * @return:
	 */
	String description() default "";
	
	/**
	 * 是否必须
	 * @return
	 */
	boolean required() default false;
	
	/**
	 * 是否允许主实体修改该字段
	 * @return
	 */
	boolean override() default false;
	
	/**
	 * 固定值
	 * @return
	 */
	String fixedValue() default "";	
	/**
	 * 默认值
	 * @return
	 */
	String defaultValue()  default "";
	
	/**
	 * 允许子类型
	 * @return
	 */
	boolean allowSubType() default true;
	
	/**
	 * 字段值的加密算法
	 * @return:
	 */
	String encryptType() default "";
	
	/**
	 * 字段值的加密因数
	 * @return
	 */
	String[] encryptFactor() default "";
	
	/**
	 * 数据类型的设值，如果值与NULL不一样，则认为是采用的有效的数组型的定义
	 * @return
	 */
	public RestrictionType restriction() default @RestrictionType(id=NULL);
	
}
