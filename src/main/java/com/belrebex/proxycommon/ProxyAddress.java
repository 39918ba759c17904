package com.belrebex.proxycommon;

import com.belrebex.mapproxy.datatypes.Country;

/**
 * An address as the map server takes and returns it: street, city, state and zip, with its
 * coordinates (degrees) and the geocoding source that produced them.
 */
public class ProxyAddress
{
	private String street;
	private String city;
	private String state;
	private String zip;
	private double lat = 0;
	private double lon = 0;
	private String geocodingSource = null;
	private Country country = null;

	public ProxyAddress(String street, String city, String state, String zip)
	{
		this.street = street;
		this.city = city;
		this.state = state;
		this.zip = zip;
	}

	public ProxyAddress(String street, String city, String state, String zip, double lat, double lon)
	{
		this(street, city, state, zip);
		this.lat = lat;
		this.lon = lon;
	}

	/**
	 * @return the street line, "" when there is none.
	 */
	public String getFirstLine()
	{
		return trim(street);
	}

	/**
	 * @return "City, ST 12345"; parts that are missing are left out with their separator.
	 */
	public String getLastLine()
	{
		String stateZip = (trim(state) + " " + trim(zip)).trim();
		if (trim(city).length() == 0 || stateZip.length() == 0)
			return (trim(city) + stateZip).trim();
		return trim(city) + ", " + stateZip;
	}

	public String getStreet()
	{
		return street;
	}

	public String getCity()
	{
		return city;
	}

	public String getState()
	{
		return state;
	}

	public String getZip()
	{
		return zip;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLon()
	{
		return lon;
	}

	public String getGeocodingSource()
	{
		return geocodingSource;
	}

	public void setGeocodingSource(String source)
	{
		geocodingSource = source;
	}

	public Country getCountry()
	{
		return country;
	}

	public void setCountry(Country country)
	{
		this.country = country;
	}

	public String toString()
	{
		return getFirstLine() + ", " + getLastLine() + " (" + lat + ", " + lon + ")";
	}

	private static String trim(String s)
	{
		return s == null ? "" : s.trim();
	}
}
