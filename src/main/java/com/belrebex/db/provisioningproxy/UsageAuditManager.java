/*
 * Reads usage audit rows: tn_usage_log rows become UsageLog objects and, for trip usages, their
 * tn_trip_dev_log rows become TripDeviationLog objects attached to them. The two public fetch
 * methods build a query, copy the matching row through setUsageLog, then call
 * fetchTripDeviationLog, which reads child rows through setTripDeviationLog into a Vector stored
 * with setTripData. Every method takes its connection from the same named pool via getConnection
 * and returns it through DbUtil.cleanUp in a finally block. A missing row gives null rather than
 * an exception.
 */
package com.belrebex.db.provisioningproxy;

import com.belrebex.db.DbUtil;
import com.belrebex.log.TVCategory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Utility class for usage audit tables
 * (tn_usage_log, tn_trip_dev_log)
 */
public class UsageAuditManager {

    /**
     * Shared by all methods to log SQL errors and the failing statement before the error is
     * rethrown.
     */
    public static TVCategory logger = (TVCategory)TVCategory.getInstance("com.belrebex.db.provisioningproxy.UsageAuditManager");

	/**
	 * Find most recent trip usage log for a user.
	 *
	 */
	public static UsageLog fetchMostRecentTripLog(long userId,
												  boolean bFindOriginalTripLog){

		// Each fetch method opens and releases its own pooled connection. On SQLException it logs
		// and throws it wrapped in a RuntimeException, so a failure is not mistaken for no row.
		Connection 	conn = null;
		Statement	stmt = null;
		ResultSet	rs = null;

		String 		strSql = "";

		UsageLog	usageLog = null;

		try {

			conn = getConnection();

			// With the flag set, only usage logs that have a tn_trip_dev_log row with trip_ind = 1
			// count, and the latest log_time is taken among those; without it, the latest trip
			// usage log counts whether or not such a row exists.
			if(bFindOriginalTripLog){

			   strSql = "select u.USAGE_LOG_ID, u.USER_ID, u.USER_PRODUCT_ID, u.TNP_ADMIN_ID,";
			   strSql += " u.USAGE_DEF_ID, u.LOG_TIME, u.LOG_DETAILS, u.DEV_FACTOR_ID";
			   strSql += " from tn_usage_log u, tn_trip_dev_log t";
			   strSql += " where u.usage_log_id = t.usage_log_id";
			   strSql += " and t.trip_ind = 1";
			   // The inner select finds the newest log_time and the outer select returns every row
			   // with that time, so two rows sharing it both come back.
			   strSql += " and u.user_id="+userId+" and u.usage_def_id="+UsageTypeDef.USAGE_TYPE_TRIP+" and u.log_time =";
			   strSql += " (select max(u.log_time) from tn_usage_log u, tn_trip_dev_log t ";
			   strSql += " where u.user_id="+userId;
			   strSql += " and u.usage_log_id = t.usage_log_id";
			   strSql += " and t.trip_ind = 1";
			   strSql += " and u.usage_def_id="+UsageTypeDef.USAGE_TYPE_TRIP+")";   
			}
			else{
				
			   strSql = "select USAGE_LOG_ID, USER_ID, USER_PRODUCT_ID, TNP_ADMIN_ID,";
			   strSql += " USAGE_DEF_ID, LOG_TIME, LOG_DETAILS, DEV_FACTOR_ID";
			   strSql += " from tn_usage_log";
			   strSql += " where user_id="+userId+" and usage_def_id="+UsageTypeDef.USAGE_TYPE_TRIP+" and log_time =";
			   strSql += " (select max(log_time) from tn_usage_log ";
			   strSql += " where user_id="+userId;
			   strSql += " and usage_def_id="+UsageTypeDef.USAGE_TYPE_TRIP+")";
		    	
			}
			
            DbUtil.logSelect("UsageAuditManager::fetchMostRecentTripLog, "+strSql);

			stmt = conn.createStatement();
			
            rs = stmt.executeQuery(strSql);
            
            // If several rows come back, for example two logs with the same newest log_time, each
            // replaces the last, so the final row read is returned.
            while(rs.next()){
            	usageLog = new UsageLog();
            	setUsageLog(rs, usageLog);
            }

            // Trip log
            if(usageLog != null &&
               usageLog.getUsageDefId() == UsageTypeDef.USAGE_TYPE_TRIP){
            	// Both queries already filter on the trip usage type, so this check passes
            	// whenever a row was found. The nested fetch takes a second pooled connection
            	// while this one is still open, since cleanUp runs only in the finally below, so
            	// the pool must allow two connections per call.
            	Vector vTripDevLog = UsageAuditManager.fetchTripDeviationLog(usageLog.getUsageLogId());
            	usageLog.setTripData(vTripDevLog);
            }
            
		}catch(SQLException e){
            logger.fatal(e);
            logger.fatal(strSql);
			throw new RuntimeException(e);
		} finally{
			
            // Runs on both the normal return and a thrown exception, so the connection goes back
            // to the pool either way.
            DbUtil.cleanUp(conn, stmt, rs);
        }
        
		return usageLog;
		
	}


