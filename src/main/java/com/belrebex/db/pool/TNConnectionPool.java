package com.belrebex.db.pool;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Global;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Pool of JDBC connections. m_hashPool holds every connection the pool owns, checked out or idle;
 * m_queue holds only the idle ones.
 */
public class TNConnectionPool implements IConnectionPool{
	//ConnectionPool Settings and initial definitions
	String m_JDBCDriver;
	String m_JDBCConnectionURL;
	int m_shrinkPeriodMinutes;
	int m_refreshMinutes;
	boolean m_bAllowShrink = false;
	long m_lastShrinkTime = System.currentTimeMillis();
	long m_lastRefreshTime = System.currentTimeMillis();
	int m_nInitialCapacity;
	int m_nMaxCapacity;
	int m_nCapacityIncrement;
	Properties m_JDBCProperties;
    Hashtable m_hashPool;
    /**
     * Connections used this many times are closed on return instead of requeued; MAXTIMEUSED
     * overrides it.
     */
    int m_MaxTimesUsed = 5000;
    Queue m_queue;
	
	//Thread to schedule the ConnectionPoolManager refreshes and shrinkages
	protected Thread m_threadPoolChecker=null;
	
	//Gets a connection from the Connection pool and returns it.
	//If no connection is free, the queue grows the pool or waits and times out.
	public Connection getConnection() throws SQLException{
		Connection conn = null;
		// m_hashPool is only created by createPool, so a pool that has not been initialized is
		// rejected.
		if (m_hashPool == null){
			throw new SQLException("TNconnectionPool::_getConnection(), not initialized yet!");
		}

		conn = (PooledConnection) m_queue.pop();
		return conn;
	}
	
	//Applies the properties, creates the pool and starts the pool checker.
	public IConnectionPool initialize(Properties properties) throws SQLException{
		// Properties must be applied first, because createPool reads the driver, URL and
		// capacities from them.
		setProperties(properties);
		createPool();
		startPoolChecker();
		return this;
	}

	//Takes passed in (or a default set of) property information from the
	//user and builds the connection pool
	private synchronized void createPool() throws SQLException{
		
		//Check for required variables being defined
		if(m_JDBCDriver == null){
			throw new SQLException("JDBCDriver property not defined!");
		}
		
		if (m_JDBCConnectionURL == null){
			throw new SQLException("JDBCConnectionURL property not defined!");
		}
		
		if (m_nInitialCapacity < 0){
			throw new SQLException("InitialCapacity property has invalid value: " + m_nInitialCapacity);
		}
		
		// A maximum below the initial capacity becomes -1, meaning no limit, e.g. MAXCAPACITY 2
		// with INITIALCAPACITY 3.
		if (m_nMaxCapacity < m_nInitialCapacity){
			trace("WARNING - ConnectionPoolMax(" + m_nMaxCapacity + ") is less than InitialCapacity(" + m_nInitialCapacity + "), it will be ignored!");
			m_nMaxCapacity = -1;
		}
		
		// Traverse the keys and print each key-value pair.
        Enumeration enumeration = m_JDBCProperties.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            String value = m_JDBCProperties.getProperty(key);
            // never write the password to the log
            if ("PASSWORD".equals(key)) value = "****";
            trace( "(JDBC Property) " + key + " = " + value );
        }

		
		try{
			//Loading and registering the JDBC driver
			Class.forName(m_JDBCDriver).newInstance();
		}
		catch (Exception e){
			DbUtil.logError("TNConnectionPool::createPool(), " + e);
			throw new SQLException(e.getMessage());
		}

		// Created only after the driver has loaded, so if loading fails getConnection keeps
		// rejecting calls.
		m_hashPool = new Hashtable();
        m_queue = new Queue(this);
		
