/*
 * Runs the main methods of several sample programs with standard output captured and checks the
 * printed lines. run swaps System.out for a UTF-8 buffer and restores it in finally even if main
 * throws. propertiesTest also loads testAdd.xml afterwards to confirm that key d was stored next
 * to a.
 */
package com.fs.util;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.util.test.PropertiesTest;
import java.io.*;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ProgramsTest {
	static List<String> run(Executable main) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			main.execute();
		} finally {
			System.setOut(old);
		}
		// \R matches \n, \r\n or \r, so output splits the same on every platform; split drops a
		// trailing empty element.
		return Arrays.asList(b.toString("UTF-8").split("\\R"));
	}

	@Test
	void amountConvert() throws Throwable {
		assertEquals(Arrays.asList("541320024165", "伍肆壹叁贰零零贰肆壹陆伍", "12", "叁壹肆伍"), run(() -> AmountConvert.main(null)));
	}

	@Test
	void amountConvert1() throws Throwable {
		List<String> out = run(() -> AmountConvert1.main(null));
		assertEquals("伍仟肆佰壹拾叁亿贰仟零贰万肆仟壹佰陆拾伍", out.get(out.size() - 1));
	}

	@Test
	void xmlTest() throws Throwable {
		assertEquals(Arrays.asList("seqFile01"), run(() -> com.fs.util.xml.Test.main(null)));
	}

	@Test
	void propertiesTest() throws Throwable {
		List<String> out = run(() -> PropertiesTest.main(null));
		// Compared as sets because the order of the printed entries is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("a = 111", "b = 222", "c = 333", "d = 444")), new HashSet<>(out));
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("resource/properties/testAdd.xml")) {
			p.loadFromXML(in);
		}
		assertEquals("444", p.getProperty("d"));
		assertEquals("111", p.getProperty("a"));
	}
}
