/*
 * Holds one volatile int status field, so each write is visible to other threads.
 */
package com.fs.util.test.thread.example05;

public class VolatileTest {
	 private volatile int threadStatus = 0;
}
