/*
 * Checked exception whose default message reports exceeding the per-trip stop limit.
 */
package com.belrebex.db;

public class StopUpperLimitException extends Exception {
	public StopUpperLimitException() {
		super("Exceed limit for stops allowed per trip!");
	}
	public StopUpperLimitException(String strMsg) {
		super(strMsg);
	}
}
