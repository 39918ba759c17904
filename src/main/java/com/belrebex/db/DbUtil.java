/*
 * Static helpers around JDBC: obtaining connections from one of several pool sources chosen by
 * flags read once from pool.properties, running update, count and single-long queries, building
 * SQL literal fragments from Java values, and writing error, change and select logs. The static
 * initializer must finish before any method runs, since it sets the pool flags, the naming context
 * and the log streams that getConnectionFromPool and the log methods read. Callers borrow a
 * connection with getConnectionFromPool, pass it to execSql, sqlCount or sqlLong, and must hand it
 * back through cleanUp.
 */
package com.belrebex.db;

import com.belrebex.db.datasource.DataSourceMgr;
import com.belrebex.util.Configurable;
import com.belrebex.util.Global;
import com.belrebex.util.Utl;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Category;

/*
	Utilities for SQL
*/
public class DbUtil
{
	// log files
	static FileOutputStream	m_osErrorLog 				= null;
	static String			m_strErrorLog				= null;
	static FileOutputStream	m_osInsertDeleteUpdateLog 	= null;
	static String			m_strModLog					= null;
	static FileOutputStream	m_osSelectLog 				= null;
	static String			m_strSelectLog				= null;
	static String			m_strWeblogicUser			= null;
	static String			m_strWeblogicPass			= null;
	private static boolean	m_bUseWeblogicPoolInd		= false;
	private static boolean	m_bUseBMPool				= false;
	private static boolean	m_bUseTomcatPool			= false;
	private static Context  ctx, envCtx;
	private static Category hotSpotlogger 				= Category.getInstance("db.DBUtil");
	
	/**
	 * Counts calls currently inside getConnectionFromPool, not connections held by callers; every
	 * exit path from that method decrements it.
	 */
	private static int conCurCount = 0;
	/**
	 * Starts at 1 and is incremented before the first trace line, so the first acquisition is
	 * traced with 2.
	 */
	private static long conTotalCount =1;


	/**
	 * Opens one connection and runs a count against dual. Any failure is only printed, and the
	 * connection is closed in every case.
	 */
	public static void initPool(String strPool ){
		Connection conn = null;
		try{
			conn = getConnectionFromPool(strPool);
			sqlCount(conn, "select count(*) from dual");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DbUtil.cleanUp(conn);
		}
	}
	
	// static constructor
	static {
		Configurable config = new Configurable("pool.properties");
		// Weblogic is checked before Tomcat here and in getConnectionFromPool, so if both flags
		// are true the Weblogic pool wins.
		m_bUseWeblogicPoolInd = config.getProperty("UseWeblogicPoolInd", false);
		m_bUseBMPool = config.getProperty("UseBMPool", false);
		m_bUseTomcatPool = config.getProperty("UseTomcatPool", false);
		System.out.println ("m_bUseWeblogicPoolInd=" + m_bUseWeblogicPoolInd + " m_bUseBMPool=" + m_bUseBMPool);

		if (m_bUseWeblogicPoolInd){
			try {
				Class.forName( "weblogic.jdbc.pool.Driver" ).newInstance();
			}catch (Exception e ){
				// The error log stream is not open yet at this point, so this message is not
				// written to the file.
				logError("jdbc driver exception " + e);
				Global.P(1, "DbUtil::static section, " + e);
			}
		}
		else if( m_bUseTomcatPool){
			try{
				ctx = new InitialContext();
				envCtx = (Context) ctx.lookup("java:comp/env");
			}catch(NamingException ne){
				logError("tomcat naming exception " + ne);
				Global.P(1, "DbUtil::static section, " + ne);
			}
		}
		
		m_strErrorLog				= config.getProperty( "error_log_file", "db_error.log" );
		m_strModLog					= config.getProperty( "insert_delete_update_query_file" );
		m_strSelectLog				= config.getProperty( "select_query_file" );
		m_strWeblogicUser			= config.getProperty( "weblogic_user", "system" );
		m_strWeblogicPass			= config.getProperty( "weblogic_pass", "CHANGE_ME" );
		
		// open log files
		try {
			// FileOutputStream without the append flag truncates an existing file, so each class
			// load starts the logs empty. One failure here skips opening the remaining logs too.
			m_osErrorLog = new FileOutputStream( new File(m_strErrorLog) );
			if( !Utl.isNullOrEmpty( m_strModLog )) m_osInsertDeleteUpdateLog= new FileOutputStream( new File(m_strModLog) );
			if( !Utl.isNullOrEmpty( m_strSelectLog )) m_osSelectLog			= new FileOutputStream( new File(m_strSelectLog) );
		}catch( Exception e ) {
			Global.P(1, "DbUtil::static section, " + e);
		}
	}

