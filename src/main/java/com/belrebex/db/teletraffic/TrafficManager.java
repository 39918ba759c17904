/*
 * A data-access contract for traffic: writes and removal of TrafficIncident records, market-scoped
 * incident queries, personal saved traffic and alerts, route definitions, and location and market
 * lookups. Almost every operation can throw SQLException, and results come back as untyped Vectors
 * whose element type is left to each implementation.
 */
package com.belrebex.db.teletraffic;

import com.belrebex.db.MyTrafficAlreadyExistingException;
import com.belrebex.db.MyTrafficUpperLimitException;
import com.belrebex.proxycommon.ShapePts;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public interface TrafficManager{
	/* main internal methods */
	public boolean addTrafficIncident( TrafficIncident aInc)
	 throws SQLException;
	public boolean delTrafficIncident( TrafficIncident aInc)
	throws SQLException;
	public boolean updTrafficIncident( TrafficIncident aInc)
	throws SQLException;
	/**
	 * Takes no arguments. The name ties the cleanup to each incident's expected end timestamp, and
	 * the boolean reports the outcome.
	 */
	public boolean cleanUpDatabaseByExpectedEndTimeStamp()
	throws SQLException;

	/* main external methods */
	public Vector getAllIncidents(String aMarket)
	 throws SQLException;
	/**
	 * Filters a market's incidents by an int impact type, the same type as the IMPACT_TYPE
	 * constants in TrafficIncident.
	 */
	public Vector getMajorIncidents(String aMarket, int aImpactType)
	 throws SQLException;
	public Vector getHighwayIncidents(String aMarket, String aRoadName)
	 throws SQLException;
	/**
	 * Two overloads share a name. This one takes a mile marker text and a radius, and the next
	 * takes a road name.
	 */
	public Vector getAreaIncidents(String aMarket, String aMileMarker, double aRadius)
	 throws SQLException;
	public Vector getAreaIncidents(String aMarket, String strRoadName)
	 throws SQLException;
	public Vector getAllIncidentsByHighway(String aMarket)
	 throws SQLException;
	public Vector getAllIncidentsByArea(String aMarket)
	 throws SQLException;
	public boolean isTrafficMarketSupported(String aMarket);
	/**
	 * Looks up incidents by a user id and a trip id rather than by market.
	 */
	public Vector getAllIncidentsAlongUserDefinedRoutes(long nUId, long nTripId)
	throws SQLException;
	public int countMyTraffics(long lUID)
	    throws SQLException;
	public int countMyTrafficsNames(long uid, String strEmail, String strLogin)
		 throws SQLException;
	/**
	 * Besides SQLException, adding can fail with the upper-limit and already-existing exceptions,
	 * so callers must handle all three.
	 */
	public boolean addMyTraffic(MyTraffic myMyTraffic)
		throws SQLException, MyTrafficUpperLimitException, MyTrafficAlreadyExistingException;
	public boolean addTrafficAlert(TrafficAlert aTrafficAlert)
	     throws SQLException;
	/**
	 * The only method that takes a Connection from the caller. It also takes the local incident id
	 * and trip id.
	 */
	public boolean deleteTrafficRoute(Connection conn,long lLocalIncId,long lLocalTripID)
	   throws SQLException;
    public boolean deleteMyTraffic(MyTraffic aMyTraffic)
	 throws SQLException;
    public boolean updateTrafficAlert(TrafficAlert aTrafficAlert)
	 throws SQLException;
    public boolean deleteTrafficAlert(long aAlertId)
	 throws SQLException;
	public String getMarketCode(String strMarket,String strRoad) throws SQLException;
	public TrafficIncident getTrafficIncident(long lInId)
	 throws SQLException;
	public Vector fetchMyTraffics(long uid)
	 throws SQLException;
	/**
	 * An overload of fetchMyTraffics that returns one MyTraffic for an id, a location text and a
	 * market, instead of a Vector for a user id.
	 */
	public MyTraffic fetchMyTraffics(long tid, String strLoc, String market)
	 throws SQLException;
	public Vector fetchMyTrafficsIncidents(MyTraffic aTraffics)
	 throws SQLException;
	public Vector fetchAreaList(String strMarket, String strMile) throws SQLException;

	/**
	 * Adds a boolean flag, bIncludeU, to the market and mile arguments used by fetchAreaList.
	 */
	public Vector fetchRoadList(String strMarket, String strMile, boolean bIncludeU) throws SQLException;
	public Location fetchLocation(long locationId, String market)
    	 throws SQLException;
    	/**
    	 * Both route methods take a ShapePts. definePersonalRoute also takes a user id and trip
    	 * id, while getRouteTraffic returns a Vector.
    	 */
    	public boolean definePersonalRoute(ShapePts sps,long uid,long tripId) throws SQLException;
    	public Vector getRouteTraffic(ShapePts sps) throws SQLException;
    	
}
// The end of the interface TrafficManager