    /**
     * Fetch usage log by usage log id
     */
	public static UsageLog fetchUsageLogByLogId(long usageLogId){

		Connection 	conn = null;
		Statement	stmt = null;
		ResultSet	rs = null;

		String 		strSql = "";

		UsageLog	usageLog = null;

		try {

			conn = getConnection();

			strSql = "select USAGE_LOG_ID, USER_ID, USER_PRODUCT_ID, TNP_ADMIN_ID,";
            strSql += " USAGE_DEF_ID, LOG_TIME, LOG_DETAILS, DEV_FACTOR_ID";
			strSql += " from tn_usage_log";
			// When no row matches, usageLog stays null and the trip lookup below is skipped.
			strSql += " where usage_log_id="+usageLogId;
			
			DbUtil.logSelect("UsageAuditManager::fetchUsageLogByLogId, "+strSql);

			stmt = conn.createStatement();


            rs = stmt.executeQuery(strSql);
            while(rs.next()){
            	usageLog = new UsageLog();
            	setUsageLog(rs, usageLog);
            }

            // Trip log
            if(usageLog != null &&
               usageLog.getUsageDefId() == UsageTypeDef.USAGE_TYPE_TRIP){
            	// Only trip usage logs get deviation data; for other types the Vector stays null.
            	Vector vTripDevLog = UsageAuditManager.fetchTripDeviationLog(usageLog.getUsageLogId());
            	usageLog.setTripData(vTripDevLog);
            }
            
		}catch(SQLException e){
			logger.fatal(e);
            logger.fatal(strSql);
			throw new RuntimeException(e);
		} finally{
			
            DbUtil.cleanUp(conn, stmt, rs);
        }

		return usageLog;
		
	}


	/**
	 * Get deviation log by usage log id
	 */
	private static Vector fetchTripDeviationLog(long usageLogId){

		Connection 	conn = null;
		Statement	stmt = null;
		ResultSet	rs = null;

		String 		strSql = "";

		// Stays null when no deviation rows exist, so callers get null rather than an empty
		// Vector; the UsageLog loops check for null before reading it.
		Vector		vTripDevLog = null;

		try {

			conn = getConnection();

			strSql = "select trip_dev_id, usage_log_id, trip_ind,";
			strSql += " lat, lon, log_time, log_details";
			strSql += " from tn_trip_dev_log";
			strSql += " where usage_log_id="+usageLogId;

			DbUtil.logSelect("UsageAuditManager::fetchTripDeviationLog, "+strSql);

			stmt = conn.createStatement();

            rs = stmt.executeQuery(strSql);

            while(rs.next()){

            	TripDeviationLog tripDevLog = new TripDeviationLog();

            	setTripDeviationLog(rs, tripDevLog);
            	
            	if(vTripDevLog == null)
            		vTripDevLog = new Vector();

            	vTripDevLog.addElement(tripDevLog);

            }
            
		}catch(SQLException e){
			logger.fatal(e);
            logger.fatal(strSql);
			throw new RuntimeException(e);
		} finally{
			
            DbUtil.cleanUp(conn, stmt, rs);
        }

		return vTripDevLog;
		
	}
	/**
     * Get an connection out of a connection pool
     * @throws SQLException
     */
    protected static Connection getConnection()
            throws SQLException {
        
    	// Both this class and UserBillingManager draw from the pool of this name.
    	Connection conn = DbUtil.getConnectionFromPool("mypna") ;

    	return conn;
    }

	
	/**
	 * Null arguments are logged and skipped. A failed column read is logged and its SQLException
	 * is rethrown to the caller.
	 */
	private static void setUsageLog(ResultSet rs, UsageLog usageLog)
			throws SQLException {

		if ( rs == null || usageLog == null ) {

            DbUtil.logError("UsageAuditManager::setUsageLog, null parameter");
			return;

		}

		try {

			// Columns are read by label, so the select-list order does not matter; a NULL numeric
			// column reads back as 0 and a NULL log_time as null.
			usageLog.setUsageLogId(rs.getLong("usage_log_id"))
                    .setUserId(rs.getLong("user_id"))
                    .setTnpAdminId(rs.getLong("tnp_admin_id"))
                    .setUsageDefId(rs.getLong("usage_def_id"))
                    .setUserProductId(rs.getLong("user_product_id"))
                    .setDevFactorId(rs.getLong("dev_factor_id"))                    
                    .setLogDetails(rs.getString("log_details"))
                    .setlogEventTime(rs.getTimestamp("log_time"));
	
		} catch ( SQLException e ) {
			logger.fatal("exception in UsageAuditManager::setUsagLog()");
			logger.fatal(e);
			throw e;
		}
		
	}

	private static void setTripDeviationLog(ResultSet rs, TripDeviationLog tripDevLog)
			throws SQLException {

		if ( rs == null || tripDevLog == null ) {

			DbUtil.logError("UsageAuditManager::setTripDeviationLog, null parameter");
			return;

		}

		try {

			tripDevLog.setTripDevId(rs.getLong("trip_dev_id"))
                    .setUsageLogId(rs.getLong("usage_log_id"))
                    .setLat(rs.getDouble("lat"))
                    .setLon(rs.getDouble("lon"))
                    .setTripInd((rs.getLong("trip_ind") == 1))                    
                    .setLogDetails(rs.getString("log_details"))
                    .setlogEventTime(rs.getTimestamp("log_time"));

		} catch ( SQLException e ) {
			logger.fatal("exception in UsageAuditManager::setTripDeviationLog()");
			logger.fatal(e);
			throw e;
		}
		
	}

    /**
     * Manual check that runs the lookup for one user id with both flag values and prints each
     * result or a null marker.
     */
    public static void main(String[] args){

    	System.out.println("----- Start UsageAuditManager Testing ------");

        UsageLog log1 = UsageAuditManager.fetchMostRecentTripLog(113927, true);

        if(log1 != null)
           System.out.println("log1 = "+log1.toString());
        else
           System.out.println("null log1");

        UsageLog log2 = UsageAuditManager.fetchMostRecentTripLog(113927, false);

        if(log2 != null)
           System.out.println("log2 = "+log2.toString());
        else
           System.out.println("null log2");
    }

}