	/*
		get pooled connection
		param connection pool id
	*/
	public static Connection getConnectionFromPool( String strPool ) throws TnConnectionException
	{
		Connection conn = null;
		String sAction = "Get connection for " + strPool;
		String exDetails = "";
		long startTime, endTime;
		startTime = System.currentTimeMillis();
		// Class-level lock keeps the two counters consistent when threads acquire connections at
		// once.
		synchronized (DbUtil.class) {
			conCurCount++;
			conTotalCount ++;
		}

		try {
			if (m_bUseWeblogicPoolInd){
				Properties props = new Properties();
				props.put("user", m_strWeblogicUser);
				props.put("password", m_strWeblogicPass);
				props.put("connectionPoolID", strPool);
				conn = DriverManager.getConnection("jdbc:weblogic:pool:" + strPool, props);
			}
			else if (m_bUseTomcatPool){
				try{
					DataSource ds = (DataSource)envCtx.lookup("jdbc/" + strPool);
					 log("ds is " +  ds);
					conn = ds.getConnection();
				}catch(NamingException ne){
					// A failed lookup only logs and leaves conn null, which the null check below
					// turns into TnConnectionException.
					logError("tomcat naming exception " + ne);
				}
			}
			else if (m_bUseBMPool){
				// This flag and the fallback branch both take the connection from DataSourceMgr.
				conn = DataSourceMgr.getInstance().getConnection( strPool );
			}
			else{
				conn = DataSourceMgr.getInstance().getConnection(strPool);
			}
		}catch (SQLException e ){
			// A failed acquisition is not rethrown here. It leaves conn null so that one path
			// handles tracing, the counter and the exception.
			System.out.println("DBUtil.java, Exception = " + e);
			e.printStackTrace();
		}
		
		
		if( conn == null ){
			endTime = System.currentTimeMillis();
			traceLog(conTotalCount, conCurCount, startTime, sAction, "", endTime - startTime,
				exDetails);
				synchronized (DbUtil.class) { conCurCount--; }
			throw new TnConnectionException();
		}
		// get connection from pool, set auto commit	
		try {
			// Every returned connection is in auto-commit mode. If that cannot be set, the
			// connection is closed and the call fails rather than returning it in an unknown
			// state.
			conn.setAutoCommit( true );
		}catch( SQLException e ){
			exDetails = exDetails + " " + e.toString();
			endTime = System.currentTimeMillis();
			traceLog(conTotalCount, conCurCount, startTime, sAction, "", endTime - startTime,
				exDetails);
				cleanUp(conn);
				synchronized (DbUtil.class) { conCurCount--; }
				throw new TnConnectionException();
		}
		endTime = System.currentTimeMillis();
		traceLog(conTotalCount, conCurCount, startTime, sAction, "", endTime - startTime,
			exDetails);
		synchronized (DbUtil.class) { conCurCount--; }
		return conn;
	}

	/*
		exec insert/update/delete
		param con (Connection), sql statement
		return row count
	*/
	public static long execSql( Connection con, String strSql ) throws SQLException
	{
		Statement stmt = null;
		
		try {
			stmt = con.createStatement();
			// The statement and its affected-row count go to logChange only on success; on failure
			// both go to the error log.
			long lAffectedRows = stmt.executeUpdate( strSql );
			logChange( strSql + "\n" + lAffectedRows + " rows affected" );
			return lAffectedRows;
		}catch( SQLException e ) {
			logError( "execSql, " + e );
			logError( strSql );
			// The rethrown exception carries only the original message, not its SQL state, vendor
			// code or cause.
			throw new SQLException( e.getMessage());
		}finally{
			if( stmt != null ) stmt.close();
		}
	}

