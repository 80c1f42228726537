/*
 * Returns the text after the last separator in a path, or the whole path when there is none.
 */
package com.fs.util.io;

public class IOUtil {
	/**
	 * 取路径中最后一个分隔符之后的文件名
	 */
	public static String getFileName(String path, String separator) {
		int index = path.lastIndexOf(separator);
		return index < 0 ? path : path.substring(index + separator.length());
	}
}
