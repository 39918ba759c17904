/*
 * Decodes the trimmed Base64 input as UTF-8 text and reports malformed input as
 * Base64FormatException, carrying the decoder's message.
 */
package com.belrebex.util.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Decoder {

	private String input;

	public Base64Decoder(String input) {
		this.input = input;
	}

	public String processString() throws Base64FormatException {
		try {
			return new String(Base64.getDecoder().decode(input.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Base64FormatException(e.getMessage());
		}
	}
}
