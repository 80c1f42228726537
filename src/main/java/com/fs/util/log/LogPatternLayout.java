/*
 * A log4j PatternLayout whose patterns are parsed by LogPatternParser, using "%m%n" (message and
 * newline) when none or null is given.
 */
package com.fs.util.log;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class LogPatternLayout extends PatternLayout {
    public LogPatternLayout() {
        this("%m%n");
    }

    public LogPatternLayout(String pattern) {
        super(pattern);
    }

    public PatternParser createPatternParser(String pattern) {
        return new LogPatternParser(pattern == null ? "%m%n" : pattern);
    }
}
