/*
 * Stores and reads objects keyed by MIN in two tables of the "mysqlrts" pool: route sessions in
 * tn_data_repository.object_data and destinations in tn_destination_obj.destination. Object writes
 * go through the inherited TNBlob.update and reads through TNBlob.fetch. Each update method first
 * tries an UPDATE and, when no row changed, falls back to an INSERT stamped with NOW(). Each of
 * the six operations keeps its own pair of static counters, one for calls in progress and one
 * running total, and passes both to DbUtil.traceLog with the elapsed time and any exception text.
 * Exceptions inside these methods are printed and recorded, and the method then returns false or
 * null instead of throwing.
 */
package com.belrebex.db.rts;

import com.belrebex.db.DbUtil;
import com.belrebex.db.TNBlob;
import com.belrebex.util.Timer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class MySQLDBProxy extends TNBlob {

	/**
	 * The CurCount fields go up on entry and down after tracing, so they count calls in progress.
	 * The TotalCount fields start at 1 and are raised before tracing, so the first call logs a
	 * total of 2. All of them are static and shared by every instance.
	 */
	private static int URSCurCount = 0;
	private static long URSTotalCount = 1;

	private static int FRSCurCount = 0;
	private static long FRSTotalCount = 1;

	private static int DRSCurCount = 0;
	private static long DRSTotalCount = 1;

	private static int uDestCurCount = 0;
	private static long uDestTotalCount = 1;

	private static int fDestCurCount = 0;
	private static long fDestTotalCount = 1;

	private static int dDestCurCount = 0;
	private static long dDestTotalCount = 1;

	/**
	 * Takes a connection from the "mysqlrts" pool and reports the time taken through Timer.display
	 * at level 2.
	 */
	private Connection getConnection() throws SQLException {

		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mysqlrts");
		timer.display(2, "Connnet to MySQL rts-db");

		return conn;
	}

	/**
	 * Forces the pool to be initialized before execution.
	 */
	public static void initPool() {
		// Runs a trivial count query so the pool hands out a real connection up front; any error
		// is printed and swallowed.
		Connection conn = null;

		try {
			conn = DbUtil.getConnectionFromPool("mysqlrts");
			DbUtil.sqlCount(conn, "select count(*)+1");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	public MySQLDBProxy()
	{
		super();
	}

	/**
	 * Stores obj for strMIN. A null obj clears the column with a plain UPDATE. A non-null obj goes
	 * through super.update, which fills the ? placeholder from the object. Returns true only when
	 * exactly one row was affected; a null strMIN returns false.
	 */
	public boolean updateRouteSession(String strMIN, Object obj) {

		if(strMIN == null) return false;
		int nUpdateCount = 0;
		Connection conn = null;
		String sAction = "MySQLDBProxy.updateRouteSession";
		String exDetails = "";
		long startTime = System.currentTimeMillis();

        MySQLDBProxy.URSCurCount++;
        MySQLDBProxy.URSTotalCount++;

		try {
			if(obj == null) {
				conn = getConnection();
				nUpdateCount = (int)DbUtil.execSql(conn,
					"update tn_data_repository set object_data = null where min = " +
					DbUtil.toValue(strMIN));
			} else {
				nUpdateCount = super.update(getConnection(),
						"update tn_data_repository set object_data = ? where min = "
						+ DbUtil.toValue(strMIN),obj);
			}

			// When no row matched (count 0 or less) a new row is inserted with date_created set to
			// NOW(). A null obj never inserts, so clearing a MIN that has no row returns false.
			if(nUpdateCount <= 0 && obj != null) {
				nUpdateCount = super.update(getConnection(),
						"insert into tn_data_repository " +
						"( min, object_data, date_created ) values ( "
						+ DbUtil.toValue(strMIN) + ", ?, NOW() )",obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exDetails = e.toString();
		} finally {
			DbUtil.cleanUp(conn);

			long endTime = System.currentTimeMillis();
			DbUtil.traceLog(MySQLDBProxy.URSTotalCount, MySQLDBProxy.URSCurCount,
				startTime, sAction, "", (endTime - startTime), exDetails);

			MySQLDBProxy.URSCurCount--;
		}

		// Example: an UPDATE that matches 1 row returns true. An UPDATE that matches 0 rows
		// followed by an INSERT of 1 row also returns true.
		return nUpdateCount == 1;
	}

	/**
	 * Returns object_data for strMIN. It returns null when no row exists, when the stored column
	 * is null or when an exception occurs. Tracing and the counter decrement come after the catch
	 * rather than in finally, and they still run because every Exception is caught.
	 */
	public Object fetchRouteSession(String strMIN) {
		if(strMIN == null) return null;

		Object object = null;
		String sAction = "MySQLDBProxy.fetchRouteSession";
		String exDetails = "";
		long startTime = System.currentTimeMillis();

        MySQLDBProxy.FRSCurCount++;
        MySQLDBProxy.FRSTotalCount++;

		try {
			String strSql = "select object_data from tn_data_repository ";
			strSql = strSql + "where min = " + DbUtil.toValue(strMIN)
				+ " ";
			// Rows whose object_data has been set to null by updateRouteSession give no result, so
			// a cleared session reads as null.
			strSql = strSql + "and object_data is not null";

			object = super.fetch(getConnection(), strSql);
		} catch (Exception e) {
			e.printStackTrace();
			exDetails = e.toString();
		}

		long endTime = System.currentTimeMillis();
		DbUtil.traceLog(MySQLDBProxy.FRSTotalCount, MySQLDBProxy.FRSCurCount,
			startTime, sAction, "", (endTime - startTime), exDetails);
		MySQLDBProxy.FRSCurCount--;

		return object;

	}

	/**
	 * Deletes the row for strMIN and returns true only when exactly one row went. The return
	 * inside try still passes through finally, so tracing and the counter decrement happen on
	 * every path.
	 */
	public boolean deleteRouteSession(String strMIN) {

		if(strMIN == null) return false;

		Connection conn = null;
		String strSql = "";
		String sAction = "MySQLDBProxy.deleteRouteSession";
		String exDetails = "";
		long startTime = System.currentTimeMillis();

        MySQLDBProxy.DRSCurCount++;
        MySQLDBProxy.DRSTotalCount++;

		try {
			conn = getConnection();
			strSql = strSql + "delete from tn_data_repository ";
			strSql = strSql + "where min = " + DbUtil.toValue(strMIN);

			return DbUtil.execSql(conn, strSql) == 1;
		} catch (Exception e) {
			e.printStackTrace();
			exDetails = e.toString();
		} finally {
			DbUtil.cleanUp(conn);
			long endTime = System.currentTimeMillis();
			DbUtil.traceLog(MySQLDBProxy.DRSTotalCount, MySQLDBProxy.DRSCurCount,
				startTime, sAction, strSql, (endTime - startTime), exDetails);

			MySQLDBProxy.DRSCurCount--;
		}

		// Reached only after an exception was caught.
		return false;

	}

	/**
	 * Follows updateRouteSession's update-then-insert steps on tn_destination_obj.destination,
	 * with its own counters.
	 */
	public boolean updateDestination(String strMIN, Object obj) {

		if(strMIN == null) return false;

		int nUpdateCount = 0;
		Connection conn = null;
		String sAction = "MySQLDBProxy.updateDestination";
		String exDetails = "";
		long startTime = System.currentTimeMillis();

        MySQLDBProxy.uDestCurCount++;
        MySQLDBProxy.uDestTotalCount++;

		try {
			if(obj == null) {
				conn = getConnection();
				nUpdateCount = (int)DbUtil.execSql(conn,
					"update tn_destination_obj set destination = null where min = " +
					DbUtil.toValue(strMIN));
			} else {
				nUpdateCount = super.update(getConnection(),
						"update tn_destination_obj set destination = ? where min = "
						+ DbUtil.toValue(strMIN),obj);
			}

			if(nUpdateCount <= 0 && obj != null) {
				nUpdateCount = super.update(getConnection(),
						"insert into tn_destination_obj " +
						"( min, destination, date_created ) values ( "
						+ DbUtil.toValue(strMIN) + ", ?, NOW() )",obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exDetails = e.toString();
		} finally {
			DbUtil.cleanUp(conn);

			long endTime = System.currentTimeMillis();
			DbUtil.traceLog(MySQLDBProxy.uDestTotalCount, MySQLDBProxy.uDestCurCount,
				startTime, sAction, "", (endTime - startTime), exDetails);

			MySQLDBProxy.uDestCurCount--;
		}

		return nUpdateCount == 1;
	}

	/**
	 * Works like fetchRouteSession on tn_destination_obj and also passes the SQL text to the
	 * trace.
	 */
	public Object fetchDestination(String strMIN) {
		if(strMIN == null) return null;

		Object object = null;
		String strSql = "";
		String sAction = "MySQLDBProxy.fetchDestination";
		String exDetails = "";
		long startTime = System.currentTimeMillis();

        MySQLDBProxy.fDestCurCount++;
        MySQLDBProxy.fDestTotalCount++;

		try {
			strSql = "select destination from tn_destination_obj ";
			strSql = strSql + "where min = " + DbUtil.toValue(strMIN)
				+ " ";
			strSql = strSql + "and destination is not null";

			object = super.fetch(getConnection(), strSql);
		} catch (Exception e) {
			e.printStackTrace();
			exDetails = e.toString();
		}

		long endTime = System.currentTimeMillis();
		DbUtil.traceLog(MySQLDBProxy.fDestTotalCount, MySQLDBProxy.fDestCurCount,
			startTime, sAction, strSql, (endTime - startTime), exDetails);

		MySQLDBProxy.fDestCurCount--;

		return object;

	}

	/**
	 * Works like deleteRouteSession on tn_destination_obj.
	 */
	public boolean deleteDestination(String strMIN) {

		if(strMIN == null) return false;

		Connection conn = null;
		String strSql = "";
		String sAction = "MySQLDBProxy.deleteDestination";
		String exDetails = "";
		long startTime = System.currentTimeMillis();

        MySQLDBProxy.dDestCurCount++;
        MySQLDBProxy.dDestTotalCount++;

		try {
			conn = getConnection();
			strSql = strSql + "delete from tn_destination_obj ";
			strSql = strSql + "where min = " + DbUtil.toValue(strMIN);

			return DbUtil.execSql(conn, strSql) == 1;
		} catch (Exception e) {
			e.printStackTrace();
			exDetails = e.toString();
		} finally {
			DbUtil.cleanUp(conn);

			long endTime = System.currentTimeMillis();
			DbUtil.traceLog(MySQLDBProxy.dDestTotalCount, MySQLDBProxy.dDestCurCount,
				startTime, sAction, strSql, (endTime - startTime), exDetails);

			MySQLDBProxy.dDestCurCount--;
		}

		return false;

	}

	/**
	 * Manual run: writes the same test string as both the destination and the route session for
	 * MIN "0222", then reads both back. The String casts assume fetch returns the stored object's
	 * type.
	 */
	public static void main(String[] ar)
	{
		MySQLDBProxy db = new MySQLDBProxy();
		String ztest = "testABCDEFGHIGKLMNOPQRSTUVWXYZABCDEFGHIGKLMNOPQRSTUVWXYZ";
		db.updateDestination("0222", ztest);
		db.updateRouteSession("0222", ztest);

		String str1 = (String)db.fetchDestination("0222");
		System.out.println("str1 = " + str1);
		String str2 = (String)db.fetchRouteSession("0222");
		System.out.println("str2 = " + str2);
	}

	/**
	 * Reads the whole file into an array sized from File.length. The loop repeats read because one
	 * call may return fewer bytes than asked. If the stream ends early it stops, and the remaining
	 * bytes stay zero.
	 */
	public static byte[] readBytes(String filename) throws IOException
	{
	    File classfile = new File(filename);
	    byte[] buf = new byte[(int)classfile.length()];
	    FileInputStream in = new FileInputStream(classfile);
	    int off = 0;
	    while (off < buf.length) {
	        int n = in.read(buf, off, buf.length - off);
	        if (n < 0) break;
	        off += n;
	    }
	    in.close();
	    return buf;
	}
}
