// A plain stand-in for the Alipay payment service: no money moves and nothing is installed. It
// answers every order "not paid", unless a test has called setPaid(true).
package com.alipay.android.app;

import android.os.Handler;

public class PayService {
	private static volatile boolean paid = false;

	/** For tests only: makes the stand-in answer "paid" (true) or "not paid" (false). */
	public static void setPaid(boolean answer) {
		paid = answer;
	}

	/** Takes the order and answers later on the caller's Handler: arg1 is 1 when paid, 0 when not. */
	public static void pay(final String order, final Handler callback, final int what) {
		new Thread() {
			public void run() {
				callback.sendMessage(callback.obtainMessage(what, paid ? 1 : 0, 0, order));
			}
		}.start();
	}
}
