/*
 * Converts between enum constants and the values they stand for. Enums implementing DefaultEnum
 * are handled through getValue and getId, and other enums through their names. toEnum is the
 * central lookup and isInEnum(Class, Object) is built on it: it passes OperateOfCache.execute a
 * key built from the class name and the value, plus a callback into _toEnum. getEnumValue,
 * toString and enumToMap go the other way, and timed sections are wrapped in ProfileUtil
 * start_record/end_record pairs closed in finally blocks.
 */
package com.fs.util.common;

import com.fs.util.cache.OperateOfCache;
import com.fs.util.character.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EnumUtils {
	/**
	 * @Description: 判断对象是否存在于一组枚举中
	 * @param eleList
	 *            枚举列表
	 * @param value
	 *            对象实例
	 * @return 存在于返回true，否则返回false
	 */
	public static <T> boolean isInEnum(List<T> eleList, Object value) {
		// A null or empty list never contains anything, so no element is inspected.
		if (eleList == null || eleList.size() == 0)
			return false;
		for (Object ele : eleList) {
			// Only elements whose class is an enum are compared; any other element is skipped and
			// cannot produce a match.
			if (ele.getClass().isEnum()) {
				if (ele.equals(value)) {
					return true;
				} else if (ele instanceof DefaultEnum) {
					Object enumV = ((DefaultEnum<?>) ele).getValue();
					if ((enumV == null && value == null)
							|| (enumV != null && enumV.equals(value))) {
						return true;
					}
				} else if (ele.toString().equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @Description: 判断对象是否存在于枚举中
	 * @param enumCls
	 *            枚举类型
	 * @param value
	 *            对象实例
	 * @return 存在于返回true，否则返回false
	 */
	public static <T extends Enum<T>> boolean isInEnum(Class<T> enumCls,
			Object value) {
		// Only IllegalArgumentException, which _toEnum throws when nothing matches, is turned into
		// false; a null result covers empty input.
		try {
			if (toEnum(enumCls, value) == null)
				return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * @Description: 将一个对象转换为枚举对象
	 * @param enumCls
	 *            枚举类型
	 * @param value
	 *            对象实例
	 * @return 枚举值
	 */
	public static <T extends Enum<T>> Enum toEnum(final Class<T> enumCls,
			final Object value) {
		// The key joins the class name with the value's string form, so values with equal toString
		// text for the same enum share one key.
		final String key = "toEnum-" + enumCls.getName() + "-" + value;
		return OperateOfCache.execute(new OperateOfCache.CacheFunction<Enum>() {
			public String getKey() {
				return key;
			}

			public Enum call() {
				return _toEnum(enumCls, value);
			}
		});
	}
	@SuppressWarnings("unchecked")
	private static <T extends Enum<T>> Enum _toEnum(Class<T> enumCls, Object value) {
		// Empty input, as judged by StringUtil.isEmpty, yields null rather than an exception.
		if (StringUtil.isEmpty(value)) {
			return null;
		}
		if (enumCls.isEnum()) {
			// Optional fast path: the value's text is upper-cased and looked up by constant name,
			// e.g. "red" finds RED; a failure is ignored and the paths below run.
			if (ProfileUtil.get().firstUseEnumValueOf) {
				ProfileUtil.start_record("enum.valueOf");
				try {
					return Enum.valueOf(enumCls, String.valueOf(value)
							.toUpperCase());
				} catch (Exception e) {
					// ignore
				} finally {
					ProfileUtil.end_record("enum.valueOf");
				}
			}
			// Enums not implementing DefaultEnum are resolved only by exact name, and Enum.valueOf
			// throws IllegalArgumentException when no constant has that name.
			if (!DefaultEnum.class.isAssignableFrom(enumCls)) {
				return Enum.valueOf(enumCls, String.valueOf(value));
			}

			Object[] enumElements = null;
			ProfileUtil.start_record("enum.getEnumConstants");
			try {
				enumElements = enumCls.getEnumConstants();
			} finally {
				ProfileUtil.end_record("enum.getEnumConstants");
			}
			if (enumElements == null || enumElements.length == 0) {
				throw new IllegalArgumentException("空的枚举类型：" + enumCls.getName());
			}
			ProfileUtil.start_record("enum.iterate");
			try {
				for (Object element : enumElements) {
					DefaultEnum<?> elmt = ((DefaultEnum<?>) element);
					// A constant matches directly when the value is an instance of the constant's
					// class and equal to it; otherwise its getValue result is compared with the
					// value through CommUtil_.compare.
					if (element.getClass().isAssignableFrom(value.getClass())
							&& elmt.equals(value)) {
						return (Enum) element;// 枚举
					}
					if (CommUtil_.compare(elmt.getValue(), value) == 0) {
						return (Enum) element; // 枚举值 <- 返回结果
					}
				}
				// Reaching here means no constant matched, so the conversion fails instead of
				// returning null.
				throw new IllegalArgumentException("无法转换：" + enumCls.getName()
						+ ", value=" + value);
			} finally {
				ProfileUtil.end_record("enum.iterate");
			}
		} // 如果不是枚举类型，直接抛出异常
		throw new IllegalArgumentException("无法转换：" + enumCls.getName()
				+ ", value=" + value);
	}

	/**
	 * @Description: 获取枚举对象代表的值
	 * @param enumInst
	 *            枚举实例
	 * @return 枚举代表的值
	 * @throws Exception
	 */
	public static Object getEnumValue(Object enumInst) throws Exception {
		// A null argument fails here with NullPointerException before any check.
		if (enumInst.getClass().isEnum()) { // 当前类型确实为枚举
			if (DefaultEnum.class.isAssignableFrom(enumInst.getClass())) {
				return ((DefaultEnum) enumInst).getValue();
			} else {
				return enumInst.toString();
			}
		} else {// 如果不是枚举类型，直接抛出异常
			throw new IllegalArgumentException("无法转换,'" + enumInst.toString()
					+ "的类型" + enumInst.getClass().getName() + "'不是枚举类型");
		}
	}
	/**
	 * @Description: 转换为Map对象
	 * @param enumCls
	 *            枚举类型
	 * @return EnumHashMap
	 */
	public static EnumHashMap<String, Object> enumToMap(Class<?> enumCls) {
		ProfileUtil.start_record("enum.tomap");
		try {
			EnumHashMap<String, Object> ret = new EnumHashMap<String, Object>();
			List<Object> baseEnums = new ArrayList<Object>();
			if (enumCls.isEnum()) { // 当前类型确实为枚举
				Object[] enumElements = enumCls.getEnumConstants();
				if (enumElements == null || enumElements.length == 0) {
					throw new IllegalArgumentException("空的枚举类型："
							+ enumCls.getName());
				}
				// Constants come in declaration order, so baseValues keeps that order; a repeated
				// key keeps the later constant in the map while both values stay in the list.
				for(Object ele:enumElements){
					if (ele instanceof DefaultEnum) { // 默认枚举
						DefaultEnum<?> elmt = ((DefaultEnum<?>) ele);
						ret.put(elmt.getId(), ele);
						baseEnums.add(elmt.getValue());
					} else {
						ret.put(ele.toString(), ele);
						baseEnums.add(ele.toString());
					}
				}
				ret.setBaseValues(baseEnums);
			} else { // 如果不是枚举类型，直接抛出异常
				throw new IllegalArgumentException("无法转换枚举'" + enumCls.getName()
						+ "'为Map对象");
			}
			return ret;
		} finally {
			ProfileUtil.end_record("enum.tomap");
		}
	}

	/**
	 * @Description: 将枚举值或枚举转换为字符串
	 * @param enumInst
	 *            枚举实例
	 * @return 值
	 */
	public static String toString(Object enumInst) {
		// Strings pass through unchanged, so an already converted value is not checked against any
		// enum.
		if (enumInst == null) {
			return null;
		}
		if (enumInst instanceof String) {
			return (String) enumInst;
		}
		// Every failure, including a null getValue result reaching toString, is reported as
		// IllegalArgumentException.
		try {
			return getEnumValue(enumInst).toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("无法转换,'" + enumInst.toString()
					+ "的类型" + enumInst.getClass().getName() + "'不是枚举类型");
		}
	}
}
