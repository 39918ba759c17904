package com.belrebex.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * <p>Title: </p>
 * <p>
 * Description: 1. Create a sql query, get a connection
 *             Example poolmanager ==> ConnectionPool pool = bmm.getPool("mydbpool");
 *                           	-->jdbc connection, Connection c = pool.getConnection();
 *                           	see DbPool.java
 *              2. key in select sql and get a resultset,
 *                           Statement stmt = c.createStatement();
 *                           ResultSet rs = stmt.executeQuery(sql);
 *              3. Enumerate through the query and views it.
 *               	   you don't have to close any thing, as DBEumuration handles that for you.
 * </p>
 */

public class DBHashtableEnumeration extends DBEnumeration implements
		IHashtableEnumeration {
	/**
	 * Takes a pooled connection, which is closed once rows run out.
	 */
	public DBHashtableEnumeration(String strSql, String strPool)
			throws SQLException {
		super(strSql, strPool);
	}

	public DBHashtableEnumeration(String sql, Connection connection)
			throws SQLException {
		super(sql, connection);
	}

	public DBHashtableEnumeration(String sql, Connection connection,
			boolean shouldCloseConnection) throws SQLException {
		super(sql, connection, shouldCloseConnection);
	}

	public static void main(String[] args) throws Exception {
		DBHashtableEnumeration d = new DBHashtableEnumeration("select * from tn_poi where rownum<10",
				"infousa");
		while ( d.hasMoreElements())
			System.out.println(d.nextElement());
	}

	/**
	 * Maps column name to value. SQL NULL is stored as Null because Hashtable rejects null values.
	 * Columns sharing a name keep only the last one. On failure, resources are released before the
	 * RuntimeException.
	 */
	public Object transform(Object o) {
		try {
			ResultSet rs = (ResultSet) o;
			Hashtable row = new Hashtable();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				Object value = rs.getObject(i);
				if (value == null) {
					row.put(rs.getMetaData().getColumnName(i), new Null());
				} else {
					row.put(rs.getMetaData().getColumnName(i), value);
				}
			}
			return row;
		} catch (Exception e) {
			cleanUp();
			throw new RuntimeException(e.toString());
		}
	}
}
