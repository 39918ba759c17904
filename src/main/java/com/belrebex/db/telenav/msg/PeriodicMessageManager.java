/*
 * Keeps one last-send time per user in the tn_periodic_message table, with static methods to read,
 * insert and update it. Each method opens its own pooled connection and releases it in a finally
 * block. Errors are logged together with the SQL text and then rethrown. The -1 that
 * getLastSendTime returns for a user with no row tells insert apart from update, since an update
 * for such a user changes no row.
 */
package com.belrebex.db.telenav.msg;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PeriodicMessageManager {
    protected static Connection getConnection() throws SQLException {
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(1, "conn to pna");
		return conn;
	}
	
    /**
     * The value from the first row the database returns is used. The result is -1 when the user
     * has no row.
     */
    public static long getLastSendTime(String user_id) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs=null;
		String strSql="";
		long lastSendTime=-1;
		
		try {
			conn = getConnection();
			strSql=strSql+"select last_send_time from tn_periodic_message where ";
			strSql=strSql+"user_id = ?";
			DbUtil.logSelect("PeriodicMessage::getLastSendTime:query = " + strSql);
			stmt=conn.prepareStatement(strSql);
			stmt.setString(1, user_id);
			rs=stmt.executeQuery();
			if(rs.next()){
				lastSendTime=rs.getLong(1);
			}
		}
		catch (SQLException e) {
	   		DbUtil.logError("PeriodicMessage::getLastSendTime, " + e);
	   		DbUtil.logError(strSql);
	   		throw e;
		}
		finally {
	   		DbUtil.cleanUp(conn, stmt, rs);
		}
		return lastSendTime;
	}
    public static void insertLastSendTime(String user_id,long send_time) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql="";
		
		try {
			conn = getConnection();
			// The insert gives no column list, so it depends on the table having exactly two
			// columns, in user_id then last_send_time order.
			strSql="insert into tn_periodic_message values(";
			strSql=strSql+"?,?)";
			DbUtil.logSelect("PeriodicMessage::insertLastSendTime:query = " + strSql);
			stmt=conn.prepareStatement(strSql);
			stmt.setString(1, user_id);
			stmt.setLong(2, send_time);
			stmt.execute();
		}
		catch (SQLException e) {
	   		DbUtil.logError("PeriodicMessage::insertLastSendTime, " + e);
	   		DbUtil.logError(strSql);
	   		throw e;
		}
		finally {
	   		DbUtil.cleanUp(conn, stmt, null);
		}
	}
    public static void updateLastSendTime(String user_id,long send_time) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql="";
		
		try {
			conn = getConnection();
			strSql="update tn_periodic_message set last_send_time = ";
			// send_time is a long, so it goes into the SQL text as a number, while user_id stays a
			// bound parameter.
			strSql=strSql+send_time+" where ";
			strSql=strSql+"user_id = ?";
			DbUtil.logSelect("PeriodicMessage::updateLastSendTime:query = " + strSql);
			stmt=conn.prepareStatement(strSql);
			stmt.setString(1, user_id);
			stmt.execute();
		}
		catch (SQLException e) {
	   		DbUtil.logError("PeriodicMessage::updateLastSendTime, " + e);
	   		DbUtil.logError(strSql);
	   		throw e;
		}
		finally {
	   		DbUtil.cleanUp(conn, stmt, null);
		}
	}
	/**
	 * Prints the stored time for one fixed user id, or -1 when that user has no row.
	 */
	public static void main(String[] args) throws SQLException{
	    long rTime=getLastSendTime("375952");
	    System.out.println(rTime);
	}
}
