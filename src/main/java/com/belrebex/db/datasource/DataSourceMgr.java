/*
 * Builds the singleton from "pool.properties" when the class loads: each key starting with
 * "jdbc.datasource." names a pool, and its value is a comma-separated list of key=value settings.
 * A pool is registered only if it has a jndiname and a direct JDBC test connection succeeds; its
 * name then maps to the created TeleNavDataSource in one map and to its jndiname in another.
 * getConnection lends pooled connections by name and reloads the configuration first while nothing
 * is registered. getInfo and getDatasourceInfo report the live pool counters, and main compares
 * pooled and direct connection times before starting the CheckThread and TestThread load test.
 */
package com.belrebex.db.datasource;

import com.belrebex.db.TeleNavDataSource;
import com.belrebex.db.TeleNavDatasourceFactory;
import com.belrebex.util.Configurable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This class acts as a DataSource connector
 * <p/>
 * using DataSource, it can get a pooled connection very conveniently
 * </p>
 */
public class DataSourceMgr {


    private static Logger log = Logger.getLogger(DataSourceMgr.class);

    /**
     * Created eagerly, so the configuration is read and every test connection is tried when the
     * class is first loaded, before getInstance can return.
     */
    private static DataSourceMgr instance = new DataSourceMgr();

    private static final String PROP_PREFIX = "jdbc.datasource.";

    /**
     * Pool name, the key text after the prefix, to its TeleNavDataSource; only addDatasource adds
     * entries.
     */
    private HashMap dataSourceMap;

    /**
     * Pool name to its jndiname; set only after the pool is put in dataSourceMap, so getInfo finds
     * a jndiname for every registered pool.
     */
    private Properties prop;
    
    private volatile boolean isInitialized = false;
    
    private DataSourceMgr() {
        super();
        initializeDataSource();
    }
    
