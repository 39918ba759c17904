// Stand-in for the map server's client: geocoding lookup. Written from its caller (DbGeocoder);
// the map server can't be had here, so the answer is computed from the input alone.
package com.belrebex.mapproxy.lookup;

import com.belrebex.mapproxy.AddressStatus;
import com.belrebex.mapproxy.MapProxy;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.proxycommon.ProxyAddress;

public class Lookup
{
	/**
	 * Answers status 0 with the address it was given: street = firstLine, city, state and zip
	 * parsed from lastLine ("City, ST 12345"), lat/lon 0 and the current geocoding source. Two
	 * blank lines give status 1. source and extra are ignored.
	 */
	public static AddressStatus geocoding(String firstLine, String lastLine, Country country,
			String source, String extra)
	{
		String street = firstLine == null ? "" : firstLine.trim();
		String rest = lastLine == null ? "" : lastLine.trim();
		if (street.length() == 0 && rest.length() == 0)
			return new AddressStatus(1, "empty address", null);

		String city = "";
		int comma = rest.lastIndexOf(',');
		if (comma >= 0) {
			city = rest.substring(0, comma).trim();
			rest = rest.substring(comma + 1).trim();
		}
		String zip = "";
		int space = rest.lastIndexOf(' ');
		String last = rest.substring(space + 1);
		if (last.matches(".*\\d.*")) {
			zip = last;
			rest = space < 0 ? "" : rest.substring(0, space).trim();
		}
		String state = rest;
		if (comma < 0 && !rest.matches("[A-Za-z]{2}")) {
			// no comma: "Sunnyvale" or "Sunnyvale 94086" is a city, "CA 95014" a state
			city = rest;
			state = "";
		}
		ProxyAddress found = new ProxyAddress(street, city, state, zip, 0, 0);
		found.setCountry(country);
		found.setGeocodingSource(MapProxy.getGeocodingSource());
		return new AddressStatus(0, "found", found);
	}
}
