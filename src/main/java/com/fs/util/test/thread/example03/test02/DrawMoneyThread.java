/*
 * Thread that draws a fixed amount ROUNDS times, each draw blocking until a deposit is pending.
 */
package com.fs.util.test.thread.example03.test02;

public class DrawMoneyThread extends Thread {
	private Account account;
	private double amount;

	public DrawMoneyThread(String name, Account account, double amount) {
		super(name);
		this.account = account;
		this.amount = amount;
	}

	public void run() {
		for (int i = 0; i < DepositeThread.ROUNDS; i++) {
			account.draw(amount);
		}
	}
}
