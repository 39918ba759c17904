/*
 * Serves a user's recent stops and recent trips. For stops, it only returns SQL text for a caller
 * to bind: stored-procedure calls in pkg_recent_stop and SELECTs on tn_recent_stops. For trips, it
 * runs statements itself against the recent_trips value kept per user_id in tn_recent_trips_data.
 * It reads that value through the inherited fetch, writes it through the inherited update, and
 * deletes through deleteRow. Each trip method gets a connection from getConnection and releases it
 * with DbUtil.cleanUp in a finally block.
 */
package com.belrebex.db.trip.sync;

import com.belrebex.db.DbGeocoder;
import com.belrebex.db.DbUtil;
import com.belrebex.db.trip.IRecentTSManager;
import com.belrebex.db.trip.Trip;
import com.belrebex.log.TVCategory;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class RecentTSManager extends AbstractSyncManager implements IRecentTSManager {
	private static TVCategory log = (TVCategory) TVCategory.getInstance("com.belrebex.db.trip.RecentTSManager");
	private static final long serialVersionUID = -8736641343381015199L;

	/**
	 * Stored Procedure: PKG_RECENT_STOP.COUNT_RECENT_STOPS
	 * 
	 * @return String
	 */
	protected String countRecentStopSql() {
		return "pkg_recent_stop.count_recent_stops(?,?)";
	}

	/**
	 * Stored Procedure: PKG_RECENT_STOP.DELETE_ALL_RECENT_STOPS
	 * 
	 * @return String
	 */
	protected String deleteAllRecentStopsSql() {
		return "pkg_recent_stop.delete_all_recent_stops(?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_RECENT_STOP.DELETE_RECENT_STOP
	 * 
	 * @return String
	 */
	protected String deleteRecentStopSql() {
		return "pkg_recent_stop.delete_recent_stop(?,?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_RECENT_STOP.FETCH_ALL_RECENT_STOPS
	 * 
	 * @return String
	 */
	protected String fetchAllRecentStopsSql() {
		return "pkg_recent_stop.fetch_all_recent_stops(?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_RECENT_STOP.FETCH_ALL_FLAGGED_RECENT_STOPS
	 * 
	 * @return String
	 */
	protected String fetchAllFlagRecentStopsSql() {
		return "pkg_recent_stop.fetch_all_flagged_recent_stops(?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_RECENT_STOP.FETCH_RECENT_STOP
	 * 
	 * @return String
	 */
	protected String fetchRecentStopSql() {
		return "pkg_recent_stop.fetch_recent_stop(?,?,?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_RECENT_STOP.UPDATE_RECENT_STOP
	 * 
	 * @return String
	 */
	protected String updateRecentStopSql() {
		return "pkg_recent_stop.update_recent_stop(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * @see IRecentTSManager#deleteAllRecentTrip(long)
	 */
	public boolean deleteAllRecentTrip(long lUserId) throws SQLException {
		// The user id is concatenated into the statement, not bound. Because deleteRow reports
		// true only for exactly one affected row, a user with no stored trips gives false.
		return deleteRow("delete from tn_recent_trips_data where user_id = "+lUserId);
	}

	/**
	 * @param query SQL statement to execute
	 * @return true if exactly one row was affected
	 */
	private boolean deleteRow(String query) throws SQLException {
		int result = 0;
		Connection conn = null;
		try {
			conn = getConnection();
			// A SQLException is logged and passed on to the caller.
			result = (int) DbUtil.execSql(conn, query);
		} catch (SQLException se) {
			log.error("failed to deleteRow", se);
			throw se;
		} finally {
			DbUtil.cleanUp(conn);
		}
		// A SQL error is rethrown before this point, so false here means the statement ran but
		// changed a count of rows other than one.
		return result == 1;
	}

	/**
	 * @see IRecentTSManager#fetchAllRecentTrip(long)
	 */
	public Vector fetchAllRecentTrip(long lUserId) throws SQLException,
			IOException, StreamCorruptedException, OptionalDataException,
			java.lang.ClassNotFoundException
    {
        // A user id of 0 returns an empty Vector without opening a connection.
        if ( lUserId == 0 ) return new Vector();
        
        String strSql = "select recent_trips from tn_recent_trips_data "
				+ "where user_id = " + lUserId;

		Object obj = null;
		Connection conn = null;
		try {
			conn = getConnection();
			// A SQL error is logged and passed on to the caller.
			obj = super.fetch(conn, strSql);
		} catch (SQLException se) {
			log.error("failed to fetchRecentStop", se);
			throw se;
		} finally {
			DbUtil.cleanUp(conn);
		}
		// A null from fetch, meaning nothing is stored, also gives an empty Vector, so this method
		// does not return null from here.
		if (obj == null) {
			return new Vector();
		}
		// The stored object is cast to Vector and passed to DbGeocoder, and the result of
		// geocodeRecentTrips is returned. A stored object of another type throws
		// ClassCastException here.
		return new DbGeocoder().geocodeRecentTrips(lUserId, (Vector) obj);
	}

	/**
	 * @see IRecentTSManager#saveAllRecentTrip(long,Vector)
	 */
	public boolean saveAllRecentTrip(long lUserId, Vector vTrip)
			throws SQLException, IOException {
		Connection conn = null;
		// A null list returns false before any database work.
		if (vTrip == null) {
			return false;
		}

		String strSql = null;
		int nUpdateCount = 0;

		// An empty list clears the column rather than deleting the row. A SQL error here is only
		// logged and leaves nUpdateCount at 0. Because the insert below needs a non-empty list,
		// the method then returns false, as it also does when the user has no row.
		if (vTrip.size() == 0) { // delete all, set a null immediately

			strSql = "update tn_recent_trips_data set recent_trips = null"
					+ " where user_id = " + lUserId;

			try {
				conn = getConnection();
				nUpdateCount = (int) DbUtil.execSql(conn, strSql);
			} catch (SQLException se) {
				log.error("saveAllRecentTrip", se);
			}
			finally{
				DbUtil.cleanUp(conn);
			}
			
		} else { // update

			try {
				conn = getConnection();
				// The Vector fills the single ? in the statement, while the user id is
				// concatenated into it.
				nUpdateCount = super
					.update(
						conn,
						"update tn_recent_trips_data set recent_trips = ?"
								+ " where user_id = " + lUserId, vTrip);
			} catch (SQLException se) {
				log.error("saveAllRecentTrip", se);
				nUpdateCount = -1;
			}
			finally{
				DbUtil.cleanUp(conn);
			}
		}
		// A zero count means the user has no row yet, so an insert is tried for a non-empty list.
		// A failed update leaves -1 and tries none.
		if (nUpdateCount == 0) {
			if (vTrip.size() > 0) {
				try {
					conn = getConnection();
					// An insert error is logged, not rethrown, leaving the count at 0, so the
					// method returns false.
					nUpdateCount=super
					.update(conn,
							new StringBuffer()
									.append(
											"insert into tn_recent_trips_data ( user_id, recent_trips ) values ( ")
									.append(lUserId).append(", ? )").toString(),
							vTrip);
				} catch (SQLException se) {
					log.error("saveAllRecentTrip", se);
				}
				finally{
					DbUtil.cleanUp(conn);
				}				
			}
		}
		// For example, an updated existing row gives 1 and true. No row gives 0, and then a
		// successful insert gives 1 and true. An update error gives -1 and false, with no insert
		// tried.
		return nUpdateCount > 0;
	}

	/**
	 * @see IRecentTSManager#saveAllRecentTrip(Vector)
	 */
	public boolean saveAllRecentTrip(Vector trips) throws SQLException,
			IOException {

		// Null or empty returns false, so this overload never clears stored trips; the user-id
		// overload with an empty list does that.
		if (trips == null || trips.size() == 0)
			return false;

		// Only the first element's user id is used, and that element must be a Trip. Every element
		// is saved under that id.
		return saveAllRecentTrip(((Trip) trips.elementAt(0)).getUserId(), trips);
	}

	/**
	 * @see AbstractSyncManager#syncRecentStopsSql()
	 */
	protected String syncRecentStopsSql() {
		return "pkg_recent_stop.sync_recent_stops(?,?,?,?)";
	}

	/**
	 * @see AbstractSyncManager#fetchMoreRecentStopsSql()
	 */
	protected String fetchMoreRecentStopsSql() {
		return "pkg_recent_stop.fetch_more_recent_stops(?,?,?,?,?)";
	}

	/**
	 * @see AbstractSyncManager#fetchRecentStopsSql(long, int)
	 */
	protected String fetchRecentStopsSql(long lUserId, int number) {

		StringBuffer strSql = new StringBuffer();

		// The IN list gets number - 1 entries of "?, " plus a closing "? )", so number 2 gives "in
		// ( ?, ? )". A caller binds the user id first, then number stop ids.
		strSql.append("select recent_stop_id,label,recent_seq,source_flag, ");
		strSql.append("     create_time,update_time,street,street2,suite,pobox, ");
		strSql.append("     city,province,postal_code,country,time_zone_id, ");
		strSql.append("     lat,lon,valid_ind,geo_coding_source ");
		strSql.append("from tn_recent_stops ");
		strSql.append("where user_id = ? ");
		strSql.append("and recent_stop_id in ( ");

		for (int i = 0; i < (number - 1); i++) {
			strSql.append("?, ");
		}

		strSql.append("? ) ");
		strSql.append("order by recent_seq desc");

		return strSql.toString();
	}

	/**
	 * @see AbstractSyncManager#searchRencentStopSql(long)
	 */
	protected String searchRencentStopSql(long lRecentStopId) {

		// Binds run as follows: the user id, then the stop id only when lRecentStopId is not -1,
		// then three pairs of LIKE patterns on upper-cased label, street and city, then the rownum
		// limit. Sorting inside the subquery makes rownum keep the highest recent_seq matches. The
		// two times come back as screat_time and supdate_time, not under the names
		// fetchRecentStopsSql uses.
		StringBuffer strSql = new StringBuffer();

		strSql.append("select * from ");
		strSql.append(" (select recent_stop_id,label,recent_seq, ");
		strSql
				.append("\tsource_flag,create_time screat_time,update_time supdate_time, ");
		strSql
				.append("\tstreet,street2,suite,pobox,city,province,postal_code,country, ");
		strSql
				.append("\ttime_zone_id,lat,lon,valid_ind,geo_coding_source ");
		strSql.append(" from tn_recent_stops ");
		strSql.append(" where user_id = ? ");

		// Any id other than -1 keeps only rows ranked below that stop's recent_seq, so a later
		// call can continue after the last stop returned.
		if (lRecentStopId != -1) {
			strSql
					.append(" and recent_seq < (select recent_seq from tn_recent_stops where recent_stop_id = ?) ");
		}

		strSql
				.append("\t and (UPPER(label) like ? or UPPER(label) like ? or ");
		strSql
				.append("  UPPER(street) like ? or UPPER(street) like ? or ");
		strSql.append("  UPPER(city) like ? or UPPER(city) like ?) ");

		strSql.append("order by recent_seq desc) ");
		strSql.append("where rownum <= ? ");
		return strSql.toString();
	}

	/**
	 * Prints the search SQL for stop id 100, the form that includes the recent_seq subquery.
	 */
	public static void main(String[] args) {
		RecentTSManager f = new RecentTSManager();
		System.out.println(f.searchRencentStopSql(100));
	}

}
