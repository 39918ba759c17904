package com.belrebex.db.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Contract for one named pool. In TNConnectionPool, initialize returns the pool itself, and close
 * returns false only when the underlying connection could not be closed.
 */
public interface IConnectionPool {

	/**
	 * grab next connection of the poll. if no connection is free will grow the pool if possible. if not possible will wait x seconds for connection to free up before timeing out.
	 *
	 * @return a <code>Connection</code> value
	 * @exception SQLException if an error occurs
	 */
	public abstract Connection getConnection() throws SQLException;

	/**
	 * tell me about you.
	 *
	 * @param properties a <code>Properties</code> value
	 */
	public abstract void setProperties(Properties properties);

	/**
	 * create the pool
	 *
	 * @param properties a <code>Properties</code> value
	 * @return a <code>IConnectionPool</code> value
	 * @exception SQLException if an error occurs
	 */
	public abstract IConnectionPool initialize(Properties properties) throws SQLException;

	/**
	 * should be called at a set interval to check the health of the pool
	 */
	public abstract void checkPool();

    /**
     * called when a client has finished with a connection
     */
    public abstract boolean close(PooledConnection pooledConnection);

    /**
     * create a new usable connection. warning. creates new connection not from the pool.
     */
    public abstract PooledConnection newConnection() throws SQLException;

    /**
     * return true if and only if: the current pool is below the maximum allowed size.
     */
    public abstract boolean isExpandable();

    /**
     * expand the current pool by the number of connections specified by "CapacityIncrement" property.
     */
    public abstract int expand() throws SQLException;


    /**
     * method to create the connection checker and start it.
     */
    public abstract void startPoolChecker();
}
