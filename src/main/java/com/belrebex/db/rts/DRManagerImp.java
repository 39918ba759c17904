/*
 * Implements DRManager over the tn_resource_map table, one row per MIN and key holding a string
 * value, using connections from the "myrts" pool. setData updates first and falls back to addData
 * when no row changed. removeData and removeAllData share deleteRMap, which widens to every key of
 * a MIN when the key is null or empty. Failures are logged through DbUtil.logError and turned into
 * null, false or 0 instead of being thrown.
 */
package com.belrebex.db.rts;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Global;
import com.belrebex.util.Timer;
import com.belrebex.util.Utl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DRManagerImp
 *   
 */
public class DRManagerImp implements DRManager {

	public DRManagerImp() {
		super();		
	}

	/**
	 * 
	 * @param strMIN
	 * @param strKey
	 * @return String
	 */
	public String getData( String strMIN, String strKey ) {

		// Returns null for arguments rejected by Utl.isNullOrEmpty, for no matching row and for an
		// SQLException, so callers cannot tell these cases apart.
		if( Utl.isNullOrEmpty( strMIN ) || Utl.isNullOrEmpty( strKey ) )	return null;

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
			
		try {
		    conn = getConnection();
		    stmt = conn.createStatement();

        	strSql = "select value from tn_resource_map ";
        	strSql += "where min = " + DbUtil.toValue(strMIN) + " ";
        	strSql += "and key = " + DbUtil.toValue(strKey);
		    rs = stmt.executeQuery( strSql );
	        // Only the first matching row is read; any further rows for the same MIN and key are
	        // ignored.
	        if( !rs.next() ) return null;
	        return rs.getString( "value" );
		} catch( SQLException e ){
        	DbUtil.logError("DRManagerImp::getData(), " + e);
        	DbUtil.logError(strSql);
			return null;
		} finally {
			DbUtil.cleanUp( conn, stmt, rs );
		}
	}
		
	/**
	 * 
	 * @param strMIN
	 * @param strKey
	 * @param strValue
	 * @return boolean( false :	failure to update/insert )
	 */
	public boolean setData( String strMIN, String strKey, String strValue ) {

		// A null or empty value is refused, so clearing a key has to go through removeData.
		if( Utl.isNullOrEmpty( strMIN ) || Utl.isNullOrEmpty( strKey ) || Utl.isNullOrEmpty( strValue ) )	return false;

		Connection conn = null;
		String strSql = "";

      	try {
      	    conn = getConnection();
      		// Any nonzero update count, including 2 or more, returns true. A count of 0 calls
      		// addData, which borrows its own second connection while this one stays held until the
      		// finally.
      		strSql = "update tn_resource_map ";
      		strSql += "set value = " + DbUtil.toValue(strValue) + " ";
      		strSql += "where min = " + DbUtil.toValue(strMIN) + " ";
      		strSql += "and key = " + DbUtil.toValue(strKey);
      		// no existing row updated: insert a new one
			return ( 0 != DbUtil.execSql( conn, strSql ) ) ? true : addData( strMIN, strKey, strValue );
       	} catch( Exception e ){
       		DbUtil.logError("DRManagerImp::setData(), " + e);
       		return false;
       	} finally {
       		DbUtil.cleanUp( conn );
       	}
	}

	/**
	 * 
	 * @param strMIN
	 * @param strKey
	 * @param strValue
	 * @return boolean( false :	failure to insert )
	 */
	public boolean addData( String strMIN, String strKey, String strValue ) {

		if( Utl.isNullOrEmpty( strMIN ) || Utl.isNullOrEmpty( strKey ) || Utl.isNullOrEmpty( strValue ) )	return false;

		Connection conn = null;
		String strSql = "";

      	try {
      	    conn = getConnection();
      		strSql = "insert into tn_resource_map ";
      		strSql += "( min, key, value, date_created ) ";
      		strSql += "values ( " + DbUtil.toValue(strMIN) + ", ";
      		strSql += DbUtil.toValue(strKey) + ", ";
      		strSql += DbUtil.toValue(strValue) + ", ";
      		strSql += "sysdate )";
			// Returns true only when exactly one row was inserted; an exception ends as false
			// through the catch.
			return 1 == DbUtil.execSql( conn, strSql );
       	} catch( Exception e ){
       		DbUtil.logError("DRManagerImp::addData(), " + e);
       		return false;
       	} finally { 
       		DbUtil.cleanUp( conn );
       	}

	}

