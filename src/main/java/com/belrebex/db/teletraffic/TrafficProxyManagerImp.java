/*
 * Implements the two proxy queries by joining tn_traffic_incident, tn_itis_msg_type and
 * tn_location and copying each row into an IncidentReport. The SELECT list comes from three
 * column-list helpers in a fixed order, and that order fixes result positions 1 to 17 used by the
 * mapping loops. Each call takes its own connection from the "mypna" pool and releases it in
 * finally, and the class holds no fields, so calls share no state.
 */
package com.belrebex.db.teletraffic;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Global;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class TrafficProxyManagerImp implements TrafficProxyManager{
    public TrafficProxyManagerImp()
    {
    }
            /* main external methods */
        /* get Entire Traffic List */
    public Vector  getAllIncidents(String aMarket)
    throws SQLException {
        // A null market returns null instead of an empty Vector, so callers must tell "no input"
        // apart from "no rows".
        if (null == aMarket)
        {
            return null;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String strSql = "";

        // When no rows match, this empty Vector is returned, not null.
        Vector vOut = new Vector();

        try {
            conn = getConnection();

            // Builds the SELECT list: columns 1 to 12 come from the traffic list, 13 is the
            // message text, and 14 to 17 are name, xstreet, alias and area. Reordering any helper
            // shifts every index in the loop below.
            strSql = strSql + "select ";
            strSql = strSql + getTrafficColumnList() + ",";
            strSql = strSql + getITISMsgTypeColumnList() + ",";
	    strSql = strSql + getLocationColumnList() + " from tn_traffic_incident t,  ";
            strSql = strSql + "tn_itis_msg_type i, tn_location l where ";
            strSql = strSql + "(t.market = ?) and ";
	    // Joins each incident to its location and its message type. Incidents with no matching row
	    // in either table are dropped.
	    strSql = strSql + "(t.location_id = l.location_id) and";
	    strSql = strSql + " ( t.itis_msg_code = i.code)";
            stmt = conn.prepareStatement(strSql);
            // The market is bound as parameter 1, the only placeholder in this query.
            stmt.setString(1, aMarket);
	    Global.P(2,"Here");
            rs = stmt.executeQuery();

            while (rs.next()) {
	        IncidentReport aInc = new IncidentReport();
                // Positions 1 to 12 follow getTrafficColumnList in order. For example, 4 is
                // backup_road and 12 is diversion.
                aInc.setUpdateTime(rs.getTimestamp(1));
                aInc.setExpectedEndTime(rs.getTimestamp(2));
                aInc.setReportTime(rs.getTimestamp(3));
		aInc.setBackUp(rs.getString(4));
		aInc.setRamp(rs.getLong(5));
                aInc.setImpactType(rs.getLong(6));
                aInc.setIncidentDescr(rs.getString(7));
                aInc.setDuration(rs.getLong(8));
                aInc.setTravelDir(rs.getString(9));
				aInc.setLocQualifier(rs.getLong(10));
                aInc.setExtendDir(rs.getLong(11));
                aInc.setDiversion(rs.getLong(12));
                // Position 13 is the message column of tn_itis_msg_type.
                aInc.setITIMsg(rs.getString(13));
		// Positions 14 to 17 are the location's name, xstreet, alias and area, in
		// getLocationColumnList order.
		aInc.setMainRoad(rs.getString(14));
		aInc.setCrossStr(rs.getString(15));
		aInc.setCrossStr2(rs.getString(16));
		aInc.setAreaName(rs.getString(17));
                vOut.addElement(aInc);
            }
            return vOut;
        } catch (SQLException e) {
            // The failure is logged, then rethrown as a new SQLException carrying only the
            // original message text.
            DbUtil.log("TrafficManagerImpl::getAllIncidents(), " + e);
            throw new SQLException(e.getMessage());
        } finally {
            // Runs on success and on failure, so the connection, statement and result set
            // always go to DbUtil.cleanUp.
            DbUtil.cleanUp(conn, stmt, rs);
        }
     }
    /* get Entire Highway Traffic List */
    public Vector getHighwayIncidents(String aMarket, String aRoadName)
    throws SQLException {
        // Either argument being null returns null before any connection is taken.
        if (null == aMarket || null == aRoadName)
        {
            return null;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String strSql = "";

        Vector vOut = new Vector();

        try {
            conn = getConnection();

            strSql = strSql + "select ";
            strSql = strSql + getTrafficColumnList() + ",";
            strSql = strSql + getITISMsgTypeColumnList() + ",";
				strSql = strSql + getLocationColumnList() + " from tn_traffic_incident t,  ";
            strSql = strSql + "tn_itis_msg_type i, tn_location l where ";
            strSql = strSql + "(t.market = ?) and ";
			strSql = strSql + "(t.location_id = l.location_id) and";
			// The last condition keeps rows whose name appears among tn_location names equal to
			// the bound road name, so only an exact text match on the road name passes.
			strSql = strSql + " ( t.itis_msg_code = i.code) and ";
			// The market and the road name are bound as parameters 1 and 2, not pasted into the SQL.
			strSql = strSql + " name in (select name from tn_location" +
					" where name = ?)";

            stmt = conn.prepareStatement(strSql);
            stmt.setString(1, aMarket);
            stmt.setString(2, aRoadName);
            rs = stmt.executeQuery();

            while (rs.next()) {
				IncidentReport aInc = new IncidentReport();
                aInc.setUpdateTime(rs.getTimestamp(1));
                aInc.setExpectedEndTime(rs.getTimestamp(2));
                aInc.setReportTime(rs.getTimestamp(3));
				aInc.setBackUp(rs.getString(4));
			 	aInc.setRamp(rs.getLong(5));
                aInc.setImpactType(rs.getLong(6));
                aInc.setIncidentDescr(rs.getString(7));
                aInc.setDuration(rs.getLong(8));
                aInc.setTravelDir(rs.getString(9));
				aInc.setLocQualifier(rs.getLong(10));
                aInc.setExtendDir(rs.getLong(11));
                aInc.setDiversion(rs.getLong(12));
                aInc.setITIMsg(rs.getString(13));
				aInc.setMainRoad(rs.getString(14));
				aInc.setCrossStr(rs.getString(15));
				aInc.setCrossStr2(rs.getString(16));
				aInc.setAreaName(rs.getString(17));
                vOut.addElement(aInc);
            }
            return vOut;
        } catch (SQLException e) {
            // Same log-and-rethrow pattern as getAllIncidents. finally still releases all three
            // resources.
            DbUtil.log("TrafficManagerImpl::getHighwayIncidents(), " + e);
            throw new SQLException(e.getMessage());
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

                    /* utilities */

    private Connection getConnection()
    throws SQLException {
		// Takes a connection from the pool named "mypna" and measures how long that takes. A pool
		// failure is rethrown as a new SQLException with the same message.
		try {
			long lStart = System.currentTimeMillis();
	   		Connection conn = DbUtil.getConnectionFromPool("mypna");
	   		Global.P(2,"conn to db: " + (System.currentTimeMillis()-lStart) + " ms");
	   		return conn;
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}
    // get Traffic Column List
    private String getTrafficColumnList() {
        // The list ends with "diversion " and no comma, because callers append "," between column
        // lists. Adding a column means adding it here and shifting the result-set indices in both
        // query methods.
        String strColumns = "";
        strColumns = strColumns + "update_time, " ;
        strColumns = strColumns + "expected_endtime, " ;
        strColumns = strColumns + "report_time, " ;
		strColumns = strColumns + "backup_road, ";
		strColumns = strColumns + "ramp, ";
        strColumns = strColumns + "impact_type, ";
        strColumns = strColumns + "incident_descr, " ;
        strColumns = strColumns + "duration, " ;
        strColumns = strColumns + "travel_direction, ";
        strColumns = strColumns + "loc_qualifier, ";
        strColumns = strColumns + "extent_direction, ";
        strColumns = strColumns + "diversion ";
        return strColumns;
    }

    // get ITIS Message Type Column List
    private String getITISMsgTypeColumnList(){
         // A single column, so it occupies exactly one result position, 13.
         String strColumns = "";
         strColumns = strColumns + "message ";
         return strColumns;
    }
    // get Location Column List
    private String getLocationColumnList(){
         // Four location columns fill positions 14 to 17 and end without a comma, because the
         // callers append " from ..." directly after.
         String strColumns = "";
		 strColumns = strColumns + "name, ";
		 strColumns = strColumns + "xstreet, ";
		 strColumns = strColumns + "alias, ";
         strColumns = strColumns + "area ";
         return strColumns;

	}

                         /* Test*/
    public static void main(String[] args) {
        // A manual test entry point: it runs getAllIncidents for market "SFO" and passes the
        // result, or the error message, to the output helpers.
        TrafficProxyManagerImp mgr = new TrafficProxyManagerImp();
        Vector vSegment = new Vector();

        try {
          Global.P(1, "traffic manager test: addTrafficIncident = " + mgr.getAllIncidents("SFO"));
        } catch (SQLException e) {
		  DbUtil.log("traffic manager test: " + e.getMessage() + "\n");
        }
   }

}
