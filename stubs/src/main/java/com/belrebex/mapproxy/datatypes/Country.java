// Stand-in for the map server's client: its country type. Written from its caller (DbGeocoder,
// which passes any text, "" included); the map server can't be had here.
package com.belrebex.mapproxy.datatypes;

/**
 * A country code, kept as given (null becomes "").
 */
public final class Country
{
	private final String code;

	private Country(String code)
	{
		this.code = code == null ? "" : code;
	}

	public static Country valueOf(String code)
	{
		return new Country(code);
	}

	public String getCode()
	{
		return code;
	}

	public boolean equals(Object o)
	{
		return o instanceof Country && ((Country) o).code.equals(code);
	}

	public int hashCode()
	{
		return code.hashCode();
	}

	public String toString()
	{
		return code;
	}
}
