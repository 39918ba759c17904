/*
 * Stores and reads traffic incidents, users' saved "my traffic" entries with their alert
 * schedules, personal routes, locations and market metadata in a database that uses Oracle SQL.
 * Most database methods take their own pooled connection through getConnection and build their SQL
 * as text. They release the connection, statement and result set through DbUtil.cleanUp in a
 * finally block, and log and rethrow any SQLException. Incident queries share one select list from
 * getSelectSql, which setTrafficIncident reads back into TrafficIncident objects, while each
 * insert helper pairs a column list with a value list in the same order. Changes that span several
 * tables turn off auto-commit and commit or roll back as one unit.
 */
package com.belrebex.db.teletraffic;

import com.belrebex.db.DbUtil;
import com.belrebex.db.MyTrafficAlreadyExistingException;
import com.belrebex.db.MyTrafficUpperLimitException;
import com.belrebex.db.address.Address;
import com.belrebex.db.sequence.TrafficAlertId;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ShapePts;
import com.belrebex.proxycommon.Strip;
import com.belrebex.util.Global;
import com.belrebex.util.Utl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Keeps no connection or cursor between calls; the market time-zone table is the only instance
 * state, and only the constructor writes to it.
 */
public class TrafficManagerImp implements TrafficManager {
	/**
	 * Upper bound on my-traffic entries per user: addMyTraffic refuses the insert when
	 * countMyTraffics already returns this value or more, so a user may hold entries one through
	 * eight and the ninth throws MyTrafficUpperLimitException.
	 */
	public static final int MY_TRAFFIC_LIMIT = 8;
	
	/**
	 * Market code to time-zone abbreviation, keyed by the exact upper-case codes put in by the
	 * constructor; lookups are case-sensitive, so getTimeZone("sfo") finds nothing even though
	 * "SFO" is present.
	 */
	Properties m_hMkt_TimeZone = new Properties();
	
	/**
	 * Default constructor, fills the market to time zone table.
	 */
	public TrafficManagerImp() {
		// Each entry maps a three-letter market code to EST, CST, MST or PST; adding a market here
		// is all getTimeZone needs to know it.
		m_hMkt_TimeZone.put("ABY","EST");
		m_hMkt_TimeZone.put("ALB","MST");
		m_hMkt_TimeZone.put("ALN","EST");
		m_hMkt_TimeZone.put("ATL","EST");
		m_hMkt_TimeZone.put("AUS","CST");
		m_hMkt_TimeZone.put("BAL","EST");
		m_hMkt_TimeZone.put("BHM","CST");
		m_hMkt_TimeZone.put("BOS","EST");
		m_hMkt_TimeZone.put("BUF","EST");
		m_hMkt_TimeZone.put("CHI","CST");
		m_hMkt_TimeZone.put("CIN","EST");
		m_hMkt_TimeZone.put("CLE","EST");
		m_hMkt_TimeZone.put("CLT","EST");
		m_hMkt_TimeZone.put("COL","EST");
		m_hMkt_TimeZone.put("CSP","MST");
		m_hMkt_TimeZone.put("DEN","MST");
		m_hMkt_TimeZone.put("DET","EST");
		m_hMkt_TimeZone.put("DFW","CST");
		m_hMkt_TimeZone.put("DTN","EST");
		m_hMkt_TimeZone.put("FRE","PST");
		m_hMkt_TimeZone.put("FTM","EST");
		m_hMkt_TimeZone.put("GRP","EST");
		m_hMkt_TimeZone.put("HBG","EST");
		m_hMkt_TimeZone.put("HFD","EST");
		m_hMkt_TimeZone.put("HOU","CST");
		m_hMkt_TimeZone.put("IND","EST");
		m_hMkt_TimeZone.put("JAX","EST");
		m_hMkt_TimeZone.put("KCY","CST");
		m_hMkt_TimeZone.put("LAX","PST");
		m_hMkt_TimeZone.put("LIN","EST");
		m_hMkt_TimeZone.put("LOU","EST");
		m_hMkt_TimeZone.put("LVG","PST");
		m_hMkt_TimeZone.put("MIA","EST");
		m_hMkt_TimeZone.put("MIN","CST");
		m_hMkt_TimeZone.put("MKE","CST");
		m_hMkt_TimeZone.put("MPH","CST");
		m_hMkt_TimeZone.put("NAS","CST");
		m_hMkt_TimeZone.put("NOR","EST");
		m_hMkt_TimeZone.put("NYC","EST");
		m_hMkt_TimeZone.put("OKC","CST");
		m_hMkt_TimeZone.put("OMH","CST");
		m_hMkt_TimeZone.put("ORL","EST");
		m_hMkt_TimeZone.put("PHI","EST");
		m_hMkt_TimeZone.put("PHX","MST");
		m_hMkt_TimeZone.put("PIT","EST");
		m_hMkt_TimeZone.put("POR","PST");
		m_hMkt_TimeZone.put("PRO","EST");
		m_hMkt_TimeZone.put("RIC","EST");
		m_hMkt_TimeZone.put("ROC","EST");
		m_hMkt_TimeZone.put("SAC","PST");
		m_hMkt_TimeZone.put("SAT","CST");
		m_hMkt_TimeZone.put("SDE","PST");
		m_hMkt_TimeZone.put("SEA","PST");
		m_hMkt_TimeZone.put("SFO","PST");
		m_hMkt_TimeZone.put("SJO","PST");
		m_hMkt_TimeZone.put("SLC","MST");
		m_hMkt_TimeZone.put("SPK","PST");
		m_hMkt_TimeZone.put("STL","CST");
		m_hMkt_TimeZone.put("SYR","EST");
		m_hMkt_TimeZone.put("TAM","EST");
		m_hMkt_TimeZone.put("TUC","MST");
		m_hMkt_TimeZone.put("WDC","EST");
		m_hMkt_TimeZone.put("WES","EST");
		m_hMkt_TimeZone.put("WKB","EST");
		m_hMkt_TimeZone.put("WPB","EST");
	}

	public String getTimeZone( String strMkt )
	{
		// A null or empty code yields an empty string, while a code missing from the table yields
		// null from getProperty, so callers must handle both "" and null.
		if ( strMkt == null || strMkt.length() == 0 )
			return "";
		
		return m_hMkt_TimeZone.getProperty( strMkt );		
	}
	
