/*
 * Per-thread object stack: each thread lazily gets its own Stack, so pushes on one thread are
 * invisible to others.
 */
package com.fs.util.common;

import java.util.Stack;

public class ThreadLocalStack {
	private ThreadLocal<Stack<Object>> stacks = new ThreadLocal<Stack<Object>>() {
		@Override
		protected Stack<Object> initialValue() {
			return new Stack<Object>();
		}
	};

	public void push(Object obj) {
		stacks.get().push(obj);
	}

	public Object pop() {
		// Popping an empty stack throws EmptyStackException.
		return stacks.get().pop();
	}

	public boolean empty() {
		return stacks.get().empty();
	}

	public void clear() {
		stacks.get().clear();
	}
}
