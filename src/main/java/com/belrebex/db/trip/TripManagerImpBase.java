package com.belrebex.db.trip;

import com.belrebex.db.DbUtil;
import com.belrebex.db.StopUpperLimitException;
import com.belrebex.db.TripUpperLimitException;
import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.Address;
import com.belrebex.db.sequence.StopId;
import com.belrebex.db.sequence.TripId;
import com.belrebex.util.Timer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * implementation of CRUD db functions for manipulating trips and stops
 * all db functions must go through these functions
 * DbUtil contains utilities to construct valid SQL strings ready to be sent to DB
 *
 */

public class TripManagerImpBase implements TripManager {

	/**
	 * 0 means no user is set. countTrips rejects 0, so addTrip cannot store non-recent trips until
	 * a positive id is given.
	 */
	long m_lUserId = 0L;    // id of the user who owns this trip manager
	/**
	 * Only non-recent trips count toward this limit; recent trips never do.
	 */
	public static final int TRIP_LIMIT = 20; // max number of trips a user can have
	/**
	 * Every tn_trip_stop row of a trip counts toward this limit.
	 */
	public static final int STOP_LIMIT = 10; // max number of stops a trip can have

	public TripManagerImpBase() { }
	public TripManagerImpBase(long lUserId) { m_lUserId = lUserId; }
	public void setUserId(long lUserId) { m_lUserId = lUserId; }

