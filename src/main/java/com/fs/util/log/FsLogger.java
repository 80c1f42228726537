/*
 * Provides one logger per thread: getLogger caches an instance in UnifiedCache under
 * GLOBAL_LOG_NAME keyed by thread name, so a later className is ignored once an instance exists.
 * Each instance configures a LoggerUtils (file prefix, pattern, level, size, size-based appender,
 * dated path) and owns a LogKey whose value is built from timestamp, counter and host id and
 * published to ThreadVar as "__logkey". Every level method goes through formatAndLogs, which
 * fetches the log4j Logger from utils, advances the key by one, fills slf4j-style {} placeholders
 * and logs. createLogKey resets the key and recomputes the dated log directory.
 */
package com.fs.util.log;

import com.fs.util.cache.UnifiedCache;
import com.fs.util.date.DateUtil;
import com.fs.util.thread.ThreadVar;

import java.io.File;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public class FsLogger {
	/**
	 * log4j uses this class name to find the caller, so the location in the output points at the
	 * code that called FsLogger.
	 */
	private final String FQCN = FsLogger.class.getName();

	public static final String GLOBAL_LOG_NAME 		= "NOCLEAR:FsLog";

	public static final LogLevel LOG_FS_LEVEL_ALL				= LogLevel.ALL;
	public static final LogLevel LOG_FS_LEVEL_TRACE				= LogLevel.TRACE;
	public static final LogLevel LOG_FS_LEVEL_DEBUG				= LogLevel.DEBUG;
	public static final LogLevel LOG_FS_LEVEL_DEBUG_CONSOLE		= LogLevel.DEBUG_CONSOLE;
	public static final LogLevel LOG_FS_LEVEL_INFO				= LogLevel.INFO;
	public static final LogLevel LOG_FS_LEVEL_WARN				= LogLevel.WARN;
	public static final LogLevel LOG_FS_LEVEL_ERROR				= LogLevel.ERROR;
	public static final LogLevel LOG_FS_LEVEL_FATAL				= LogLevel.FATAL;
	public static final LogLevel LOG_FS_LEVEL_OFF				= LogLevel.OFF;

	public static final int LOG_TYPE_FILE							= 0;
	public static final int LOG_TYPE_FILESIZE						= 1;
	public static final int LOG_TYPE_CONSOLE						= 2;

	protected final int HOST_ID_DEF					= 0;

	/**
	 * Starts at HOST_ID_DEF; a change via setHostId only reaches the key at the next createLogKey.
	 */
	protected int HOST_ID;

	protected String LOG_PATH 					= "log";
	protected String LOG_FILE 					= "Fslog";
	protected String LOG_SIZE 					= "10MB";

	protected LogLevel logLevel;
	protected String format;
	private SimpleDateFormat timeFormat;

	protected LogKey keyLog = null;

	protected Logger logger = null;

	protected LoggerUtils utils = new LoggerUtils();

	private String logClassName;


	private FsLogger(String className){
		this.logClassName = className;

		logLevel	= LOG_FS_LEVEL_DEBUG;
		format 		= "[%t][%p][%d{HH:mm:ss.SSS}][%F:%L][%#{logkey}][%#{logseq}]->%m%n";
		timeFormat = new SimpleDateFormat("yyyyMMdd");
		HOST_ID		= HOST_ID_DEF;

		LogKey.setCalc(1);
		keyLog = new LogKey(HOST_ID);
		// The value is the timestamp padded to at least 12 digits, the counter to 5 and the host
		// id to 2; with counter 1 and host 0 it ends in "0000100".
		keyLog.setValue(String.format("%012d%05d%02d",keyLog.getTimestamp(),LogKey.getCalc(),keyLog.getHostId()));
		utils.setFilePrefix(LOG_FILE);
		utils.setFormat(format);
		utils.setLogLevel(logLevel);
		utils.setFileSize(LOG_SIZE);

		// log type file size configure
		utils.setAppenderType(LOG_TYPE_FILESIZE);

		// The first setLogPath uses the timestamp from the LogKey constructor; createLogKey then
		// stamps the current time and sets the path again.
		setLogPath(LOG_PATH);
		createLogKey();
	}

	public static FsLogger getLogger(String className) {
		// Threads that share a name share one instance and its key.
		FsLogger fsLogger = (FsLogger) UnifiedCache.get(GLOBAL_LOG_NAME, Thread.currentThread().getName());
		if (null == fsLogger) {
			fsLogger = new FsLogger(className);
			UnifiedCache.set(GLOBAL_LOG_NAME, Thread.currentThread().getName(), fsLogger);
		}

		return fsLogger;
	}

	public void setLogPath(String logPath) {
		if (null != logPath && !logPath.isEmpty()) {
			LOG_PATH = logPath;
			// Example: path "log" becomes "log" + separator + the key timestamp as yyyyMMdd +
			// separator; a null or empty path is ignored.
			utils.setPath(LOG_PATH+File.separator+timeFormat.format(keyLog.getTimestamp())+File.separator);
		}
	}

	public void setLogFormat(String format) {
		if(format != null){
			this.format = format;
			utils.setFormat(format);
		}


	}



	public void setLogName(String logName) {
		if (null != logName && !logName.isEmpty()){
			LOG_FILE = logName;
			utils.setFilePrefix(LOG_FILE);
		}
	}

	public void setLogType(int logType) {

		utils.setAppenderType(logType);
	}

	public void close() {
		utils.close();
	}


	public void setLogSize(String logSize) {
		// Accepted only with at least 3 characters ending in MB, GB or KB in any case: "10mb" is
		// kept, "10M" and "500" are ignored.
		if (null != logSize && logSize.length() >= 3
				&& (logSize.toUpperCase().endsWith("MB") || logSize.toUpperCase().endsWith("GB") || logSize.toUpperCase().endsWith("KB"))) {
			LOG_SIZE = logSize;
			utils.setFileSize(LOG_SIZE); }
	}


	public void setLogLevel(LogLevel logLogLevel) {
		logLevel = logLogLevel;

		utils.setLogLevel(logLevel);
	}

	public void setHostId(int hostId) {
		HOST_ID = hostId;
	}

	public synchronized int doSkip(int skipNum) {
		return keyLog.doSkip(skipNum);
	}

	public void trace(String format, Object... argArray) { formatAndLog(LOG_FS_LEVEL_TRACE, format, argArray);}

	public void debug(String format, Object... argArray) { formatAndLog(LOG_FS_LEVEL_DEBUG, format, argArray);}

	public void debugAndConsole(String format, Object... argArray) { formatAndLog(LOG_FS_LEVEL_DEBUG_CONSOLE, format, argArray);}

	public void info(String format, Object... argArray) {formatAndLog(LOG_FS_LEVEL_INFO, format, argArray);}

	public void warn(String format, Object... argArray) { formatAndLog(LOG_FS_LEVEL_WARN, format, argArray);}

	public void error(String format, Object... argArray) {formatAndLog(LOG_FS_LEVEL_ERROR, format, argArray);}

	public void printHex(byte[] message) { printHex(LOG_FS_LEVEL_DEBUG, message);}

	/**
	 * Each 16-byte line shows the start offset in decimal, each byte as " XX" (a negative byte
	 * prints as its unsigned value, -1 as FF), the offset plus 15, then the bytes as characters. A
	 * short last line is padded with 3 spaces per missing byte so the characters line up, and its
	 * footer still shows start plus 15. Example: 20 bytes give lines headed 0000 and 0016, the
	 * second padded by 36 spaces. Null or empty input logs nothing.
	 */
	public void printHex(LogLevel logLevel, byte[] message) {

		int i, j;
		String sLineHead = "";
		String sLine = "";
		String sLine1 = "";
		String sLine2 = "";
		String sLineFooter = "";
		String space = "                                             ";
		if (null != message && 0 != message.length) {
			j = 0;
			// one line per 16 bytes: offset, hex bytes, end offset, characters
			for (i = 0; i < message.length; i++) {
				if (j == 0) {
					sLineHead = String.format("%04d:", i);
					sLineFooter = String.format(" :%04d ", i+15);
				}
				sLine1 += " " + String.format("%02X", message[i]);
				sLine2 += String.format("%c", (char)message[i]);
				j++;
				if (j == 16) {
					sLine = sLineHead + sLine1 + sLineFooter
						+ sLine2;

					sLineHead = "";
					sLine1 = "";
					sLineFooter = "";
					sLine2 = "";

					formatAndLog(logLevel, "{}", sLine);
					sLine = "";
					j = 0;
				}
			}
			if (j > 0) {
				int num = (16 - j) * 3;
				sLine1 += space.substring(0, num);

				sLine = sLineHead + sLine1 + sLineFooter
					+ sLine2;

				formatAndLog(logLevel, "{}", sLine);
			}
		}
	}

	public void formatAndLogs(LogLevel logLevel, String format, Object[] arguments){
		logger = utils.getLogger();
		keyLog.doSkip(1);

		// With no arguments the format is logged unchanged, so any {} in it is kept literally.
		if (0 == arguments.length && !logLevel.levelStr.equals("DEBUG_CONSOLE")) {
			logger.log(FQCN, logLevel, format, null);
		} else {
			// A trailing Throwable argument becomes the logged throwable rather than filling a
			// placeholder.
			FormattingTuple tp = MessageFormatter.arrayFormat(format, arguments);

			// DEBUG_CONSOLE messages are printed to standard output with class name and time, then
			// logged as well.
			if(logLevel.levelStr.equals("DEBUG_CONSOLE")){
				System.out.println("[" + this.logClassName+"]"+"[" +DateUtil.getCurrentDateTime()+ "]:" + tp.getMessage());
			}
			logger.log(FQCN, logLevel, tp.getMessage(), tp.getThrowable());
		}
	}



	private void formatAndLog(LogLevel logLevel, String format,
							  Object... arguments) {
		formatAndLogs(logLevel, format, arguments);
	}

	public synchronized String getKeyValue(){
		return keyLog.getValue();
	}

	/**
	 * Resets the counter to 1 and the sequence to 0 under a fresh timestamp, then shares the same
	 * LogKey object through ThreadVar.
	 */
	public synchronized void createLogKey(){
		keyLog.setTimestamp(System.currentTimeMillis());
		keyLog.setCalc(1); // Starting value is set to 1
		keyLog.setSeqNum(0);
		keyLog.setHostId(HOST_ID);
		keyLog.setValue(String.format("%012d%05d%02d",keyLog.getTimestamp(),keyLog.getCalc(),keyLog.getHostId()));
		ThreadVar.setVar("__logkey", keyLog);

		// Each logkey created, can calculate the current date, automatic change of log output directory
		setLogPath(LOG_PATH);
	}

	/**
	 * Replaces only the value string and sequence; the timestamp, which drives the log directory,
	 * is left as it was.
	 */
	public synchronized void setLogKey(String key,int seq){
		keyLog.setSeqNum(seq);
		keyLog.setValue(key);
	}

	public void setLogKey(Object logKey){
		// The argument must be a LogKey or the cast throws; ThreadVar still holds the previous key
		// object.
		keyLog=(LogKey) logKey;
	}

	public String getLogClassName(){
		return this.logClassName;
	}
	public Object getLogKey(){
		return this.keyLog;
	}

}
