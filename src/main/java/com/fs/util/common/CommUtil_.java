/*
 * Null-tolerant ordering of arbitrary objects, with nulls first.
 */
package com.fs.util.common;

public class CommUtil_ {
	/**
	 * 比较两个对象，null排在前面，不同类型按字符串比较
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compare(Object a, Object b) {
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		if (a.equals(b)) {
			return 0;
		}
		// Natural order applies only to same-class Comparables; otherwise strings compare, e.g.
		// Integer 10 versus Long 9 compares "10" to "9", giving a negative result.
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}
}
