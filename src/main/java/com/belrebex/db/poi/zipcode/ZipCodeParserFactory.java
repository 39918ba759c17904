/*
 * Builds one shared zip code parser on first use, choosing it from the region_release setting in
 * pool.properties, and keeps it in a static field for every later call.
 */
package com.belrebex.db.poi.zipcode;

import com.belrebex.util.Configurable;

public class ZipCodeParserFactory {
	private static ZipCodeParser parser = null;
	private static String US = "US";
	private static String EU = "EU";
	private static String CA = "CA";
	
	/**
	 * Synchronized so that concurrent first calls create only one parser.
	 */
	public synchronized static ZipCodeParser getZipCodeParser() {
		if (null == parser) {
			Configurable config = new Configurable("pool.properties");
		
			String region = config.getProperty("region_release", US);
			// With trimming and upper-casing, " eu " selects the non-US parser, while an unknown
			// value such as "JP" falls through to the US parser.
			region = region.trim().toUpperCase();
			if (US.equals(region)) {
				parser = new USZipCodeParser();
			}// End US
			else if (EU.equals(region) || CA.equals(region)) {
				parser = new NonUSZipCodeParser();
			}// End EU
			else {
				parser = new USZipCodeParser();
			}// End default
		}// End parser == null
		return parser;
	}

	public static void main(String[] args) {
		ZipCodeParser parser = ZipCodeParserFactory.getZipCodeParser();
		String str = parser.parseZipCode("12345678");
		System.out.println(str);

	}

}
