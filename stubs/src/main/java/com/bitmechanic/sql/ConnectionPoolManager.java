/*
 * Stand-in for the bitmechanic connection pool library, which no registry serves. Written from
 * its one caller, BMConnectionPoolManager: named pools (aliases) over commons-dbcp.
 */
package com.bitmechanic.sql;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionPoolManager {

	private final Hashtable pools = new Hashtable();

	private final int monitorInterval;

	public ConnectionPoolManager(int monitorInterval) {
		this.monitorInterval = monitorInterval;
	}

	/**
	 * Defines the pool alias: at most maxConn connections; an idle connection is closed after
	 * timeoutSecs, and a borrow waits at most checkoutSecs.
	 */
	public synchronized void addAlias(String alias, String driver, String url, String user,
			String password, int maxConn, int timeoutSecs, int checkoutSecs)
			throws ClassNotFoundException {
		Class.forName(driver);
		pools.put(alias, new ConnectionPool(alias, driver, url, user, password, maxConn,
				timeoutSecs, checkoutSecs));
	}

	public ConnectionPool getPool(String alias) throws SQLException {
		ConnectionPool pool = (ConnectionPool) pools.get(alias);
		if (pool == null) {
			throw new SQLException("No pool named " + alias);
		}
		return pool;
	}

	public Enumeration getPools() {
		return pools.elements();
	}

	public String dumpInfo() {
		StringBuffer sb = new StringBuffer("monitorInterval=" + monitorInterval + "\n");
		Enumeration e = pools.elements();
		while (e.hasMoreElements()) {
			sb.append(e.nextElement()).append('\n');
		}
		return sb.toString();
	}
}