	/*
	 * add a trip to db, this function also inserts the stops of a trip
	 * into tn_stop and tn_trip_stop
	 */
	public boolean addTrip(Trip trip) throws SQLException, TripUpperLimitException, StopUpperLimitException {
		if (null == trip) return false;

		Connection conn = null;
		String strSql = "";

		try {
			/*
			 * the trip limit only applies to non-recent trips
			 */
			if (!trip.isRecentTrip() && TRIP_LIMIT <= countTrips()) throw new TripUpperLimitException(); // throw exception if user has exceeded trip limit

			// start a tx
			conn = getConnection();
			conn.setAutoCommit(false);

			// 1. generate trip_id
			long lTripId = TripId.nextVal(conn);
			trip.setTripId(lTripId);
			// The trip is always stored under this manager's user, whatever id it carried before.
			trip.setUserId(m_lUserId);

	        // 2. insert to trip table (trip_id,user_id,label,trip_seq,last_access_time,option_id,recent_trip_ind,update_time,create_time)
			strSql = "insert into tn_trip ";
			strSql += "( trip_id,user_id,label,trip_seq,last_access_time," ;
			strSql += "option_id,recent_trip_ind,update_time,create_time ) ";
			strSql += "values ( ";
			strSql += trip.getTripId() + ", ";
			strSql += trip.getUserId() + ", ";
			strSql += DbUtil.toValue(trip.getLabel()) + ", ";
			strSql += trip.getTripSeq() + ", ";
			strSql += "null, ";	// last access time not set yet
			strSql += trip.getOptionId() + ", ";
			// Non-recent trips store null rather than 'N'; every query here treats null and 'N'
			// alike.
			strSql += trip.isRecentTrip() ? "'Y', " : "null, ";
			strSql += "sysdate, ";	// update time now
			strSql += "sysdate )"; // create time now
			DbUtil.execSql(conn, strSql);

			// insert all stops to trip as TripStop (trip_id,stop_id,stop_seq,update_time,create_time)
			Vector vStop = trip.getStops();
			int nIndex = 0;
			while(vStop != null && nIndex < vStop.size()) {
				Stop stop = (Stop) vStop.elementAt(nIndex);
				stop.setUserId(trip.getUserId());
				try {
					// stop_seq is 1-based, so the first stop in the vector gets 1. nIndex advances
					// only after a successful insert.
					addTripStop(conn, lTripId, nIndex + 1, stop);
					nIndex ++;
				}
				catch (StopUpperLimitException e2) {
					// Committing here keeps the trip row and every stop inserted before the limit
					// was reached. The SQLException handler below does not run for this exception,
					// so nothing is rolled back. The caller then gets StopUpperLimitException for
					// a trip that is already stored with part of its stops.
					conn.commit(); // commit the stops that have already been added to db
					throw new StopUpperLimitException();
				}
			}

			// commit the tx
			conn.commit();

		} catch (SQLException e) {
			if (conn != null) conn.rollback();
			DbUtil.logError("TripManagerImp::rollback, " + e);
			DbUtil.log(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
		}
		return true;
	}

	/*
	 * update a trip to db, this function also updates the stops of a trip
	 */
	public boolean updateTrip(Trip trip) throws SQLException {
		if (null == trip) return false;

		Connection conn = null;
		String strSql = "";

		try {
			// start a tx
			conn = getConnection();
			conn.setAutoCommit(false);

			// update trip table
			strSql = "update tn_trip set ";
			strSql += DbUtil.toSetValue("label", trip.getLabel()) + ", ";
			strSql += "trip_seq = " + trip.getTripSeq() + ", ";
			strSql += "option_id = " + trip.getOptionId() + ", ";
			strSql += "update_time = sysdate ";
			// user_id and recent_trip_ind are left unchanged.
			strSql += "where trip_id = " + trip.getTripId();
			DbUtil.execSql(conn, strSql);

			// update all stops to trip as TripStop (trip_id,stop_id,stop_seq,update_time,create_time)
			Vector vStop = trip.getStops();
			for (int nIndex = 0; vStop != null && nIndex < vStop.size(); nIndex ++) {
				Stop stop = (Stop) vStop.elementAt(nIndex);
				// Each stop is renumbered by its position, so moving a stop to the front of the
				// vector gives it stop_seq 1. Only existing trip-stop links matched by stop id are
				// updated; stops are neither added nor removed.
				updateTripStop(conn, trip.getTripId(), (nIndex + 1), stop);
			}

			conn.commit();

		} catch (SQLException e) {
			if (conn != null) conn.rollback();
			DbUtil.logError("TripManagerImp::rollback, " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
		}

		return true;
	}

	public boolean deleteTrip(long lTripId) throws SQLException {
		Connection conn = null;
		String strSql = "";

		CallableStatement stmt = null;
		try {
			// delete trip through stored procedure, which returns the number of affected rows
			conn = getConnection();
			strSql = "BEGIN mypna.delete_trip(:1,:2); END;";
			stmt = conn.prepareCall(strSql);
			stmt.setLong(1, lTripId);
			stmt.registerOutParameter(2, Types.NUMERIC);
			stmt.execute();
			long lAffectedRows = stmt.getLong(2);
			DbUtil.logChange(strSql + ", " + lAffectedRows + " rows affected");

			// If the procedure reports zero or fewer affected rows, the method returns false. The
			// finally block still releases the connection and the statement.
			if (lAffectedRows <= 0) return false;

		} catch (SQLException e) {
			DbUtil.logError("TripManagerImp::deleteTrip, " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, null);
		}
        return true;
	}

	public Vector fetchAllLabel() throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();

			// set up sql statement
			strSql += "select ";
			strSql += "label ";
			strSql += "from tn_trip ";
			// Returns only labels of non-recent trips belonging to this manager's user.
			strSql += "where user_id = " + m_lUserId + " ";
			strSql += "and (recent_trip_ind is null or recent_trip_ind = 'N') ";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect("TripManagerImp::fetchAllLabel query: " + strSql);

			// collect all trip labels
			Vector vTripLabel = new Vector();
			while(rs.next()) {
				String strTripLabel = new String();
				strTripLabel = rs.getString("label");
				vTripLabel.addElement(strTripLabel);
			}

			return vTripLabel;
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchAllLabel, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * fetch a list of trip objects with only trip_id and label for each one
	 */
	public Vector fetchLightTrips(long lUserId) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();

			// set up sql statement
			strSql += "select trip_id, label ";
			strSql += "from tn_trip ";
			// Filters by the user id passed in, not by m_lUserId.
			strSql += "where user_id = "+ lUserId + " ";
			strSql += "and ( recent_trip_ind is null or recent_trip_ind = 'N' ) ";
			strSql += "order by create_time desc"; // order is descending (latest added to oldest)
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect("fetchLightTrips query: " + strSql);

			// collect all trip labels and trip_id
			Vector vTrip = new Vector();
			while(rs.next()) {
				Trip trip = new Trip();
				trip.setTripId(rs.getLong("trip_id"));
				trip.setLabel(rs.getString("label"));
				vTrip.addElement(trip);
			}

			return vTrip;
		}
		catch (SQLException e) {
			DbUtil.logError("fetchLightTrips, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * fetch all non-recent trips under the current user
	 * return all trips (without stops) as a vector
	 */
	public Vector fetchAll(String strOrderBy) throws SQLException {
		try
		{
			// Sort order is always ascending here.
			return fetchTrips(m_lUserId, strOrderBy, true, false);
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchAll, " + e);
			throw e;
		}
	}

	/**
	* fetch all non-recent trips under the current user
	* return all trips (without stops) as a vector
	* ascendingOrder = false, descending order; ascendingOrder = true, ascending order
	*/
	public Vector fetchAllOrder(String strOrderBy, boolean isAscendingOrder) throws SQLException {
		try
		{
			return fetchTrips(m_lUserId, strOrderBy, isAscendingOrder, false);
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchAllOrder, " + e);
			throw e;
		}
	}

	/**
	 * fetch one trip object without the list of stops
	 */
	public Trip fetchOne(long lTripId) throws SQLException {
		// A user id of 0 turns off the owner filter, so this returns the trip whoever owns it.
		return fetchOneSecure(lTripId, 0L);
	}

	/*
	 * secure version of fetchOne
	 * get one trip object without the list of stops
	 * if a user id is given, only a trip owned by that user is returned
	 */
	public Trip fetchOneSecure(long lTripId, long lUserId) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = getConnection();

			strSql += "select ";
			strSql += "trip_id, ";
			strSql += "user_id, ";
			strSql += "label, ";
			strSql += "trip_seq, ";
			strSql += "option_id, ";
			strSql += "recent_trip_ind, ";
			strSql += "create_time, ";
			strSql += "last_access_time, ";
			strSql += "update_time ";
			strSql += "from tn_trip ";
			strSql += "where trip_id = " + lTripId;
			// secure version
			if (lUserId != 0L) strSql += " and user_id = " + lUserId;

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect("TripManagerImp::fetchOne query: " + strSql);

			Trip trip = null;
			if (rs.next()) {
				trip = new Trip();
				setTrip(rs, trip);
			}
			return trip;
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchOne, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/*
	 * check if a non-recent trip exists for this user
	 * (optionally with the given label)
	 */
	public boolean isTripExistingForUser(String strLabel, long lUserId) throws SQLException {
		Connection conn = null;
		String strSql = "";
		try {

			// set up db connection
			conn = getConnection();

			// set up sql statement
			strSql += "select count(*) ";
			strSql += "from tn_trip ";
			strSql += "where user_id = " + lUserId + " ";
			strSql += "and (recent_trip_ind is null or recent_trip_ind = 'N') ";
			// A null label counts all regular trips of the user.
			if (strLabel != null) strSql += "and label = " +
				DbUtil.toValue(strLabel);

			// make query and check the number of matched
			return (DbUtil.sqlCount(conn, strSql) > 0);
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchOne, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn);
		}
	}

	/*
	 * add a stop to a trip
	 * uses the given connection if any, otherwise runs in its own tx
	 */
	public boolean addTripStop(Connection conn, long lTripId, int nStopSeq, Stop stop) throws SQLException, StopUpperLimitException {
		Connection conn1 = null;
		String strSql = "";

		try {

			// The limit is checked before anything is written, so an existing count of 10 rejects
			// the next stop: 10 <= 10 throws, while 9 existing stops still allow a tenth. With a
			// caller's conn the count runs on it, so it sees the stops of its open transaction.
			if (STOP_LIMIT <= (conn != null ? countStops(conn, lTripId) : countStops(lTripId))) throw new StopUpperLimitException(); // throw exception if trip has exceeded stop limit

			// start a tx
			if (conn == null) {
				conn1 = getConnection();
				conn1.setAutoCommit(false);
			}

			// 1. generate a stop_id
			stop.setStopId(StopId.nextVal((conn != null ? conn : conn1)));

			// 2. add address to db (address manager)
			AbManagerImp abManager = new AbManagerImp(stop.getUserId());
			// The tn_stop insert below reads the address id from this same Address object after
			// this call, so the address must be stored first.
			abManager.addAddress((conn != null ? conn : conn1), stop.getAddress());

			// 3. insert to stop table (stop_id,label,user_id,address_id,recent_stop_ind,update_time,create_time)
			strSql = "insert into tn_stop ";
			strSql += "( stop_id,label,user_id,address_id,recent_stop_ind,update_time,create_time ) ";
			strSql += "values ( ";
			strSql += stop.getStopId() + ", ";
			strSql += DbUtil.toValue(stop.getLabel()) + ", ";
			strSql += stop.getUserId() + ", ";
			strSql += stop.getAddress().getAddressId() + ", ";
			strSql += stop.isRecentStop() ? "'Y', " : "null, ";
			strSql += "sysdate, ";
			strSql += "sysdate ";
			strSql += ")";
			DbUtil.execSql((conn != null ? conn : conn1), strSql);

			// 4. insert to trip stop (trip - stop relations) (trip_id,stop_id,stop_seq,update_time,create_time)
			strSql = "insert into tn_trip_stop ";
			strSql += "( trip_id,stop_id,stop_seq,update_time,create_time ) ";
			strSql += "values ( ";
			strSql += lTripId + ", ";
			strSql += stop.getStopId() + ", ";
			strSql += nStopSeq + ", ";
			// The link row starts with a null update_time; updateTripStop sets it later.
			strSql += "null, ";
			strSql += "sysdate ";
			strSql += ")";
			DbUtil.execSql((conn != null ? conn : conn1), strSql);

			// commit the tx
			if (conn1 != null) conn1.commit();

		} catch (SQLException e) {
			// With a caller's connection, nothing is rolled back or logged here; the exception
			// goes up to the caller's handler.
			if (conn1 != null) {
				conn1.rollback();
				DbUtil.logError("TripManagerImp::rollback1, " + e);
				DbUtil.logError(strSql);
			}
			throw e;
		} finally {
			// Only the connection opened here is cleaned up; a caller's conn stays open for
			// further work.
			DbUtil.cleanUp(conn1);
		}

		return true;
	}

	/*
	 * update a stop of a trip
	 */
	public boolean updateTripStop(Connection conn, long lTripId, int nStopSeq, Stop stop) throws SQLException {
		Connection conn1 = null;
		String strSql = "";
		try {

			// start a tx
			if (conn == null) {
				conn1 = getConnection();
				conn1.setAutoCommit(false);
			}

			// 1. update trip stop (trip - stop relations)
			strSql = "update tn_trip_stop set ";
			strSql += "stop_seq = " + nStopSeq + ", ";
			strSql += "update_time = sysdate ";
			strSql += "where trip_id = " + lTripId + " ";
			strSql += "and stop_id = " + stop.getStopId();
			DbUtil.execSql((conn != null ? conn : conn1), strSql);

			// 2. update stop table
			strSql = "update tn_stop set ";
			strSql += DbUtil.toSetValue("label", stop.getLabel()) + ", ";
			strSql += "user_id = " + stop.getUserId() + ", ";
			// Only the address reference changes; the address row itself is not updated here.
			strSql += "address_id = " + stop.getAddress().getAddressId() + ", ";
			strSql += "update_time = sysdate ";
			strSql += "where stop_id = " + stop.getStopId();
			DbUtil.execSql((conn != null ? conn : conn1), strSql);

			// commit the tx
			if (conn1 != null) conn1.commit();

		} catch (SQLException e) {
			if (conn1 != null) {
				conn1.rollback();
				DbUtil.logError("TripManagerImp::rollback2, " + e);
				DbUtil.logError(strSql);
			}
			throw e;
		} finally {
			DbUtil.cleanUp(conn1);
		}
		return true;
	}

	/*
	 * delete a stop through stored procedure
	 */
	public boolean deleteStop(long lStopId) throws SQLException {
		Connection conn = null;
		String strSql = "";
		try {
			conn = getConnection();

			strSql = "BEGIN mypna.delete_stop(" + lStopId + "); END;";
			DbUtil.execSql(conn, strSql);
		} catch (SQLException e) {
			DbUtil.logError("TripManagerImp::deleteStop, " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
		}
		return true;
	}

	/**
	 * get a list of stops for one trip
	 */
	public Vector fetchAllStop(long lTripId) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = getConnection();

			strSql += "select ";
			strSql += "s.stop_id, ";
			strSql += "s.user_id, ";
			strSql += "s.label, ";
			strSql += "s.recent_stop_ind, ";
			strSql += "s.update_time, ";
			strSql += "a.address_id, ";
			strSql += "a.lat, ";
			strSql += "a.lon, ";
			strSql += "a.street, ";
			strSql += "a.street2, ";
			strSql += "a.suite, ";
			strSql += "a.pobox, ";
			strSql += "a.city, ";
			strSql += "a.province, ";
			strSql += "a.postal_code, ";
			strSql += "a.country, ";
			strSql += "a.valid_ind, ";
			strSql += "a.geo_coding_source ";
			strSql += "from tn_trip_stop t, tn_stop s, tn_address a ";
			strSql += "where t.trip_id = " + lTripId + " ";
			strSql += "and t.stop_id = s.stop_id ";
			strSql += "and s.address_id = a.address_id ";
			// Stops come back in stop_seq order, the order in which addTrip numbered them.
			strSql += "order by t.stop_seq";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect("TripManagerImp::fetchAllStop query: " + strSql);

			Vector vStop = new Vector();
			while(rs.next()) {
				Stop stop = new Stop();
				setStop(rs, stop);
				vStop.addElement(stop);
			}

			return vStop;
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchAll, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * get a stop for a stopId
	 */
	public Stop fetchOneStop(long lStopId) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = getConnection();
			strSql += "select ";
			strSql += "s.stop_id, ";
			strSql += "s.user_id, ";
			strSql += "s.label, ";
			strSql += "s.recent_stop_ind, ";
			strSql += "s.update_time, ";
			strSql += "a.address_id, ";
			strSql += "a.lat, ";
			strSql += "a.lon, ";
			strSql += "a.street, ";
			strSql += "a.street2, ";
			strSql += "a.suite, ";
			strSql += "a.pobox, ";
			strSql += "a.city, ";
			strSql += "a.province, ";
			strSql += "a.postal_code, ";
			strSql += "a.country, ";
			strSql += "a.valid_ind, ";
			strSql += "a.geo_coding_source ";
			strSql += "from tn_stop s, tn_address a ";
			strSql += "where s.stop_id = " + lStopId + " ";
			strSql += "and s.address_id = a.address_id ";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect("TripManagerImp::fetchOneStop query: " + strSql);

			Stop stop = null;
			if(rs.next()) {
				stop = new Stop();
				setStop(rs, stop);
			}
			return stop;
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchOneStop " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/*
	 * get the number of trips under a user
	 */
	public int countTrips() throws SQLException {
		// A user id that is not positive is reported as SQLException, so callers see it as a
		// database error.
		if (m_lUserId <= 0L) throw new SQLException("TripManagerImp::countTrips, Invalid user id!");
		int nCount = 0;

		Connection conn = null;
		String strSql = "";

		try {
			conn = getConnection();

			strSql = "select count(*) from tn_trip where user_id = " + m_lUserId + " ";
			strSql += "and (recent_trip_ind is null or recent_trip_ind = 'N') ";
			nCount = DbUtil.sqlCount(conn, strSql);

		} catch (SQLException e) {
			DbUtil.logError("TripManagerImp::countTrips(), " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
		}

		return nCount;
	}

	/*
	 * get number of stops under a trip
	 */
	public int countStops(long lTripId) throws SQLException {
		// Trip ids must be positive; anything else is reported as SQLException.
		if (lTripId <= 0L) throw new SQLException("TripManagerImp::countStops, Invalid trip id =>" + lTripId);
		int nCount = 0;

		Connection conn = null;
		String strSql = "";

		try {
			conn = getConnection();

			strSql += "select count(*) ";
			strSql += "from tn_trip_stop ";
			strSql += "where trip_id = " + lTripId;

			nCount = DbUtil.sqlCount(conn, strSql);

		} catch (SQLException e) {
			DbUtil.logError("TripManagerImp::countStops(), " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
		}

		return nCount;
	}

	/*
	 * get number of stops under a trip, on the given connection
	 */
	private int countStops(Connection conn, long lTripId) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select count(*) from tn_trip_stop where trip_id = ?");
		ResultSet rs = null;
		try {
			stmt.setLong(1, lTripId);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			DbUtil.cleanUp(null, stmt, rs);
		}
	}

	/*
	 * fetch trips for a user (used for both regular trips and recent trips)
	 */
	Vector fetchTrips(long lUserId, String strOrderBy, boolean bAscendingOrder, boolean bRecentTrip) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = getConnection();

			// set up sql statement
			strSql += "select ";
			strSql += "trip_id, ";
			strSql += "user_id, ";
			strSql += "label, ";
			strSql += "trip_seq, ";
			strSql += "option_id, ";
			strSql += "recent_trip_ind, ";
			strSql += "last_access_time, ";
			strSql += "create_time, ";
			strSql += "update_time ";
			strSql += "from tn_trip ";
			strSql += "where user_id = " + lUserId + " ";
			if (bRecentTrip) {	// condition for recent trip
				// Recent trips ignore strOrderBy and bAscendingOrder and always sort by oldest
				// access first. Oracle places a null last_access_time, as written by
				// addRecentTrip, at the end of an ascending sort.
				strSql += "and recent_trip_ind = 'Y' order by last_access_time asc ";
			}
			else {	// condition for regular trip
				strSql += "and ( recent_trip_ind is null or recent_trip_ind = 'N' ) ";
				// Only names accepted by toTripColumn reach the ORDER BY clause. A null or unknown
				// name falls back to trip_seq, and the ASC or DESC suffix is still appended.
				String strOrderColumn = toTripColumn(strOrderBy);
				if (strOrderColumn == null) strSql += "order by trip_seq";
				else if ("label".equals(strOrderColumn))
					strSql += "order by upper(" + strOrderColumn + ")";
				else strSql += "order by " + strOrderColumn;
				if (bAscendingOrder) strSql += " ASC";
				else strSql += " DESC";
			}

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			DbUtil.logSelect("fetchTrips query: " + strSql);

			// collect all trips
			Vector vTrip = new Vector();
			while(rs.next()) {
				Trip trip = new Trip();
				setTrip(rs, trip);
				vTrip.addElement(trip);
			}

			return vTrip;
		}
		catch (SQLException e) {
			DbUtil.logError("fetchTrips, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/*
	 * returns the given name if it is a column of tn_trip, otherwise null
	 */
	private static String toTripColumn(String strName) {
		if (strName == null) return null;
		String[] columns = { "trip_id", "user_id", "label", "trip_seq", "option_id",
			"recent_trip_ind", "last_access_time", "create_time", "update_time" };
		for (int i = 0; i < columns.length; i++) {
			// The caller's spelling is returned, not the list entry, so matching ignores case but
			// the result keeps the caller's case. "LABEL" is accepted, yet it skips the upper()
			// wrapping in fetchTrips, which compares against the exact lowercase "label".
			if (columns[i].equalsIgnoreCase(strName)) return strName;
		}
		return null;
	}

	/**
	 * delete all recent trips for a user through stored procedure
	 */
	public boolean deleteAllRecentTrips(long lUserId) throws SQLException {
		Connection conn = null;
		String strSql = "";
		try {
			conn = getConnection();

			strSql = "BEGIN mypna.delete_user_trip(" + lUserId + ", 'Y' ); END;";
			DbUtil.execSql(conn, strSql);
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::deleteTrip, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn);
		}
		return true;
	}

	/*
	 * add a recent trip to db, this function also inserts the stops of a trip
	 * into tn_stop and tn_trip_stop
	 */
	public long addRecentTrip(Trip trip) throws SQLException, TripUpperLimitException {
		if (null == trip) return 0;

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			// start a tx
			conn = getConnection();
			conn.setAutoCommit(false);

			// 1. generate trip_id
			long lTripId = TripId.nextVal(conn);
			trip.setTripId(lTripId);

	        // 2. insert to trip table (trip_id,user_id,label,trip_seq,last_access_time,option_id,recent_trip_ind,update_time,create_time)
			strSql = "insert into tn_trip ";
			strSql += "( trip_id,user_id,label,trip_seq,last_access_time," ;
			strSql += "option_id,recent_trip_ind,update_time,create_time ) ";
			strSql += "values ( ";
			strSql += trip.getTripId() + ", ";
			// Unlike addTrip, the user id is taken from the trip as supplied and is not replaced
			// with m_lUserId, and no trip limit is checked.
			strSql += trip.getUserId() + ", ";
			strSql += DbUtil.toValue(trip.getLabel()) + ", ";
			strSql += trip.getTripSeq() + ", ";
			strSql += "null, ";	// last access time not set yet
			strSql += trip.getOptionId() + ", ";
			strSql += "'Y', ";
			strSql += "sysdate, sysdate )";
			DbUtil.execSql(conn, strSql);

			// insert all stops to trip as TripStop (trip_id,stop_id,stop_seq,update_time,create_time)
			Vector vStop = trip.getStops();
			int nIndex = 0;
			while(vStop != null && nIndex < vStop.size()) {
				Stop stop = (Stop) vStop.elementAt(nIndex);
				stop.setUserId(trip.getUserId());
				try {
					addTripStop(conn, lTripId, nIndex + 1, stop);
					nIndex ++;
				}
				catch (StopUpperLimitException e2) {
					// This is the same partial commit as in addTrip, but here the stop limit
					// reaches the caller as TripUpperLimitException. This is the only path on
					// which this method raises that exception.
					conn.commit(); // commit the stops that have already been added to db
					throw new TripUpperLimitException();
				}
			}

			// commit the tx
			conn.commit();

			// get update_time and create_time
			strSql = "select update_time, create_time from tn_trip ";
			strSql += "where trip_id = " + trip.getTripId();
			DbUtil.logSelect("TripManagerImp::addRecentTrip - strSql " + strSql);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);

			if(rs.next()) {
				trip.setUpdateTime(rs.getDate("update_time"));
				trip.setCreateTime(rs.getDate("create_time"));
			}

			// The in-memory flag is set to true, as stored.
			trip.setRecentTripInd(true);
			return lTripId;

		} catch (SQLException e) {
			// If the read-back after the commit fails, this rollback has nothing left to undo and
			// the trip stays stored.
			if (conn != null) conn.rollback();
			DbUtil.logError("TripManagerImp::rollback, " + e);
			DbUtil.log(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	public boolean deleteAllRecentStops(long lUserId) throws SQLException {
		Connection conn = null;
		String strSql = "";
		try {
			conn = getConnection();

			strSql = "BEGIN mypna.delete_user_stop(" + lUserId + ", 'Y' ); END;";
			DbUtil.execSql(conn, strSql);
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::deleteAllRecentStops, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn);
		}
		return true;
	}

	public Vector fetchAllRecentTrip(long lUserId) throws SQLException {
		try {
			// The ordering arguments have no effect for recent trips.
			return fetchTrips(lUserId, null, false, true);
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchAllRecentTrip, " + e);
			throw e;
		}
	}

	/**
	 * Sets last_access_time, the column fetchTrips uses to order recent trips.
	 */
	public boolean updateAccessedTime(Trip trip) throws SQLException {
		if (null == trip) return false;

		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		try {
			conn = getConnection();
			strSql = "update tn_trip set ";
			strSql += "last_access_time = sysdate ";
			strSql += "where trip_id = " + trip.getTripId();
			stmt = conn.prepareStatement(strSql);
			return (stmt.executeUpdate() > 0);
		}
		catch (SQLException e) {
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, null);
		}
	}

	/**
	 * Only last_access_time, the column recent trips are ordered by, is changed. The method returns
	 * false when no row has this trip id, and trip must not be null.
	 */
	public boolean touchRecentTrip(Trip trip) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		try {
			conn = getConnection();

			strSql = "update tn_trip set ";
			strSql += "last_access_time = sysdate ";
			strSql += "where trip_id = " + trip.getTripId();
			stmt = conn.prepareStatement(strSql);
			return (stmt.executeUpdate() > 0);
		}
		catch (SQLException e) {
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, null);
		}
	}

	public long addRecentStop(Stop stop) throws SQLException {
		// A null stop yields 0 instead of a stop id.
		if (stop == null) return 0;

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			// 1. generate a stop_id
			stop.setStopId(StopId.nextVal(conn));

			// 2. add address to db (address manager)
			AbManagerImp abManager = new AbManagerImp(stop.getUserId());
			Address addr = stop.getAddress();
			abManager.addAddress(conn, addr);

			// 3. insert to stop table (stop_id,label,user_id,address_id,recent_stop_ind,update_time,create_time)
			strSql = "insert into tn_stop ";
			strSql += "( stop_id,label,user_id,address_id,recent_stop_ind,update_time,create_time ) ";
			strSql += "values ( ";
			strSql += stop.getStopId() + ", ";
			strSql += DbUtil.toValue(stop.getLabel()) + ", ";
			strSql += stop.getUserId() + ", ";
			strSql += stop.getAddress().getAddressId() + ", ";
			strSql += stop.isRecentStop() ? "'Y', " : "null, ";
			strSql += "sysdate, ";
			strSql += "sysdate ";
			strSql += ")";
			DbUtil.execSql(conn, strSql);

			// commit the tx
			conn.commit();

			// get update time
			strSql = "select update_time from tn_stop ";
			strSql += "where stop_id = " + stop.getStopId();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			// This runs after the commit, on the same connection, to read the sysdate value stored
			// for the stop.
			if (rs.next()) stop.setUpdateTime(rs.getDate("update_time"));

			return stop.getStopId();

		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
				DbUtil.logError("TripManagerImp::rollback1, " + e);
				DbUtil.logError(strSql);
			}
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}