	/**
	 * 
	 * @param strMIN
	 * @param strKey
	 * @return int(rows affected)
	 */
	public int removeData( String strMIN, String strKey ) {

		// A null or empty key makes deleteRMap delete every key of the MIN; for example,
		// removeData("12345", "") acts like removeAllData("12345").
		return deleteRMap( strMIN, strKey );
	}

	/**
	 * 
	 * @param strMIN
	 * @return int( rows affected )
	 */
	public int removeAllData( String strMIN ) {

		return deleteRMap( strMIN, null );
	}


	//-------------------------------------------------------------------
	/**
	 * getConnection
	 * 
	 * @return Connection
	 */
	protected Connection getConnection()
		throws SQLException
	{
		Timer t = new Timer();
		// Uses the same "myrts" pool as DBProxy; the Timer reports how long the lookup took.
		Connection conn = DbUtil.getConnectionFromPool( "myrts" );
		t.display( 2, "conn to rts-dr" );
		return conn;
	}

	/**
	 * 
	 * @param strMIN
	 * @param strKey key to delete, or null/empty for all keys of the MIN
	 * @return int( rows affected )
	 */
	protected int deleteRMap( String strMIN, String strKey )
	{
		if( Utl.isNullOrEmpty( strMIN ) )	return 0;

		Connection conn = null;
		String strSql = "";

		try {
		    conn = getConnection();
		    strSql = "delete from tn_resource_map ";
		    strSql += "where min = " + DbUtil.toValue(strMIN) + " ";
			// Without a key, the where clause matches every row of the MIN.
			if( !Utl.isNullOrEmpty( strKey ) )
				strSql += "and key = " + DbUtil.toValue(strKey);
		    // Returns the affected row count, or 0 when nothing matched or when any exception
		    // occurs.
		    return (int)DbUtil.execSql( conn, strSql );
		} catch( Exception e ){
			DbUtil.logError("DRManagerImp::deleteRMap, " + e);
			return 0;
		} finally {
			DbUtil.cleanUp( conn );
		}

	}

	/**
	 * 
	 * @param args
	 */
	public static void main( String[] args ) {
		
		String LG_IP = "LG_IP";        // location gw local ip
		String RTNS_IP = "RTNS_IP";    // real time nav server local ip
		String MEASGWY_IP = "MEASGWY_IP";    // measurement gw local ip

		DRManagerImp drMgr = new DRManagerImp();
		// Clearing the MIN first means the following setData calls update no rows and take the
		// addData path.
		Global.P( 1, "removeAllData() = " + drMgr.removeAllData( "12345" ) );
		// Key "lg" was never stored, so this prints null after the clear.
		Global.P( 1, "getData() = " + drMgr.getData( "12345", "lg" ) );
		Global.P( 1, "setData() = " + drMgr.setData( "12345", LG_IP, "192.168.100.lg" ) );
		Global.P( 1, "setData() = " + drMgr.setData( "12345", RTNS_IP, "192.168.100.rtns" ) );
		Global.P( 1, "setData() = " + drMgr.setData( "12345", MEASGWY_IP, "192.168.100.mg" ) );
		Global.P( 1, "getData( lg ) = " + drMgr.getData( "12345", LG_IP ) );
		Global.P( 1, "getData( rtns ) = " + drMgr.getData( "12345", RTNS_IP ) );
		Global.P( 1, "getData( mg ) = " + drMgr.getData( "12345", MEASGWY_IP ) );
		
	}

}
