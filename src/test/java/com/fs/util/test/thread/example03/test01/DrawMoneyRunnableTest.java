/*
 * Two threads share one runnable that draws 700 from a balance of 1000, with standard output
 * captured. Only one draw can fit, so the test expects one success line, one failure line and a
 * balance of 300.
 */
package com.fs.util.test.thread.example03.test01;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import org.junit.jupiter.api.Test;

class DrawMoneyRunnableTest {
	@Test
	void onlyOneDrawSucceeds() throws Exception {
		Account a = new Account("1", 1000);
		DrawMoneyRunnable r = new DrawMoneyRunnable(a, 700);
		Thread t1 = new Thread(r), t2 = new Thread(r);
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			t1.start();
			t2.start();
			t1.join(5000);
			t2.join(5000);
		} finally {
			System.setOut(old);
		}
		String out = b.toString("UTF-8");
		assertEquals(300, a.getBalance());
		assertEquals(2, out.split("\\R").length);
		// The -1 limit keeps trailing empty pieces, so pieces minus one counts the matches even
		// when a match ends the output.
		assertEquals(1, out.split("取钱成功", -1).length - 1, out);
		assertEquals(1, out.split("取钱失败", -1).length - 1, out);
	}
}
