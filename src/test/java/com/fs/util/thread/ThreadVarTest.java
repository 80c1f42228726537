/*
 * ThreadVar keeps named values separately for each thread. A thread reads its own values by
 * default or another thread's when given that thread. Removing or clearing the last value leaves
 * no cache for the thread, and clear keeps names prefixed "NOCLEAR:".
 */
package com.fs.util.thread;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThreadVarTest {
	/**
	 * Values live per thread and the test methods may run on the same thread, so leftovers are
	 * cleared after each test.
	 */
	@AfterEach
	void reset() {
		ThreadVar.clear(Thread.currentThread());
	}

	@Test
	void varsArePerThread() throws InterruptedException {
		Thread main = Thread.currentThread();
		assertEquals(0, ThreadVar.setVar("k", "v"));
		// Storing a null value returns -1, while a normal store returns 0.
		assertEquals(-1, ThreadVar.setVar("n", null));
		AtomicReference<Object[]> seen = new AtomicReference<Object[]>();
		Thread t = new Thread(() -> {
			ThreadVar.setVar("k", "other");
			// The worker's "k" and the main thread's "k" are separate, and the second read names
			// main explicitly.
			seen.set(new Object[] { ThreadVar.getVar("k"), ThreadVar.getVar(main, "k") });
			ThreadVar.clear(Thread.currentThread());
		});
		t.start();
		t.join();
		assertArrayEquals(new Object[] { "other", "v" }, seen.get());
		assertEquals("v", ThreadVar.getVar("k"));
		assertEquals(0, ThreadVar.removeVar("k"));
		assertNull(ThreadVar.getVar("k"));
		// Only "k" was stored, so removing it leaves the thread with no cache.
		assertNull(ThreadVar.getCache(main));
	}

	@Test
	void clearKeepsNoclearVars() {
		ThreadVar.setVar("NOCLEAR:log", "L");
		ThreadVar.setVar("tmp", "T");
		// With no argument, clear acts on the current thread and drops "tmp" but keeps
		// "NOCLEAR:log".
		ThreadVar.clear();
		assertEquals("L", ThreadVar.getVar("NOCLEAR:log"));
		assertNull(ThreadVar.getVar("tmp"));
		ThreadVar.removeVar("NOCLEAR:log");
		ThreadVar.setVar("tmp", "T");
		ThreadVar.clear();
		// Once no NOCLEAR value is left, clear leaves no cache.
		assertNull(ThreadVar.getCache(Thread.currentThread()));
	}
}
