/*
 * Checked exception signalling malformed Base64 input, with a message.
 */
package com.belrebex.util.codec;

public class Base64FormatException extends Exception {

	public Base64FormatException(String msg) {
		super(msg);
	}
}
