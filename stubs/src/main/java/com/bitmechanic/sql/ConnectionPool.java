/*
 * Stand-in for the bitmechanic connection pool library (see ConnectionPoolManager): one named
 * pool, handed on to commons-dbcp's BasicDataSource.
 */
package com.bitmechanic.sql;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Wraps one named pool: its settings go to a commons-dbcp BasicDataSource, which hands out the
 * connections.
 */
public class ConnectionPool {

	private final String alias;
	private final BasicDataSource ds = new BasicDataSource();

	ConnectionPool(String alias, String driver, String url, String user, String password,
			int maxConn, int timeoutSecs, int checkoutSecs) {
		this.alias = alias;
		ds.setDriverClassName(driver);
		ds.setUrl(url);
		ds.setUsername(user);
		ds.setPassword(password);
		ds.setMaxActive(maxConn);
		ds.setMinEvictableIdleTimeMillis(timeoutSecs * 1000L);
		ds.setMaxWait(checkoutSecs * 1000L);
	}

	public Connection getConnection() throws SQLException {
		return ds.getConnection();
	}

	public String toString() {
		return alias + ": active=" + ds.getNumActive() + " idle=" + ds.getNumIdle() + " max="
				+ ds.getMaxActive();
	}
}
