package com.belrebex.db.pool;

import com.belrebex.db.ConnectionWrapper;

import java.sql.SQLException;

/**
 * A class extending ConnectionWrapper, with additional methods specific to pooled connections.
 */
public class PooledConnection extends ConnectionWrapper {
    //Number of times this connection has been checked out
    private int nNumberOfTimesUsed = 0;

    //True if connection is still valid to use
    private boolean bValid = true;

    //Pool from which this connection comes from
    IConnectionPool connectionPool;

    //Constructor accepting a connection to be wrapped.
    public PooledConnection(java.sql.Connection connection) {
        super(connection);
    }

    //Constructor accepting a connection to be wrapped and the pool it is from.
    public PooledConnection(java.sql.Connection connection, IConnectionPool connectionPool) {
        super(connection);
        this.connectionPool = connectionPool;
    }

    //Pool specific close method.  Will call the connection pool
    //and inform them that the connection is now closed.
    public void close() throws SQLException {
        // Hands the connection back to its pool, which decides whether to requeue it or close it;
        // without a pool the wrapped connection is closed.
        if (connectionPool != null) connectionPool.close(this);
        else super.close();
    }

    //Returns the pool for this connection
    public IConnectionPool getConnectionPool() {
        return connectionPool;
    }

    //Returns the number of times this connection has been used (checked out)
    public int getNumberOfTimesUsed() {
        return nNumberOfTimesUsed;
    }

    //Returns true if the connection is still valid.
    //False implies it must closed and not reused.
    public boolean isValid() {
        return bValid;
    }

    //sets the number of times this connection has been used by a client
    public void setNumberOfTimesUsed(int nParam) {
        // Incremented by Queue.pop on every checkout; TNConnectionPool.close compares it with the
        // MAXTIMEUSED limit.
        nNumberOfTimesUsed = nParam;
    }

    //Sets the Connection as valid or invalid
    public synchronized void setValid(boolean bParam) {
        // Once false, the connection is closed instead of requeued when returned, and Queue.pop
        // drops it instead of handing it out.
        bValid = bParam;
    }

    //Returns a string representation of this connection (mainly used for debugging)
    public String toString() {
        return super.toString() + ", usedCount = " + getNumberOfTimesUsed() + ", bValid = " + isValid();
    }
}