    /**
     * Both maps are replaced by new empty ones, so a reload starts over rather than adding to
     * earlier entries.
     */
    private void initializeDataSource() {
        dataSourceMap = new HashMap();
        System.err.println("datamap size:" + dataSourceMap.size());

        prop = new Properties();
        System.err.println("props size:" + dataSourceMap.size());

        Configurable config = new Configurable("pool.properties");
        Properties props = config.getProperties();

        // Keys without the prefix are ignored; each matching key yields at most one pool.
        Enumeration keys = props.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            if (key.startsWith(PROP_PREFIX)) {
                setupDatasource(key, props.getProperty(key));
            }
        }
        // Set once loading ends with any datasource registered; if none does, each getConnection
        // call reloads the configuration.
        isInitialized = !dataSourceMap.isEmpty();
    }

    private void setupDatasource(String key, String property) {
        String name = key.substring(PROP_PREFIX.length()); // name
        Properties props = new Properties();

        StringTokenizer tokenizer = new StringTokenizer(property, ",");

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // Split at the first "=", so a value may itself contain "=", as the url above does;
            // tokens with no "=" are dropped, and no value can contain a comma.
            int index = token.indexOf("=");
            if (index != -1) {
                String keyName = token.substring(0, index); // keyname
                String value = token.substring(index + 1); // value
                props.setProperty(keyName, value);
            }
        }

        addDatasource(name, props);
    }

    /**
     * Creates and registers one pool. Without a jndiname the entry is skipped. If the name is
     * already registered, the first entry loaded is kept.
     */
    private void addDatasource(String name, Properties props) {
        String jndiname = props.getProperty("jndiname");
        if (jndiname != null && dataSourceMap.get(name) == null) {
            String driver = props.getProperty("driverClassName");
            String url = props.getProperty("url");
            String user = props.getProperty("username");
            String password = props.getProperty("password");
            // Defaults apply only to settings the entry leaves out; 10000 ms is 10 s of maxWait,
            // 6000000 ms is 100 min and 300 is the abandoned timeout.
            String maxActive = props.getProperty("maxActive", "24");
            String maxIdle = props.getProperty("maxIdle", "24");
            String maxWait = props.getProperty("maxWait", "10000");//in millis
            String timeBetweenEvictionRunsMillis = props.getProperty("timeBetweenEvictionRunsMillis", "9000000");//every 150 min
            String minEvictableIdleTimeMillis = props.getProperty("minEvictableIdleTimeMillis","6000000"); //100 min
            String removeAbandoned = props.getProperty("removeAbandoned","true");
            String removeAbandonedTimeout = props.getProperty("removeAbandonedTimeout","300");
            //every 5 mins
            // The factory reads props, so the settings above, defaults included, go back into it.
            props.setProperty("maxActive", maxActive);
            props.setProperty("maxIdle", maxIdle);
            props.setProperty("maxWait", maxWait);
            props.setProperty("timeBetweenEvictionRunsMillis", timeBetweenEvictionRunsMillis);
            props.setProperty("minEvictableIdleTimeMillis", minEvictableIdleTimeMillis);
            props.setProperty("removeAbandoned", removeAbandoned);
            props.setProperty("removeAbandonedTimeout", removeAbandonedTimeout);
            // A pool whose database cannot be reached is not created, and nothing is reported
            // here; testConnect logs the cause.
            if (!testConnect(driver, url, user, password)) {
                return;
            }
            try {
                // If the factory throws, the stack trace is printed and neither map gets an entry,
                // so the name stays unknown to getConnection.
                TeleNavDataSource ds = (TeleNavDataSource) TeleNavDatasourceFactory.createDataSource(props);
                dataSourceMap.put(name, ds);
                prop.setProperty(name, jndiname);
            } catch (NamingException e) {
                e.printStackTrace(System.err);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the driver class by name, opens one direct connection and closes it again; the result
     * is true only when a non-null connection was opened and closed. A null driver makes
     * Class.forName throw, which is caught and gives false.
     */
    private boolean testConnect(String driver, String url, String user, String password) {
        Connection conn = null;
        try {
            log.debug("driver is " + driver);
            log.debug("url is " + url);
            log.debug("user is " + user);
            Class.forName(driver);
            conn = DriverManager.getConnection(url, user, password);

            if (conn != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);

            log.error("test err", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e1) {
                e1.printStackTrace(System.err);
                // a connection that cannot be closed counts as a failed test
                return false;
            }
        }

        return false;
    }

    /**
     * Returns null for a name that is not registered. The three long timings are cast to int; the
     * defaults, such as 9000000 ms, fit well within int.
     */
    public DataSourceInformation getInfo(String dataSourceName) {
        DataSourceInformation info = new DataSourceInformation();
        if (dataSourceMap.get(dataSourceName) != null) {
            TeleNavDataSource ds = (TeleNavDataSource) dataSourceMap.get(dataSourceName);

            info.name = dataSourceName;
            info.jndiname = prop.getProperty(dataSourceName);
            info.activeNow = ds.getNumActive();
            info.activeMax = ds.getMaxActive();
            info.idleNow = ds.getNumIdle();
            info.idleMax = ds.getMaxIdle();
            info.maxWait = (int)ds.getMaxWait();
            info.minEvictableIdleTimeMillis = (int)ds.getMinEvictableIdleTimeMillis();
            info.timeBetweenEvictionRunsMillis = (int)ds.getTimeBetweenEvictionRunsMillis();

            return info;
        }

        return null;
    }

    /**
     * Builds an HTML fragment with one "<br/>"-separated line per setting and a closing "<hr>". An
     * unknown name gives a fixed message, never null.
     */
    public String getDatasourceInfo(String dataSourceName) {
        StringBuffer result = new StringBuffer("");

        if (dataSourceMap.get(dataSourceName) != null) {
            TeleNavDataSource ds = (TeleNavDataSource) dataSourceMap.get(dataSourceName);

            result.append("DataSourceName:");
            result.append(dataSourceName);
            result.append("<br/>");
            result.append("MaxActiveNumber:");
            result.append(ds.getMaxActive());
            result.append("<br/>");
            result.append("Now active number:");
            result.append(ds.getNumActive());
            result.append("<br/>");
            result.append("MaxIdleNumber:");
            result.append(ds.getMaxIdle());
            result.append("<br/>");
            result.append("Now idle number:");
            result.append(ds.getNumIdle());
            result.append("<br/>");
            result.append("MaxWait:");
            result.append(ds.getMaxWait());
            result.append("<br/>");
            result.append("MinEvictableIdleTimeMillis:");
            result.append(ds.getMinEvictableIdleTimeMillis());
            result.append("<br/>");
            result.append("TimeBetweenEvictionRunsMillis:");
            result.append(ds.getTimeBetweenEvictionRunsMillis());
            result.append("<br/><hr>");
        } else {
            result.append("No such datasource associated!");
        }

        return result.toString();
    }

    /**
     * Double-checked lock on the volatile flag: only the first thread to take the lock reloads,
     * and threads queued behind it see the flag set and skip. If the reload still registers
     * nothing, every call returns null.
     */
    public Connection getConnection(String dataSourceName) {
        if(!isInitialized){
            synchronized(this){
                if(!isInitialized){
                    initializeDataSource();
                }
            }
        }        
        
        Connection conn = null;

        try {
            // An unknown name returns null rather than throwing, so callers must check the result.
            // They must also close a connection they get, which TestThread does in its finally
            // block.
            if (!dataSourceMap.containsKey(dataSourceName)) {
            	return null;
            }
            TeleNavDataSource ds = (TeleNavDataSource) dataSourceMap.get(dataSourceName);

            log.debug("NormalGetDs:" + ds);

           conn = ds.getConnection();

            log.debug(
                    "testWhileIdle" + ds.getTestWhileIdle()
                    + "timeBetweenEvictionRunsMillis:" + ds.getTimeBetweenEvictionRunsMillis()
                    + "Idle:" + ds.getNumIdle()
                    + "Active:" + ds.getNumActive()
                    + "TestOnxxx:" + ds.getTestOnBorrow() + ":" + ds.getTestOnReturn() + ":" + ds.getTestWhileIdle());

            return conn;
        } catch (Exception e) {
            // Any failure while borrowing is printed and logged, and the method then returns null
            // as for an unknown name.
            e.printStackTrace();

            log.error("Datasource exception", e);
        }

        return null;
    }

    private void removeAll(Map map) {
        synchronized (this) {
            Iterator itrKeys = map.keySet().iterator();
            while (itrKeys.hasNext()) {
                log.debug("remove:");
                log.debug(map.remove(itrKeys.next()));
            }
        }
    }

    /**
     * The only instance; the constructor is private.
     */
    public static DataSourceMgr getInstance() {
        return instance;
    }

    /**
     * Non-static inner class, so each snapshot belongs to the manager; its fields hold the values
     * read at the time getInfo ran and do not follow later pool changes.
     */
    public class DataSourceInformation {
        public int activeNow;
        public int activeMax;
        public int idleNow;
        public int idleMax;
        public String name;
        public String jndiname;
        public int maxWait;
        public int minEvictableIdleTimeMillis;
        public int timeBetweenEvictionRunsMillis;

        /**
         * One "Name:value" line per field, each ending in CRLF; fields left unset print as null or
         * 0.
         */
        public String toString() {
            StringBuffer buffer = new StringBuffer("");

            buffer.append("Name:");
            buffer.append(name);
            buffer.append("\r\n");

            buffer.append("JndiName:");
            buffer.append(jndiname);
            buffer.append("\r\n");

            buffer.append("ActiveNow:");
            buffer.append(activeNow);
            buffer.append("\r\n");

            buffer.append("ActiveMax:");
            buffer.append(activeMax);
            buffer.append("\r\n");

            buffer.append("IdleNow:");
            buffer.append(idleNow);
            buffer.append("\r\n");

            buffer.append("IdleMax:");
            buffer.append(idleMax);
            buffer.append("\r\n");

            buffer.append("MaxWait:");
            buffer.append(maxWait);
            buffer.append("\r\n");

            buffer.append("MinEvictableIdleTimeMillis:");
            buffer.append(minEvictableIdleTimeMillis);
            buffer.append("\r\n");

            buffer.append("TimeBetweenEvictionRunsMillis:");
            buffer.append(timeBetweenEvictionRunsMillis);
            buffer.append("\r\n");

            return buffer.toString();
        }
    }

    public static void main(String[] args) throws SQLException, ClassNotFoundException {
        // The first borrow and close fill the pool, so the timed borrow that follows measures
        // reuse rather than pool start-up.
        Connection conn = DataSourceMgr.getInstance().getConnection("mypna");
        conn.close();
        
        long current = System.currentTimeMillis();

        conn = DataSourceMgr.getInstance().getConnection("mypna");
        System.out.println("From pool:" + (System.currentTimeMillis() - current));
        
        conn.close();
        
        current = System.currentTimeMillis();
        // The mypna setting is read again and passed with ',' to getPropertiesFromString; its
        // driverClassName, url, username and password open a connection outside the pool for
        // comparison.
        Configurable config = new Configurable("pool.properties");
        Properties p = config.getPropertiesFromString(config.getProperty(PROP_PREFIX + "mypna"), ',');
        Class.forName(p.getProperty("driverClassName"));
        
        conn = DriverManager.getConnection(p.getProperty("url"),
                p.getProperty("username"), p.getProperty("password"));
        System.out.println("Directly:" + (System.currentTimeMillis() - current)); 
        
        conn.close();
        
        // Started before the load threads; it checks COUNT once a second and prints
        // getInfo("mypna") after every TestThread has incremented it.
        new CheckThread().start();
        
        // 500 threads match CheckThread.SUM, so CheckThread finishes once each thread has run.
        for(int i=500;i>0;i--){
            new TestThread().start();
        }

    }

}
