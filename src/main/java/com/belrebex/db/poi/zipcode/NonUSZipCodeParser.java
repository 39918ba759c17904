/*
 * Normalizes a zip code by trimming surrounding whitespace, and a null becomes an empty string.
 */
package com.belrebex.db.poi.zipcode;

public class NonUSZipCodeParser implements ZipCodeParser {

	public String parseZipCode(String strZip) {
		if (strZip != null) strZip = strZip.trim();
		else strZip = "";
		return strZip;
	}

}
