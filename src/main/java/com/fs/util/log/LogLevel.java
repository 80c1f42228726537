/*
 * log4j Level subclass predefining the standard levels plus DEBUG_CONSOLE, and exposing each
 * level's int and name as public final fields.
 */
package com.fs.util.log;

import org.apache.log4j.Level;

public class LogLevel extends Level {
	private static final long serialVersionUID = 1L;

	/**
	 * The third argument is the syslog equivalent handed to log4j: 7 for ALL, TRACE and DEBUG
	 * levels, 6 for INFO, 4 for WARN, 3 for ERROR, 0 for FATAL and OFF.
	 */
	public static final LogLevel ALL = new LogLevel(Level.ALL_INT, "ALL", 7);
	public static final LogLevel TRACE = new LogLevel(Level.TRACE_INT, "TRACE", 7);
	/**
	 * DEBUG and DEBUG_CONSOLE share DEBUG_INT, so level comparisons treat them alike and only the
	 * name tells them apart.
	 */
	public static final LogLevel DEBUG = new LogLevel(Level.DEBUG_INT, "DEBUG", 7);
	// 同时输出到控制台的DEBUG级别
	public static final LogLevel DEBUG_CONSOLE = new LogLevel(Level.DEBUG_INT, "DEBUG_CONSOLE", 7);
	public static final LogLevel INFO = new LogLevel(Level.INFO_INT, "INFO", 6);
	public static final LogLevel WARN = new LogLevel(Level.WARN_INT, "WARN", 4);
	public static final LogLevel ERROR = new LogLevel(Level.ERROR_INT, "ERROR", 3);
	public static final LogLevel FATAL = new LogLevel(Level.FATAL_INT, "FATAL", 0);
	public static final LogLevel OFF = new LogLevel(Level.OFF_INT, "OFF", 0);

	public final int levelInt;
	public final String levelStr;

	protected LogLevel(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
		this.levelInt = level;
		this.levelStr = levelStr;
	}
}
