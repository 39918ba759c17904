package com.belrebex.db.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

public interface ConnectionPoolManager {

	/**
	 * In ConnectionPoolManagerImp the named pool is created on first use if it does not exist yet.
	 */
	public abstract Connection getConnectionFromPool(String strPool) throws SQLException;

	public abstract IConnectionPool getConnectionPool(String strPool) throws SQLException;

	/**
	 * This method should ONLY be called once at initialization time.
	 *
	 * @return a <code>Hashtable</code> value
	 * @exception SQLException if an error occurs
	 */
	public abstract Hashtable createAllPools() throws SQLException;

	/**
	 * Maps each pool name to the Properties used to initialize that pool.
	 */
	public abstract Hashtable getAllPoolProperties();
}
