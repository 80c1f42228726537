/*
 * Starts a draw thread and a deposit thread on one Account that opens at 0, passing 700 to each.
 */
package com.fs.util.test.thread.example03.test02;

public class ThreadTest {

	public static void main(String[] args) {
		Account account = new Account("123456", 0);

		Thread drawMoneyThread = new DrawMoneyThread("取钱线程", account, 700);
		Thread depositeThread = new DepositeThread("存钱线程", account, 700);

		drawMoneyThread.start();
		depositeThread.start();

	}

}
