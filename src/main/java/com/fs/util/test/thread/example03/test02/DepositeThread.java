/*
 * Thread making ROUNDS deposits of a fixed amount; DrawMoneyThread draws the same number of times,
 * so one depositor pairs with one drawer.
 */
package com.fs.util.test.thread.example03.test02;

public class DepositeThread extends Thread {
	// 存取的轮数
	public static final int ROUNDS = 3;

	private Account account;
	private double amount;

	public DepositeThread(String name, Account account, double amount) {
		super(name);
		this.account = account;
		this.amount = amount;
	}

	public void run() {
		for (int i = 0; i < ROUNDS; i++) {
			account.deposit(amount);
		}
	}
}