	/*
	 * get a list of all recent stops for a user
	 */
	public Vector fetchAllRecentStops(long lUserId) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();
			stmt = conn.createStatement();

			strSql += "select ";
			strSql += "s.stop_id, ";
			strSql += "s.user_id, ";
			strSql += "s.label, ";
			strSql += "s.recent_stop_ind, ";
			strSql += "s.update_time, ";
			strSql += "a.address_id, ";
			strSql += "a.lat, ";
			strSql += "a.lon, ";
			strSql += "a.street, ";
			strSql += "a.street2, ";
			strSql += "a.suite, ";
			strSql += "a.pobox, ";
			strSql += "a.city, ";
			strSql += "a.province, ";
			strSql += "a.postal_code, ";
			strSql += "a.country, ";
			strSql += "a.valid_ind, ";
			strSql += "a.geo_coding_source ";
			strSql += "from tn_stop s, tn_address a ";
			strSql += "where s.user_id = " + lUserId + " ";
			strSql += "and s.recent_stop_ind = 'Y' ";
			strSql += "and s.address_id = a.address_id ";
			// The oldest update comes first. touchRecentStop sets update_time to now, which moves
			// that stop to the end of this list.
			strSql += "order by s.update_time asc";

			DbUtil.logSelect("TripManagerImp::fetchAllRecentStops - strSql " + strSql);
			rs = stmt.executeQuery(strSql);

