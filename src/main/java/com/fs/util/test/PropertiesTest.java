/*
 * Loads a local properties file, adds key d with value 444, saves the whole set as XML, then
 * prints each key with its value.
 */
package com.fs.util.test;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesTest {

	// 测试properties
	public static void main(String[] args) throws IOException {
		testProperties();
	}

	public static void testProperties() throws IOException {

		InputStream inpro = new FileInputStream(
				"resource/properties/test.properties");
		Properties prop = new Properties();
		// 加载本地文件
		prop.load(inpro);

		// 添加新的属性
		prop.put("d", "444");

		OutputStream outpro3 = new FileOutputStream(
				"resource/properties/testAdd.xml");
		// storeToXML without an encoding argument writes UTF-8, with the given string as the
		// comment.
		prop.storeToXML(outpro3, "将修改持久化");
		outpro3.close();

		for (Object key : prop.keySet()) {
			System.out.println(key + " = "
					+ prop.getProperty((String) key, "default"));
		}
	}

}
