/*
 * Encodes the input string's UTF-8 bytes as standard Base64 text.
 */
package com.belrebex.util.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Encoder {

	private String input;

	public Base64Encoder(String input) {
		this.input = input;
	}

	public String processString() {
		return Base64.getEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));
	}
}
