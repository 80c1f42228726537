/*
 * Builds and caches a log4j Logger named after the calling thread, writing to a per-thread file, a
 * size-rolled file or the console. The setters hold the configuration and drop the cached logger
 * when a value changes, so the next getLogger call rebuilds it from the current settings.
 * getLogger first strips any appender named rgappender from that thread's logger and then attaches
 * one new appender under that name; close strips it again. Appender construction is serialized on
 * the class lock.
 */
package com.fs.util.log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class LoggerUtils implements LoggerUtilInterface<Logger> {
	private String path;
	private String filePrefix;
	private int appenderType;
	private LogLevel logLevel;
	private String format;
	private String fileSize;
	private Logger log;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		// A null or unchanged path keeps the cached logger; only a real change forces a rebuild.
		if (path != null && !path.equals(this.path)) {
			this.path = path;
			log = null;
		}
	}

	public void setFilePrefix(String filePrefix) {
		if (filePrefix != null && !filePrefix.equals(this.filePrefix)) {
			this.filePrefix = filePrefix;
			log = null;
		}
	}

	public void setAppenderType(int appenderType) {
		if (appenderType != this.appenderType) {
			this.appenderType = appenderType;
			log = null;
		}
	}

	public void setLogLevel(LogLevel logLevel) {
		// The first call always stores the level, even null; after that a null is ignored and only
		// a different levelInt clears the cache.
		if (this.logLevel == null || (logLevel != null && logLevel.levelInt != this.logLevel.levelInt)) {
			this.logLevel = logLevel;
			log = null;
		}
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		// A null format throws NullPointerException here, and a null size does the same in
		// setFileSize.
		if (!format.equals(this.format)) {
			this.format = format;
			log = null;
		}
	}

	public void setFileSize(String fileSize) {
		if (!fileSize.equals(this.fileSize)) {
			this.fileSize = fileSize;
			log = null;
		}
	}

	public Logger getLogger() {
		// The cached logger is returned without checking the calling thread, so it stays the one
		// named after the thread that built it until a setter or close clears it.
		if (log != null)
			return log;
		final Logger log = Logger.getLogger(Thread.currentThread().getName());
		// Removing any leftover rgappender first means each rebuild leaves exactly one such
		// appender on this logger.
		close(log);
		log.setAdditivity(true);// 要追加
		PatternLayout layout = new LogPatternLayout();
		layout.setConversionPattern(format);
		Appender appender = null;
		synchronized (LoggerUtils.class) {
			String filename;
			// The default branch comes before the console case, but Java takes it only when no
			// case matches, so any type other than file or console gets a rolling file.
			switch (appenderType) {
			case FsLogger.LOG_TYPE_FILE:
				// 定义文件appender
				appender = new FileAppender();
				// For example, path /var/log, prefix svc and thread main give
				// /var/log/svc_main.log on Unix.
				filename = path + File.separator + filePrefix + "_" + Thread.currentThread().getName() + ".log";
				int retry = 10;
				// Up to ten creation attempts are made; IOException is ignored and activateOptions
				// is still given the name.
				while (!new File(filename).exists() && (retry-- > 0)) {
					try {
						new File(filename).createNewFile();
					} catch (IOException e) {
					}
				}
				((FileAppender) appender).setEncoding("UTF-8");
				((FileAppender) appender).setAppend(true);
				((FileAppender) appender).setImmediateFlush(true);
				((FileAppender) appender).setFile(filename);
				((FileAppender) appender).activateOptions();
				break;
			default:
				// 定义RollingFile appender
				appender = new RollingFileAppender();
				filename = path + File.separator + filePrefix + "_" + Thread.currentThread().getName() + ".log";
				retry = 10;
				while (!new File(filename).exists() && (retry-- > 0)) {
					try {
						new File(filename).createNewFile();
					} catch (IOException e) {
					}
				}
				((RollingFileAppender) appender).setEncoding("UTF-8");
				((RollingFileAppender) appender).setAppend(true);
				((RollingFileAppender) appender).setImmediateFlush(true);
				((RollingFileAppender) appender).setFile(filename);
				((RollingFileAppender) appender).setMaxFileSize(fileSize);
				((RollingFileAppender) appender).setMaxBackupIndex(1000);// 备份文件的个数
				((RollingFileAppender) appender).activateOptions();
				break;
			case FsLogger.LOG_TYPE_CONSOLE:
				appender = new ConsoleAppender();
				((ConsoleAppender) appender).setEncoding("UTF-8");
				((ConsoleAppender) appender).activateOptions();
				break;
			}
		}
		// appender is never null here, because the default branch covers every other appenderType.
		appender.setLayout(layout);
		appender.setName("rgappender");
		log.addAppender(appender);
		log.setLevel(logLevel);
		this.log = log;
		return log;
	}

	public void close() {
		final Logger log = Logger.getLogger(Thread.currentThread().getName());
		close(log);
	}

	private void close(Logger log) {
		Appender appender;
		@SuppressWarnings("unchecked")
		Enumeration<Appender> appenders = log.getAllAppenders();
		while (appenders.hasMoreElements()) {
			appender = appenders.nextElement();
			if (appender.getName().equals("rgappender")) {
				log.removeAppender(appender);
				appender.close();
			}
		}
		// Clearing the cache makes the public close force a rebuild; inside getLogger the field is
		// assigned again at the end.
		this.log = null;
	}
}
