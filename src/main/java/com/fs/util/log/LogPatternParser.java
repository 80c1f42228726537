/*
 * Extends the log4j pattern parser with a # conversion whose option picks what to print from the
 * LogKey stored in the current thread's ThreadVar under __logkey.
 */
package com.fs.util.log;

import com.fs.util.thread.ThreadVar;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 增加%#{logkey}和%#{logseq}：当前线程日志键的值和序号
 */
public class LogPatternParser extends PatternParser {
	public LogPatternParser(String pattern) {
		super(pattern);
	}

	protected void finalizeConverter(char c) {
		// Every other character goes to the log4j built-in conversions.
		if (c == '#') {
			addConverter(new LogKeyConverter(formattingInfo, extractOption()));
		} else {
			super.finalizeConverter(c);
		}
	}

	private static class LogKeyConverter extends PatternConverter {
		private String option;

		LogKeyConverter(FormattingInfo formattingInfo, String option) {
			super(formattingInfo);
			this.option = option;
		}

		protected String convert(LoggingEvent event) {
			LogKey key = (LogKey) ThreadVar.getVar("__logkey");
			if (key == null) {
				return "";
			}
			// Option logseq prints the sequence number; any other or missing option prints the
			// key's value, which may be null. With no LogKey on the thread the field is empty.
			return "logseq".equals(option) ? String.valueOf(key.getSeqNum()) : key.getValue();
		}
	}
}
