/*
 * Turns market codes into full names and back, using two lookup tables built from a fixed list of
 * code and name pairs. The constructor walks the list two entries at a time and puts each pair
 * into both tables, and getInstance hands out one shared manager built on first use. Lookups by
 * code ignore case; lookups by full name do not.
 */
package com.belrebex.db.teletraffic;

import com.belrebex.util.Global;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MarketNameManager
{
	/**
	 * Even positions hold codes and the following odd positions their full names; several codes
	 * share a full name, and SFO appears twice.
	 */
	private static String[] Market = {
		"ABY", "Albany", "ALB", "Albuquerque", "ALN", "Allentown", "ATL", "Atlanta",
		"AUS", "Austin", "BAL", "Washington DC/Baltimore", "BHM", "Birmingham", "BOS", "Boston",
		"BUF", "Buffalo", "CHI", "Chicago", "CIN", "Cincinnati/Columbus/Dayton", "CLE", "Cleveland",
		"CLT", "Charlotte", "COL", "Cincinnati/Columbus/Dayton", "CSP", "Colorado Springs",
		"DEN", "Denver", "DET", "Detroit", "DFW", "Dallas Fort Worth", "DTN", "Cincinnati/Columbus/Dayton",
		"FRE", "Fresno", "FTM", "Fort Myers", "GRP", "Grand Rapids", "HBG", "Harrisburg", "HFD", "Hartford",
		"HOU", "Houston", "IND", "Indianapolis", "JAX", "Jacksonville", "KCY", "Kansas City", "LAX", "Los Angeles",
		"LIN", "NYC/Westchester/Long Island", "LOU", "Louisville", "LVG", "Las Vegas", "MIA", "Miami",
		"MIN", "Minneapolis St. Paul", "MKE", "Milwaukee", "MPH", "Memphis", "NAS", "Nashville",
		"NOR", "Norfolk", "NYC", "NYC/Westchester/Long Island", "OKC", "Oklahoma City", "OMH", "Omaha",
		"ORL", "Orlando", "PHI", "Philadelphia", "PHX", "Phoenix", "PIT", "Pittsburgh", "POR", "Portland",
		"PRO", "Providence", "RIC", "Richmond", "ROC", "Rochester", "SAC", "Sacramento", "SAT", "San Antonio",
		"SDE", "San Diego", "SEA", "Seattle", "SFO", "SFO/San Jose Bay Area", "SFO", "SFO/San Jose Bay Area",
		"SJO", "SFO/San Jose Bay Area", "SLC", "Salt Lake City", "SPK", "Spokane", "STL", "St. Louis",
		"SYR", "Syracuse", "TAM", "Tampa St. Petersburg", "TUC", "Tucson", "WDC", "Washington DC/Baltimore",
		"WES", "NYC/Westchester/Long Island", "WKB", "Wilkes Barre Scranton", "WPB", "West Palm Beach"
	};

	//map abbreviation to MarketName
	private Hashtable m_hmMarketCode;

	//map market full name to MarketName
	private Hashtable m_hmMarketDesc = new Hashtable(100);

	//singleton
	private static MarketNameManager m_instance = null;

	public MarketNameManager()
	{
		m_hmMarketCode = new Hashtable(100);
		// Integer division pairs entries two at a time; an odd-length array would leave its last
		// entry unused.
		for (int i = 0; i < Market.length / 2; i++)
		{
			String shortName = Market[2 * i].toUpperCase();
			String longName = Market[2 * i + 1];
			MarketName mktName = new MarketName(shortName, longName);
			// A repeated code replaces the earlier entry in the code table, and a shared full name
			// keeps the pair put last, so Cincinnati/Columbus/Dayton ends up with DTN rather than
			// CIN or COL.
			m_hmMarketCode.put(shortName, mktName);
			m_hmMarketDesc.put(longName, mktName);
		}
	}

	/**
	 * Copies the code table's values into a new Vector, one per distinct code, so the duplicate
	 * SFO pair shows up once; the order follows the Hashtable and is not sorted.
	 */
	public Vector getAllMarket()
	{
		Vector v = new Vector();
		for (Enumeration e = m_hmMarketCode.elements(); e.hasMoreElements(); )
		{
			MarketName mn = (MarketName) e.nextElement();
			v.addElement(mn);
		}
		return v;
	}

	public String getMarketName(String strMarket)
	{
		// A null code gives an empty string while an unknown code gives null, so callers must
		// handle both results.
		if (strMarket == null)
			return "";
		MarketName mn = (MarketName) m_hmMarketCode.get(strMarket.toUpperCase());
		return mn == null ? null : mn.getFullName();
	}

	/**
	 * Full names must match exactly, including case. A shared name gives back the code stored last
	 * for it; an unknown name gives null.
	 */
	public String getMarketCode(String strMarket)
	{
		if (strMarket == null)
			return "";
		MarketName mn = (MarketName) m_hmMarketDesc.get(strMarket);
		return mn == null ? null : mn.getAbbreviation();
	}

	/**
	 * Synchronized so two first calls cannot both build a manager; the constructor stays public,
	 * so other callers can still build separate copies with their own tables.
	 */
	public static synchronized MarketNameManager getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new MarketNameManager();
		}
		return m_instance;
	}

	public static void main(String[] args)
	{
		MarketNameManager mnm = MarketNameManager.getInstance();
		Global.P(3, mnm.getMarketCode("Los Angeles"));
		Global.P(3, mnm.getMarketName("LAX"));
		Vector v = mnm.getAllMarket();
		Global.P(3, v.size() + "");
		for (int i = 0; i < v.size(); i++)
		{
			Global.P(3, ((MarketName) v.elementAt(i)).getFullName());
		}
	}
}
