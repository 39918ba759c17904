/*
 * Pairs a market code with its full name; both are set once by the constructor and never changed.
 */
package com.belrebex.db.teletraffic;

public class MarketName
{
	private String m_fullName;
	private String m_abbreviation;

	public MarketName(String abbr, String name)
	{
		m_abbreviation = abbr;
		m_fullName = name;
	}

	public String getFullName()
	{
		return m_fullName;
	}

	public String getAbbreviation()
	{
		return m_abbreviation;
	}
}
