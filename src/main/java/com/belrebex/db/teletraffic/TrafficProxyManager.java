/*
 * A reduced, read-only contract: all incidents for a market, or those on one road.
 */
package com.belrebex.db.teletraffic;

import java.sql.SQLException;
import java.util.Vector;

public interface TrafficProxyManager{
	public Vector getAllIncidents(String aMarket)
	 throws SQLException;
	public Vector getHighwayIncidents(String aMarket, String aRoadName)
	 throws SQLException;
}
