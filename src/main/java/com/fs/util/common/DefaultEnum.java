package com.fs.util.common;

/**
 * EnumUtils matches input against getValue() and keys enum maps by getId().
 */
public interface DefaultEnum<T> extends Symbol {

	/**
	 * @Description: 获取枚举的Id
	 */
	public String getId();

	/**
	 * @Description: 获取枚举代表的值，注意此对象必须支持排序
	 */
	public T getValue();
	
	/**
	 * @Description: 获取枚举的说明
	 */
	public String getLongName();
	
	public String toString();
}
