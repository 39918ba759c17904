/*
 * Passes every java.sql.Connection call straight to the one connection given at construction and
 * keeps no state of its own besides that reference. unwrap and isWrapperFor are the only methods
 * with their own logic: they check the wrapper first and only then ask the wrapped connection. A
 * subclass changes behaviour by overriding single methods, and every method it leaves alone still
 * reaches the same inner connection.
 */
package com.belrebex.db;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A java.sql.Connection that hands every call on to the connection it wraps; subclasses
 * override what they change (PooledConnection's close).
 */
public class ConnectionWrapper implements Connection {

    /**
     * Set only in the constructor and never replaced; a null here makes every delegating call
     * throw NullPointerException.
     */
    private Connection connection;

    public ConnectionWrapper(Connection connection) {
        this.connection = connection;
    }

    /**
     * Calls made on the returned object go straight to the wrapped connection and skip any method
     * a subclass overrides, close included.
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * The wrapper's own types are answered first, so unwrap(Connection.class) returns this
     * wrapper, not the inner connection; only a type the wrapper does not implement is passed on.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : connection.unwrap(iface);
    }

    /**
     * Gives the same answer as unwrap: true for any type this object already is, otherwise
     * whatever the inner connection reports.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || connection.isWrapperFor(iface);
    }

    public Statement createStatement() throws SQLException {
        // Statements come from the wrapped connection, so their getConnection reports that
        // connection rather than this wrapper.
        return connection.createStatement();
    }

    public PreparedStatement prepareStatement(String p0) throws SQLException {
        return connection.prepareStatement(p0);
    }

    public CallableStatement prepareCall(String p0) throws SQLException {
        return connection.prepareCall(p0);
    }

    public String nativeSQL(String p0) throws SQLException {
        return connection.nativeSQL(p0);
    }

    public void setAutoCommit(boolean p0) throws SQLException {
        // No copy of the flag is kept here, so getAutoCommit always reads the inner connection's
        // current value.
        connection.setAutoCommit(p0);
    }

    public boolean getAutoCommit() throws SQLException {
        return connection.getAutoCommit();
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void rollback() throws SQLException {
        connection.rollback();
    }

    public void close() throws SQLException {
        connection.close();
    }

    /**
     * Reports the inner connection's state, so a subclass whose close does not close the inner
     * connection still sees false here.
     */
    public boolean isClosed() throws SQLException {
        return connection.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return connection.getMetaData();
    }

    public void setReadOnly(boolean p0) throws SQLException {
        connection.setReadOnly(p0);
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    public void setCatalog(String p0) throws SQLException {
        connection.setCatalog(p0);
    }

    public String getCatalog() throws SQLException {
        return connection.getCatalog();
    }

    public void setTransactionIsolation(int p0) throws SQLException {
        connection.setTransactionIsolation(p0);
    }

    public int getTransactionIsolation() throws SQLException {
        return connection.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return connection.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        connection.clearWarnings();
    }

    public Statement createStatement(int p0, int p1) throws SQLException {
        return connection.createStatement(p0, p1);
    }

    public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
        return connection.prepareStatement(p0, p1, p2);
    }

    public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
        return connection.prepareCall(p0, p1, p2);
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return connection.getTypeMap();
    }

    public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
        connection.setTypeMap(p0);
    }

    public void setHoldability(int p0) throws SQLException {
        connection.setHoldability(p0);
    }

    public int getHoldability() throws SQLException {
        return connection.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        return connection.setSavepoint();
    }

    public Savepoint setSavepoint(String p0) throws SQLException {
        return connection.setSavepoint(p0);
    }

    public void rollback(Savepoint p0) throws SQLException {
        connection.rollback(p0);
    }

    public void releaseSavepoint(Savepoint p0) throws SQLException {
        connection.releaseSavepoint(p0);
    }

    public Statement createStatement(int p0, int p1, int p2) throws SQLException {
        return connection.createStatement(p0, p1, p2);
    }

    public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
        return connection.prepareStatement(p0, p1, p2, p3);
    }

    public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
        return connection.prepareCall(p0, p1, p2, p3);
    }

    public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
        return connection.prepareStatement(p0, p1);
    }

    public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
        return connection.prepareStatement(p0, p1);
    }

    public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
        return connection.prepareStatement(p0, p1);
    }

    public Clob createClob() throws SQLException {
        return connection.createClob();
    }

    public Blob createBlob() throws SQLException {
        return connection.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return connection.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return connection.createSQLXML();
    }

    /**
     * The timeout is in seconds under the JDBC contract, and 0 means no limit.
     */
    public boolean isValid(int p0) throws SQLException {
        return connection.isValid(p0);
    }

    public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
        connection.setClientInfo(p0, p1);
    }

    public void setClientInfo(Properties p0) throws SQLClientInfoException {
        connection.setClientInfo(p0);
    }

    public String getClientInfo(String p0) throws SQLException {
        return connection.getClientInfo(p0);
    }

    public Properties getClientInfo() throws SQLException {
        return connection.getClientInfo();
    }

    public Array createArrayOf(String p0, Object[] p1) throws SQLException {
        return connection.createArrayOf(p0, p1);
    }

    public Struct createStruct(String p0, Object[] p1) throws SQLException {
        return connection.createStruct(p0, p1);
    }

    public void setSchema(String p0) throws SQLException {
        connection.setSchema(p0);
    }

    public String getSchema() throws SQLException {
        return connection.getSchema();
    }

    public void abort(Executor p0) throws SQLException {
        connection.abort(p0);
    }

    /**
     * The timeout is in milliseconds under the JDBC contract and is held by the wrapped
     * connection.
     */
    public void setNetworkTimeout(Executor p0, int p1) throws SQLException {
        connection.setNetworkTimeout(p0, p1);
    }

    public int getNetworkTimeout() throws SQLException {
        return connection.getNetworkTimeout();
    }
}