	public static int sqlCount( Connection con, String strSql ) throws SQLException
	{
		Statement stmt = null;
		ResultSet rs = null;
		int nId = 0;

		try {

			stmt = con.createStatement();
			rs = stmt.executeQuery( strSql );
			// Reads the first column of the first row only; a query with no rows yields 0.
			if( rs.next() ) nId = rs.getInt(1);
			logSelect( strSql );
		}catch( SQLException e ) {
			logError( "sqlCount(), " + e );
			logError( strSql );
			throw new SQLException( e.getMessage());
		}finally{
			if( rs != null ) rs.close();
			if( stmt != null ) stmt.close();
		}
		return nId;
	}

	public static long sqlLong( Connection con, String strSql ) throws SQLException{
		Statement stmt = null;
		ResultSet rs = null;
		long lId = 0;

		try {

			stmt = con.createStatement();
			rs = stmt.executeQuery( strSql );
			// A query with no rows yields 0, so callers cannot tell that case from a stored 0.
			if( rs.next() ) lId = rs.getLong(1);
			logSelect( strSql );
		}catch( SQLException e ) {
			logError( "sqlLong(), " + e );
			logError( strSql );
			throw new SQLException( e.getMessage());
		}finally{
			if( rs != null ) rs.close();
			if( stmt != null ) stmt.close();
		}
		return lId;
	}

	/*
		return string param, fix single quote.
	*/
	public static String fixSingleQuote( String strParam )
	{
		if( strParam != null && strParam.length() > 0 ){
			// Doubles each quote and then trims, e.g. " O'Brien " becomes "O''Brien". Null or
			// empty input returns null.
			String strRet = strReplace( strParam, "'", "''" );
			return strRet.trim();
		}else{
			return null;
		}
	}

	/**
	 * Quotes a value as an SQL literal, e.g. O'Brien gives 'O''Brien'. Null or empty input gives
	 * the unquoted keyword null.
	 */
	public static String toValue( String strParam )
	{
		if( strParam != null && strParam.length() > 0 ){
			String strRet = "'";
			strRet += fixSingleQuote( strParam );
			strRet += "'";
			return strRet;
		}else{	return "null";	}
	}

	/*
		for update statement:
		set strCol=strParm
	*/
	public static String toSetValue( String strCol, String strParam )
	{
		if( strParam != null && strParam.length() > 0 ){
			return strCol + '=' + toValue( strParam );
		}else{	return strCol + "=null";	}
	}

	/*
	    coverts java.sql.Timestamp to a string date for Oracle SQL, for inserts and updates.
	    does not convert for select statement usage.
	*/
	public static String toOracleDateTime( Timestamp ts)
	{
		if (ts == null)
		    return "null";

		String strDate = ts.toString();
		// Timestamp.toString always has a fractional part after '.', so this drops the fractional
		// seconds and keeps the date and time to the second.
		strDate = strDate.substring( 0,strDate.indexOf('.'));
		String strReturn = "to_date( '" + strDate +
						"', 'YYYY-MM-DD HH24:MI:SS' )"		;

		return strReturn;
	}

	/*
		String replace
	*/
	public static final String strReplace( String source, String target, String replacement )
	{
		int i=0;
		int j=0;

		if( source == null ) return "";
		if( target == null || replacement == null ) return source;
		String strRet = "";

		// Walks the matches left to right. For source "O'Brien", target "'" and replacement "''",
		// the first match at 1 gives "O''" and j=2, then the tail "Brien" is added.
		while( (i = source.indexOf( target,j )) > -1 ){
			strRet += source.substring(j,i);
			strRet += replacement;
			j = i + target.length();
		}

		if( j > 0 ) strRet += source.substring(j);
		// With no match, strRet stays empty and j stays 0, so the source is returned unchanged.
		if( strRet.length() == 0 ) strRet = source;
		return strRet;
	}

	/*
		log message
	*/
	public static final void log( String strMessage )
	{
		if( strMessage == null )return;
		Global.P( 2, strMessage );
	}

	/*
		log error
	*/
	public static final boolean logError( String strMessage )
	{
		boolean bReturn = false;
		if( strMessage == null ) return bReturn;
		// The message already ends with a newline and write adds another, so error-file entries
		// are separated by a blank line.
		strMessage = new Date(System.currentTimeMillis()) + ":: " + strMessage + "\n";
		m_nErrorMsgCount++;

		try {
			Global.P( 1, strMessage );
			// Returns true only if the message reached the error file; it is false whenever the
			// file could not be opened.
			bReturn = write( m_osErrorLog, strMessage );
		}catch( Exception e ) {
			Global.P( 1, "DbUtil::logError(), " + e );
		}
		return bReturn;
	}

