package com.belrebex.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

// Enumerate through the result of a sql query
/**
 * <p>Title: DBEnumeration class</p>
 * <p>
 * steps:
 * 1. Create a sql query, get a connection
 * Example poolmanager ==> ConnectionPool pool = bmm.getPool("mydbpool");
 *          -->jdbc connection, Connection c = pool.getConnection();
 *          see DbPool.java
 * 2. key in select sql and get a resultset,
 *    Statement stmt = c.createStatement();
 *    ResultSet rs = stmt.executeQuery(sql);
 * 3. Enumerate through the query,  while(rs.next()) and views it.
 *    DBEumuration closes everything once the rows run out; if you stop before that, call cleanUp.
 * 4. Extend this class to enable views the query (rs) in different data format for display or others
 *    Example, DBHashtableEnumeration, use hashtable, to hold a row of database materals (column, data).
 * </p>
 */

public class DBEnumeration implements Enumeration {
	private boolean cleaned = false;

	/**
	 * Closes the result set and the statement. The connection is closed only when this object owns
	 * it. Close errors are ignored. The flag makes repeated calls from end of rows, errors and
	 * finalize harmless.
	 */
	public void cleanUp() {
		if (cleaned)
			return;
		try {
			resultSet.close();
		} catch (Exception e) {
		}
		try {
			stmt.close();
		} catch (Exception e) {
		}
		if (shouldCloseConnection)
			try {
				connection.close();
			} catch (Exception e) {
			}
		cleaned = true;
	}

	private Connection connection;
	private boolean shouldCloseConnection;
	private ResultSet resultSet;
	private Statement stmt;
	private String sql;

	/**
	 * A null connection is replaced by getDefaultConnection, which returns null unless overridden.
	 */
	public final Connection getConnection() throws SQLException {
		if (connection == null)
			connection = getDefaultConnection();
		return connection;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * Each call advances the cursor one row, so two calls without nextElement skip a row. Cleans
	 * up when rows run out or on error.
	 */
	public boolean hasMoreElements() {
		try {
			if (resultSet.next())
				return true;
			cleanUp();
			return false;
		} catch (SQLException e) {
			cleanUp();
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Runs from the constructor, so the query executes as soon as the object is built.
	 */
	protected void initialize() throws SQLException {
		try {
			stmt = getConnection().createStatement();
			resultSet = stmt.executeQuery(getSql());
		} catch (SQLException e) {
			cleanUp();
			throw e;
		}
	}

	/**
	 * Valid only after hasMoreElements returned true. Converts the current row via transform.
	 */
	public Object nextElement() {
		return transform(resultSet);
	}

	/**
	 * This object owns the pooled connection and closes it when done. The two-argument Connection
	 * form leaves closing to the caller.
	 */
	public DBEnumeration(String strSql, String strPool) throws SQLException {
		this(strSql, DbUtil.getConnectionFromPool(strPool), true);
	}

	public DBEnumeration(String sql, Connection connection) throws SQLException {
		this(sql, connection, false);
	}

	public DBEnumeration(String sql, Connection connection,
			boolean shouldCloseConnection) throws SQLException {
		this.sql = sql;
		this.connection = connection;
		this.shouldCloseConnection = shouldCloseConnection;
		initialize();
	}

	public void finalize() {
		cleanUp();
	}

	public Connection getDefaultConnection() throws SQLException {
		return null;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public Object transform(Object o) {
		return o;
	}
}
