/*
 * Checked exception whose default message reports that a myTraffic name already exists.
 */
package com.belrebex.db;

public class MyTrafficAlreadyExistingException extends Exception {
	public MyTrafficAlreadyExistingException() {
		super("myTraffic Name name already exsist!");
	}
	public MyTrafficAlreadyExistingException(String strMsg) {
		super(strMsg);
	}
}
