/*
 * Reads a user's affiliate id and writes a product's affiliate id, both handled as referral codes.
 * Each method takes a connection from the named pool, logs and rethrows any SQLException
 * unwrapped, and releases the connection through DbUtil.cleanUp in finally.
 */
package com.belrebex.db.provisioningproxy;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UserBillingManager {

    protected static Connection getConnection()
            throws SQLException {
        
    	Connection conn = DbUtil.getConnectionFromPool("mypna") ;

    	return conn;
    }

    public static String fetchUserRegisteredReferral(String ptn)
        throws SQLException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        String referralCode = null;
        
        try{
            conn = getConnection();
            // A null ptn skips the query and returns null, with the connection still released.
            if (ptn != null) {
                strSql = "select AFFILIATE_ID from tn_user_tempinfo where LOGIN_NAME=?";
                PreparedStatement pstmt = conn.prepareStatement(strSql);
                // Kept in stmt so that cleanUp in finally closes the prepared statement too.
                stmt = pstmt;
                pstmt.setString(1, ptn);
                rs = pstmt.executeQuery();
                DbUtil.logSelect("UserBillingManager::fetchUserRegisteredReferral query: " + strSql);
                // Only the first matching row is read; a login name with no row, or a NULL
                // AFFILIATE_ID, gives null.
                if(rs.next()) {
                    referralCode = rs.getString("AFFILIATE_ID");
                }
            }
        } catch(SQLException e) {
            DbUtil.logError("UserBillingManager::fetchUserRegisteredReferral, " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
        return referralCode;
    }

    public static boolean updateReferralCode(long productId, String referralCode)
        throws SQLException
    {
        Connection conn = null;
        String strSql = "";

        try{
            conn = getConnection();

            strSql = "update tn_product set ";
            // The code text goes through DbUtil.toValue before being placed in the statement;
            // update_time is set by the database's sysdate.
            strSql += "AFFILIATE_ID = " + DbUtil.toValue(referralCode) + ", ";
            strSql += "update_time = sysdate ";
            strSql += "where PRODUCT_ID = " + productId;

            // True only when exactly one row changed; a productId with no row gives false rather
            // than an exception.
            return 1 == DbUtil.execSql(conn,strSql);

        } catch(SQLException e) {

            DbUtil.logError("UserBillingManager::updateReferralCode, " + e);
            DbUtil.logError(strSql);
            throw e;

        } finally {
            DbUtil.cleanUp(conn);
        }
    }

    /**
     * Manual check that updates one product and exits; it calls the static method through an
     * instance.
     */
    public static void main (String[] args) {
	
        System.out.println("----- Start UserBillingManager Testing ------");

        UserBillingManager manager = new UserBillingManager();

        try {
            boolean bSuccess = manager.updateReferralCode(12393, "0248000076");
            System.out.println("bSuccess = " + bSuccess);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        System.exit(0);
    }
}
