/*
 * Task that withdraws a fixed amount from a shared Account once, printing success or failure.
 */
package com.fs.util.test.thread.example03.test01;

public class DrawMoneyRunnable implements Runnable {
	private Account account;
	private double drawAmount;

	public DrawMoneyRunnable(Account account, double drawAmount) {
		this.account = account;
		this.drawAmount = drawAmount;
	}

	public void run() {
		// 检查余额和取钱在同一个同步块中
		synchronized (account) {
			if (account.getBalance() >= drawAmount) {
				account.setBalance(account.getBalance() - drawAmount);
				System.out.println(Thread.currentThread().getName() + " 取钱成功，取出：" + drawAmount + "，余额：" + account.getBalance());
			} else {
				System.out.println(Thread.currentThread().getName() + " 取钱失败，余额不足！");
			}
		}
	}
}
