package com.belrebex.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Seeds the rows a test needs that no job of the code writes, one statement with its parameters,
 * and reads back what a job left in a table.
 */
public class TestRows {

	/** On a connection of pool mypna, given back afterwards; returns the rows changed. */
	public static int exec(String sql, Object... args) throws SQLException {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			return exec(conn, sql, args);
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	/** On the caller's connection; returns the rows changed. */
	public static int exec(Connection conn, String sql, Object... args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** The first column of the first row as text (pool mypna), or null when there is no row. */
	public static String text(String sql) throws SQLException {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			DbUtil.cleanUp(conn);
		}
	}
}
