/*
 * Parses an XML file and prints the name attribute of the first DataSource under
 * TaskDataAggregation, where the path is taken relative to the document's root element.
 */
package com.fs.util.xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Test {

	public static void main(String[] args) throws FileNotFoundException {
		String file = "file/SeqFileMergeSplit.xml";
		
		XmlDocument document = new XmlDocument(new FileInputStream(file));
		
		String value = document.getNodeValue("TaskDataAggregation/DataSource[1]/@name");
		System.out.println(value);
	}

}
