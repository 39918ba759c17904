/*
 * Normalizes a zip code by trimming it and keeping at most its first five characters, and a null
 * becomes empty.
 */
package com.belrebex.db.poi.zipcode;

public class USZipCodeParser implements ZipCodeParser {

	public String parseZipCode(String strZip) {
		if (strZip == null)	strZip = "";
		strZip = strZip.trim();
		// For example, "12345-6789" becomes "12345".
		if (strZip.length() > 5) strZip = strZip.substring(0,5);
		return strZip;
	}

	public static void main(String[] args) {
		USZipCodeParser parse = new USZipCodeParser();
		String zipcode = parse.parseZipCode("12345");
		System.out.println(zipcode);

	}
	
}
