/*
 * Contract for a logger backend: set path, prefix, pattern, level, size and appender type, obtain
 * the logger as T, and close it.
 */
package com.fs.util.log;

public interface LoggerUtilInterface<T> {
    String getPath();

    String getFormat();

    void setFilePrefix(String filePrefix);

    void setAppenderType(int type);

    void setLogLevel(LogLevel logLevel);

    void setFormat(String format);

    void setFileSize(String fileSize);

    void setPath(String path);

    T getLogger();

    void close();
}