	/**
	 * Search which market the lat/lon belongs to
	 * @param double lat
	 * @param double lon 
	 * @return Vector of market names which contains the areas where the lat/lon belongs to
	 */
	private Vector getLocationTableMarket( double lat, double lon ) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		// search box of 0.16 degrees around the given point
		double latPlus = lat + 0.16;
		// The box reaches 0.16 degrees each way, so lat 37.54 and lon -122.02 give roughly
		// latitudes 37.38 to 37.70 and longitudes -122.18 to -121.86; the bounds go into the SQL
		// as Double.toString text and may carry floating-point tails.
		double latMinus = lat - 0.16;
		double lonPlus = lon + 0.16;
		double lonMinus = lon - 0.16;
		String strLatPlus = Double.toString( latPlus );
		String strLatMinus = Double.toString( latMinus );
		String strLonPlus = Double.toString( lonPlus );
		String strLonMinus = Double.toString( lonMinus );
		try {			
			conn = getConnection();
			stmt = conn.createStatement();
			// distinct returns each market once even when many locations inside the box belong to
			// it; an empty Vector means no location fell inside the box.
			strSql = "select distinct market from tn_location ";
			strSql = strSql + " where (lat between " + strLatMinus + " and " + strLatPlus + " ";
			strSql = strSql + "and lon between " + strLonMinus + " and " + strLonPlus + ")";
			
			rs = stmt.executeQuery( strSql );
			while ( rs.next() )
				vOut.addElement(rs.getString("market"));
			return vOut;
		}
		catch (SQLException e) {
			DbUtil.logError("TrafficManagerImp::getLocationTableMarket(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
	} 

	/**
	 * Search which market the Route of the given trip_id belongs to
	 * @param long lTripId
	 * @return market name of the Route, or null if not found
	 */
  public String getRouteMarket ( long lTripId ) throws SQLException{
    Connection conn = null;
      Statement stmt = null;  
      ResultSet rs = null;    
      String strSql = "";
			String marketName = null; 
      try {     
          conn = getConnection();
          stmt = conn.createStatement();
          // Only the first row is read, so if a trip's route rows carry several markets the one
          // returned depends on the order the database yields them; null means the trip has no
          // route rows.
          strSql = "select distinct market from tn_traffic_route ";
          strSql = strSql + " where trip_id = " + lTripId;
          
          rs = stmt.executeQuery( strSql );			
          if (rs.next()){ 
			marketName = rs.getString("market");
		  }
        return marketName;
      }
      catch (SQLException e) {
          DbUtil.logError("TrafficManagerImp::getRouteMarket(), " + e );
          throw e;
      }
      finally {
          DbUtil.cleanUp( conn, stmt, rs );
      }
  }

    /**
     * Adds a incident to the database
     * @param TrafficIncident trafficInc
     *            the incident
     * @return boolean
     *            true if operation succeeded
     * @throws SQLException
     */
    public boolean addTrafficIncident( TrafficIncident trafficInc ) throws SQLException {
        // A null incident returns false before any connection is taken.
        if ( null == trafficInc )
            return false;
        
        Connection conn = null;
        PreparedStatement stmt = null;
        String strSql = "";
        
        try {
            conn = getConnection();
            // This inline-valued text of the insert is built only for the change log; the
            // statement actually run is the prepared one below, whose 40 placeholders line up one
            // for one with the 40 names from getTrafficColumnList.
            String strTemp = "insert into tn_traffic_incident ( " + getTrafficColumnList() + " ) values ( "
            		+ getTrafficValueStr( trafficInc ) + " )";
            
            DbUtil.logChange( strTemp );         
            strSql = strSql + "insert into tn_traffic_incident ( ";
            strSql = strSql + getTrafficColumnList();
            strSql = strSql + " ) ";
            strSql += "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            stmt = conn.prepareStatement(strSql);
            stmt.setLong(1, trafficInc.getIncId());
            stmt.setLong(2, trafficInc.getExternIncId());
            // A negative location id is bound as 0 instead of being passed through.
            stmt.setLong(3, (trafficInc.getLocationId() >= 0) ? trafficInc.getLocationId() : 0L);
            stmt.setLong(4, trafficInc.getBackupLocId());
            stmt.setLong(5, trafficInc.getIncidentType());
            stmt.setTimestamp(6, trafficInc.getUpdateTime());
            stmt.setTimestamp(7, trafficInc.getExpectedEndtime());
            stmt.setTimestamp(8, trafficInc.getReportTime());
            // Main road and market are trimmed unconditionally, so both must be non-null here;
            // updTrafficIncident checks both before it calls this method.
            stmt.setString(9, trafficInc.getMainRoad().trim());
            stmt.setString(10, trafficInc.getCrossRoad1());
            stmt.setString(11, trafficInc.getCrossRoad1Alias());
            stmt.setString(12, trafficInc.getCrossRoad2());
            stmt.setString(13, trafficInc.getBackupRoad());
            stmt.setLong(14, trafficInc.getRamp());
            stmt.setDouble(15, trafficInc.getLat());
            stmt.setDouble(16, trafficInc.getLon());
            stmt.setDouble(17, trafficInc.getBackupLat());
            stmt.setDouble(18, trafficInc.getBackupLon());
            stmt.setString(19, trafficInc.getReportedBy());
            stmt.setLong(20, trafficInc.getImpactType());
            stmt.setString(21, trafficInc.getIncidentDescr());
            stmt.setString(22, trafficInc.getRegionName());
            stmt.setLong(23, trafficInc.getDuration());
            // A null travel direction is bound as SQL null; any other value is trimmed first,
            // which matters because the queries compare it with trimmed or exact values.
            if(trafficInc.getTravelDirection() != null ) {
            	stmt.setString(24, trafficInc.getTravelDirection().trim());
            }
            else {
            	stmt.setString(24, trafficInc.getTravelDirection());
            }
            stmt.setLong(25, trafficInc.getLocQualifier());
            // Position 26 is the itis_msg_code column, filled from getItisMsgType;
            // setTrafficIncident reads the same column back through setItisMsgType.
            stmt.setLong(26, trafficInc.getItisMsgType());
            stmt.setLong(27, trafficInc.getExtentDirection());
            stmt.setLong(28, trafficInc.getExtentValue());
            stmt.setLong(29, trafficInc.getDiversion());
            stmt.setLong(30, trafficInc.getLocationGroup());
            stmt.setLong(31, trafficInc.getPriorityCode());
            stmt.setLong(32, trafficInc.getRegionCode());
            stmt.setLong(33, trafficInc.getTemplate());
            stmt.setLong(34, trafficInc.getRwa());
            stmt.setLong(35, trafficInc.getNews());
            // Market is stored trimmed but not upper-cased, and the incident queries match a
            // single market against the upper-cased code, so the stored case decides whether those
            // queries find the row.
            stmt.setString(36, trafficInc.getMarket().trim());
            stmt.setInt(37, trafficInc.getTimezone());
            stmt.setLong(38, trafficInc.getDelay());
            stmt.setString(39, trafficInc.getText1());
            stmt.setString(40, trafficInc.getText2());
            
            // True only when exactly one row was inserted; a database error surfaces as the
            // rethrown SQLException rather than as false.
            long rowCount = stmt.executeUpdate();
            DbUtil.logChange( rowCount + " rows affected" ); 
            return (1 == rowCount);
        }
        catch (SQLException e) {
            DbUtil.log("TrafficManagerImpl::addTrafficIncident(), " + e );
            throw e;
        }
        finally {
            DbUtil.cleanUp( conn, stmt, null );
        }
    }

    /**
     * Deletes a incident
     * @param TrafficIncident trafficInc
     *            the incident
     * @return boolean
     *            true if operation succeeded
     * @throws SQLException
     */
    public boolean delTrafficIncident( TrafficIncident trafficInc ) throws SQLException {
        // A null incident returns false without touching the database.
        if ( null == trafficInc )
            return false;
        
        Connection conn = null;
        PreparedStatement stmt = null;
        String strSql = "";
        
        try {
            conn = getConnection();
            String strTemp = "delete from tn_traffic_incident where incident_id = " 
            		+trafficInc.getIncId();
            
            DbUtil.logChange( strTemp );
            // Deletes by incident_id alone and returns true only when exactly one row went, so an
            // unknown id returns false.
            strSql = "delete from tn_traffic_incident where incident_id = ?";
            
            stmt = conn.prepareStatement(strSql);
            stmt.setLong(1, trafficInc.getIncId());
            
            long rowCount = stmt.executeUpdate();
            DbUtil.logChange( rowCount + " rows affected" );
            return (1 == rowCount);
        }
        catch (SQLException e) {
            DbUtil.log("TrafficManagerImpl::delTrafficIncident(), " + e);
            throw e;
        }
        finally {
            DbUtil.cleanUp( conn, stmt, null );
        }
    }

    /**
     * Updates a existing incident by deleting and re-adding it
     * @param TrafficIncident trafficInc
     *            the incident
     * @return boolean
     *            true if operation succeeded
     * @throws SQLException
     */
    public boolean updTrafficIncident( TrafficIncident trafficInc ) throws SQLException {
        // Delete and add each run on their own connection, so a failure in the add leaves the
        // incident deleted; an incident the add would refuse for its null main road or market is
        // left as it is. A missing incident is added.
        if ( null == trafficInc || null == trafficInc.getMainRoad() || null == trafficInc.getMarket() )
            return false;
        try {
            delTrafficIncident( trafficInc );
            return addTrafficIncident( trafficInc );
        }
        catch (SQLException e) {
            DbUtil.log("TrafficManagerImpl::updTrafficIncident(), " + e);
            throw e;
        }
        
    }

	/**
	 * Remove the incID's references in route table when the incID is deleted.
	 * @param incID
	 * @return boolean
	 * @throws SQLException
	 */
	private boolean deleteIncidentInPersonalRoute(long incID) throws SQLException {
		Connection conn = null;	
		String strSql = "";
		
		try {
			conn = getConnection();
			// Route rows that pointed at the incident are reset to incident_id 0 and alert flag
			// 'No' instead of being deleted, so the route itself survives; true is returned even
			// when no row referred to the incident, since the update count is not checked.
			strSql = strSql + "update tn_traffic_route set ";
			strSql = strSql + "incident_id = 0, ";
			strSql = strSql + "alert_flag = 'No' ";
			strSql = strSql + "where incident_id = " + incID;
			DbUtil.execSql(conn, strSql);
			return true;
		}
		catch (SQLException e) {
			DbUtil.log("PersonalTrafficManagerImpl::updatePersonalRouteStatus(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn );
		}
	}

	/**
	 * Retrieve the valid Incidents/Notice along user defined route.
	 * Sort order: update time/impact type/report time.
	 * @param userID
	 * @param tripID
	 * @return Vector of TrafficIncident(s)
	 * @throws SQLException
	 */
	public Vector getAllIncidentsAlongUserDefinedRoutes( long userID, long tripID) throws SQLException {
		if (null == Long.toString(userID) || null == Long.toString(tripID))
			return null;

		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		try {			
			conn = getConnection();
			stmt = conn.createStatement();			
			// Joins incidents to the user's route rows on both location_id and market, the same
			// pair used everywhere a location is matched; the (+) makes the message an outer join,
			// so incidents without a known message code still come back with message null.
			strSql = strSql + getSelectSql();
			strSql = strSql + "from tn_traffic_incident t, ";
			strSql = strSql + "tn_itis_message i, ";
			strSql = strSql + "tn_traffic_route r ";
			strSql = strSql + "where t.location_id = r.location_id ";
			strSql = strSql + "and t.market = r.market ";
			strSql = strSql + "and t.itis_msg_code = i.itis_msg_code(+) ";
			// User and trip ids are inlined as numbers; an unknown user or trip gives an empty
			// Vector.
			strSql = strSql + "and r.user_id = " + userID + " ";
			strSql = strSql + "and r.trip_id = " + tripID + " ";
			strSql = strSql + "order by t.update_time desc,t.impact_type desc , t.report_time desc ";
			DbUtil.logSelect(strSql);
			
			rs = stmt.executeQuery( strSql );
			while ( rs.next() ) {
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident( rs, ti );
				vOut.addElement( ti );
			}
			return vOut;
		}
		catch (SQLException e) {
			DbUtil.log("PersonalTrafficManagerImpl::getAffectedPersonalRoute(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
	}

	/**
	 * Counts the number of my traffic for a particular user.
	 * @param lUserID The user id.
	 * @return Number of my traffics.
	 */
	public int countMyTraffics ( long lUserId ) throws SQLException {
		// A non-positive id is rejected with SQLException before any connection is taken, which
		// also stops addMyTraffic early for such users.
		if ( lUserId <= 0 )
			throw new SQLException( "TrafficManagerImp::countMyTraffics, Invalid user id!" );
		
		int nCount = 0;
		Connection conn = null;		
		String strSql = "";
		try {
			conn = getConnection();
			// Counts every entry the user owns across all markets, which is what the
			// MY_TRAFFIC_LIMIT check in addMyTraffic compares against.
			strSql = "select count(*) from tn_my_traffic where user_id = " +
				lUserId + " ";			
			nCount = DbUtil.sqlCount( conn, strSql );
		}
		catch ( SQLException e ) {
			DbUtil.logError( "TrafficManagerImp::countMyTraffics(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn );
		}
		return nCount;
	}

	/**
	 * Counts the number of name appears in my traffic for a particular user.
	 * @param lUserID The user id.
	 * @return Number of my traffic names.
	 */
	public int countMyTrafficsNames ( long lUserId, String strName, String strMarket ) throws SQLException {
		if ( lUserId <= 0 )
			throw new SQLException( "TrafficManagerImp::countMyTrafficsNames, Invalid user id!" );
		
		int nCount = 0;
		Connection conn = null;		
		String strSql = "";
		
		try {
			conn = getConnection();
			strSql = "select count(*) "; 
			strSql = strSql + "from tn_my_traffic ";
			strSql = strSql + "where user_id = " + lUserId + " ";
			// The market is matched exactly as passed, with no grouping of sibling markets and no
			// upper-casing; a null name drops the name filter and counts all of the user's entries
			// in that market.
			strSql = strSql + "and market = " + DbUtil.toValue( strMarket ) + " ";
			if ( strName != null )
				strSql = strSql + "and name = " + DbUtil.toValue( strName ); 
			nCount = DbUtil.sqlCount( conn, strSql );
		}
		catch ( SQLException e ) {
			DbUtil.logError( "TrafficManagerImp::countMyTrafficsNames(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn );
		}
		return nCount;		
	}

	/**
	 * Inserts a new my traffic record into the database.
	 * @param mt The new my traffic.
	 * @return Status boolean indicator.
	 */
	public boolean addMyTraffic( MyTraffic mt ) throws SQLException,MyTrafficUpperLimitException,MyTrafficAlreadyExistingException {
		Connection conn = null;
		String strSql = "";		
		
		try {
			// Both checks run on their own connections before this method opens one. The limit is
			// checked first, so a user already at eight entries gets MyTrafficUpperLimitException
			// even when the name is also a duplicate.
			if (MY_TRAFFIC_LIMIT <= countMyTraffics( mt.getUserId()) )
				throw new MyTrafficUpperLimitException();

			if ( 0 < countMyTrafficsNames( mt.getUserId(), mt.getName(), mt.getMarket()) )
				throw new MyTrafficAlreadyExistingException();

			conn = getConnection();
			strSql = "insert into tn_my_traffic ( user_id, name, market, type, trip_id, alert_id, alert_flag ) ";
			strSql = strSql + "values ( ";
			strSql = strSql + mt.getUserId() + ", ";
			strSql = strSql + DbUtil.toValue( mt.getName() ) + ", ";
			strSql = strSql + DbUtil.toValue( mt.getMarket() ) + ", ";
			strSql = strSql + mt.getType() + ", ";
			// Trip and alert ids of 0 or less are written as SQL null; fetchMyTraffics reads them
			// back through getLong as 0, so an id of 0 keeps its meaning of "none" across the
			// round trip.
			if ( mt.getTripId() > 0 )
				strSql = strSql + mt.getTripId() + ", ";
			else
				strSql = strSql + "null, ";
			if ( mt.getAlertId() > 0 )
				strSql = strSql + mt.getAlertId() + ", ";
			else
				strSql = strSql + "null, ";
			strSql = strSql + DbUtil.toValue( mt.getAlertFlag() ) + " ";
			strSql = strSql + ") ";
			// Relies on execSql returning the affected row count; any count other than 1 gives
			// false.
			return 1 == DbUtil.execSql(conn, strSql);
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::addMyTraffic(), " + e);
			throw e;
		}
		finally {
			DbUtil.cleanUp ( conn );
		}
	}

	/**
	 * Add new alert for my traffic into the database date base table
	 * tn_traffic_alert.
	 * @param ta New traffic alert
	 * @return Status boolean indicator.
	 */
	public boolean addTrafficAlert(TrafficAlert ta) throws SQLException {
		if (ta == null)
			return false;

		Connection conn = null;
		String strSql = "";		

		try {
			conn = getConnection();
			// A fresh id is drawn from the sequence on this connection and written into ta, so
			// after the call the caller's object carries the stored alert id.
			long lAlertId = TrafficAlertId.nextVal(conn);
			ta.setAlert(lAlertId);
			// The column list and the value string come from sibling helpers whose 19 entries must
			// stay in the same order; reordering one without the other shifts values into the
			// wrong columns.
			strSql = "insert into tn_traffic_alert (" + getTrafficAlertColumnList() + ") ";
			strSql = strSql + "values ( ";
			strSql = strSql + getTrafficAlertValueStr(ta) + " )";
			return DbUtil.execSql(conn, strSql) == 1;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::addTrafficAlert(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn );
		}
	}

	/**
	 * Add new alert for my traffic into the database date base table
	 * tn_traffic_alert, if myTraffic is type 3, update tn_traffic_route for
	 * alert_id too.
	 * @param ta
	 * @param myTraffic
	 * @return boolean indicator.
	 * @throws SQLException
	 */
	public boolean addTrafficAlert( TrafficAlert ta, MyTraffic myTraffic ) throws SQLException {
		Connection conn = null;
		String strSql = "";
		try {
			conn = getConnection();
			// With auto-commit off, the alert insert, the my-traffic update and the optional route
			// update commit together, or are all rolled back in the catch block.
			conn.setAutoCommit(false);
			
			// process alert_id
			long lAlertId = TrafficAlertId.nextVal(conn);
			ta.setAlert( lAlertId );
			
			// process my traffic
			long lUserId = myTraffic.getUserId();
			String strName = DbUtil.toValue( myTraffic.getName() );
			String strMarket = DbUtil.toValue( myTraffic.getMarket() );			
			strSql = "insert into tn_traffic_alert (";
			strSql += getTrafficAlertColumnList();
			strSql += ") ";
			strSql += "values ( ";
			strSql += getTrafficAlertValueStr(ta) + " )";
			
			DbUtil.execSql(conn, strSql);
			// Links the new alert to the my-traffic row identified by user, name and market and
			// resets its flag to 'No'; if no row matches, the alert is still inserted and
			// committed without a link.
			strSql = "update tn_my_traffic ";
			strSql = strSql + "set alert_id= " + lAlertId + ", ";	
			strSql = strSql + "alert_flag = 'No' ";
			strSql = strSql + "where user_id= " + lUserId + " ";
			strSql = strSql + "and name = " + strName + " ";
			strSql = strSql + "and Market = " + strMarket;
			DbUtil.execSql(conn, strSql);
			
			// process trip - type 3
			if (myTraffic.getType() == 3 && myTraffic.getTripId() > 0) {
				strSql = "update tn_traffic_route ";
				strSql = strSql + "set alert_id =" + lAlertId + ", ";
				strSql = strSql + "alert_flag = 'No' ";
				strSql = strSql + "where trip_id = " + myTraffic.getTripId();
				DbUtil.execSql(conn, strSql);
			}
			
			// Commit runs only after every statement succeeded; the returned true does not depend
			// on any update count.
			conn.commit();
			return true;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::addTrafficAlert2(), rollback" + e);
			// Rollback is attempted only when a connection was obtained, and the original
			// exception is rethrown afterwards; if rollback itself throws, that exception
			// propagates instead.
			if (conn != null)
				conn.rollback();
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn );
		}
	}

	/**
	 * Delete an existing my traffic and its alert; if it is a type 3 with a
	 * trip, delete the tn_traffic_route records for it as well.
	 * @param myTraffic
	 * @return
	 * @throws SQLException
	 */
	public boolean deleteMyTraffic( MyTraffic myTraffic ) throws SQLException {
		// A null entry returns false before any connection is taken.
		if ( myTraffic == null )
			return false;

		Connection conn = null;
		String strSql = "";	
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			// process trip_id
			long lAlertId = 0L;
			long lTripId = 0L;
			// The route delete runs on this method's transactional connection, so it is undone if
			// a later statement fails; deleteTrafficRoute only releases a connection it opened
			// itself.
			if (myTraffic.getType() == 3 && myTraffic.getTripId() > 0) 
				deleteTrafficRoute(conn, myTraffic.getUserId(), myTraffic.getTripId());
			
			// process my traffic
			String strMarket = myTraffic.getMarket();
			strSql = "delete from tn_my_traffic ";
			// Markets are grouped as in the incident queries: a null or empty market, SJO or SFO
			// all delete from both SJO and SFO. An entry named "Home" in SFO and one named "Home"
			// in SJO for the same user are therefore removed together, and other markets are
			// matched upper-cased.
			if ( Utl.isNullOrEmpty( strMarket ) || strMarket.equalsIgnoreCase( "SJO" ) || strMarket.equalsIgnoreCase( "SFO" ) )
				strSql = strSql + "where market in ( 'SJO', 'SFO' ) ";
			else if ( strMarket.equalsIgnoreCase( "WDC" ) || strMarket.equalsIgnoreCase( "BAL" ) )
				strSql = strSql + "where market in ( 'WDC', 'BAL' ) ";
			else if ( strMarket.equalsIgnoreCase( "DTN" ) || strMarket.equalsIgnoreCase( "CIN" ) || strMarket.equalsIgnoreCase( "COL" ) )
				strSql = strSql + "where market in ( 'DTN', 'CIN', 'COL' ) ";
			else if ( strMarket.equalsIgnoreCase( "NYC" ) || strMarket.equalsIgnoreCase( "WES" ) || strMarket.equalsIgnoreCase( "LIN" ) )
				strSql = strSql + "where market in ( 'NYC', 'WES', 'LIN' ) ";
			else
				strSql = strSql + "where market = " + DbUtil.toValue( strMarket.toUpperCase() ) + " ";
			strSql = strSql + "and user_id = " + myTraffic.getUserId() + " ";
			strSql = strSql + "and name = " + DbUtil.toValue(myTraffic.getName()) + " ";
			DbUtil.execSql(conn, strSql);
			
			// The alert row is removed only when the entry carries a positive alert id; its route
			// rows, which could also point at the alert, were deleted above.
			if ( myTraffic.getAlertId() > 0 ) { 
				strSql = "delete from tn_traffic_alert ";
				strSql = strSql + "where alert_id = " + myTraffic.getAlertId();
				DbUtil.execSql( conn, strSql );
			}

			// One commit covers the route, my-traffic and alert deletes.
			conn.commit();
			return true;
		}
		catch (SQLException e) {
			if (conn != null)
				conn.rollback();
			DbUtil.log("TrafficManagerImp::deleteMyTraffic(), " + e);
			throw e;
		} 
		finally {
			DbUtil.cleanUp (conn);
		}
	}

	/**
	 * Delete route from tn_traffic_route. If conn is null, create new connection, else
	 * use the provided connection.
	 * @param conn
	 * @param userID
	 * @param tripID
	 * 
	 * @throws SQLException
	 */
	public boolean deleteTrafficRoute(Connection conn, long userID, long tripID) throws SQLException {		
		Connection conn1 = null;		
		String strSql = "";
		try {
			// With a caller's connection nothing is opened or closed here and the delete joins the
			// caller's transaction; with null, a pooled connection is taken and released in
			// finally.
			if (conn == null)
				conn1 = getConnection();
			strSql = strSql + "delete from tn_traffic_route where user_id = " + userID + " ";
			strSql = strSql + "and trip_id = " + tripID;
			// True when the route had rows, however many were removed.
			return DbUtil.execSql(conn != null ? conn : conn1,strSql) > 0;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::deleteTrafficRoute(), " + e);
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn1 );
		}
	}

	/**
	 * Update the alert for my traffic
	 * @param ta New traffic alert
	 * @return Status boolean indicator
	 * @throw SQLException
	 */
	public boolean updateTrafficAlert( TrafficAlert ta ) throws SQLException {
		Connection conn = null;
		String strSql = "";
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			// Alert flags on every entry and route row tied to this alert are reset to 'No' before
			// the schedule is rewritten, all inside one transaction, so a failure leaves flags and
			// schedule as they were.
			strSql = "update tn_my_traffic set alert_flag = 'No' where alert_id = " + ta.getAlert();
			DbUtil.execSql( conn, strSql );
			strSql = "update tn_traffic_route set alert_flag = 'No' where alert_id = " + ta.getAlert();
			DbUtil.execSql( conn, strSql );

			strSql = "update tn_traffic_alert set ";
			// Times go through DbUtil.toOracleDateTime as in the insert; the columns set here are
			// those of getTrafficAlertColumnList except alert_id, which serves as the key.
			strSql = strSql + "mon_start = " + DbUtil.toOracleDateTime(ta.getMonStartTime()) + ", ";
			strSql = strSql + "mon_end = " + DbUtil.toOracleDateTime(ta.getMonEndTime()) + ", ";
			strSql = strSql + "tue_start = " + DbUtil.toOracleDateTime(ta.getTueStartTime()) + ", ";
			strSql = strSql + "tue_end = " + DbUtil.toOracleDateTime(ta.getTueEndTime()) + ", ";
			strSql = strSql + "wed_start = " + DbUtil.toOracleDateTime(ta.getWedStartTime()) + ", ";
			strSql = strSql + "wed_end = " + DbUtil.toOracleDateTime(ta.getWedEndTime()) + ", ";
			strSql = strSql + "thu_start = " + DbUtil.toOracleDateTime(ta.getThuStartTime()) + ", ";
			strSql = strSql + "thu_end = " + DbUtil.toOracleDateTime(ta.getThuEndTime()) + ", ";
			strSql = strSql + "fri_start = " + DbUtil.toOracleDateTime(ta.getFriStartTime()) + ", ";
			strSql = strSql + "fri_end = " + DbUtil.toOracleDateTime(ta.getFriEndTime()) + ", ";
			strSql = strSql + "sat_start = " + DbUtil.toOracleDateTime(ta.getSatStartTime()) + ", ";
			strSql = strSql + "sat_end = " + DbUtil.toOracleDateTime(ta.getSatEndTime()) + ", ";
			strSql = strSql + "sun_start = " + DbUtil.toOracleDateTime(ta.getSunStartTime()) + ", ";
			strSql = strSql + "sun_end = " + DbUtil.toOracleDateTime(ta.getSunEndTime()) + ", ";
			strSql = strSql + "start_time= " + DbUtil.toOracleDateTime(ta.getStartTime()) + ", ";
			strSql = strSql + "end_time= " + DbUtil.toOracleDateTime(ta.getEndTime()) + ", ";
			strSql = strSql + "email= " + DbUtil.toValue(ta.getEmail()) + ", ";
			strSql = strSql + "timeZone= " + DbUtil.toValue(ta.getTimeZone()) + " ";
			// An unknown alert id updates nothing, yet the method still returns true after the
			// commit.
			strSql = strSql + "where alert_id = " + ta.getAlert();
			DbUtil.execSql( conn, strSql );
			
			conn.commit();
			return true;
		}
		catch(SQLException e) {
			DbUtil.log( "TrafficManagerImp::updateTrafficAlert(), " + e );
			if (conn != null)
				conn.rollback();
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn );
		}
	}

	/**
	 * Delete Alert settings
	 * @param alertID
	 * @return Status boolean indicator
	 * @throw SQLException
	 */
	public boolean deleteTrafficAlert( long alertID ) throws SQLException {
		Connection conn = null;		
		String strSql = "";		
		try {
			conn = getConnection();
			conn.setAutoCommit( false );

			// References are cleared in both referring tables before the alert row is deleted, and
			// all three statements commit together; true is returned even if the id matched
			// nothing.
			strSql = "update tn_my_traffic set alert_id = null, alert_flag = 'No' where alert_id = " + alertID;
			DbUtil.execSql(conn, strSql);
			strSql = "update tn_traffic_route set alert_id = null, alert_flag = 'No' where alert_id = " + alertID;
			DbUtil.execSql(conn, strSql);
			strSql = "delete from tn_traffic_alert ";
			strSql = strSql + "where alert_id = " + alertID;
			DbUtil.execSql(conn, strSql);
			
			conn.commit();
			return true;
		}
		catch (SQLException e ) {
			if (conn != null)
				conn.rollback();
			DbUtil.log("TrafficManagerImp::deleteTrafficAlert(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp ( conn );
		}
	}

	/**
	 * Checks whether any incident records have been created in the last hour.
	 * @return
	 * @throws SQLException
	 */
	public boolean isDataUpdated() throws SQLException {
		String strSql = null;
		Connection conn = null;
		long rs;
		try {
			conn = getConnection();
			// sysdate - 1/24 is one hour before the database clock, so true means at least one
			// incident row was created in the last 60 minutes by that clock.
			strSql = "select count(*) from tn_traffic_incident where  create_time> sysdate - 1/24";
			rs = DbUtil.sqlLong( conn, strSql ); 

			return (rs > 0);
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::isDataUpdated(), " + e );
			throw e;
		}
		finally {
			 DbUtil.cleanUp(conn);
		}
	}

	/**
	 * Delete entries from the database that are old.
	 * Delete entries whose end time stamp is smaller than the current time stamp.
	 *  
	 * @return
	 * @throws SQLException
	 */
	public boolean cleanUpDatabaseByExpectedEndTimeStamp() throws SQLException {
			Connection conn = null;	
			long lRows = 0L;
			try {
				conn = getConnection();
				// Each timezone value has its own cutoff, one hour later per step east of -8: zone
				// -8 uses sysdate, -7 sysdate plus one hour, -6 plus two, -5 plus three. An
				// incident in zone -5 ending at 10:00 is deleted once sysdate passes 07:00; rows
				// with any other timezone value are never removed here.
				String strSql = "delete from tn_traffic_incident where (expected_endtime < sysdate and timezone = -8) or ((expected_endtime < (sysdate + 1/24)) and timezone = -7) or ((expected_endtime < (sysdate + 2/24)) and timezone = -6) or ((expected_endtime < (sysdate + 3/24)) and timezone = -5)";			
				lRows = DbUtil.execSql( conn, strSql );
				return lRows > 0L;
			}
			catch (SQLException e) {
				DbUtil.log("TrafficManagerImp::cleanUpDatabaseByExpectedEndTimeStamp(), " + e );
				throw e;
			}
			finally {
				DbUtil.cleanUp(conn);
			}
	   }

	/**
	 * Delete incidents for which a newer report exists on the same road,
	 * direction, cross road and region.
	 * @return
	 * @throws SQLException
	 */
	public boolean cleanUpDuplicates() throws SQLException {
		Connection conn = null;	
		long lRows = 0L;
		try {
			conn = getConnection();
			// Keeps only the newest report per main road, direction, first cross road and region;
			// rows tied at the latest report time all survive, and a row with null in any of the
			// four columns matches no other row, so the maximum is null and it is never deleted.
			String strSql = "delete from tn_traffic_incident a where a.report_time < (select max(b.report_time) from tn_traffic_incident b where a.main_road = b.main_road and a.travel_direction = b.travel_direction and a.cross_road1 = b.cross_road1 and a.region_name = b.region_name)";
			lRows = DbUtil.execSql( conn, strSql );
			return lRows > 0L;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::cleanUpDuplicates(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn);
		}
	}
	
	/**
	 * Get area centroid
	 * 
	 * @param strArea
	 * @param strState
	 * @return Address
	 * @throws SQLException
	 */
	public Address getAreaCentroid(String strArea, String strState ) throws SQLException{
		// A null or empty area returns null before any query runs.
		if (Utl.isNullOrEmpty(strArea))
			return null;
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			// Spaces become underscores before the lookup and upper() is applied in SQL to both
			// values, so "san jose" is looked up as SAN_JOSE; the first matching row wins and null
			// means no centroid is stored.
			strArea = strArea.replace(' ', '_');
			conn = getConnection();
			stmt = conn.createStatement();
			strSql = strSql + "select * from tn_city_centroid ";
			strSql = strSql + "where city_name = upper(" + DbUtil.toValue(strArea) + ") ";
			strSql = strSql + "and state_name = upper(" + DbUtil.toValue(strState) + ") ";
			rs = stmt.executeQuery(strSql);
			Address addr = null; 
			if ( rs.next() ) {
				addr = new Address();
				addr.setLat(rs.getDouble("city_lat"));
				addr.setLon(rs.getDouble("city_lon"));
				// The geocoding source is the same fixed text for every centroid found here.
				addr.setGeoCodingSource("NavTech");
			}
			return addr;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getAreaCentroid(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * Returns the Market Code of the location with the given State and City,
	 * or null if none is found.
	 *  
	 * @param stateName
	 * @param cityName
	 * @return String market
	 * @throws SQLException
	 */
	public String getMarketCode(String stateName, String cityName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = getConnection();
			// Matches the city against the area_2 column and the state exactly as given through
			// bound parameters; the first row's market is returned, or null.
			strSql += "select market from tn_location where area_2 = ? and ";
			strSql += "state = ? ";
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, cityName);
			stmt.setString(2, stateName);
			rs = stmt.executeQuery();
			if ( rs.next() )
				return rs.getString("market");
			else
				return null;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getMarketCode(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * Tells whether traffic is supported for the market - SFO, SJO, LAX
	 */
	public boolean isTrafficMarketSupported( String strMarket )
	{
		// strMarket must not be null, since equalsIgnoreCase is called on it; case is ignored, so
		// "lax" is supported, and any other code gives false.
		if ( strMarket.equalsIgnoreCase( "SFO" ) )
		{
			return true;
		}
		else if ( strMarket.equalsIgnoreCase( "SJO" ) )
		{
			return true;
		}
		else if ( strMarket.equalsIgnoreCase( "LAX" ) )
		{
			return true;
		}
		
		return false;
	}
		
	/**
	 * Retrieve a complete TrafficIncident based on the given Incident ID.
	 * 
	 * @param incID
	 * @return TrafficIncident and null if not found.
	 * @throws SQLException
	 */
	public TrafficIncident getTrafficIncident(long incID) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// The helper builds the shared select list for one id with the outer-joined message;
			// only the first row is mapped, and null means no incident has that id.
			strSql = getAllIncidentSqlByIcidentID(incID);
			rs = stmt.executeQuery(strSql);
			if (!rs.next())
				return null;
			
			TrafficIncident ti = new TrafficIncident();
			setTrafficIncident(rs, ti);
			return ti;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getTrafficIncident(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}
	
	/**
	 * Retrieve all traffic incidents for the specified market/area.
	 * Sort order: impact_type desc, update_time desc, report_time desc.
	 * @param String strMarket Market name
	 * @param String strArea Area name
	 * @return Vector of TrafficIncidet(s)
	 * @throws SQLException 
	 */
	public Vector getAreaIncidents(String strMarket, String strArea) throws SQLException {
		// Both market and area are required; a missing one returns null instead of an empty
		// Vector, so callers must tell the two apart.
		if (Utl.isNullOrEmpty(strMarket) || Utl.isNullOrEmpty(strArea))
			return null;
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		try {			
			conn = getConnection();
			stmt = conn.createStatement();			
			// Adds the area filter with the default sort mode 0; the market is expanded to its
			// sibling group inside getAllIncidentSql.
			strSql = getAllIncidentSql(strMarket, null, null, strArea, 0, 0);
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect(strSql);

			while (rs.next()) {
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident( rs, ti );
				vOut.addElement( ti );
			}
			return vOut;
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getAreaIncidents(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}   
	}
	
	/**
	 * Retrieve incidents for a circle area specified by center and radius
	 * @param strArea
	 * @param strState
	 * @param dRadius
	 * @return
	 * @throws SQLException
	 */
	public Vector getAreaIncidents( String strArea, String strState, double dRadius ) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		try {
			// A missing centroid becomes an empty Address so the query can still be built. Its
			// city is then reset from strArea with underscores turned back into spaces, and
			// getAreaIncidentSql filters both on that upper-cased city and on distance from the
			// centroid's lat and lon.
			Address addrCentroid = getAreaCentroid(strArea, strState);
			if (addrCentroid == null)
				addrCentroid = new Address();
			addrCentroid.setCity(DbUtil.strReplace(strArea,"_"," "));
			addrCentroid.setProvince(strState);
			
			conn = getConnection();
			stmt = conn.createStatement();			
			strSql = getAreaIncidentSql(addrCentroid, dRadius);
			DbUtil.logSelect(strSql);
			
			rs = stmt.executeQuery(strSql);
			while (rs.next()) {
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident(rs, ti);
				vOut.addElement(ti);
			}
			return vOut;
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getAreaIncidents(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}   
	}
	
	/**
	 * 
	 * @param strMarket
	 * @return
	 * @throws SQLException
	 */	
	public Vector getAllIncidents(String strMarket) throws SQLException {
		// The four wrappers below differ only in the last two arguments: the minimum impact, where
		// 0 means no filter, and the sort mode, where 0 sorts by impact, 1 by region and 2 by main
		// road.
		return getIncidents(strMarket, null, null, null, 0, 0);
	}
	
	/**
	 * 
	 * @param strMarket
	 * @param nImpactType
	 * @return
	 * @throws SQLException
	 */
	public Vector getMajorIncidents(String strMarket, int nImpactType) throws SQLException {
		// Keeps incidents whose impact_type is at least nImpactType, so getMajorIncidents(m, 3)
		// returns impacts 3, 4 and higher; 0 or less adds no filter.
		return getIncidents(strMarket, null, null, null, nImpactType, 0);
	}
	
	/**
	 * 
	 * @param strMarket
	 * @return
	 * @throws SQLException
	 */
	public Vector getAllIncidentsByArea(String strMarket) throws SQLException {
		// Mode 1 sorts by region name first, so each area's incidents come together.
		return getIncidents(strMarket, null, null, null, 0, 1);
	}
	
	/**
	 * 
	 * @param strMarket
	 * @return
	 * @throws SQLException
	 */
	public Vector getAllIncidentsByHighway(String strMarket) throws SQLException {
		// Mode 2 sorts by main road first, so each road's incidents come together.
		return getIncidents(strMarket, null, null, null, 0, 2);
	}
	
	/**
	 * Retrieve all traffic incidents for the specified market/roadname.
	 * Sort order: impact_type desc, update_time desc, report_time desc.
	 * @param String strMarket Market name
	 * @param String strRoadName Road name 
	 * @return Vector of TrafficIncident(s)
	 * @throws SQLException 
	 */
	public Vector getHighwayIncidents(String strMarket, String strRoadName) throws SQLException {
		// The road name is matched through the whole-word LIKE patterns built in
		// getAllIncidentSql.
		return getIncidents(strMarket, strRoadName, null, null, 0, 0);
	}

	/**
	 * Get Incidents by the given filters/sorting conditions.
	 * 
	 * @param  strMarket
	 * @return Vector
	 * @throws SQLException
	 */
	public Vector getIncidents(String strMarket, String strRoadName, String strTravelDir, String strArea, int nImpactType, int nOrderBy) throws SQLException {
		// An empty market returns null before any SQL, so the null-market branch in
		// getAllIncidentSql, which falls back to SJO and SFO, is never reached from here.
		if (Utl.isNullOrEmpty(strMarket))
			return null;
		
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		
		try {			
			conn = getConnection();
			stmt = conn.createStatement();			
			strSql = getAllIncidentSql(strMarket, strRoadName, strTravelDir, strArea, nImpactType, nOrderBy);
			DbUtil.logSelect(strSql);
			
			rs = stmt.executeQuery( strSql );
			while (rs.next()) {
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident( rs, ti );
				vOut.addElement( ti );
			}
			return vOut;
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getIncidents(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		} 
	}
	
	/**
	 * Fetch the latest incidents for the MyTraffic based on its type.
	 * 
	 * @param MyTraffic myTraffic
	 * @return Vector
	 * @throws SQLException
	 */
	public Vector fetchMyTrafficsIncidents(MyTraffic myTraffic) throws SQLException {
		if (null == myTraffic)
			return null;
		
		// Type 1 treats the entry's name as an area, type 2 as a road, and type 3 reads the user's
		// route by trip id without using the market; any other type throws SQLException.
		if (myTraffic.getType() == 1)
			return getAreaIncidents(myTraffic.getMarket(), myTraffic.getName());
		if (myTraffic.getType() == 2)
			return getHighwayIncidents(myTraffic.getMarket(), myTraffic.getName());
		if (myTraffic.getType() == 3)
			return getAllIncidentsAlongUserDefinedRoutes(myTraffic.getUserId(), myTraffic.getTripId());

		// fall here and throw an exception
		throw new SQLException("No such type! Implement a wrong request!");
	}
	
	
	
	/**
	 * Fetch the My Traffic with the given user, name and market.
	 * 
	 * @param lUserId
	 * @param strName
	 * @return MyTraffic
	 *            the traffic, or null if not found
	 * @throws SQLException
	 */
	public MyTraffic fetchMyTraffics( long lUserId, String strName, String strMarket ) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();			
			// Only the first matching row is mapped, and null means no entry. A null alert_id or
			// trip_id comes back as 0 through getLong, the value addMyTraffic treats as "none".
			strSql = "select name, user_id, market, type, alert_id, alert_flag, trip_id ";
			strSql = strSql + "from tn_my_traffic ";
			strSql = strSql + "where user_id = " + lUserId + " ";
			strSql = strSql + "and name = " + DbUtil.toValue( strName ) + " ";
			strSql = strSql + "and market = " + DbUtil.toValue( strMarket );
			rs = stmt.executeQuery( strSql );
			DbUtil.logSelect( strSql );
			
			MyTraffic myTraf = null;
			if ( rs.next() ) {
				myTraf = new MyTraffic();
				myTraf.setUserId( rs.getLong( "user_id" ) );
				myTraf.setName( rs.getString( "name" ) );
				myTraf.setType( rs.getInt( "type" ) );
				myTraf.setAlertId( rs.getLong( "alert_id" ) );
				myTraf.setAlertFlag( rs.getString( "alert_flag" ) );
				myTraf.setMarket( rs.getString( "market" ) );
				myTraf.setTripId( rs.getLong( "trip_id" ) ); 
			}
			return myTraf;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::fetchMyTraffics(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
	}

	/**
	 * Fetch all My Traffics for the specified user.
	 * 
	 * @param lUserId
	 * @return Vector
	 * @throws SQLException
	 */
	public Vector fetchMyTraffics( long lUserId ) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();			
			// Same mapping as the single fetch; ordering by the upper-cased name and then by type
			// lists entries alphabetically without regard to case, and a user with no entries gets
			// an empty Vector.
			strSql = "select name, user_id, market, type, alert_id, alert_flag, trip_id ";
			strSql = strSql + "from tn_my_traffic ";
			strSql = strSql + "where user_id = " + lUserId + " ";
			strSql = strSql + "order by Upper(name), type";
			rs = stmt.executeQuery( strSql );
			DbUtil.logSelect( strSql );
				
			while (rs.next()) {
				MyTraffic myTraf = new MyTraffic();
				myTraf.setUserId( rs.getLong( "user_id" ) );
				myTraf.setName( rs.getString( "name" ) );
				myTraf.setType( rs.getInt( "type" ) );
				myTraf.setAlertId( rs.getLong( "alert_id" ) );
				myTraf.setAlertFlag( rs.getString( "alert_flag" ) );
				myTraf.setMarket( rs.getString( "market" ) );
				myTraf.setTripId( rs.getLong( "trip_id" ) ); 
				vOut.addElement( myTraf );
			}
			return vOut;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::fetchMyTraffics(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
	}

	/**
	 * Fetch the area list for the specified market & prefix.
	 * 
	 * @param strMarket the market code
	 * @param strPrefix the filter - top area strings with specified prefix
	 * @return Vector a vector of area strings
	 * @throws SQLException
	 */
	public Vector fetchAreaList( String strMarket, String strPrefix ) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();			
			strSql += "select distinct area ";
			strSql += "from tn_location ";
			// The sibling-market grouping applies here too: the list for BAL also holds WDC areas,
			// and a null market lists SJO and SFO areas.
			if ( Utl.isNullOrEmpty( strMarket ) || strMarket.equalsIgnoreCase( "SJO" ) || strMarket.equalsIgnoreCase( "SFO" ) )
				strSql = strSql + "where market in ( 'SJO', 'SFO' ) ";
			else if ( strMarket.equalsIgnoreCase( "WDC" ) || strMarket.equalsIgnoreCase( "BAL" ) )
				strSql = strSql + "where market in ( 'WDC', 'BAL' ) ";
			else if ( strMarket.equalsIgnoreCase( "DTN" ) || strMarket.equalsIgnoreCase( "CIN" ) || strMarket.equalsIgnoreCase( "COL" ) )
				strSql = strSql + "where market in ( 'DTN', 'CIN', 'COL' ) ";
			else if ( strMarket.equalsIgnoreCase( "NYC" ) || strMarket.equalsIgnoreCase( "WES" ) || strMarket.equalsIgnoreCase( "LIN" ) )
				strSql = strSql + "where market in ( 'NYC', 'WES', 'LIN' ) ";
			else
				strSql += "where market = " + DbUtil.toValue( strMarket.toUpperCase() ) + " ";
			// The prefix is upper-cased and given a trailing %, so "san" becomes 'SAN%' and only
			// upper-case area names can match.
			if ( !Utl.isNullOrEmpty( strPrefix ) )
				strSql += "and area like " + DbUtil.toValue( strPrefix.toUpperCase() + "%" ) + " ";
			strSql += "order by area";				
			rs = stmt.executeQuery( strSql );
			DbUtil.logSelect(strSql);
				
			while (rs.next())
				vOut.addElement( rs.getString("area") );
			return vOut;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::fetchAreaList(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}
		
	/**
	 * Fetch the road list for the specified market.
	 * 
	 * @param strMarket
	 *            the market code
	 * @param strSearch
	 *            the filter - road names starting with (or containing) this string
	 * @param bSubStringSearch
	 *            Is this search for substring as well
	 * @return Vector a vector of road names
	 * @throws SQLException
	 */
	public Vector fetchRoadList( String strMarket, String strSearch, boolean bSubStringSearch ) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;				
		String strSql = "";
		Vector vOut = new Vector();
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			strSql = strSql + "select distinct name ";
			strSql = strSql + "from tn_location ";
			if ( Utl.isNullOrEmpty( strMarket ) || strMarket.equalsIgnoreCase( "SJO" ) || strMarket.equalsIgnoreCase( "SFO" ) )
				strSql = strSql + "where market in ( 'SJO', 'SFO' ) ";
			else if ( strMarket.equalsIgnoreCase( "WDC" ) || strMarket.equalsIgnoreCase( "BAL" ) )
				strSql = strSql + "where market in ( 'WDC', 'BAL' ) ";
			else if ( strMarket.equalsIgnoreCase( "DTN" ) || strMarket.equalsIgnoreCase( "CIN" ) || strMarket.equalsIgnoreCase( "COL" ) )
				strSql = strSql + "where market in ( 'DTN', 'CIN', 'COL' ) ";
			else if ( strMarket.equalsIgnoreCase( "NYC" ) || strMarket.equalsIgnoreCase( "WES" ) || strMarket.equalsIgnoreCase( "LIN" ) )
				strSql = strSql + "where market in ( 'NYC', 'WES', 'LIN' ) ";
			else
				strSql = strSql + "where market = " +DbUtil.toValue( strMarket.toUpperCase() ) + " ";
			// With bSubStringSearch the term is wrapped in % on both sides, so "101" becomes
			// '%101%'; otherwise it is a prefix match, '101%'. The term is upper-cased in both
			// cases, and a % or _ the user types keeps its LIKE meaning.
			if ( !Utl.isNullOrEmpty( strSearch ) ) {
				if ( bSubStringSearch )
					strSql = strSql + "and name like " + DbUtil.toValue( "%" + strSearch.toUpperCase() + "%" ) + " ";
				else
					strSql = strSql + "and name like " + DbUtil.toValue( strSearch.toUpperCase() + "%" ) + " ";
			}
			strSql = strSql + "order by name";				
			
			rs = stmt.executeQuery( strSql );
			DbUtil.logSelect( strSql );
				
			while ( rs.next() )
				vOut.addElement( rs.getString("name") );
			return vOut;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::fetchRoadList(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
	}

	/**
	 * Fetch the location from pna.tn_location table.
	 * @param lLocationID
	 * @param strMarket
	 * @return
	 * @throws SQLException
	 */
	public Location fetchLocation( long lLocationId, String strMarket ) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";			
		
		try {			
			conn = getConnection();
			stmt = conn.createStatement();			
			// The select list must hold every column setLocation reads; the 31 names here match
			// the 31 reads there.
			strSql =  "select location_id,market,type_code,name,name2,xstreet,xstreet2,prev_id,next_id,";
			strSql += "segment_id,alias,alias2,direction,oneway_ind,second_dir,area,area2,lat,lon,";
			strSql += "applies_to,u_id,geo_key,exit_no,area_ref,segment_text,location_tag,";
			strSql += "crossroad1_alias,profile,loc_group,total_count,state ";			
			strSql += "from tn_location ";
			strSql += "where location_id = " + lLocationId + " ";
			strSql += "and market = " + DbUtil.toValue( strMarket );
			DbUtil.logSelect( strSql );
			rs = stmt.executeQuery( strSql );
			Location loc = null;
			if ( rs.next() ) {
				loc = new Location();
				setLocation( rs, loc );
			}
			return loc;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::fetchLocation(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}		
	}

	/**
	 * Gets a connection from the "mypna" pool and logs how long it took.
	 */
	private Connection getConnection() throws SQLException {
		long lStart = System.currentTimeMillis();
		// Each call takes a fresh connection from the "mypna" pool, which the caller must hand
		// back through DbUtil.cleanUp; the time the pool took is printed at log level 2.
		Connection conn = DbUtil.getConnectionFromPool( "mypna" );
		Global.P( 2, "conn to pna db: " +
				(System.currentTimeMillis()-lStart) + " ms" );
		return conn;	
	}
	
	/**
	 * Get the column list for tn_traffic_incident table.
	 * @return comma delimited list of columns.
	 */
	private String getTrafficColumnList()
	{
		// getTrafficValueStr and the placeholder bindings in addTrafficIncident follow this same
		// order of 40 columns, so all three must change together.
		String strColumns = "";
		strColumns = strColumns + "incident_id, ";
		strColumns = strColumns + "extern_inc_id, ";
		strColumns = strColumns + "location_id, ";
		strColumns = strColumns + "backup_loc_id, ";
		strColumns = strColumns + "incident_type, ";
		strColumns = strColumns + "update_time, ";
		strColumns = strColumns + "expected_endtime, ";
		strColumns = strColumns + "report_time, ";
		strColumns = strColumns + "main_road, ";
		strColumns = strColumns + "cross_road1, ";
		strColumns = strColumns + "cross_road1_alias, ";
		strColumns = strColumns + "cross_road2, ";
		strColumns = strColumns + "backup_road, ";
		strColumns = strColumns + "ramp, ";
		strColumns = strColumns + "lat, ";
		strColumns = strColumns + "lon, ";
		strColumns = strColumns + "backup_lat, ";
		strColumns = strColumns + "backup_lon, ";
		strColumns = strColumns + "reported_by, ";
		strColumns = strColumns + "impact_type, ";
		strColumns = strColumns + "incident_descr, ";
		strColumns = strColumns + "region_name, ";
		strColumns = strColumns + "duration, ";
		strColumns = strColumns + "travel_direction, ";
		strColumns = strColumns + "loc_qualifier, ";
		strColumns = strColumns + "itis_msg_code, ";
		strColumns = strColumns + "extent_direction, ";
		strColumns = strColumns + "extent_value, ";
		strColumns = strColumns + "diversion, ";
		strColumns = strColumns + "location_group, ";
		strColumns = strColumns + "priority_code, ";
		strColumns = strColumns + "region_code, ";
		strColumns = strColumns + "template, ";
		strColumns = strColumns + "rwa, ";
		strColumns = strColumns + "news, ";
		strColumns = strColumns + "market, ";
		strColumns = strColumns + "timezone, ";
		strColumns = strColumns + "delay, ";
		strColumns = strColumns + "text_1, ";
		strColumns = strColumns + "text_2 ";
		
		return strColumns;
	}
	
	/**
	 * Get the string representation of the value for TrafficIncident. 
	 * @param trafficInc
	 * @return
	 */
	private String getTrafficValueStr(TrafficIncident trafficInc)
	{
		String strValue = "";
		strValue = strValue + trafficInc.getIncId() + ", ";
		strValue = strValue + trafficInc.getExternIncId() + ", ";
		// Here a negative location id is rendered as null, while the prepared insert in
		// addTrafficIncident binds 0.
		if (trafficInc.getLocationId() >= 0)
			strValue = strValue + trafficInc.getLocationId() + ", ";
		else
			strValue = strValue + "null, ";
		strValue = strValue + trafficInc.getBackupLocId() + ", ";
		strValue = strValue + trafficInc.getIncidentType() + ", ";
		// Times are formatted through toOracleDateTime, strings through toValue, and numbers by
		// plain Java string concatenation.
		strValue = strValue + DbUtil.toOracleDateTime(trafficInc.getUpdateTime()) + ", ";
		strValue = strValue + DbUtil.toOracleDateTime(trafficInc.getExpectedEndtime()) + ", ";
		strValue = strValue + DbUtil.toOracleDateTime(trafficInc.getReportTime()) + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getMainRoad()) + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getCrossRoad1()) + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getCrossRoad1Alias()) + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getCrossRoad2()) + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getBackupRoad()) + ", ";
		strValue = strValue + trafficInc.getRamp() + ", ";
		strValue = strValue + trafficInc.getLat() + ", ";
		strValue = strValue + trafficInc.getLon() + ", ";
		strValue = strValue + trafficInc.getBackupLat() + ", ";
		strValue = strValue + trafficInc.getBackupLon() + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getReportedBy()) + ", ";
		strValue = strValue + trafficInc.getImpactType() + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getIncidentDescr()) + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getRegionName()) + ", ";
		strValue = strValue + trafficInc.getDuration() + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getTravelDirection()) + ", ";
		strValue = strValue + trafficInc.getLocQualifier() + ", ";
		strValue = strValue + trafficInc.getItisMsgType() + ", ";
		strValue = strValue + trafficInc.getExtentDirection() + ", ";
		strValue = strValue + trafficInc.getExtentValue() + ", ";
		strValue = strValue + trafficInc.getDiversion() + ", ";
		strValue = strValue + trafficInc.getLocationGroup() + ", ";
		strValue = strValue + trafficInc.getPriorityCode() + ", ";
		strValue = strValue + trafficInc.getRegionCode() + ", ";
		strValue = strValue + trafficInc.getTemplate() + ", ";
		strValue = strValue + trafficInc.getRwa() + ", ";
		strValue = strValue + trafficInc.getNews() + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getMarket()) + ", ";
		strValue = strValue + trafficInc.getTimezone() + ", ";
		strValue = strValue + trafficInc.getDelay() + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getText1()) + ", ";
		strValue = strValue + DbUtil.toValue(trafficInc.getText2()) + " ";
	
		return strValue;
	}
	
	/**
	 * @param incID
	 * @return
	 */
	private String getAllIncidentSqlByIcidentID( long incID ) {
		String strSql = "";
		strSql = strSql + getSelectSql();
		strSql = strSql + "from tn_traffic_incident t, ";
		strSql = strSql + "tn_itis_message i ";
		// If several rows share the id, the newest update comes first, and that is the row
		// getTrafficIncident maps.
		strSql = strSql + "where t.incident_id = " + incID + " ";
		strSql = strSql + "and t.itis_msg_code = i.itis_msg_code(+) ";
		strSql = strSql + "order by t.update_time desc";
		
		return strSql;
	}
	/**
	 * @return Select SQL for tn_traffic_incident table
	 */
	private String getSelectSql()
	{
		// Shared select list for every incident query. setTrafficIncident reads these names, so a
		// column added to that mapping must be added here, and each FROM clause using this list
		// must alias the incident table as t and the outer-joined message table as i.
		String strSql = "";
		strSql = strSql + "select ";
		strSql = strSql + "t.incident_id, ";
		strSql = strSql + "t.backup_loc_id,";
		strSql = strSql + "t.update_time, ";
		strSql = strSql + "t.expected_endtime, ";
		strSql = strSql + "t.report_time, ";
		strSql = strSql + "t.backup_road, ";
		strSql = strSql + "t.main_road, ";
		strSql = strSql + "t.region_name, ";
		strSql = strSql + "t.cross_road1, ";
		strSql = strSql + "t.ramp, ";
		strSql = strSql + "t.lat, ";
		strSql = strSql + "t.lon, ";
		strSql = strSql + "t.backup_lat, ";
		strSql = strSql + "t.backup_lon, ";
		strSql = strSql + "t.impact_type, ";
		strSql = strSql + "t.incident_descr, ";
		strSql = strSql + "t.duration, ";
		strSql = strSql + "t.travel_direction, ";
		strSql = strSql + "t.loc_qualifier, ";
		strSql = strSql + "t.extent_direction, ";
		strSql = strSql + "t.diversion, ";
		strSql = strSql + "t.location_id, ";
		strSql = strSql + "t.itis_msg_code, ";
		strSql = strSql + "t.market, ";
		strSql = strSql + "t.text_1, ";
		strSql = strSql + "i.message ";	
		return strSql;
	}
	
	/**
	 * Get SQL statement for getting incidents of a market, filtered by road,
	 * travel direction, area and minimum impact type, in the given sort mode.
	 * @param strMarket
	 * @return Select SQL
	 */
	private String getAllIncidentSql(String strMarket, String strRoadName, String strTravelDir, String strArea, int nImpactType, int nOrderBy) {
		String strSql = "";
		strSql = strSql + getSelectSql();
		strSql = strSql + "from tn_traffic_incident t, ";
		strSql = strSql + "tn_itis_message i ";

		// Sibling markets are queried together: SJO/SFO, WDC/BAL, DTN/CIN/COL and NYC/WES/LIN. A
		// null or empty market falls into the SJO/SFO group, and any other code is upper-cased, so
		// "den" becomes market 'DEN'.
		if ( Utl.isNullOrEmpty( strMarket ) || strMarket.equalsIgnoreCase( "SJO" ) || strMarket.equalsIgnoreCase( "SFO" ) )
			strSql = strSql + "where t.market in ( 'SJO', 'SFO' ) ";
		else if ( strMarket.equalsIgnoreCase( "WDC" ) || strMarket.equalsIgnoreCase( "BAL" ) )
			strSql = strSql + "where t.market in ( 'WDC', 'BAL' ) ";
		else if ( strMarket.equalsIgnoreCase( "DTN" ) || strMarket.equalsIgnoreCase( "CIN" ) || strMarket.equalsIgnoreCase( "COL" ) )
			strSql = strSql + "where t.market in ( 'DTN', 'CIN', 'COL' ) ";
		else if ( strMarket.equalsIgnoreCase( "NYC" ) || strMarket.equalsIgnoreCase( "WES" ) || strMarket.equalsIgnoreCase( "LIN" ) )
			strSql = strSql + "where t.market in ( 'NYC', 'WES', 'LIN' ) ";
		else
			strSql = strSql + "where t.market = " + DbUtil.toValue( strMarket.toUpperCase() ) + " ";
		
		strSql = strSql + "and t.itis_msg_code = i.itis_msg_code(+) ";
			
		// Only a positive minimum impact adds a filter; 0 returns every impact level.
		if ( nImpactType > 0 )
		{
			strSql = strSql + "and t.impact_type >= " + nImpactType + " ";
		}
		if ( !Utl.isNullOrEmpty(strRoadName) )
		{		
			// Nine LIKE patterns find the road as a whole word: for "101" they accept "101", "US
			// 101", "US-101", "101 N", "US 101 S", "I-101 N", "101(x)", "US-101(x)" and "US
			// 101(x)", but not "1011" or "101A".
			strSql = strSql + "and (t.main_road like ";
			strSql = strSql + DbUtil.toValue(strRoadName) + " ";
			strSql = strSql + " or t.main_road like ";
			strSql = strSql + DbUtil.toValue("% " + strRoadName);
			strSql = strSql + " or t.main_road like ";
			strSql = strSql + DbUtil.toValue("%-" + strRoadName);
			strSql = strSql + " or t.main_road like ";
			strSql = strSql + DbUtil.toValue(strRoadName + " %");
			strSql = strSql + " or t.main_road like ";
			strSql = strSql + DbUtil.toValue("% " + strRoadName + " %");
			strSql = strSql + " or t.main_road like ";
			strSql = strSql + DbUtil.toValue("%-" + strRoadName + " %");
			strSql = strSql + " or t.main_road like ";
			strSql = strSql + DbUtil.toValue(strRoadName + "(%");
			strSql = strSql + " or t.main_road like ";
			strSql = strSql + DbUtil.toValue("%-" + strRoadName + "(%");
			strSql = strSql + " or t.main_road like ";
			strSql = strSql + DbUtil.toValue("% " + strRoadName + "(%");
			strSql = strSql + " ) ";
		}
		// When a direction is given, incidents in that direction, those marked 'B' in either case
		// and those with no direction are all kept; the stored value is trimmed before the
		// comparison.
		if ( !Utl.isNullOrEmpty(strTravelDir) )
			strSql = strSql + " and (ltrim(rtrim(t.travel_direction)) = " + DbUtil.toValue(strTravelDir) + " " +
				               " or upper(ltrim(rtrim(t.travel_direction)))"+"='B' or t.travel_direction is null)";
		// The area is upper-cased and matched exactly against region_name.
		if ( !Utl.isNullOrEmpty(strArea) )
			strSql = strSql + "and t.region_name = " + DbUtil.toValue(strArea.toUpperCase()) + " ";
		// Modes 1 to 4 change the leading sort keys; 0 and any other value sort by impact first,
		// then by newest update, then by newest report.
		if ( nOrderBy == 1 )
		{
			strSql = strSql + "order by t.region_name, t.update_time desc,t.impact_type desc , t.report_time desc ";
		}
		else if ( nOrderBy == 2 )
		{
			strSql = strSql + "order by t.main_road, t.update_time desc,t.impact_type desc , t.report_time desc ";
		}
		else if ( nOrderBy == 3 )
		{
			strSql = strSql + "order by t.update_time desc, t.report_time desc,t.region_name, t.impact_type desc   ";
		}
		else if ( nOrderBy == 4 )
		{
			strSql = strSql + "order by t.impact_type desc , t.update_time desc,t.region_name,  t.report_time desc ";
		}
		else
		{
			strSql = strSql + "order by t.impact_type desc , t.update_time desc,t.report_time desc ";
		}
		return strSql;
	}
	
	/**
	 * Get the SQL statement for retrieving incidents based on the distance from an area centroid
	 * @param addr
	 * @param dRadius
	 * @return selection SQL statement
	 */
	private String getAreaIncidentSql( Address addr, double dRadius ) {
		// The only caller in this class always passes a non-null address.
		if (addr == null)
			return null;
		// approximate degrees per mile
		double dUnit = 0.016;
		double dLat = addr.getLat();
		double dLon = addr.getLon();
		String strSql = "";
		strSql = strSql + getSelectSql();
		strSql = strSql + "from tn_traffic_incident t, ";
		strSql = strSql + "tn_itis_message i ";
		strSql = strSql + "where t.itis_msg_code = i.itis_msg_code(+) ";
		strSql = strSql + "and t.region_name = upper( " + DbUtil.toValue(addr.getCity()) + ") ";
		// A negative coordinate is negated and written with a plus sign, so lat -33.9 gives
		// "t.lat+33.9"; written as "t.lat--33.9", the "--" would start an SQL line comment and cut
		// off the rest of the query. Zero also takes the else branch.
		if (dLat > 0.0)
			strSql = strSql + "and (( sqrt((t.lat-" + dLat + ")*(t.lat-" + dLat + ") + ";
		else {
			dLat = -dLat;
			strSql = strSql + "and (( sqrt((t.lat+" + dLat + ")*(t.lat+" + dLat + ") + ";
		}
		// The distance in degrees is divided by 0.016 to give approximate miles and compared with
		// dRadius, so a 10-mile radius accepts incidents within 0.16 degrees. Degrees of latitude
		// and longitude are weighed equally.
		if (dLon > 0.0)
			strSql = strSql + "(t.lon -" + dLon + ")*(t.lon-" + dLon + "))/" + dUnit + ") <= " + dRadius + ") ";
		else {
			dLon = -dLon;
			strSql = strSql + "(t.lon +" + dLon + ")*(t.lon+" + dLon + "))/" + dUnit + ") <= " + dRadius + ") ";
		}
		strSql = strSql + "order by t.update_time desc,t.impact_type desc , t.report_time desc ";
		return strSql;
	}

	/**
	 * Return trafficAlert string
	 * @param ta - TrafficAlert 
	 * @return a comma delimited string of values for the columns
	 */
	private String getTrafficAlertValueStr(TrafficAlert ta)	{
		String strValue = "";
		
		// Same 19-value order as getTrafficAlertColumnList; the alert id must already be set, as
		// both addTrafficAlert overloads do from the sequence.
		strValue += ta.getAlert() + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getMonStartTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getMonEndTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getTueStartTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getTueEndTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getWedStartTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getWedEndTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getThuStartTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getThuEndTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getFriStartTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getFriEndTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getSatStartTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getSatEndTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getSunStartTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getSunEndTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getStartTime()) + ", ";
		strValue += DbUtil.toOracleDateTime(ta.getEndTime()) + ", ";
		strValue += DbUtil.toValue(ta.getEmail()) + ", ";
		strValue += DbUtil.toValue(ta.getTimeZone()) + " ";
		
		return strValue;
    }
    
	/**
	 * Return the TrafficAlert table's list of columns
	 * @return a comma delimited list of column names
	 */
	private String getTrafficAlertColumnList() {
		String strColumns = "";
		// Shared by both addTrafficAlert overloads; fetchTrafficAlert selects the same columns by
		// name.
		strColumns = strColumns + "alert_id, ";
		strColumns = strColumns + "mon_start, ";
		strColumns = strColumns + "mon_end, ";
		strColumns = strColumns + "tue_start, ";
		strColumns = strColumns + "tue_end, ";
		strColumns = strColumns + "wed_start, ";
		strColumns = strColumns + "wed_end, ";
		strColumns = strColumns + "thu_start, ";
		strColumns = strColumns + "thu_end, ";
		strColumns = strColumns + "fri_start, ";
		strColumns = strColumns + "fri_end, ";
		strColumns = strColumns + "sat_start, ";
		strColumns = strColumns + "sat_end, ";
		strColumns = strColumns + "sun_start, ";
		strColumns = strColumns + "sun_end, ";
		strColumns = strColumns + "start_time, ";
		strColumns = strColumns + "end_time, ";
		strColumns = strColumns + "email, ";
		strColumns = strColumns + "timeZone ";
		
		return strColumns;
	}

	/**
	 * - Load the information into a TrafficIncident from the ResultSet
	 * - Should be used by all the retrieval methods.
	 * - should not close the resultset in this method
	 * @param rs ResultSet from tn_traffic_incident
	 * @param ti Traffic Incident 
	 */
	void setTrafficIncident(ResultSet rs, TrafficIncident ti) throws SQLException
	{		
		// A null argument is logged and ignored, leaving ti untouched instead of throwing.
		if ( rs == null || ti == null ) {
			DbUtil.log( "TrafficManagerImp::setTrafficIncident, null parameter" );
			return;
		}
		try  
		{
			// Every column read here must be in getSelectSql. Null numeric columns come back as 0
			// from getLong and getDouble, and the message from the outer join may be null.
			ti.setIncId(rs.getLong("incident_id"));
			ti.setLocationId( rs.getLong( "location_id" ) );
			ti.setUpdateTime(rs.getTimestamp("update_time"));
			ti.setExpectedEndtime(rs.getTimestamp("expected_endtime"));
			ti.setReportTime(rs.getTimestamp("report_time"));
			ti.setMainRoad( rs.getString( "main_road" ) );
			ti.setCrossRoad1( rs.getString( "cross_road1" ) );
			ti.setRegionName( rs.getString( "region_name" ) );
			ti.setBackupRoad( rs.getString( "backup_road" ) );
			ti.setRamp( rs.getLong( "ramp" ) );
			ti.setLat( rs.getDouble( "lat" ) );
			ti.setLon( rs.getDouble( "lon" ) );
			ti.setBackupLat( rs.getDouble( "backup_lat" ) );
			ti.setBackupLon( rs.getDouble( "backup_lon" ) );
			ti.setImpactType( rs.getLong( "impact_type" ) );
			ti.setIncidentDescr( rs.getString( "incident_descr" ) );
			ti.setDuration( rs.getLong( "duration" ) );
			ti.setTravelDirection( rs.getString( "travel_direction" ) );
			ti.setLocQualifier( rs.getLong( "loc_qualifier" ) );
			ti.setExtentDirection( rs.getLong( "extent_direction" ) );
			ti.setDiversion( rs.getLong( "diversion" ) );
			ti.setItisMsgType( rs.getLong( "itis_msg_code" ) );
			// The message is stored through both setMessage and setItisMsg, so both properties
			// carry it.
			ti.setMessage( rs.getString( "message" ) );

			ti.setMarket( rs.getString( "market" ) );
			ti.setText1( rs.getString( "text_1" ) );

			ti.setItisMsg(rs.getString("message"));
		}
		catch (SQLException e) 
		{
			Global.P( 1, "TrafficManagerImp::setTrafficIncident, " + e );
			throw e;
		}			
	}
	
	/**
	 * - Load the information into a Location from the ResultSet.
	 * - Should be used by all the retrieval methods.
	 * - should not close the resultset in this method.
	 * @param rs ResultSet from tn_location
	 * @param loc Location 
	 */
	void setLocation(ResultSet rs, Location loc) throws SQLException
	{		
		// Same null handling as setTrafficIncident: log and return.
		if ( rs == null || loc == null ) {
			DbUtil.log( "TrafficManagerImp::setLocation, null parameter" );
			return;
		}
		try  {
			// The result set must come from a query selecting all of these columns, as
			// fetchLocation does; the cursor is neither advanced nor closed here.
			loc.setLocationID( rs.getLong( "location_id" ) );
			loc.setMarket( rs.getString( "market" ) );
			loc.setTypeCode( rs.getLong( "type_code" ) );
			loc.setName( rs.getString("name") );
			loc.setName2( rs.getString( "name2" ) );
			loc.setXStreet( rs.getString( "xstreet" ) );
			loc.setXStreet2( rs.getString( "xstreet2" ) );
			loc.setPrevID( rs.getLong( "prev_id" ) );
			loc.setNextID( rs.getLong( "next_id" ) );
			loc.setSegmentID( rs.getLong( "segment_id" ) );
			loc.setAlias( rs.getString( "alias" ) );
			loc.setAlias2( rs.getString( "alias2" ) );
			loc.setDirection( rs.getString( "direction" ) );
			loc.setOneWay( rs.getString( "oneway_ind" ) );
			loc.setSecondDir( rs.getLong( "second_dir" ) );
			loc.setArea( rs.getString( "area" ) );
			loc.setArea2( rs.getString( "area2" ) );
			loc.setLat( rs.getDouble("lat") );
			loc.setLon( rs.getDouble("lon") );
			loc.setAppliesTo( rs.getLong( "applies_to" ) );
			loc.setVid( rs.getLong( "u_id" ) );
			loc.setGeoKey( rs.getString( "geo_key" ) );
			loc.setExitNO( rs.getString( "exit_no" ) );
			loc.setAreaRef( rs.getString( "area_ref" ) );
			loc.setSegmentText( rs.getString( "segment_text" ) );
			loc.setLocationTag( rs.getString( "location_tag" ) );
			loc.setCrossRoad1Alias( rs.getString( "crossroad1_alias" ) );
			loc.setProfile( rs.getString( "profile" ) );
			loc.setLocGroup( rs.getString( "loc_group" ) );
			loc.setTotalCount( rs.getLong( "total_count" ) );
			loc.setState( rs.getString( "state" ) );
		}
		catch (SQLException e) {
			Global.P( 1, "TrafficManagerImp::setLocation, " + e );
			throw e;
		}
	}
	
	/**
	 * Retrieve the list of markets (code and description) from tn_market_def.
	 * 
	 * @return Vector of MarketName(s)
	 * @throws SQLException
	 */
	public Vector getAllMarket() throws SQLException {
		Vector vOut = new Vector();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// distinct applies to the code and description pair, so a code stored with two
			// descriptions appears twice; rows come ordered by description.
			strSql = strSql
					+ "select distinct market, market_desc from tn_market_def order by market_desc";
			rs = stmt.executeQuery(strSql);
			while (rs.next()) {
				String strAbbr = rs.getString("market");
				String strFullName = rs.getString("market_desc");
				MarketName mn = new MarketName(strAbbr, strFullName);
				vOut.addElement(mn);
			}
			return vOut;
		} catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::getAllMarket(), " + e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * Retrieve the list of market descriptions from tn_market_def.
	 * 
	 * @return Vector
	 * @throws SQLException
	 */
	public Vector getAllMarketName() throws SQLException {
		Vector vOut = new Vector();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// Descriptions only, without duplicates, sorted alphabetically.
			strSql = strSql
					+ "select distinct market_desc from tn_market_def order by market_desc";
			rs = stmt.executeQuery(strSql);
			while (rs.next()) {
				String strFullName = rs.getString("market_desc");
				vOut.addElement(strFullName);
			}
			return vOut;
		} catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::getAllMarket(), " + e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * Returns the Marketname associated with the code.
	 * 
	 * @param strMarket
	 *            the code
	 * @return the Marketname
	 * @throws SQLException
	 */
	public String getMarketName(String strMarket) throws SQLException {
		// A null code returns "" while an unknown code returns null; the code is upper-cased
		// before matching.
		if (strMarket == null)
			return "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			strSql = strSql
					+ "select market_desc from tn_market_def where market= "
					+ DbUtil.toValue(strMarket.toUpperCase());
			Global.P(3, "getMarketName = " + strSql);
			rs = stmt.executeQuery(strSql);
			if (rs.next()) {
				return rs.getString("market_desc");
			} else
				return null;
		} catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::getMarketName(), " + e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * Returns the MarketCode associated with the name.
	 * 
	 * @param strMarket
	 *            the market name
	 * @return the Market Code
	 * @throws SQLException
	 */
	public String getMarketCode(String strMarket) throws SQLException {
		// Reverse of getMarketName: matches the description exactly through a bound parameter;
		// null input gives "", and no match gives null.
		if (strMarket == null)
			return "";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();
			strSql = strSql
					+ "select market from tn_market_def where market_desc= ?";
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, strMarket);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getString("market");
			} else
				return null;
		} catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::getMarketCode(), " + e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}

	}
	
	/**
	 * Retrieve the market for the given area code from tn_areacode_market.
	 * @param areaCode
	 * @return String strMarket, or null if not found
	 * @throws SQLException
	 */
	public String getMarketForAreaCode(String areaCode) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();
			// Only the first matching row is read; null when the area code is unknown.
			String strMarket = null;
			strSql = strSql
					+ "select market from tn_areacode_market where area_code= ?";
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, areaCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				strMarket = rs.getString("market");
			}
			return strMarket;
		} catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::getMarketForAreaCode(), " + e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}
	
	/**
	 * Returns any associated state for the given market, or null if not known
	 * 
	 * @param strMarket
	 * @return String strState
	 * @throws SQLException
	 */
	public String getState(String strMarket) throws SQLException {
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			strSql = strSql + "select distinct state from tn_location ";
			// With a grouped market the states of all siblings are candidates, and only the first
			// row is used with no ORDER BY, so for a group spanning several states the one
			// returned is not fixed.
			if ( Utl.isNullOrEmpty( strMarket ) || strMarket.equalsIgnoreCase( "SJO" ) || strMarket.equalsIgnoreCase( "SFO" ) )
				strSql = strSql + "where market in ( 'SJO', 'SFO' ) ";
			else if ( strMarket.equalsIgnoreCase( "WDC" ) || strMarket.equalsIgnoreCase( "BAL" ) )
				strSql = strSql + "where market in ( 'WDC', 'BAL' ) ";
			else if ( strMarket.equalsIgnoreCase( "DTN" ) || strMarket.equalsIgnoreCase( "CIN" ) || strMarket.equalsIgnoreCase( "COL" ) )
				strSql = strSql + "where market in ( 'DTN', 'CIN', 'COL' ) ";
			else if ( strMarket.equalsIgnoreCase( "NYC" ) || strMarket.equalsIgnoreCase( "WES" ) || strMarket.equalsIgnoreCase( "LIN" ) )
				strSql = strSql + "where market in ( 'NYC', 'WES', 'LIN' ) ";
			else
				strSql = strSql + "where market = " + DbUtil.toValue( strMarket.toUpperCase() ) + " ";
			Global.P( 3, "getState() " + strSql );
			rs = stmt.executeQuery( strSql );
			if ( rs.next() )
				return rs.getString( "state" );
			else
				return null;
		}
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getState(), " + e);
			throw e;
		}
		finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
	}
	
	/**
	 * Fetch the market list for Traffic maintaining tool.
	 * 
	 * @return Vector a vector of market strings
	 * @throws SQLException
	 */
	public Vector fetchMarketList() throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		Vector vOut = new Vector();

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			// Lists every distinct market code present in tn_location, sorted by code.
			strSql += "select distinct market ";
			strSql += "from tn_location ";
			strSql += "order by market";
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect(strSql);
			while (rs.next())
				vOut.addElement(rs.getString("market"));
			return vOut;
		} catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::fetchMarketList(), " + e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * Retrieve all traffic incidents for the specified market.
	 * 
	 * @param String strMarket Market abbrevation
	 * @param int nSortOrder Sort mode
	 * @param String strOrder Sort direction
	 * @return Vector of TrafficIncidet(s)
	 * @throws SQLException 
	 */
	public Vector getAllIncidents(String strMarket, int nSortOrder, String strOrder) throws SQLException {
		// strOrder is passed to the seven-argument getIncidents, where toSortModifier normalises
		// it.
		return getIncidents(strMarket, null, null, null, 0, nSortOrder, strOrder);
	}
	
	/**
	 * Get Incidents by the given filters/sorting conditions.
	 * 
	 * @param  strMarket
	 * @return Vector
	 * @throws SQLException
	 */
	public Vector getIncidents(String strMarket, String strRoadName, String strTravelDir, String strArea, int nImpactType, int nOrderBy, String strOrder) throws SQLException {
		// As in the six-argument version, an empty market returns null before any query runs.
		if (Utl.isNullOrEmpty(strMarket))
			return null;
		
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		
		try	{			
			conn = getConnection();
			stmt = conn.createStatement();			
			strSql = getAllIncidentSql(strMarket, strRoadName, strTravelDir, strArea, nImpactType, nOrderBy, strOrder);
			DbUtil.logSelect(strSql);
			
			rs = stmt.executeQuery(strSql);
			while (rs.next())
			{
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident(rs, ti);
				vOut.addElement(ti);
			}
			return vOut;
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getIncidents(), " + e );
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
		} 
	}
    
    /**
     * @param strMarket
     * @param strRoadName
     * @param strTravelDir
     * @param strArea
     * @param nImpactType
     * @param nOrderBy
     * @param strOrder
     * @return String
     */
    private String getAllIncidentSql(String strMarket, String strRoadName, String strTravelDir, String strArea, int nImpactType, int nOrderBy, String strOrder) {
        Global.P( 3, "getAllIncidentSql::strOrder=" + strOrder );
        // Normalising first means strOrder below is never null or free text: "ASC" gives strDir
        // "asc", "nulls first" gives "desc nulls first", and anything unknown gives "desc ".
        strOrder = toSortModifier( strOrder );
        // asc or desc replaces update_time's default desc; nulls first/last follows it
        String strDir = ( strOrder.equals( "asc" ) || strOrder.equals( "desc" ) ) ? strOrder : "desc " + strOrder;
        String strSql = "";
        strSql = strSql + getSelectSql();
        strSql = strSql + "from tn_traffic_incident t, ";
        strSql = strSql + "tn_itis_message i ";

        // Same sibling-market grouping as the six-argument builder.
        if ( Utl.isNullOrEmpty( strMarket ) || strMarket.equalsIgnoreCase( "SJO" ) || strMarket.equalsIgnoreCase( "SFO" ) )
            strSql = strSql + "where t.market in ( 'SJO', 'SFO' ) ";
        else if ( strMarket.equalsIgnoreCase( "WDC" ) || strMarket.equalsIgnoreCase( "BAL" ) )
            strSql = strSql + "where t.market in ( 'WDC', 'BAL' ) ";
        else if ( strMarket.equalsIgnoreCase( "DTN" ) || strMarket.equalsIgnoreCase( "CIN" ) || strMarket.equalsIgnoreCase( "COL" ) )
            strSql = strSql + "where t.market in ( 'DTN', 'CIN', 'COL' ) ";
        else if ( strMarket.equalsIgnoreCase( "NYC" ) || strMarket.equalsIgnoreCase( "WES" ) || strMarket.equalsIgnoreCase( "LIN" ) )
            strSql = strSql + "where t.market in ( 'NYC', 'WES', 'LIN' ) ";
        else
            strSql = strSql + "where t.market = " + DbUtil.toValue( strMarket.toUpperCase() ) + " ";
        
        strSql = strSql + "and t.itis_msg_code = i.itis_msg_code(+) ";
            
        // As in the six-argument builder, only a positive minimum impact adds a filter.
        if ( nImpactType > 0 )
        {
            strSql = strSql + "and t.impact_type >= " + nImpactType + " ";
        }
        if ( !Utl.isNullOrEmpty(strRoadName) )
        {		
            strSql = strSql + "and (t.main_road like ";
            strSql = strSql + DbUtil.toValue(strRoadName) + " ";
            strSql = strSql + " or t.main_road like ";
            strSql = strSql + DbUtil.toValue("% " + strRoadName);
            strSql = strSql + " or t.main_road like ";
            strSql = strSql + DbUtil.toValue("%-" + strRoadName);
            strSql = strSql + " or t.main_road like ";
            strSql = strSql + DbUtil.toValue(strRoadName + " %");
            strSql = strSql + " or t.main_road like ";
            strSql = strSql + DbUtil.toValue("% " + strRoadName + " %");
            strSql = strSql + " or t.main_road like ";
            strSql = strSql + DbUtil.toValue("%-" + strRoadName + " %");
            strSql = strSql + " or t.main_road like ";
            strSql = strSql + DbUtil.toValue(strRoadName + "(%");
            strSql = strSql + " or t.main_road like ";
            strSql = strSql + DbUtil.toValue("%-" + strRoadName + "(%");
            strSql = strSql + " or t.main_road like ";
            strSql = strSql + DbUtil.toValue("% " + strRoadName + "(%");
            strSql = strSql + ") ";
        }
        if ( !Utl.isNullOrEmpty(strTravelDir) )
            strSql = strSql + "and (ltrim(rtrim(t.travel_direction)) = " + DbUtil.toValue(strTravelDir) + " " +
                               " or upper(ltrim(rtrim(t.travel_direction)))"+"='B' or t.travel_direction is null)";
        if ( !Utl.isNullOrEmpty(strArea) )
            strSql = strSql + "and t.region_name = " + DbUtil.toValue(strArea.toUpperCase()) + " ";
        // strOrder affects only modes 1, 2 and 4, where it sets the direction of update_time.
        if ( nOrderBy == 1 )
        {
            // With strOrder "asc", mode 1 yields "order by Upper(t.region_name),t.update_time asc
            // , t.impact_type desc , t.update_time"; the final update_time key only breaks ties
            // left by the earlier keys.
            strSql = strSql + "order by Upper(t.region_name),t.update_time " + strDir + " , t.impact_type desc , t.update_time  ";
        }
        else if ( nOrderBy == 2 )
        {
            strSql = strSql + "order by t.main_road,t.update_time " + strDir + " , t.impact_type desc , t.update_time  ";
        }
        else if ( nOrderBy == 3 )
        {
            // Mode 3 and the default mode never use strDir and always put the newest update first
            // within each impact level.
            strSql = strSql + "order by  t.impact_type desc,t.update_time  desc  , t.region_name asc ";
        }
        else if ( nOrderBy == 4 )
        {
            strSql = strSql + "order by t.impact_type ,t.update_time " + strDir + " , t.region_name asc,  t.update_time desc ";
        }
        else
        {
            strSql = strSql + "order by  t.impact_type desc ,t.update_time  desc  ";
        }
        return strSql;
    }

    /**
     * Maps a sort modifier to its SQL keyword; anything else yields an empty string.
     */
    private static String toSortModifier( String strOrder ) {
        if ( strOrder == null )
            return "";
        // Leading and trailing blanks are dropped and inner runs of whitespace collapse to one
        // space, and matching ignores case, so " NULLS   Last " returns "nulls last"; the result
        // is always one of the four literals or "".
        String s = strOrder.trim().replaceAll( "\\s+", " " );
        String[] keywords = { "asc", "desc", "nulls first", "nulls last" };
        for ( int i = 0; i < keywords.length; i++ ) {
            if ( keywords[i].equalsIgnoreCase( s ) )
                return keywords[i];
        }
        return "";
    }
    
    /**
	 * Retrieve all roads' names along a trip.
	 * 
	 * @param double latOrg Latitude of origin
	 * @param double lonOrg Longitude of origin
	 * @param double latDes Latitude of destination
	 * @param double lonDes Longitude of destiniation
	 * @return Vector Road names list
	 * @throws SQLException 
	 */
	public Vector getRoadNamesForTrip( double latOrg, double lonOrg, double latDes, double lonDes)
			throws SQLException{
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		try {
			conn = getConnection();
			stmt = conn.createStatement();	
			strSql = "select distinct name ";         
            strSql = strSql + "from tn_location where ";
            // between needs the lower bound first, so each pair of coordinates is put in ascending
            // order: origin 37.8 and destination 37.3 give "lat between 37.3 and 37.8". Equal
            // values take the else branch and give a zero-width range.
            if ( latDes > latOrg )
                strSql = strSql + "lat between " + latOrg + " and " + latDes + " ";
            else
                strSql = strSql + "lat between " + latDes + " and " + latOrg + " ";
            if ( lonDes > lonOrg )
                strSql = strSql + "and lon between " + lonOrg + " and " + lonDes + " ";
            else
                strSql = strSql + "and lon between " + lonDes + " and " + lonOrg + " ";
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect(strSql);
			// Returns each road with at least one location inside the rectangle spanned by origin
			// and destination, whether or not the road lies on the path between them.
			while (rs.next()) {
				vOut.addElement(rs.getString("name"));
			}
			return vOut;
				
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getRoadNamesForTrip(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}    
	}
	
    /**
     * Retrieve all road's cross_road along a trip from tn_location table
     * @param double latOrg Latitude of origin
     * @param double lonOrg Longitude of origin
     * @param double latDes Latitude of destination
     * @param double lonDes Longitude of destiniation
     * @param String strRoad Name of road
     * @return Vector Road names list
     * @throws SQLException 
     */
    public Vector getXRoadNamesForTrip( double latOrg, double lonOrg, 
            double latDes, double lonDes, String strRoad ) throws SQLException
    {
        Connection conn = null;
        PreparedStatement stmt = null;  
        ResultSet rs = null;        
        String strSql = "";
        Vector vOut = new Vector();
        try {
            conn = getConnection();
            // The road name is bound as a parameter while the coordinates are inlined; rows with a
            // null cross street are skipped.
            strSql = "select distinct xstreet, name, area, state ";         
            strSql = strSql + "from tn_location where ";
            strSql = strSql + "name = ? and ";
            strSql = strSql + "xstreet is not null  and ";
            if ( latDes > latOrg )
                strSql = strSql + "lat between " + latOrg + " and " + latDes + " ";
            else
                strSql = strSql + "lat between " + latDes + " and " + latOrg + " ";
            if ( lonDes > lonOrg )
                strSql = strSql + "and lon between " + lonOrg + " and " + lonDes + " ";
            else
                strSql = strSql + "and lon between " + lonDes + " and " + lonOrg + " ";
            stmt = conn.prepareStatement(strSql);
            stmt.setString(1, strRoad);
            rs = stmt.executeQuery();
            DbUtil.logSelect(strSql);
            while (rs.next()) {
                Location loc = new Location();
                // The location id is set to 0 because the query does not select one; the elements
                // are distinct by cross street, name, area and state.
                loc.setLocationID( 0 );
                loc.setName( rs.getString( "name" ));
                loc.setXStreet( rs.getString( "xstreet" ));
                loc.setArea( rs.getString( "area" ) );
                loc.setState( rs.getString( "state" ) );
                vOut.addElement( loc );
                loc = null;
            }
            return vOut;
        } 
        catch (SQLException e) {
            DbUtil.log("TrafficManagerImpl::getXRoadNamesForTrip(), " + e);
            throw e;
        }
        finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }    
    }
        
    /**
	 * Retrieve an alert when the alert_id is given.
	 * 
	 * @param long lAlertId The alert id
	 * @return TrafficAlert the alert 
	 * @throws SQLException 
	 */
	public TrafficAlert fetchTrafficAlert(long lAlertId) throws SQLException
	{
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		try	{	
			conn = getConnection();
			stmt = conn.createStatement();	
			strSql =  "select alert_id, mon_start,mon_end,tue_start,tue_end,wed_start,wed_end,thu_start,thu_end,";
			strSql += "fri_start,fri_end,sat_start,sat_end,sun_start,sun_end,start_time,end_time,email,timeZone  ";
			strSql += "from tn_traffic_alert ";
			strSql += "where alert_id = " + lAlertId + " ";
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect(strSql);
			TrafficAlert ta = null;				
			// Null when the id is unknown; otherwise all nineteen columns of the alert are copied.
			if (rs.next()) 
			{
				ta = new TrafficAlert();
				ta.setAlert(rs.getLong("alert_id"));
				ta.setMonStartTime(rs.getTimestamp("mon_start"));
				ta.setMonEndTime(rs.getTimestamp("mon_end"));
				ta.setTueStartTime(rs.getTimestamp("tue_start"));
				ta.setTueEndTime(rs.getTimestamp("tue_end"));
				ta.setWedStartTime(rs.getTimestamp("wed_start"));
				ta.setWedEndTime(rs.getTimestamp("wed_end"));
				ta.setThuStartTime(rs.getTimestamp("thu_start"));
				ta.setThuEndTime(rs.getTimestamp("thu_end"));
				ta.setFriStartTime(rs.getTimestamp("fri_start"));
				ta.setFriEndTime(rs.getTimestamp("fri_end"));
				ta.setSatStartTime(rs.getTimestamp("sat_start"));
				ta.setSatEndTime(rs.getTimestamp("sat_end"));
				ta.setSunStartTime(rs.getTimestamp("sun_start"));
				ta.setSunEndTime(rs.getTimestamp("sun_end"));
				ta.setStartTime(rs.getTimestamp("start_time"));
				ta.setEndTime(rs.getTimestamp("end_time"));
				ta.setEmail(rs.getString("email"));
				ta.setTimeZone(rs.getString("timeZone"));
			}
			return ta;
		}
		catch (SQLException e) 
		{
			DbUtil.log("TrafficManagerImpl::fetchTrafficAlert(), " + e);
			throw e;
		}
		finally 
		{
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}
    
    /**
     * Manual test: runs two heading searches around one fixed point, one with minimum impact 1 and
     * sort mode 4, one with the defaults, and lets any failure escape.
     */
    public static void main(String[] args) throws Exception {
        TrafficManagerImp mgr = new TrafficManagerImp();
        
        // test for getHeadingIncidents
        try {
            LatLonPoint pt = new LatLonPoint( 37.540000, -122.022840 );
            mgr.getHeadingIncidents( pt.getLat(), pt.getLon(), 360, "880", 10, 180, 1, 4 );
            mgr.getHeadingIncidents( pt.getLat(), pt.getLon(), 290, "101/N", 10, 90 );
        }
        catch ( Throwable e ) {
            throw e;
        }
    }
    
    /**
     * Records Route for personal surveillance.
     * 
     * @param shapePts Route shape pts
     * @param long userID User id
     * @param long tripID Trip id 
     * @return boolean True if sucess; false if failed
     */
    public boolean definePersonalRoute(ShapePts shapePts, long userID, long tripID) throws SQLException {
        Connection conn = null;
        String strSql = "";
        Vector vLocations = null;
        
        try {
            long lStart = System.currentTimeMillis();

            // The location search runs on its own connection before this method opens one; an
            // empty result returns false without writing anything.
            vLocations = getLocationsNearRoute(shapePts);
            if (vLocations.size() == 0)
                return false;
            
            strSql = "insert into tn_traffic_route (location_id, trip_id, market, user_id) " +
				" select /*+Rule*/ location_id," + tripID + ",market," + userID + " from tn_location " +   
				"where " + orClauseFromLocations( vLocations );
			conn = getConnection();
			DbUtil.execSql(conn,strSql);
			return true;
        }
        catch (SQLException e) {
            DbUtil.log("TrafficManagerImp::definePersonalRoute(), " + e );
            throw e;
        }
        finally {
            DbUtil.cleanUp( conn );
        }
    }
   /**
    * Retrieve the locations from db pna.tn_location near the route, filtered
    * by the strip from the shape points.
    * @param ShapePts pts   The input shape points. 
    * @return the vector of tn_locations satisfy the condition, empty if none is found.
    * 
    */
	public Vector getLocationsNearRoute(ShapePts pts) throws SQLException {
		// Uses 0.016 degrees per mile, the same factor as the area queries; the tolerance is 0.016
		// / 5.1, about 0.0031 degrees or a fifth of a mile, and the squared mile is also passed to
		// toWhereClause.
		double d_mile = 16.0 / 1000;

	    double dTolerance = d_mile / 5.1;
	    Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector vOut = new Vector();
		// Direction codes '1' to '4' are turned into N, S, E and W in SQL; any other stored value
		// passes through unchanged.
		String strSql = "select location_id, market,lat,lon,"
			+ "decode(direction,'1','N','2','S','3','E','4','W',direction) direction,name,alias from tn_location where "
			+ pts.toWhereClause(dTolerance, "lat", "lon",d_mile * d_mile);
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();			
			rs = stmt.executeQuery(strSql);
			// The strip, built from the same shape points and tolerance, makes the final decision
			// on each row the query returns; kept locations stay in result order.
			Strip filter = pts.createStrip(dTolerance);
			while (rs.next()) {
				double lat = rs.getDouble("lat");
				double lon = rs.getDouble("lon");
				Location l = new Location();
				l.setLat(lat);
				l.setLon(lon);
				l.setName(rs.getString("name"));
				l.setDirection(rs.getString("direction"));
				l.setLocationID(rs.getLong("location_id"));
				l.setMarket(rs.getString("market"));

				if (filter.contains(l))
					vOut.addElement(l);
			}            
		} 
		catch (SQLException e) {
			DbUtil.logError("getLocationOnRoute :" + e.toString());
			// A query failure is logged and passed on to the caller as an exception.
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
		return vOut;
	}
    
    /**
     * Retrieve all incidents along route specified by ShapePts.
     * @param ShapePts pts Guiding route points
     * @return Vector Vector of TrafficInicdent(s) along the route
     */
    public Vector getRouteTraffic( ShapePts pts) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		// Keyed by incident id, the map keeps the position where each incident was first seen; a
		// later row with the same id replaces the stored object without moving it.
		Map ht = new LinkedHashMap();
		
		try	{                            
			strSql = getSelectSql();
			strSql = strSql + "from tn_traffic_incident t, ";
			strSql = strSql + "tn_itis_message i ";			
            
			// Only locations that have an incident and lie in the route strip count. An empty list
			// becomes "1=0", so the query runs and returns no rows, where an empty condition would
			// leave " and ()" and fail to parse.
			Vector vLocations = getLocationIncidentsNearRoute(pts);
			String strCond = orClauseFromLocations( vLocations );
			if ( strCond.length() > 0 )
				strCond = " and (" + strCond + ")";
			else
				strCond = " and 1=0 ";
			strSql = strSql + "where t.itis_msg_code = i.itis_msg_code(+) " + strCond;
			// incident_id desc as the last key keeps rows of one incident next to each other even
			// when other incidents tie on the earlier keys, so the check below sees them one after
			// another.
			strSql = strSql + "order by t.update_time desc,t.impact_type desc , t.report_time, incident_id desc ";
			
            conn = getConnection();
			stmt = conn.createStatement();			
			
			DbUtil.logSelect( strSql );
			rs = stmt.executeQuery(strSql);
			
			long lLastIncId = 0;
			while (rs.next())
			{                
				// A row whose id equals the previous row's is skipped; 0 stands for "no previous
				// row".
				if( lLastIncId > 0 && lLastIncId == rs.getLong("incident_id") )
					continue;
				
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident( rs, ti );
				lLastIncId = rs.getLong( "incident_id" );
				ht.put( new Long( ti.getIncId()), ti );
			}
			
			// Insertion order, so the returned Vector follows the SQL ORDER BY.
			Iterator it = ht.entrySet().iterator();
			while( it != null && it.hasNext() ) {
				Map.Entry entry = (Map.Entry)it.next();
				vOut.addElement( entry.getValue());				
			}            
			return vOut;
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::getRouteTraffic(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}   
	}
    
	/** Build OR list of ( location_id AND market ) of the incoming locations
	 */
	private String orClauseFromLocations( Vector vLocations) {
		StringBuffer strClause = new StringBuffer();
		// Locations (12, SFO) and (15, SJO) give "(location_id = 12 and market = …)" then " or "
		// and the same for 15, each market rendered by DbUtil.toValue; an empty Vector gives "".
		// The column names are unqualified and must be unambiguous in the caller's FROM list.
		for( int i=0; i< vLocations.size(); i++ ) {
			if( i > 0 ) strClause.append(" or ");
			Location l = (Location)vLocations.elementAt(i);
			strClause.append("(location_id = " + l.getLocationID() + 
				" and market = " + DbUtil.toValue(l.getMarket()) + ")\n");
		}
		return strClause.toString();
	}
	
    /**
     * Retrieve the locations of incidents from db pna.tn_location, filtered
     * by the strip from the shape points.
     * @param ShapePts pts   The input shape points. 
     * @return the vector of tn_locations satisfy the condition, empty if none is found.
     * 
     */
	public Vector getLocationIncidentsNearRoute(ShapePts pts) throws SQLException {
		double d_mile = 16.0 / 1000;

	    double dTolerance = d_mile / 5.1;
	    Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector vOut = new Vector();
		// There is no spatial filter in this SQL: every location that has an incident is fetched
		// and then tested against the strip in Java. A location with several incidents yields
		// several rows and so several equal elements, which repeat the same term in the OR clause
		// without changing the match.
		String strSql = "select a.location_id, a.market,a.lat,a.lon,b.ramp," +
				"rtrim(ltrim(decode(a.direction,'1','N','2','S','3','E','4','W',a.direction))) direction,name,alias from tn_location a,tn_traffic_incident b where a.location_id=b.location_id and a.market=b.market ";
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();			
			rs = stmt.executeQuery(strSql);
			Strip filter = pts.createStrip(dTolerance);
			while (rs.next()) {
				double lat = rs.getDouble("lat");
				double lon = rs.getDouble("lon");
				Location l = new Location();
				l.setLat(lat);
				l.setLon(lon);
				l.setName(rs.getString("name"));
				l.setDirection(rs.getString("direction"));
				l.setLocationID(rs.getLong("location_id"));
				l.setMarket(rs.getString("market"));
				// The ramp comes from the incident row; it is kept on the Location, while the OR
				// clause built from these elements uses only id and market.
				l.setRamp(rs.getInt("ramp"));

				if (filter.contains(l))
					vOut.addElement(l);
			}            
		} 
		catch (SQLException e) {
			DbUtil.logError("getLocationOnRoute :" + e.toString());
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
		return vOut;
	}
	
	/**
	 * Retrieve all traffic incidents for a circle area specified by a center and radius.
	 * @param dLat Center lat.
	 * @param dLon Center lon.
	 * @param dRadius Radius of the circle
	 * @return Vector of TrafficIncidet(s)
	 * @throws SQLException 
	 */
	public Vector getAreaIncidents( double dLat, double dLon, double dRadius) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		try {					
			conn = getConnection();
			stmt = conn.createStatement();			
			// The circle query has no market filter and no impact filter, and it sorts by newest
			// update first.
			strSql = getAreaIncidentSql(dLat, dLon, dRadius);
			DbUtil.logSelect(strSql);
			
			rs = stmt.executeQuery(strSql);
			while (rs.next()) {
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident( rs, ti );
				vOut.addElement( ti );
			}
			return vOut;
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getAreaIncidents(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}   
	}

	/**
	 * Get the SQL statement for retrieving incidents based on the distance from a center point
	 * @param dLat
	 * @param dLon
	 * @param dRadius
	 * @return selection SQL statement
	 */
	private String getAreaIncidentSql(double dLat, double dLon, double dRadius) {
		// approximate degrees per mile
		double dUnit = 0.016;
		// Same distance test as the address variant, but without the region-name filter, so
		// incidents from any region inside the circle qualify.
		String strSql = "";
		strSql = strSql + getSelectSql();
		strSql = strSql + "from tn_traffic_incident t, ";
		strSql = strSql + "tn_itis_message i ";
		strSql = strSql + "where t.itis_msg_code = i.itis_msg_code(+) ";

		// Same sign handling as the address variant: a negative longitude such as -122.02 is
		// written as "t.lon +122.02" so that no "--" reaches the SQL.
		if (dLat > 0.0)
			strSql = strSql + "and (( sqrt((t.lat-" + dLat + ")*(t.lat-" + dLat + ") + ";
		else {
			dLat = -dLat;
			strSql = strSql + "and (( sqrt((t.lat+" + dLat + ")*(t.lat+" + dLat + ") + ";
		}
		if (dLon > 0.0)
			strSql = strSql + "(t.lon -" + dLon + ")*(t.lon-" + dLon + "))/" + dUnit + ") <= " + dRadius + ") ";
		else {
			dLon = -dLon;
			strSql = strSql + "(t.lon +" + dLon + ")*(t.lon+" + dLon + "))/" + dUnit + ") <= " + dRadius + ") ";
		}
		strSql = strSql + "order by t.update_time desc,t.impact_type desc , t.report_time desc ";
		return strSql;
	}
	
	/**
	 * Retrieve all traffic incidents for a circle area specified by a center
	 * and radius.
	 * 
	 * @param dLat
	 *            Center lat.
	 * @param dLon
	 *            Center lon.
	 * @param dRadius
	 *            Radius of the circle
	 * @return Vector of TrafficIncidet(s)
	 * @throws SQLException
	 */
	public Vector getAreaIncidents(double dLat, double dLon, double dRadius, int nImpact_type, int nOrder) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		try	{					
			conn = getConnection();
			stmt = conn.createStatement();			
			// The builder adds a minimum impact and one of five sort modes to the circle query.
			strSql = getAreaIncidentSql(dLat, dLon, dRadius, nImpact_type, nOrder);
			DbUtil.logSelect(strSql);
			
			rs = stmt.executeQuery(strSql);
			while (rs.next())
			{
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident( rs, ti );
				vOut.addElement( ti );
			}
			return vOut;
		} 
		catch (SQLException e)
		{
			DbUtil.log("TrafficManagerImpl::getAreaIncidents(), " + e );
			throw e;
		}
		finally 
		{
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

    /**
     * Get the SQL statement for retrieving incidents based on the distance from a center point
     * @param dLat
     * @param dLon
     * @param dRadius
     * @param nImpactType
     * @param nOrderBy 
     * @return selection SQL statement
     */
    private String getAreaIncidentSql(double dLat, double dLon, double dRadius, int nImpactType, int nOrderBy )
    {
        // approximate degrees per mile
        double dUnit = 0.016;
        // Mode 3 here puts report time first and update time second, which is the reverse of mode
        // 3 in the six-argument getAllIncidentSql.
        String strSql = "";
        strSql = strSql + getSelectSql();
        strSql = strSql + "from tn_traffic_incident t, ";
        strSql = strSql + "tn_itis_message i ";
        strSql = strSql + "where t.itis_msg_code = i.itis_msg_code(+) ";
        if (dLat > 0.0)
            strSql = strSql + "and (( sqrt((t.lat-" + dLat + ")*(t.lat-" + dLat + ") + ";
        else
        {
            dLat = -dLat;
            strSql = strSql + "and (( sqrt((t.lat+" + dLat + ")*(t.lat+" + dLat + ") + ";
        }
        if (dLon > 0.0)
            strSql = strSql + "(t.lon -" + dLon + ")*(t.lon-" + dLon + "))/" + dUnit + ") <= " + dRadius + ") ";
        else
        {
            dLon = -dLon;
            strSql = strSql + "(t.lon +" + dLon + ")*(t.lon+" + dLon + "))/" + dUnit + ") <= " + dRadius + ") ";
        }
        
        // Only a positive minimum impact adds a filter, as in the market queries.
        if ( nImpactType > 0 )
        {
            strSql = strSql + "and t.impact_type >= " + nImpactType + " ";
        }
        
        if ( nOrderBy == 1 )
        {
            strSql = strSql + "order by t.region_name, t.update_time desc,t.impact_type desc , t.report_time desc ";
        }
        else if ( nOrderBy == 2 )
        {
            strSql = strSql + "order by t.main_road, t.update_time desc,t.impact_type desc , t.report_time desc ";
        }
        else if ( nOrderBy == 3 )
        {
            strSql = strSql + "order by t.report_time desc, t.update_time desc,t.region_name, t.impact_type desc   ";
        }
        else if ( nOrderBy == 4 )
        {
            strSql = strSql + "order by t.impact_type desc , t.update_time desc,t.region_name,  t.report_time desc ";
        }
        else
        {
            strSql = strSql + "order by t.impact_type desc , t.update_time desc,t.report_time desc ";
        }
        return strSql;
    }
    
    /**
	 * Retrieve all traffic incidents for the specified route.
	 * 
	 * @param ShapePts pts
	 *            Shape points of the route
	 * @param int nImpact_type Minimum impact_type
	 * @return Vector of TrafficIncidet(s)
	 * @throws SQLException
	 */
	public Vector getRouteTraffic(ShapePts pts, int nImpact_type, int nOrderBy) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		// Uses the same first-seen ordering map and adjacent-duplicate skip as the one-argument
		// getRouteTraffic.
		Map ht = new LinkedHashMap();
		try {			
			strSql = getSelectSql();
			strSql = strSql + "from tn_traffic_incident t, ";
			strSql = strSql + "tn_itis_message i ";			

			Vector vLocations = getLocationIncidentsNearRoute(pts);
			String strCond = orClauseFromLocations(vLocations);
			if (strCond.length() > 0)
				strCond = " and (" + strCond + ")";
			else
				strCond = " and 1=0 ";
			// Unlike the other builders, this one always adds the impact condition, so 0 keeps
			// every non-negative impact and a row with null impact_type is dropped.
			strCond = strCond + " and t.impact_type>=" + nImpact_type + " ";
			strSql = strSql + "where t.itis_msg_code = i.itis_msg_code(+) "
					+ strCond;
			if ( nOrderBy == 1 )
			{
				strSql = strSql + "order by t.region_name, t.update_time desc,t.impact_type desc , t.report_time desc ";
			}
			else if ( nOrderBy == 2 )
			{
				strSql = strSql + "order by t.main_road, t.update_time desc,t.impact_type desc , t.report_time desc ";
			}
			else if ( nOrderBy == 3 )
			{
				strSql = strSql + "order by t.report_time desc, t.update_time desc,t.region_name, t.impact_type desc   ";
			}
			else if ( nOrderBy == 4 )
			{
				strSql = strSql + "order by t.impact_type desc , t.update_time desc,t.region_name,  t.report_time desc ";
			}
			else
			{
				strSql = strSql + "order by t.impact_type desc , t.update_time desc,t.report_time desc ";
			}
			// The connection is taken only after the strip search, which used and released its
			// own.
			conn = getConnection();
			stmt = conn.createStatement();			
			DbUtil.logSelect(strSql);
			rs = stmt.executeQuery(strSql);

			long lLastIncId = 0;
			while (rs.next()) {
				if (lLastIncId > 0
						&& lLastIncId == rs.getLong("incident_id"))
					continue;

				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident(rs, ti);
				lLastIncId = rs.getLong("incident_id");
				ht.put(new Long(ti.getIncId()), ti);
			}

			// As in the one-argument getRouteTraffic, the ORDER BY chosen above is kept.
			Iterator it = ht.entrySet().iterator();
			while (it != null && it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				vOut.addElement(entry.getValue());
			}
			return vOut;
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImp::getRouteTraffic(), " + e);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * Add new traffic alerts to tn_alert_status
	 * @throws SQLException
	 */
	public void addNewAlerts() throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String dayOfWeek = null;
		String strSql = null;

		try {
			conn = getConnection();
			// Yields the current day's lower-case abbreviation followed by an underscore, such as
			// "mon_", which is pasted before "start" and "end" to name that day's schedule
			// columns, such as mon_start; the result depends on the database's date language.
			strSql = "select lower(to_char(sysdate, 'DY'))||'_' day from dual";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			if(rs.next()) {
				dayOfWeek = rs.getString("day");
			}
		} catch (SQLException e) {
			Global.P("TrafficManagerImp::addNewAlerts, " + strSql + e.toString());
			DbUtil.cleanUp( conn, stmt, rs );
			throw e;
		}

		// The union joins two cases: types 1 and 2 match incidents by region or by main road in
		// the same market, and type 3 matches them through the user's route rows. An alert
		// qualifies when the current time, shifted by its timezone (MST +1 hour, CST +2, EST +3,
		// others none), lies in today's window or in its start_time to end_time range. Zero-padded
		// text keeps string order equal to time order, and the range ignores the year. not exists
		// stops the same alert and incident pair from being inserted again on later runs.
		strSql = "insert into tn_alert_status" +
		"(user_id,market,name,type,alert_id,trip_id,location_id,incident_id) " +
		"select a.user_id user_id, a.market market, a.name city_name, " +
		"a.type type, a.alert_id alert_id, a.trip_id trip_id, " +
		"b.location_id location_id, b.incident_id incident_id " +
		"from tn_my_traffic a, tn_traffic_incident b " +
		"where ( (a.name = b.region_name and a.market = b.market and a.type = 1) " +
		"or (a.name = b.main_road and a.market = b.market and a.type = 2) ) " +
		"and a.alert_id in (select alert_id from tn_traffic_alert where " +
		"((to_char(" + dayOfWeek + "start,'HH24:MI:SS') < decode(timezone,'MST',to_char(sysdate+1/24,'HH24:MI:SS'),"+
		"'CST',to_char(sysdate+2/24,'HH24:MI:SS'),'EST',to_char(sysdate+3/24,'HH24:MI:SS'),to_char(sysdate,'HH24:MI:SS'))) "+
		"and "+
		"(to_char(" + dayOfWeek + "end,'HH24:MI:SS') > decode(timezone,'MST',to_char(sysdate+1/24,'HH24:MI:SS'),"+
		"'CST',to_char(sysdate+2/24,'HH24:MI:SS'),'EST',to_char(sysdate+3/24,'HH24:MI:SS'),to_char(sysdate,'HH24:MI:SS')))) "+
		"or ("+
		"(to_char(start_time,'MM:DD:HH24:MI:SS') < decode(timezone,'MST',to_char(sysdate+1/24,'MM:DD:HH24:MI:SS'),"+
		"'CST',to_char(sysdate+2/24,'MM:DD:HH24:MI:SS'),'EST',to_char(sysdate+3/24,'MM:DD:HH24:MI:SS'),"+
		"to_char(sysdate,'MM:DD:HH24:MI:SS'))) "+
		"and "+
		"(to_char(end_time,'MM:DD:HH24:MI:SS') > decode(timezone,'MST',to_char(sysdate+1/24,'MM:DD:HH24:MI:SS'),"+
		"'CST',to_char(sysdate+2/24,'MM:DD:HH24:MI:SS'),'EST',to_char(sysdate+3/24,'MM:DD:HH24:MI:SS'),"+
		"to_char(sysdate,'MM:DD:HH24:MI:SS'))))) "+
		"and not exists (select 'x' from tn_alert_status d " +
			"where a.alert_id=d.alert_id and b.incident_id=d.incident_id)" +
		"union " +
		"select a.user_id user_id, a.market market, a.name name, " +
		"a.type type, a.alert_id alert_id, a.trip_id trip_id, " +
		"c.location_id location_id, c.incident_id incident_id " +
		"from tn_my_traffic a, tn_traffic_route b, tn_traffic_incident c " +
		"where a.user_id = b.user_id and a.trip_id = b.trip_id " +
		"and b.location_id = c.location_id and b.market = c.market and a.type = 3 " +
		"and a.alert_id in " +
		"(select alert_id from tn_traffic_alert where ("+
		"(to_char("+dayOfWeek+"start,'HH24:MI:SS') < decode(timezone,'MST',to_char(sysdate+1/24,'HH24:MI:SS'),"+
		"'CST',to_char(sysdate+2/24,'HH24:MI:SS'),'EST',to_char(sysdate+3/24,'HH24:MI:SS'),to_char(sysdate,'HH24:MI:SS'))) "+
		"and "+
		"(to_char("+dayOfWeek+"end,'HH24:MI:SS') > decode(timezone,'MST',to_char(sysdate+1/24,'HH24:MI:SS'),"+
		"'CST',to_char(sysdate+2/24,'HH24:MI:SS'),'EST',to_char(sysdate+3/24,'HH24:MI:SS'),to_char(sysdate,'HH24:MI:SS')))) "+
		"or ("+
		"(to_char(start_time,'MM:DD:HH24:MI:SS') < decode(timezone,'MST',to_char(sysdate+1/24,'MM:DD:HH24:MI:SS'),"+
		"'CST',to_char(sysdate+2/24,'MM:DD:HH24:MI:SS'),'EST',to_char(sysdate+3/24,'MM:DD:HH24:MI:SS'),"+
		"to_char(sysdate,'MM:DD:HH24:MI:SS'))) "+
		"and "+
		"(to_char(end_time,'MM:DD:HH24:MI:SS') > decode(timezone,'MST',to_char(sysdate+1/24,'MM:DD:HH24:MI:SS'),"+
		"'CST',to_char(sysdate+2/24,'MM:DD:HH24:MI:SS'),'EST',to_char(sysdate+3/24,'MM:DD:HH24:MI:SS'),"+
		"to_char(sysdate,'MM:DD:HH24:MI:SS'))))) "+
		"and not exists (select 'x' from tn_alert_status d " +
			"where a.alert_id=d.alert_id and c.incident_id=d.incident_id)";

		DbUtil.logChange(strSql);
		
		try {
			// Reuses the connection from the day query and releases it in finally; if the day
			// query failed, the connection was already released before the rethrow.
			DbUtil.execSql(conn, strSql);
		} catch (SQLException e) {
			Global.P("TrafficManagerImp::addNewAlerts, " + strSql + e.toString());
			throw e;
		} finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
	}

	/**
	 * Retrieve alerts from table tn_alert_status
	 * @return Vector alerts
	 * @throws SQLException 
	 */
	public Vector getAlerts() throws SQLException {
		Vector alerts = new Vector();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = null;
		String strUpdSql = null;
		
		try {
			conn = getConnection();
			
			// Mark alerts still confirmed from last time as failed
			strUpdSql = "update tn_alert_status set status = 'FAILED' where status = 'CONFIRMED'";
			// Order matters: entries still CONFIRMED from the previous call become FAILED first,
			// and only then do NEW entries become CONFIRMED; in the reverse order the fresh
			// entries would fail at once. setAlertStatus can move an entry out of CONFIRMED before
			// the next call.
			DbUtil.execSql(conn, strUpdSql);
			
			// Confirm these alerts, which are good to send out
			strUpdSql = "update tn_alert_status set status = 'CONFIRMED' where status = 'NEW'";
			DbUtil.execSql(conn, strUpdSql);
			
		} catch (SQLException e) {
			Global.P("TrafficManagerImp::getAlerts, " + strUpdSql + e.toString());
			DbUtil.cleanUp( conn );
			throw e;
		}
		
		try {
			// Joins each confirmed status row back to its incident by incident id and by the same
			// type rules used when the row was created, plus the alert for its email and the
			// outer-joined message text.
			strSql = "select a.main_road main_road, a.cross_road1 cross_road, " +
					"a.region_name city, a.incident_descr descr, " +
					"a.report_time report_time, a.update_time update_time, " +
					"a.expected_endtime end_time, a.travel_direction direction, " +
					"b.name name, b.user_id user_id, b.type type, " +
					"b.location_id location_id, b.alert_id alert_id, " +
					"b.trip_id trip_id, b.market market, b.status status, b.incident_id incident_id, " +
					"c.email email, d.message message " +
					"from tn_traffic_incident a, tn_alert_status b, tn_traffic_alert c, tn_itis_message d " +
					"where ( (a.region_name = b.name and a.market = b.market and b.type = 1)" +
					" or (a.main_road = b.name and a.market = b.market and b.type = 2)" +
					" or (a.location_id = b.location_id and a.market = b.market and b.type = 3))" +
					" and b.alert_id = c.alert_id and a.incident_id = b.incident_id and " +
					"a.itis_msg_code = d.itis_msg_code(+) " +
					"and b.status = 'CONFIRMED' ";
			
			DbUtil.logSelect(strSql);
			stmt = conn.createStatement();
			// Each row becomes one TrafficAlertMsg; the column aliases above are the names
			// setAlertMsg reads.
			rs = stmt.executeQuery(strSql);
			while (rs.next()) {
					TrafficAlertMsg tam = new TrafficAlertMsg();
					setAlertMsg(tam, rs);
					alerts.addElement(tam);
			}
		} catch (SQLException e) {
			Global.P("TrafficManagerImp::getAlerts, " + strSql + e.toString());
			throw e;
		} finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
		return alerts;
	}

	/**
	 * Update the status of a given alert 
	 * @param tam TrafficAlertMsg
	 * @param status String
	 * @return boolean True if operation succeeded
	 * @throws SQLException
	 */
	public boolean setAlertStatus(TrafficAlertMsg tam, String status) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		String strSql = null;
		
		try {
			conn = getConnection();
			// The status is upper-cased, so "sent" is stored as "SENT"; the result is true when at
			// least one row matched all four keys.
			strSql = "update tn_alert_status set status = " +
				DbUtil.toValue(status.toUpperCase()) +
				" where user_id = " + tam.getUserId() + " and alert_id = " + 
				tam.getAlertId() + " and location_id = " + tam.getLocationId() +
				" and incident_id = " + tam.getIncidentId();
			long rowCount = DbUtil.execSql(conn, strSql);
			return rowCount > 0;
		} catch (SQLException e) {
			Global.P("TrafficManagerImp::setAlertStatus, " + strSql + e.toString());
			throw e;
		} finally {
			DbUtil.cleanUp( conn, stmt, null );
		}
	}
	
	/**
	 * Load information into the alert message
	 * @param TrafficAlertMsg tam
	 * @param ResultSet rs
	 * @throws SQLException
	 */
	private void setAlertMsg(TrafficAlertMsg tam, ResultSet rs) throws SQLException {
		try {
			// The SHORT date and time style in the JVM's default zone formats every timestamp in
			// the message.
			DateFormat df =
				DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			df.setTimeZone( TimeZone.getDefault() );
			tam.setUserId( rs.getLong("user_id") );
			tam.setMarket( rs.getString("market") );
			tam.setName( rs.getString("name") );
			tam.setEmail( rs.getString("email") );
			tam.setCity( rs.getString("city") );
			tam.setTripId( rs.getLong("trip_id") );
			tam.setLocationId( rs.getLong("location_id") );
			tam.setAlertId( rs.getLong("alert_id") );
			tam.setIncidentId( rs.getLong("incident_id") );
			tam.setStatus( rs.getString("status") );
			
			// The description joins the message, the incident text and the expected end time, when
			// there is one, with HTML line breaks.
			tam.setDesc(rs.getString("message") + " <br> " +
						rs.getString("descr") + (rs.getTimestamp("end_time") == null ? "" : " <br> Expected to end at " +
						df.format(rs.getTimestamp("end_time"))));
						
			// The update time falls back to the report time, and then to a fixed text when neither
			// is set.
			String updateTime = null;
			if ( rs.getTimestamp("update_time") != null ) {
				updateTime = df.format(rs.getTimestamp("update_time"));
			}
			if ( updateTime == null && rs.getTimestamp("report_time") != null ) {
				updateTime = df.format(rs.getTimestamp("report_time"));
			}
			if ( updateTime == null ) {
				updateTime = "No Time Reported!";
			}
			tam.setUpdateTime(updateTime);
			
			// The direction is appended to the road and the result trimmed, so an empty direction
			// leaves no trailing space; road "880", direction "S" and cross road "Main St" give
			// "880 S at Main St".
			String mainRdCrossSt = rs.getString("main_road") + " " +
			 rs.getString("direction");
			mainRdCrossSt = mainRdCrossSt.trim();
			
			if(rs.getString("cross_road") != null) {
				mainRdCrossSt += " at " + rs.getString("cross_road");
			}
			tam.setMainRdCrossSt(mainRdCrossSt);
		} catch (SQLException e) {
			Global.P("TrafficmanagerImp::setAlertMsg, " + e.toString());
			throw e;
		}
	} 

	/**
	 * Filter from an incidents list all those whose direction from the center
	 * is within dTheta degrees of the heading direction.
	 * @param vIncidents
	 * @param dLat
	 * @param dLon
	 * @param dTheta
	 * @return
	 */
	public Vector filterIncidentsWithHeading(Vector vIncidents, double dLat, double dLon, double dHeadingLat, double dHeadingLon, double dTheta) {
		// Keeps incidents whose bearing from the center lies within dTheta degrees of the bearing
		// to the heading point, measured as the angle between the two offset vectors in raw degree
		// units.
		Vector vRet = new Vector();
		Enumeration e = vIncidents.elements();
		while( e.hasMoreElements()) {
			TrafficIncident ti = (TrafficIncident)e.nextElement();
			double deltaIncidentLat = ti.getLat() - dLat;
			double deltaIncidentLon = ti.getLon() - dLon;
			double deltaHeadingLat = dHeadingLat - dLat;
			double deltaHeadingLon = dHeadingLon - dLon;
			
			double absIncident = deltaIncidentLat * deltaIncidentLat + deltaIncidentLon * deltaIncidentLon;
			double absHeading =  deltaHeadingLat * deltaHeadingLat + deltaHeadingLon * deltaHeadingLon; 
			
			// acos of the normalised dot product gives 0 to π. With dTheta 90, an incident
			// straight ahead (0) or square to the side (π/2) is kept and one behind (π) is
			// dropped. An incident exactly at the center makes the ratio NaN, the comparison
			// fails, and it is dropped.
			double dAngle = Math.acos((deltaIncidentLat * deltaHeadingLat + deltaIncidentLon * deltaHeadingLon) / Math.sqrt( absIncident * absHeading ));
			if (Math.abs( dAngle ) <= (dTheta * Math.PI / 180)) 
				vRet.addElement( ti );
		}
		return vRet;
	}
	
	/**
	 * Retrieve all traffic incidents for a circle area specified by a center and radius, facing the specified heading direction.
	 * @param dLat Center lat.
	 * @param dLon Center lon.
	 * @param dHeadingDirLat latitude of heading direction.
	 * @param dHeadingDirLon longitude of heading direction.
	 * @param strRoadName roadname. 
	 * @param dRadius Radius of the circle
	 * @param dTheta heading range is [ -dTheta + startHeading, dTheta + startHeading]
	 * @return Vector of TrafficIncidet(s)
	 * @throws SQLException 
	 */
	private Vector getHeadingIncidents(double dLat, double dLon, double dHeadingDirLat, double dHeadingDirLon, String strRoadName, double dRadius, double dTheta) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		try {					
			conn = getConnection();
			stmt = conn.createStatement();			
			// SQL applies the circle and road-name matching in the default order; the bearing
			// filter then runs in Java on the fetched list.
			strSql = getHeadingIncidentSql(dLat, dLon, strRoadName, dRadius);
			DbUtil.logSelect(strSql);
			
			rs = stmt.executeQuery(strSql);
			while (rs.next()) {
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident( rs, ti );
				vOut.addElement( ti );
			}
			return this.filterIncidentsWithHeading( vOut, dLat, dLon, dHeadingDirLat, dHeadingDirLon, dTheta );
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getAreaIncidents(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}   
	}

	private String getHeadingIncidentSql(double dLat, double dLon, String strRoad, double dRadius) {	
		// -1 adds no impact filter, since only values above 0 add one, and 0 picks the default
		// order in getOrderBy.
		return getHeadingIncidentSql(dLat, dLon, strRoad, dRadius, -1, 0);
	}

	public Vector getHeadingIncidents( double dLat, double dLon, double dHeading, String strRoadName, double dRadius, double dTheta ) throws SQLException {
		// The eight-argument overload turns the heading in degrees into a target point; -1 and 0
		// mean no impact filter and the default order.
		return getHeadingIncidents(dLat, dLon, dHeading, strRoadName, dRadius, dTheta, -1, 0);
	}

	private static double toCartesian(double dTrueHeading) {
		// Turns a compass heading, clockwise from north, into a math angle, counter-clockwise from
		// east: 0 gives 90, 90 gives 0, 290 gives -200 and then 160, and 360 gives -270 and then
		// 90. Values below -180 are lifted by one full turn.
		double dStdHeading = 90 - dTrueHeading;
		if (dStdHeading < -180)
			dStdHeading += 360;
		return dStdHeading;
	}
	
	private LatLonPoint toVector(double dHeadingStandard) {
		double dHeading = Math.toRadians(toCartesian(dHeadingStandard));
		// The sine goes into the latitude slot and the cosine into the longitude slot, so heading
		// 0 gives (1, 0), one unit north, and heading 90 gives (0, 1), one unit east.
		LatLonPoint ptVector = new LatLonPoint(Math.sin(dHeading),Math.cos(dHeading));
		return ptVector;
	}
	
	// build the SQL match conditions for each backslash-separated road name
	private String getHeadingRoadCriteria(String strRoad) {
		// Several road names can be given, separated by backslashes, and each becomes its own
		// group of conditions.
		StringTokenizer tokens = new StringTokenizer(strRoad, "\\");
		String strRet = "";
		while (tokens.hasMoreElements()) {
			// Single quotes are doubled so that each name can sit inside an SQL string literal.
			String next = tokens.nextToken().replace("'", "''");
			// translate with '@' as target replaces the first listed character by '@' and deletes
			// the others, and replace then removes '@', so each listed character is stripped; an
			// empty result becomes 'NOTHING'. The first branch matches numbered roads: a road made
			// only of unlisted characters must equal the token's stripped form, and a token
			// containing '/' must end in the incident's direction, so "101/N" matches road 101
			// going N but not S, while "880" matches 880 in any direction. The second branch takes
			// other roads: dots are removed, "/N", "/S", "/E" or "/W" is appended, and either text
			// may contain the other, so "US-101/N" matches "101/N". The same two-way test runs on
			// the first cross road, wrapped in nvl because Oracle joins a null as empty text and
			// '%%' would match any token.
			strRet = strRet
				+ "( rtrim(ltrim(t.main_road))=nvl(replace(translate(t.main_road,'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.%,+*#@!() -/','@'),'@',''),'NOTHING')  AND rtrim(ltrim(t.main_road)) = nvl(replace(translate('"
				+ next
				+ "','ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.%,+*#@!() -/','@'),"
				+ "'@',''),'NOTHING') "
				+ " AND ('"
				+ next
				+ "' like '%'||decode(rtrim(ltrim(t.travel_direction)),'N','/N','S','/S','E','/E','W','/W','') "
				+ " or '"
				+ next
				+ "' not like '%/%'"
				+ ") "
				+ ") "
				+ " OR "
				+ "("
				+ "rtrim(ltrim(t.main_road))!="
				+ "nvl(replace(translate(t.main_road,"
				+ "'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz. -/','@'),"
				+ "'@',''),'NOTHING') "
				+ " AND ("
				+ "replace(t.main_road,'.','')||decode(rtrim(ltrim(t.travel_direction)),'N','/N','S','/S','E','/E','W','/W','') "
				+ " like '%"
				+ next
				+ "%' or '"
				+ next
				+ "' like '%'||"
				+ "replace(t.main_road,'.','')||decode(rtrim(ltrim(t.travel_direction)),'N','/N','S','/S','E','/E','W','/W','')"
				+ "||'%'"
				+ " or "
				+ "nvl(replace(t.cross_road1,'.',''),'NOMATCH')"
				+ " like '%"
				+ next
				+ "%' or '"
				+ next
				+ "' like '%'||"
				+ "nvl(replace(t.cross_road1,'.',''),'NOMATCH')"
				+ "||'%'"
				+ "))";
			// Groups are joined with OR, and the caller wraps the whole list in parentheses so
			// that the OR stays inside the surrounding AND conditions.
			if ( tokens.hasMoreElements() ) 
				strRet = strRet + " or ";
		}
		return strRet;
	}
	
	private Vector getHeadingIncidents( double dLat, double dLon, 
		double dHeadingDirLat, double dHeadingDirLon, String strRoadName, double dRadius, double dTheta, 
		int nImpactType, int nSortBy ) throws SQLException {
		Connection conn = null;
		Statement stmt = null;	
		ResultSet rs = null;		
		String strSql = "";
		Vector vOut = new Vector();
		try {					
			conn = getConnection();
			stmt = conn.createStatement();			
			// Same flow as the seven-argument form, with the impact and sort mode passed on to the
			// SQL builder.
			strSql = getHeadingIncidentSql(dLat, dLon, strRoadName, dRadius, nImpactType, nSortBy);
			DbUtil.logSelect(strSql);
			
			rs = stmt.executeQuery(strSql);
			while (rs.next()) {
				TrafficIncident ti = new TrafficIncident();
				setTrafficIncident( rs, ti );
				vOut.addElement( ti );
			}
			return this.filterIncidentsWithHeading( vOut, dLat, dLon, dHeadingDirLat, dHeadingDirLon, dTheta );
		} 
		catch (SQLException e) {
			DbUtil.log("TrafficManagerImpl::getAreaIncidents(), " + e );
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}   
	}
	
	/**
	 * Retrieve all traffic incidents for a circle area specified by a center and radius, facing the specified heading direction.
	 * @param dLat Center lat.
	 * @param dLon Center lon.
	 * @param dHeading Starting direction in true heading.
	 * @param dRadius Radius of the circle
	 * @param nImpactType
	 * @param nSortBy
	 * @return Vector of TrafficIncidet(s)
	 * @throws SQLException 
	 */
	public Vector getHeadingIncidents( double dLat, double dLon, double dHeading, String strRoadName, double dRadius, double dTheta, int nImpactType, int nSortBy ) throws SQLException {
		// add combines the center with the unit vector from toVector, and the result serves as the
		// reference bearing; only its direction from the center matters, because the filter
		// normalises both vectors.
		LatLonPoint heading = new LatLonPoint( dLat, dLon ).add( toVector( dHeading ));
		return this.getHeadingIncidents( dLat, dLon, heading.getLat(), heading.getLon(), strRoadName, dRadius, dTheta, nImpactType, nSortBy );
	}

	private String getHeadingIncidentSql(double dLat, double dLon, String strRoad, double dRadius, int nImpactType, int nOrderBy)
    {
        // approximate degrees per mile
        double dUnit = 0.016;
        String strSql = "";
        strSql = strSql + getSelectSql();
        strSql = strSql + "from tn_traffic_incident t, ";
        strSql = strSql + "tn_itis_message i ";
        strSql = strSql + "where t.itis_msg_code = i.itis_msg_code(+) ";
        if (dLat > 0.0)
            strSql = strSql + "and (( sqrt((t.lat-" + dLat + ")*(t.lat-" + dLat + ") + ";
        else
        {
            dLat = -dLat;
            strSql = strSql + "and (( sqrt((t.lat+" + dLat + ")*(t.lat+" + dLat + ") + ";
        }
        if (dLon > 0.0)
            strSql = strSql + "(t.lon -" + dLon + ")*(t.lon-" + dLon + "))/" + dUnit + ") <= " + dRadius + ") ";
        else
        {
            dLon = -dLon;
            strSql = strSql + "(t.lon +" + dLon + ")*(t.lon+" + dLon + "))/" + dUnit + ") <= " + dRadius + ") ";
        }
        // The road criteria are joined to the distance test as one parenthesised group.
        strSql = strSql + " and (" + this.getHeadingRoadCriteria(strRoad) + ") ";
        
        if ( nImpactType > 0 )
        {
            strSql = strSql + "and t.impact_type >= " + nImpactType + " ";
        }

		// getOrderBy uses the same five modes as the seven-argument getAllIncidentSql, with update
		// time always descending where that builder would use strOrder.
		strSql = strSql + getOrderBy(nOrderBy);
        return strSql;
    }

	private String getOrderBy(int nOrderBy) {
		// Modes 1 and 2 sort by upper-cased region or by main road first; 3 and the default sort
		// by impact descending, then newest update; 4 sorts by impact ascending.
		if ( nOrderBy == 1 )
        {
			return "order by Upper(t.region_name),t.update_time desc , t.impact_type desc , t.update_time  ";
        }
        else if ( nOrderBy == 2 )
        {
			return "order by t.main_road,t.update_time desc , t.impact_type desc , t.update_time  ";
        }
        else if ( nOrderBy == 3 )
        {
			return "order by  t.impact_type desc,t.update_time  desc  , t.region_name asc ";
        }
        else if ( nOrderBy == 4 )
        {
			return "order by t.impact_type ,t.update_time desc, t.region_name asc,  t.update_time desc ";
        }
        return "order by  t.impact_type desc ,t.update_time  desc  ";
	}

}
