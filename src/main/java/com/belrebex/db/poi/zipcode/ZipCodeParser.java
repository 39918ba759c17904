/*
 * Defines one method that normalizes a raw zip code string.
 */
package com.belrebex.db.poi.zipcode;

public interface ZipCodeParser {
	public String parseZipCode(String strZip);
}
