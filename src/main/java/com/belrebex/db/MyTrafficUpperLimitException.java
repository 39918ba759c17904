/*
 * Checked exception whose default message reports exceeding the per-user MyTraffics limit.
 */
package com.belrebex.db;

public class MyTrafficUpperLimitException extends Exception {
	public MyTrafficUpperLimitException() {
		super("Exceed limit for MyTraffics allowed per user!");
	}
	public MyTrafficUpperLimitException(String strMsg) {
		super(strMsg);
	}
}
