/*
 * HashMap that also carries a separately set list; EnumUtils.enumToMap fills it with each
 * constant's base value next to the keyed constants.
 */
package com.fs.util.common;

import java.util.HashMap;
import java.util.List;

public class EnumHashMap<K, V> extends HashMap<K, V> {

	// 序列号
	private static final long serialVersionUID = 5410353136608390150L;

	private List<Object> baseValues;

	public List<Object> baseValues() {
		return baseValues;
	}

	public String toString() {
		return "EnumHashMap [value=" + baseValues + ", map=" + super.toString()
				+ "]";
	}

	public void setBaseValues(List<Object> values) {
		this.baseValues = values;
	}
}