			Vector vStop = new Vector();
			while(rs.next()) {
				Stop stop = new Stop();
				setStop(rs, stop);
				vStop.addElement(stop);
			}
			return vStop;
		}
		catch (SQLException e) {
			DbUtil.logError("TripManagerImp::fetchAllRecentStops, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	public boolean touchRecentStop(Stop stop) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		try {
			conn = getConnection();
			strSql = "update tn_stop set ";
			strSql += "update_time = sysdate ";
			strSql += "where stop_id = " + stop.getStopId();
			stmt = conn.prepareStatement(strSql);
			return (stmt.executeUpdate() > 0);
		}
		catch (SQLException e) {
			DbUtil.logError(strSql);
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, null);
		}
	}

	void setTrip(ResultSet rs, Trip trip) throws SQLException {
		if (rs == null || trip == null) {
			DbUtil.logError("TripManagerImp::setTrip, null parameter");
			return;
		}

		try {
			// Only "Y", in either case, marks a recent trip; null, 'N' or any other value reads as
			// false.
			String strInd = rs.getString("recent_trip_ind");
			trip.setTripId(rs.getLong("trip_id"))
				.setUserId(rs.getLong("user_id"))
				.setTripSeq(rs.getInt("trip_seq"))
				.setOptionId(rs.getLong("option_id"))
				.setLabel(rs.getString("label"))
				.setRecentTripInd(strInd == null ? false : strInd.equalsIgnoreCase("Y") ? true : false)
				.setCreateTime(rs.getDate("create_time"))
				.setLastAccessTime(rs.getDate("last_access_time"))
				.setUpdateTime(rs.getDate("update_time"));

		} catch (SQLException e) {
			// A read failure is logged and swallowed, so the caller receives a trip filled only up
			// to the failing column.
			DbUtil.logError("TripManagerImp::setTrip, " + e);
			e.printStackTrace();
		}
	}

	protected void setStop(ResultSet rs, Stop stop) throws SQLException {
		// The rest of this method needs stop.getAddress() to return an object. A null there throws
		// NullPointerException, which the catch below does not handle.
		if (rs == null || stop == null) {
			DbUtil.logError("TripManagerImp::setStop, null parameter");
			return;
		}
		try {
			String strInd = rs.getString("recent_stop_ind");
			stop.setStopId(rs.getLong("stop_id"))
				.setUserId(rs.getLong("user_id"))
				.setLabel(rs.getString("label"))
				.setRecentStopInd(strInd == null ? false : strInd.equalsIgnoreCase("Y") ? true : false)
				.setUpdateTime(rs.getDate("update_time"));

			// set address info
			Address addr = stop.getAddress();
			// optional fields that are null in db are set to a single space
			addr.setAddressId(rs.getLong("address_id"))
				.setLat(rs.getDouble("lat"))
				.setLon(rs.getDouble("lon"))
				.setStreet(rs.getString("street") == null ? " " : rs.getString("street"))
				.setStreet2(rs.getString("street2") == null ? " " : rs.getString("street2"))
				.setSuite(rs.getString("suite") == null ? " " : rs.getString("suite"))
				.setPobox(rs.getString("pobox") == null ? " " : rs.getString("pobox"))
				.setCity(rs.getString("city") == null ? " " : rs.getString("city"))
				.setProvince(rs.getString("province") == null ? " " : rs.getString("province"))
				.setPostalCode(rs.getString("postal_code") == null ? " " : rs.getString("postal_code"))
				.setCountry(rs.getString("country") == null ? " " : rs.getString("country"))
				.setGeoCodingSource(rs.getString("geo_coding_source") == null ? " " : rs.getString("geo_coding_source"))
				.setLabel(stop.getLabel()); // make sure stop label and address label are consistent
			// street and street2 are joined with no separator. For example, street "1 Main St"
			// with a null street2 gives "1 Main St ", because of the single-space default.
			addr.setFirst(addr.getStreet() + addr.getStreet2());
			// City "Springfield", province "ST" and postal code "12345" give "Springfield, ST
			// 12345"; blank parts appear as spaces.
			addr.setLast(addr.getCity() + ", " + addr.getProvince() + " " + addr.getPostalCode());

		} catch (SQLException e) {
			// A failing column leaves the stop and its address partly filled, and the caller still
			// receives them.
			DbUtil.logError("TripManagerImp::setStop, " + e);
			// log and continue instead of rethrowing
			e.printStackTrace();
		}
	}

	/**
	 * Each call takes a new connection from the pool named mypna.
	 */
	protected Connection getConnection() throws SQLException {
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(2, "conn to pna");
		return conn;
	}


	public static void main(String args[]) {
		// This is a manual check against the live pool. elementAt(0) throws
		// ArrayIndexOutOfBoundsException if the trip has no stops, and the SQLException handler
		// does not catch it.
		TripManagerImp manager = new TripManagerImp(4664);
		try {
			DbUtil.log("Testing TripManagerImp.fetchOne()");
			Trip trip = manager.fetchOne(4664);
			Vector vStops = manager.fetchAllStop(4664);
			System.out.println(((Stop) vStops.elementAt(0)).getAddress().getGeoCodingSource());

			if (trip == null) DbUtil.log("Testing TripManagerImp.fetchOne(): return null");
			else DbUtil.log("trip_id = " + trip.getTripId() + ", " +
							"trip_seq = " + trip.getTripSeq() + ", " +
							"option_id = " + trip.getOptionId() + ", " +
							"label = " + trip.getLabel() + ", " +
							"create_time = " + trip.getCreateTimeString());

			DbUtil.log("Testing TripManagerImp.countTrips()");
			int nTrips = manager.countTrips();
			DbUtil.log("Testing TripManagerImp.countStops()");
			int nStops = manager.countStops(1003);
			DbUtil.log("Trips = " + nTrips + ", Stops = " + nStops);

			} catch (SQLException e) {
				DbUtil.log("trip test: " + e.getMessage());
			}
	}
}
