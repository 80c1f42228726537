/*
 * Account whose deposits and draws strictly alternate through its own monitor: hasDeposit true
 * makes depositors wait, false makes drawers wait, and each operation flips the flag and wakes all
 * waiters.
 */
package com.fs.util.test.thread.example03.test02;

public class Account {
	private String accountNo;
	private double balance;
	// 是否已有存款待取
	private boolean hasDeposit = false;

	public Account(String accountNo, double balance) {
		this.accountNo = accountNo;
		this.balance = balance;
	}

	public double getBalance() {
		return balance;
	}

	/**
	 * 存钱：上一笔存款被取走之后才能再存
	 */
	public synchronized void deposit(double depositAmount) {
		try {
			// A loop rather than an if, because notifyAll also wakes other depositors and the flag
			// must be rechecked after each wake-up.
			while (hasDeposit) {
				wait();
			}
			balance += depositAmount;
			System.out.println(Thread.currentThread().getName() + " 存款：" + depositAmount + "，余额：" + balance);
			hasDeposit = true;
			notifyAll();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取钱：有存款之后才能取
	 */
	public synchronized void draw(double drawAmount) {
		try {
			while (!hasDeposit) {
				wait();
			}
			// No balance check: the amount is subtracted even when it exceeds the balance.
			balance -= drawAmount;
			System.out.println(Thread.currentThread().getName() + " 取钱：" + drawAmount + "，余额：" + balance);
			hasDeposit = false;
			notifyAll();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
