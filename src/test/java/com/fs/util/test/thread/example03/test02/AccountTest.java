/*
 * Starts a draw thread and a deposit thread on an empty account and checks that their printed
 * lines alternate and that the balance ends at zero.
 */
package com.fs.util.test.thread.example03.test02;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import org.junit.jupiter.api.Test;

class AccountTest {
	@Test
	void depositAndDrawTakeTurns() throws Exception {
		Account a = new Account("1", 0);
		Thread d = new DrawMoneyThread("draw", a, 700), p = new DepositeThread("dep", a, 700);
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			d.start();
			p.start();
			d.join(5000);
			p.join(5000);
		} finally {
			System.setOut(old);
		}
		assertEquals(0, a.getBalance());
		String[] lines = b.toString("UTF-8").split("\\R");
		// Each round prints one deposit line and one draw line.
		assertEquals(2 * DepositeThread.ROUNDS, lines.length);
		for (int i = 0; i < lines.length; i++) {
			// Even lines must be deposits and odd lines draws. The draw thread starts first but
			// still waits for a deposit, since the balance starts at 0.
			assertEquals(i % 2 == 0 ? "dep 存款：700.0，余额：700.0" : "draw 取钱：700.0，余额：0.0", lines[i]);
		}
	}
}
