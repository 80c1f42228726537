/*
 * Starts two threads that share one DrawMoneyRunnable, built with an Account holding 1000 and an
 * amount of 700.
 */
package com.fs.util.test.thread.example03.test01;

public class ThreadTest {

	public static void main(String[] args) {
		Account account = new Account("123456", 1000);
		DrawMoneyRunnable drawMoneyRunnable = new DrawMoneyRunnable(account,
				700);

		// Both threads run the same Runnable instance, so they act on one shared account.
		Thread thread1 = new Thread(drawMoneyRunnable, "thread1");
		Thread thread2 = new Thread(drawMoneyRunnable, "thread2");

		thread1.start();
		thread2.start();

	}

}
