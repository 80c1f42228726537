/*
 * Returns an unchecked exception, wrapping checked ones, for the caller to throw.
 */
package com.fs.util.common;

public class LangUtil {
	public static RuntimeException wrapThrow(Throwable t) {
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		return new RuntimeException(t);
	}
}