	/*
		if no log file exists, display message on screen;
		otherwise write to the log file
	*/
	public static final boolean logChange( String strMessage )
	{
		if( strMessage == null ) return false;
		if( m_osInsertDeleteUpdateLog == null ){
			Global.P( 2, strMessage );
		}else{
			try {
				write( m_osInsertDeleteUpdateLog, strMessage );
			}catch( Exception e ) {
				Global.P( 1, "DbUtil::logChange, " + e );
			}
		}
		return true;
	}

	public static final boolean logSelect( String strMessage )
	{
		if( strMessage == null ) return false;
		if( m_osSelectLog == null){
			Global.P( 2, strMessage);
		}else{
			try {
				write( m_osSelectLog, strMessage );
			}catch( Exception e ) {
				Global.P( 1, "DbUtil::logSelect(), " + e );
			}
		}
		return true;
	}

	/**
	 * Synchronized on the class, so lines from different threads do not interleave within the
	 * shared streams. Bytes use the platform default charset.
	 */
	private static final synchronized boolean write( FileOutputStream out, String strMessage )
	{
		if( out == null || strMessage == null ) return false;
		try {
			strMessage = strMessage + "\n";
			byte[] bytes = strMessage.getBytes();
			out.write( bytes, 0, bytes.length );
			out.flush();
			return true;
		}catch( Exception e ) {
			Global.P( 1, "DbUtil::write(), " + e );
		}
		return false;
	}

	/*
		clean up all db objects
	*/
	public static void cleanUp( Connection conn, Statement stmt, ResultSet rs )
	{
		try {
			// Closes in the order result set, then statement, then connection. Failures closing
			// the first two are ignored, and only a failure closing the connection is logged.
			if( rs != null ) try{ rs.close(); }catch( Exception e ){}
			if( stmt != null ) try{ stmt.close(); }catch( Exception e ){}
			if( conn != null ) conn.close();
		}catch( Exception e ) {
			DbUtil.logError( "DbUtil::cleanUp1(), " + e );
		}
	}

	/*
		release db connection back into pool
	*/
	public static void cleanUp( Connection conn )
	{
		try {
			if( conn != null ) conn.close();
		}catch( Exception e ) {
			DbUtil.logError( "DbUtil::cleanUp2(), " + e );
		}
	}

	public static boolean isNullOrEmpty( String str )
	{
		if( str == null ) return true;
		// Whitespace-only strings and the word null in any letter case count as empty, unlike the
		// Utl check used in the static block.
		if( str.trim().length() > 0 && !str.equalsIgnoreCase( "null" )) return false;
		return true;
	}
	
	public static String formatDate( String str ){
		String strOut = "";
		if( str != null ){
			strOut += "TO_DATE('";
			// Drops the first character and the last five, e.g. a 30-character input keeps
			// characters 1 to 24, then wraps the rest in TO_DATE. Null input gives an empty
			// string.
			strOut += str.substring( 1, str.length()-5 );
			strOut += "', 'MONTH DD, YYYY HH:MI:SS AM')";
		}
		return strOut;
	}
	public static final String getDigitsOnly( String str )
	{
		String strOut = "";
		// Keeps only digit characters, e.g. "a1-2b3" gives "123". Null input gives an empty
		// string.
		for( int i=0; str != null && i < str.length(); i++ ){
			if( Character.isDigit( str.charAt( i ))) strOut += str.charAt( i );
		}
		return strOut;
	}
	/**
	 * Initialized after the static block in textual order, so any count added by logError calls
	 * during that block is reset to zero here.
	 */
	private static int m_nErrorMsgCount = 0;
	private static int m_nErrorMsgAlertIncremental;
	
	public static void traceLog(long counter, int concurrentCounter, long timeStamp, String actionName,
	  	String query, long duration, String ex){
		// Writes one tab-separated line at debug level: total count, in-progress count, start
		// time, action, query, duration in milliseconds and exception details.
		hotSpotlogger.debug ("\t" + counter + "\t" +concurrentCounter + "\t" + timeStamp + "\t" +
			actionName + "\t" + query + "\t" + duration + "\t" + ex);
	}
	
	
	public static void main( String [] args )
	{
		logError( "This is a db error" );
	}
}