		//Creating the connection pool with the initial capacity
        fillPool(m_nInitialCapacity);
	}

    public void startPoolChecker()
    {
        // The checker runs at the shorter of the two periods, e.g. min(15, 10) minutes = 600000 ms
        // with the defaults.
        m_threadPoolChecker = new Thread(new PoolTimer(Math.min(m_shrinkPeriodMinutes, m_refreshMinutes) * 1000 * 60, this));
        m_threadPoolChecker.start();
    
    }

	//If the pool holds fewer than nPoolSize connections, adds nPoolSize new
	//connections (limited by the maximum capacity when one is set).
    private synchronized void fillPool(int nPoolSize) throws SQLException{

		// Does nothing before createPool has created m_hashPool.
		if (m_hashPool != null && m_hashPool.size() < nPoolSize){
			try
			{
                // a negative maximum capacity means no limit
                int nCount = m_nMaxCapacity < 0 ? nPoolSize : Math.min(m_nMaxCapacity, nPoolSize);
                for(int nIndex=0; nIndex<nCount; nIndex++)
				{
					m_queue.push(newConnection());
				}
			}
			catch(SQLException e){
				DbUtil.logError("TNConnectionPool::fillPool(), " + e);
				throw e;
			}
		}
	}
    
    public int expand() throws SQLException
    {
        int nCount = 0;
        
        // Adds up to CAPACITYINCREMENT connections, stopping at the maximum, and returns how many
        // were added, e.g. 0 when already full.
        if (m_hashPool != null && isExpandable()){
			try
			{
                for(int nIndex=0; nIndex < m_nCapacityIncrement && 
                    isExpandable(); nIndex++)
				{
					// newConnection registers each connection in m_hashPool, which is what
					// isExpandable counts.
					m_queue.push(newConnection());
                    nCount++;
				}
			}
			catch(SQLException e){
				DbUtil.logError("TNConnectionPool::fillPool(), " + e);
				throw e;
			}
		}
        
        return nCount;
         
    }
	
	//Extension to the garbage collection procedure.
	//Closes out all open Connections in the Connection Pool.
	public void finalize() throws Throwable{
		try{
			if (m_hashPool!=null){
				Enumeration e = m_hashPool.keys();
				while (e.hasMoreElements()){
					PooledConnection connObj = (PooledConnection) e.nextElement();
					try{
						//Closes the underlying Connection object
						connObj.getConnection().close();
					}
					catch(Exception ex){
						//Ignoring errors caught when garbage collecting connections
					}
				}
			}
			m_hashPool=null;
            m_queue = null;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	//Method that determines if the pool should be shrunk or refreshed.
	public synchronized void checkPool(){
		long time=System.currentTimeMillis();
		// Both periods are in minutes; the refresh runs even when shrinking is disabled.
		if(time-m_lastRefreshTime>m_refreshMinutes*1000*60){
			refreshPool();
		}
		if(m_bAllowShrink && time-m_lastShrinkTime>m_shrinkPeriodMinutes*1000*60){
			shrinkPool();
		}
	}
	
	//Marks the connections above the initial capacity as invalid,
	//so they are closed instead of reused when returned.
	public void shrinkPool(){
 
		int nExcess;
		// The timestamp is updated first, so the next shrink waits a full period.
		m_lastShrinkTime=System.currentTimeMillis();
		// Counts all connections, checked out or idle, e.g. 5 held with an initial capacity of 1
		// marks 4 invalid; which ones are marked follows Hashtable order.
		nExcess = m_hashPool.size()-m_nInitialCapacity;
		
		Enumeration e =m_hashPool.keys();
		PooledConnection conn;
		while (nExcess > 0 && e.hasMoreElements())
		{
			conn = (PooledConnection) e.nextElement();
			
			//Mark the Connection closed so calling close() will close it.
			conn.setValid(false);
			nExcess --;
		}
	}
 
 
	//Removes and recreates the entire pool when the database test fails.
	public void refreshPool(){
		// The timestamp is updated first, so a failed check is repeated only after another full
		// refresh period.
		m_lastRefreshTime=System.currentTimeMillis();
		if (m_hashPool==null)
			return;
		// A test query that returns at least one row leaves the pool untouched.
		if(isDatabaseAlive())
			return;
		
		Enumeration e = m_hashPool.keys();
		PooledConnection conn;

		while (e.hasMoreElements()){
			conn = (PooledConnection) e.nextElement();
			//Mark the Connection closed so calling close() will close it.
			conn.setValid(false);
		}
		
		// Connections that are checked out are invalid now, so close() shuts them down when they
		// come back; the idle ones are closed as the queue is emptied.
		m_hashPool.clear();
        m_queue.clear();

		//Populates the pool with the initial capacity of connections
		try{
            // Errors are only logged; an empty pool is grown again by Queue.pop on demand.
            fillPool(m_nInitialCapacity);
		}
		catch(Exception e1){
			DbUtil.logError("TNConnectionPool::refreshPool(), " + e1);
		}
	}
	
	

	//Returns the Connection passed in the parameter to the pool, or closes it
	//if it is invalid or has been used too often.
	//This method should be called whenever a Connection is ready to be freed.
	public boolean close(PooledConnection con){
		// Returns false only when closing the underlying connection fails.
		if (con.isValid() && con.getNumberOfTimesUsed()<m_MaxTimesUsed){
			//Adds Connection back to the free queue to be used again
            m_queue.push(con);
            return true;
		}
		//Removes the Connection from the pool
		m_hashPool.remove(con);
        try
        {
             //Closes the underlying Connection object
		    con.getConnection().close();
		    return true;
        }
		catch(SQLException e){
			DbUtil.logError("TNConnectionPool.close " + e);
			return false;
		}
	}


	//Opens a new database connection, wraps it and registers it in the pool.
	public PooledConnection newConnection() throws SQLException{
		String userID = null;
		String password = null;

		//Obtain the UserID and Password from the pool properties.
		userID = getProperties().getProperty("USER");
		password = getProperties().getProperty("PASSWORD");
		Connection conn = null;
		PooledConnection pconn = null;
		try{
			//Obtain new Connection from the DriverManager
			conn=DriverManager.getConnection(m_JDBCConnectionURL,userID,password);
		}
		catch(SQLException e){
			DbUtil.logError("TNConnectionPool::newConnection(), " + e);
			throw e;
		}
		// Return the wrapper that tracks the number of times used and the valid/invalid status
		pconn = new PooledConnection(conn,this);
		// Registered as a key; the Integer value is not read anywhere in this class.
		m_hashPool.put(pconn, new Integer(1));
		return pconn;
	}


    //return true if expandable
    public boolean isExpandable()
    {
        // A negative MAXCAPACITY means no limit; the count includes connections that are checked
        // out.
        return (m_nMaxCapacity < 0 || m_hashPool.size() < m_nMaxCapacity);
    }

	//Gets the properties of this connection pool. If none existing, it will set the properties
	//to the default properties.
	public Properties getProperties(){
		// Defaults are loaded once, so setProperties only overrides the keys it is given.
		if(m_JDBCProperties == null){
			m_JDBCProperties = getDefaultProperties();
		}
		return m_JDBCProperties;
	}

	//Runs a query on the test table through a new connection, outside the pool,
	//to see if the database is still running.
	public boolean isDatabaseAlive(){
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs = null;
		try{
			conn=DriverManager.getConnection(m_JDBCConnectionURL,getProperties().getProperty("USER"),getProperties().getProperty("PASSWORD"));
			// get a statement
			stmt = conn.createStatement();
	
			// run the test sql
			rs = stmt.executeQuery("select * From " + getProperties().getProperty("TESTTABLE"));
			// The database counts as alive only if the test table returns at least one row.
			if(rs.next() == false)
				return false;
			else
				return true;
		}
		catch(SQLException e){
			DbUtil.logError("TNConnectionPool::isDatabasseAlive(), " + e + ", " + conn);
			return false;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}	
	}

	//Retrieves a default set of connection pool Properties.
	public  Properties getDefaultProperties(){
		Properties p = new Properties();
		p.put("INITIALCAPACITY", "1");
		p.put("MAXCAPACITY", "5");
		p.put("ALLOWSHRINKING", "true");
		p.put("SHRINKPERIODMINS", "15");
		p.put("REFRESHMINUTES", "10");
		p.put("TESTTABLE", "dual");
        p.put("CAPACITYINCREMENT", "1");
		return p;
	}

	//Set the Database properties of the Connection Pool.
	//Useful for setting a non-default database connection of the pool.
	public void setProperties(Properties properties){
		//Uppercases all keys in the properties
		Enumeration e = properties.keys();
		while (e.hasMoreElements()){
			String next = e.nextElement().toString();
			// Keys are upper-cased so the lookups below match any case used in the configuration,
			// e.g. "initialCapacity".
			getProperties().put(next.toUpperCase(),properties.get(next));
		}

		//initializing the connection variables with property set
		m_JDBCDriver = getProperties().getProperty("DRIVER");
		// The connection URL is the URL and SERVER values joined by ':'.
		m_JDBCConnectionURL = getProperties().getProperty("URL") + ":";
		m_JDBCConnectionURL += getProperties().getProperty("SERVER");
		// Non-numeric values throw NumberFormatException.
		m_nInitialCapacity = new Integer(getProperties().getProperty("INITIALCAPACITY")).intValue();
		m_nMaxCapacity = new Integer(getProperties().getProperty("MAXCAPACITY")).intValue();
		m_shrinkPeriodMinutes = new Integer(getProperties().getProperty("SHRINKPERIODMINS")).intValue();
		m_refreshMinutes = new Integer(getProperties().getProperty("REFRESHMINUTES")).intValue();
		// Any value other than "true", ignoring case, disables shrinking.
		m_bAllowShrink = new Boolean(getProperties().getProperty("ALLOWSHRINKING")).booleanValue();
        m_nCapacityIncrement = new Integer(getProperties().getProperty("CAPACITYINCREMENT")).intValue();
		if (getProperties().getProperty("MAXTIMEUSED") != null){
			m_MaxTimesUsed = new Integer(getProperties().getProperty("MAXTIMEUSED")).intValue();
		}
	}

	//Takes the current hashtable of connections and return the
	//string representation of it.
	public String toString(){
		return m_hashPool + "";
	}

	private synchronized  void trace(String s){
		Global.P("ConnectionPool: " + s);
	}
}
