/*
 * Keeps a table of named connection pools, each built from settings that the Configurable base
 * class loads from a file. Keys that contain "connectionPool." but not "allow" each define one
 * pool: the text after the last dot is the pool name, and the value is parsed into that pool's
 * Properties. getAllPoolProperties parses these once and caches them. getConnectionPool returns
 * the stored pool, or creates one by instantiating the poolDriver class and initializing it with
 * its properties. A static singleton from getInstance is the usual entry point, and it can build
 * every pool up front.
 */
package com.belrebex.db.pool;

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

public class ConnectionPoolManagerImp extends Configurable implements ConnectionPoolManager {

    /**
     * Maps pool name to IConnectionPool; createPool and createAllPools add entries, and
     * clearAllPools removes them.
     */
    private Hashtable pools = new Hashtable();
    private static ConnectionPoolManager instance = null;
    /**
     * Stays null until the first getAllPoolProperties call; after that it holds the parsed pool
     * definitions.
     */
    private Hashtable poolProperties;
    public static final String strCONFIGUATIONFILE = "pool.properties";

    public ConnectionPoolManagerImp() {}

    public ConnectionPoolManagerImp(String configFile) throws IOException {
        super(configFile);
        // Parses and caches the pool definitions as soon as the base class has loaded the file.
        getAllPoolProperties();
    }

    /**
     * The pool's getConnection runs while this manager's lock is held, so other callers wait until
     * it returns.
     */
    public synchronized Connection getConnectionFromPool(String strPool) throws SQLException {
        return getConnectionPool(strPool).getConnection();
    }

    public synchronized IConnectionPool getConnectionPool(String strPool) throws SQLException {
        IConnectionPool pool = (IConnectionPool) getPools().get(strPool);
        if (pool == null) {
            try {
                return createPool(strPool);
            }
            catch (Exception e) {
                // Callers only ever see SQLException; any other exception from creation is
                // rewrapped with just its message.
                if (e instanceof SQLException) {
                    throw (SQLException) e;
                }
                else {
                    throw new SQLException(e.getMessage());
                }
            }
        }
        return pool;
    }

    public Properties getDefaultProperties() {
        Properties p = super.getDefaultProperties();
        p.put("poolDriver", "com.belrebex.db.pool.TNConnectionPool");
        return p;
    }

    /**
     * Returns the text after the last dot: "db.connectionPool.local" gives "local", and a name
     * with no dot comes back whole.
     */
    protected String getPoolName(String strFullName) {
        java.util.Vector v = new Vector();
        Enumeration e = new StringTokenizer(strFullName, ".");
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        return v.lastElement().toString();
    }

    private Properties getPoolProperties(String strProperties) {
        Properties r = getPropertiesFromString(strProperties, ',');
        Enumeration e = r.keys();
        //Properly adds subkeyed properties
        while (e.hasMoreElements()) {
            String next = e.nextElement().toString();
            // The value of a "props" key is parsed again with ';' as separator, and its pairs are
            // merged into the same Properties.
            if (next.equals("props")) {
                appendProperties(r, getPropertiesFromString(r.getProperty(next), ';'));
            }
        }
        return r;
    }

    public Hashtable getPools() {
        return pools;
    }

    public static void main(String[] args) throws Exception {
        ConnectionPoolManager p = ConnectionPoolManagerImp.getInstance();
        System.out.println("grap three connections");
        Connection conn1 = p.getConnectionFromPool("local");
        Connection conn2 = p.getConnectionFromPool("local");
        Connection conn3 = p.getConnectionFromPool("local");
        System.out.println(p);
        System.out.println("Close them");
        conn1.close();
        conn2.close();
        conn3.close();
        System.out.println("Going to sleep for three minutes to illustrate shrink");
        System.out.println(p);
        conn1 = p.getConnectionFromPool("local");
        conn1.close();
    }

    void setPools(Hashtable newPools) {
        pools = newPools;
    }

