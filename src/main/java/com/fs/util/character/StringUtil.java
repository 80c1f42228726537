/*
 * Static string helpers for trimming a leading character, right-padding, emptiness checks,
 * underscore-to-camel conversion and stack-trace text.
 */
package com.fs.util.character;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {
	/**
	 * 删除开头的指定字符
	 */
	public static StringBuilder delStart(StringBuilder strb, char c) {
		// Mutates and returns the same builder; a builder made only of c ends empty.
		while (strb.length() > 0 && strb.charAt(0) == c) {
			strb.deleteCharAt(0);
		}
		return strb;
	}

	/**
	 * 右补字符到指定长度
	 */
	public static String rFillStr(String str, char c, int len) {
		StringBuilder strb = new StringBuilder(str);
		// Input already at or beyond len comes back unchanged, never truncated.
		while (strb.length() < len) {
			strb.append(c);
		}
		return strb.toString();
	}

	public static boolean isEmpty(Object obj) {
		// Any object whose toString is empty counts as empty; a whitespace-only string does not.
		return obj == null || obj.toString().isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 下划线转驼峰，如USER_NAME转为userName
	 */
	public static String lineToHump(String str) {
		String lower = str.toLowerCase();
		StringBuilder strb = new StringBuilder();
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			// Advancing i skips the underscore and upper-cases the next char; a trailing
			// underscore stays, so user_name_ gives userName_, and a__b gives a_b.
			if (c == '_' && i + 1 < lower.length()) {
				strb.append(Character.toUpperCase(lower.charAt(++i)));
			} else {
				strb.append(c);
			}
		}
		return strb.toString();
	}

	public static String ExceptionToString(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
