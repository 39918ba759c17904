/*
 * Keeps one shared ConnectionPoolManager behind a lazily created singleton. Its pool definitions
 * come from a properties file, pool.properties by default. getInstance reads the file through the
 * Configurable base, parses each key containing "connectionPool." (but not "allow") into per-pool
 * Properties, and creates the manager. Callers then ask for a connection by pool name: the first
 * request for a name registers that pool from its parsed properties, and later requests reuse it.
 * Both the singleton and the manager are static, so every caller shares the same pools.
 */
package com.belrebex.db;

import com.bitmechanic.sql.ConnectionPool;
import com.bitmechanic.sql.ConnectionPoolManager;
import com.belrebex.util.Configurable;
import com.belrebex.util.Global;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class BMConnectionPoolManager extends Configurable {

	/**
	 * Set only by getInstance; the constructors are private, so no other code can create a second
	 * manager.
	 */
	private static BMConnectionPoolManager instance = null;
	/**
	 * Created in getInstance right after the singleton. The instance methods dereference it, so
	 * they depend on getInstance having run.
	 */
	private static ConnectionPoolManager poolManager = null;
	/**
	 * Maps a pool name to its parsed Properties. It is filled by the first getAllPoolProperties
	 * call and is never rebuilt.
	 */
	private Hashtable poolProperties;

	public final static String strCONFIGUATIONFILE = "pool.properties";

	private BMConnectionPoolManager() {
	}

	public ConnectionPoolManager getPoolManager() {
		return poolManager;
	}

	/**
	 * Parses the pool definitions right after the base class loads the file, so the cache is
	 * filled before any pool is requested.
	 */
	private BMConnectionPoolManager(String configFile) throws IOException {
		super(configFile);
		// get pool information from configuration file
		getAllPoolProperties();
	}

	/**
	 * Synchronized on the singleton, so concurrent first requests made through this method look up
	 * and create a pool one at a time.
	 */
	public synchronized Connection getConnectionFromPool(String strPool)
			throws SQLException {
		return getConnectionPool(strPool).getConnection();
	}

	/**
	 * Any exception from the lookup is treated like a missing pool, which leads to creation.
	 * Creation failures surface as SQLException; a non-SQL cause is rewrapped, keeping only its
	 * message.
	 */
	public ConnectionPool getConnectionPool(String strPool) throws SQLException {
		ConnectionPool pool = null;
		try {
			pool = poolManager.getPool(strPool);
		} catch (Exception e) {
		}
		if (pool == null) {
			try {
				pool = createPool(strPool);
			} catch (Exception e) {
				if (e instanceof SQLException)
					throw (SQLException) e;
				else
					throw new SQLException(e.getMessage());
			}
		}
		return pool;
	}

	/**
	 * Returns the text after the last dot; for example, "x.connectionPool.mypool" gives "mypool".
	 */
	protected String getPoolName(String strFullName) {
		Vector v = new Vector();
		Enumeration e = new StringTokenizer(strFullName, ".");
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		return v.lastElement().toString();
	}

	/**
	 * Splits a pool's value on commas through the inherited parser. An entry named "props" is
	 * split again and merged into the same result through appendProperties.
	 */
	private Properties getPoolProperties(String strProperties) {
		Properties r = getPropertiesFromString(strProperties, ',');
		Enumeration e = r.keys();
		while (e.hasMoreElements()) {
			String next = e.nextElement().toString();
			if (next.equals("props"))
				// a "props" entry holds further ';'-separated properties
				appendProperties(r, getPropertiesFromString(r
						.getProperty(next), ';'));
		}
		return r;
	}

	public Enumeration getPools() {
		return poolManager.getPools();
	}

	/**
	 * Manual check: builds the singleton from pool.properties, takes two connections from the
	 * "mypna" pool and closes them, and dumps manager state along the way.
	 */
	public static void main(String[] args) throws Exception {
		BMConnectionPoolManager p = BMConnectionPoolManager.getInstance();
		ConnectionPoolManager pm = p.getPoolManager();
		System.out.println(pm.dumpInfo());
		System.out.println("grap three connections");
		Connection conn1 = p.getConnectionFromPool("mypna");
		pm.dumpInfo();
		Connection conn3 = p.getConnectionFromPool("mypna");
		pm.dumpInfo();

		System.out.println("Close them");
		conn1.close();
		pm.dumpInfo();
		conn3.close();
		pm.dumpInfo();
	}

	/**
	 * The JDBC URL is the "url" and "server" values joined by a colon; for example, "jdbc:x" and
	 * "y" give "jdbc:x:y". A missing or non-numeric maxCapacity or maxTimeUsed fails parseInt.
	 * That failure is printed and rethrown as SQLException.
	 */
	protected ConnectionPool createPool(String strPool) throws SQLException {
		ConnectionPool pool = null;
		Properties poolProp = (Properties) getAllPoolProperties().get(strPool);
		// A name that is absent from the configuration is reported both on stderr and as an
		// SQLException.
		if (poolProp == null) {
			System.err.println(strPool
					+ " not defined in " + strCONFIGUATIONFILE + " file");
			throw new SQLException(strPool
					+ " not defined in " + strCONFIGUATIONFILE
					+ " file");
		}
		try {
			poolManager.addAlias(strPool, poolProp
					.getProperty("driver"), poolProp.getProperty("url") + ":"
							+ poolProp.getProperty("server"), poolProp
									.getProperty("user"), poolProp
											.getProperty("password"), Integer
													.parseInt(poolProp
															.getProperty("maxCapacity")), Integer
																	.parseInt(poolProp
																			.getProperty("maxTimeUsed")),
			Integer.parseInt(poolProp.getProperty("maxTimeUsed")));
			pool = poolManager.getPool(strPool);
			return pool;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Keys are matched by substring. Pools are named by the last dot segment, so two keys ending
	 * in the same segment overwrite each other, and the Hashtable's enumeration order decides
	 * which one is kept.
	 */
	public Hashtable getAllPoolProperties() {
		if (poolProperties != null)
			return poolProperties;
		Hashtable r = new Hashtable();
		Enumeration e = getProperties().keys();
		while (e.hasMoreElements()) {
			String nextPropertyName = e.nextElement().toString();
			if (nextPropertyName.indexOf("allow") == -1
					&& nextPropertyName.indexOf("connectionPool.") != -1)
				r.put(getPoolName(nextPropertyName), getPoolProperties(
						getProperties().getProperty(nextPropertyName)));
		}
		poolProperties = r;
		return r;
	}

	public synchronized static BMConnectionPoolManager getInstance()
			throws SQLException {
		return getInstance(strCONFIGUATIONFILE);
	}

	/**
	 * Only the first successful call's path is used; later calls return the existing singleton
	 * whatever path they pass. If reading the file throws an IOException, the error is logged and
	 * rethrown as SQLException, and instance stays null, so the next call tries again.
	 */
	public synchronized static BMConnectionPoolManager getInstance(
			String strCfgPath) throws SQLException {
		if (instance == null) {

			Object mutex = new Object();
			synchronized (mutex) {
				try {
					instance = new BMConnectionPoolManager(strCfgPath);
					poolManager = new ConnectionPoolManager(120);

					System.out
							.println("Initializing BitMechanic connection pool with monitorInterval "
									+ 120);

				} catch (IOException e) {
					logError("getInstance(" + strCfgPath + ")");
					throw new SQLException(e.getMessage());
				}
			}
		}
		return instance;
	}

	/**
	 * Forwards the message to Global.P.
	 */
	public static void logError(String msg) {
		Global.P(msg);
	}

	public String toString() {
		return getPools().toString();
	}
}