    /**
     * Only removes the table entries; no method of the pools themselves is called here.
     */
    public void clearAllPools() {
        Enumeration e = pools.keys();
        while (e.hasMoreElements()) {
            pools.remove(e.nextElement());
        }
    }

    /**
     * This method should ONLY be called once at initialization time.
     *
     * @return a <code>Hashtable</code> value
     * @exception SQLException if an error occurs
     */
    public Hashtable createAllPools() throws SQLException {
        return createAllPools(getAllPoolProperties());
    }

    protected Hashtable createAllPools(Hashtable poolProperties) throws SQLException {
        // Clearing first means a repeat call replaces every pool object with a newly built one.
        clearAllPools();
        Enumeration e = poolProperties.keys();
        while (e.hasMoreElements()) {
            String poolName = e.nextElement().toString();
            pools.put(poolName, createEmptyPool().initialize((Properties) poolProperties.get(poolName)));
        }
        return pools;
    }

    protected IConnectionPool createEmptyPool() throws SQLException {
        try {
            // The poolDriver class needs a public no-argument constructor; a missing class or a
            // failed instantiation becomes SQLException.
            return (IConnectionPool) Class.forName(getProperties().getProperty("poolDriver")).newInstance();
        }
        catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    protected IConnectionPool createPool(String strPool) throws SQLException {
        IConnectionPool pool;
        try {
            // An unknown pool name gives null properties here, which is why the log says the pool
            // was probably not found.
            pool = createEmptyPool().initialize((Properties) getAllPoolProperties().get(strPool));
        }
        catch (SQLException e) {
            logError("createPool(" + strPool + ")");
            logError(e.toString());
            logError("probably pool not found.");
            throw e;
        }
        // A pool is stored only after it initializes, so a failed creation is tried again on the
        // next request.
        getPools().put(strPool, pool);
        return pool;
    }

    public Hashtable getAllPoolProperties() {
        if (poolProperties != null) {
            return poolProperties;
        }
        Hashtable r = new Hashtable();
        Enumeration e = getProperties().keys();
        while (e.hasMoreElements()) {
            String nextPropertyName = e.nextElement().toString();
            // Example: "connectionPool.local" defines pool "local", but any key containing "allow"
            // is skipped even if it also contains "connectionPool.".
            if ((nextPropertyName.indexOf("allow") == -1) && (nextPropertyName.indexOf("connectionPool.") != -1)) {
                r.put(getPoolName(nextPropertyName), getPoolProperties(getProperties().getProperty(nextPropertyName)));
            }
        }
        // From here on every call returns this same Hashtable without re-reading the properties.
        poolProperties = r;
        return r;
    }

    public synchronized static ConnectionPoolManager getInstance() throws SQLException {
        return getInstance(ConnectionPoolManagerImp.strCONFIGUATIONFILE);
    }

    public synchronized static ConnectionPoolManager getInstance(String strCfgPath)
    throws SQLException {
        return getInstance(strCfgPath, false);
    }

    public synchronized static ConnectionPoolManager getInstance(String strCfgPath, boolean createAllPools)
    throws SQLException {
        // Only the first call's arguments count; later calls return the existing instance whatever
        // path or flag they pass.
        if (instance == null) {
            synchronized (new Object()) {
                try {
                    instance = new ConnectionPoolManagerImp(strCfgPath);
                }
                catch (IOException e) {
                    logError("getInstance(" + strCfgPath + "," + createAllPools + ")");
                    throw new SQLException(e.getMessage());
                }
                // When the flag is true, every configured pool is built now instead of on its
                // first request.
                if (createAllPools) {
                    ((ConnectionPoolManagerImp) instance).createAllPools(instance.getAllPoolProperties());
                }
            }
        }
        return instance;
    }

    public static void logError(String msg) {
        Global.P(msg);
    }

    public String toString() {
        return getPools().toString();
    }

    public void finalize() throws Throwable {
        Global.P(this.getClass() + " finalize.");
        clearAllPools();
    }
}
