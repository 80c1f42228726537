package com.fs.util.object;

import java.lang.reflect.Field;

/**
 * Reflection helpers that read, write or blank the fields declared directly on the runtime class
 * of an object, skipping inherited ones and forcing access to private ones. Missing fields and
 * access failures are swallowed.
 */
public class ObjectUtil {
	// 序列化对象
	public static String objectToString(Object obj) {
		// Each value is followed by the separator, so fields a=1 and b=null give 1|+|null|+|, in
		// getDeclaredFields order.
		String split = "|+|";
		StringBuffer buff = new StringBuffer();
		Class<?> cls = obj.getClass();
		Field[] inField = cls.getDeclaredFields();
		for (Field f : inField) {
			f.setAccessible(true);
			try {
				buff.append(f.get(obj)).append(split);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return buff.toString();
	}

	public static void objClear(Object obj) {
		Class<?> cls = obj.getClass();
		Field[] inField = cls.getDeclaredFields();
		for (Field f : inField) {
			f.setAccessible(true);
			try {
				// This also matches fields typed Object, CharSequence or another supertype of
				// String.
				if (f.getType().isAssignableFrom(String.class))
					f.set(obj, "");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setObjField(Object obj, String fieldName,
			String fieldValue) {
		Class<?> cls = obj.getClass();
		Field field = null;
		try {
			field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			// A field whose type cannot hold a String throws IllegalArgumentException, which is
			// not caught.
			field.set(obj, fieldValue);
		} catch (NoSuchFieldException e1) {
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static Object getObjField(Object obj, String fieldName) {
		Object retObj = null;
		Class<?> cls = obj.getClass();
		try {
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			retObj = field.get(obj);
		} catch (NoSuchFieldException e1) {
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Null comes back both for a missing field and for a field holding null.
		return retObj;
	}
}
