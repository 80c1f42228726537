/*
 * Mutable one-value holder; toString gives "null" when value is null.
 */
package com.fs.util.common;

public class ByRef<T> {
	public T value;

	public ByRef() {

	}

	public ByRef(T arg) {
		value = arg;
	}

	public String toString() {
		return value == null ? "null" : value.toString();
	}
}
