/*
 * Records a trip usage event as two linked rows: a tn_usage_log entry and a tn_trip_dev_log entry.
 * Their ids come from Oracle sequences and the rows are written through the "mypna" pool.
 * addNewTripUsage runs both inserts on one connection with auto-commit off, so they commit or roll
 * back together. The usage row must be written first, because its id is stored in the deviation
 * row. The insert helpers either join a caller's connection and leave committing to the caller, or
 * open their own connection and commit or roll back themselves.
 */
package com.belrebex.db.provisioningproxy;

import com.belrebex.db.DbUtil;
import com.belrebex.log.TVCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LoggingManager {
    /**
     * Shared by every method in this class to report rollbacks and failed SQL at fatal level.
     */
    public static TVCategory logger =
        TVCategory.getInstance(
             LoggingManager.class.getName());
                 
    /**
     * Delegates with trip type 0, which is stored as the usage_def_id of the usage row.
     */
    protected static long addNewTripUsage(
        long userId, String logDetails, String tripDetails,
        long userProductId, long devFactorId, double lat, double lon,
        boolean tripInd)
        throws SQLException {
        
        return addNewTripUsage(
            userId, logDetails, tripDetails, userProductId, devFactorId,
            lat, lon, tripInd, 0);
    }    
    
    /**
     * Returns the new usage log id after commit. It returns 0 after a rollback when the usage
     * insert reported no row, and it rethrows any SQLException after rolling back.
     */
    protected static long addNewTripUsage(
        long userId, String logDetails, String tripDetails,
        long userProductId, long devFactorId, double lat, double lon,
        boolean tripInd, int tripType)
        throws SQLException {

        long usageLogId = 0;
        Connection conn = null;

        try {
            conn = getConnection();
            // Auto-commit is turned off so the usage row is not visible unless the deviation row
            // is also written and commit is reached.
            conn.setAutoCommit(false);

            // add new tn_usage_log entry
            
            usageLogId =
                addUsageLog(
                    conn, userId, tripType, logDetails, userProductId,
                    devFactorId);
            
            // A zero id means the usage insert did not affect exactly one row, so nothing is
            // committed.
            if (usageLogId != 0) {
	
                // add new tn_trip_dev_log entry in the same transaction

                addDeviationLog(
                    conn, usageLogId, tripInd, tripDetails, lat, lon);
                
	                conn.commit();
	
	                return usageLogId;
            } else {
                logger.fatal( "addNewTripUsage - rollback 1" );
                conn.rollback();
                return 0;
            }
        } catch (SQLException e) {
            logger.fatal( "addNewTripUsage exception - rollback 2" );
            // The connection is null only when getConnection itself failed, in which case there is
            // nothing to roll back.
            if (conn != null)
                conn.rollback();
            throw e;          
            
        } finally {
            DbUtil.cleanUp(conn);
        }
    }

    /**
     * Passes a null connection, so the private overload opens and commits its own transaction.
     */
    protected static long addUsageLog(
        long userId,
        long usageTypeId,
        String details,
        long userProductId,
        long devFactorId)
        throws SQLException {

        return addUsageLog(
            null, userId, usageTypeId, details, userProductId,
            devFactorId);
    }

    /**
     * Inserts one tn_usage_log row and returns its sequence id only when exactly one row was
     * inserted, otherwise 0. When the conn argument is non-null, no commit or rollback happens
     * here, and the caller owns the transaction.
     */
    private static long addUsageLog(
        Connection conn,
        long userId,
        long usageTypeId,
        String details,
        long userProductId,
        long devFactorId)
        throws SQLException {
        
        Connection conn1 = null;
        String strSql = "";
        long logId = 0;
        boolean status = false;

        try {
            // without a caller's connection, use an own one and commit here
            if (conn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }

            // The id is fetched from the sequence before the insert so it can be written into the
            // row and returned.
            logId = usageLogIdNextVal(conn != null ? conn : conn1);

            strSql = "insert into tn_usage_log ";
            strSql =
                strSql
                    + "( usage_log_id, user_id,";
            strSql =
                strSql
                    + " usage_def_id, log_details, log_time,";
            strSql =
                strSql
                    + " user_product_id, dev_factor_id )";
            strSql =
                strSql
                    + "values ( ";
            strSql =
                strSql + logId + ", ";
            strSql =
                strSql + userId + ", ";
            strSql =
                strSql + usageTypeId
                    + ", ";
            strSql =
                strSql
                    + "?"
                    + ", ";
            // log_time is set by the database clock through sysdate, not by a Java-side time.
            strSql =
                strSql + "sysdate,  ";
            strSql =
                strSql + userProductId
                    + ", ";
            strSql =
                strSql + devFactorId + " ) ";

            PreparedStatement pstmt =
                (conn != null ? conn : conn1).prepareStatement(strSql);
            try {
                pstmt.setString(1, details);
                // The status flag is set only for a one-row update, which decides between
                // returning logId and returning 0 below.
                if (1 == pstmt.executeUpdate()) {
                    status = true;
                }
            } finally {
                pstmt.close();
            }

            // conn1 is non-null only when this method opened the connection itself, so only then
            // does it commit.
            if (conn1 != null)
                conn1.commit();
        } catch (SQLException e) {
            if (conn1 != null) {
                conn1.rollback();
            }

            logger.fatal(e);
            logger.fatal( "strSql - " + strSql );
            throw e;
        } finally {
            // With a caller's connection, conn1 is still null here, and the caller's connection is
            // left open.
            DbUtil.cleanUp(conn1);
        }

        if (status == true) {
            return logId;
        } else {
            return 0;
        }
    }

    /**
     * Follows the same pattern as addUsageLog: it joins the caller's connection or uses its own
     * committed one, and it returns the new trip_dev_id or 0.
     */
    protected static long addDeviationLog(
        Connection conn,
        long usageLogId,
        boolean tripInd,
        String details,
        double lat,
        double lon)
        throws SQLException {

        Connection conn1 = null;
        String strSql = "";
        long deviationLogId = 0;
        boolean status = false;

        try {
            // without a caller's connection, use an own one and commit here
            if (conn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }

            deviationLogId =
                tripDevLogIdNextVal(conn != null ? conn : conn1);

            strSql = "insert into tn_trip_dev_log ";
            strSql =
                strSql
                    + "( trip_dev_id, usage_log_id, trip_ind,";
            strSql =
                strSql + " lat, lon, log_details, log_time )";
            strSql =
                strSql
                    + "values ( ";
            strSql =
                strSql + deviationLogId + ", ";
            strSql =
                strSql + usageLogId + ", ";
            // The boolean is stored as 1 or 0; for example, tripInd true writes 1.
            strSql =
                strSql + (tripInd ? 1 : 0)
                    + ", ";
            // Coordinates are appended using Java's double-to-string conversion, so 37.5 becomes
            // 37.5 in the SQL text.
            strSql =
                strSql + lat + ", ";
            strSql =
                strSql + lon + ", ";
            strSql =
                strSql
                    + "?"
                    + ", ";
            strSql =
                strSql + "sysdate ) ";

            PreparedStatement pstmt =
                (conn != null ? conn : conn1).prepareStatement(strSql);
            try {
                pstmt.setString(1, details);
                if (1 == pstmt.executeUpdate()) {
                    status = true;
                }
            } finally {
                pstmt.close();
            }

            if (conn1 != null)
                conn1.commit();
        } catch (SQLException e) {
            if (conn1 != null) {
                conn1.rollback();
            }

            logger.fatal(e);
            logger.fatal( "strSql - " + strSql );
            throw e;
        } finally {
            DbUtil.cleanUp(conn1);
        }

        if (status == true) {
            return deviationLogId;
        } else {
            return 0;
        }
    }

    /**
     * Opens a connection from the same "mypna" pool that DevFactorDef uses.
     */
    protected static Connection getConnection() throws SQLException {
        Connection conn =
            DbUtil.getConnectionFromPool(
                "mypna");

        return conn;
    }

    /**
     * Draws the next usage_log_id_seq value with a query against dual. A null connection fails
     * with an SQLException, so it takes the same error path as a database failure.
     */
    private static long usageLogIdNextVal(Connection conn)
        throws SQLException {
        if (conn == null) {
            throw new SQLException(
                "Null connection in usage_log_id_seq.nextVal()");
        }

        // The catch only rethrows, so sequence errors reach the caller unchanged.
        try {
            return DbUtil.sqlLong(conn,
                "select usage_log_id_seq.NextVal from dual");
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Same as usageLogIdNextVal, but it draws from trip_dev_log_id_seq for the deviation row's id.
     */
    private static long tripDevLogIdNextVal(Connection conn)
        throws SQLException {
        if (conn == null) {
            throw new SQLException(
                "Null connection in trip_dev_log_id_seq.nextVal()");
        }

        try {
            return DbUtil.sqlLong(conn,
                "select trip_dev_log_id_seq.NextVal from dual");
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Prints a start banner only, and no logging method is called from here.
     */
    public static void main(String[] args) {

        System.out.println("----- Start LoggingManager Testing ------");

        long userId = 113927;
    }
}
