/*
 * Account holder with an unsynchronized balance; DrawMoneyRunnable locks the account around its
 * read and write.
 */
package com.fs.util.test.thread.example03.test01;

public class Account {
	private String accountNo;
	private double balance;

	public Account(String accountNo, double balance) {
		this.accountNo = accountNo;
		this.balance = balance;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}
}
