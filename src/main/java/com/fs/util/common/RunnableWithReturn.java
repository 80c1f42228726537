/*
 * Declares a no-argument callback returning a value, which ProfileUtil.doProfile runs.
 */
package com.fs.util.common;

public abstract interface RunnableWithReturn<R> {
	public abstract R execute();
}
