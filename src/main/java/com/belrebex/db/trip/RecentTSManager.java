/*
 * Stores and reads a user's recent stops through stored procedures. It also keeps the user's
 * recent trips as one stored object column in the pooled database. Each method takes its own
 * connection from getConnection and releases it with DbUtil.cleanUp in a finally block, so no
 * connection outlives a call. Stop reads go from a procedure cursor through
 * processRecentStopResultset, which copies each row into instance fields, to generateRecentStop,
 * which builds a Stop from those fields. Trip reads and writes use the inherited TNBlob fetch and
 * update, and fetched trips pass through DbGeocoder before they are returned.
 */
package com.belrebex.db.trip;

import com.belrebex.db.DbGeocoder;
import com.belrebex.db.DbUtil;
import com.belrebex.db.TNBlob;
import com.belrebex.db.address.Address;
import com.belrebex.db.address.Street;
import com.belrebex.log.TVCategory;
import com.belrebex.util.Configurable;
import com.belrebex.util.Timer;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import oracle.jdbc.OracleTypes;

public class RecentTSManager extends TNBlob implements IRecentTSManager
{
	private	long		user_id		=	-33333;
	private	long		user_id2	=	-44444;
	private static TVCategory log =	(TVCategory)TVCategory.getInstance("com.belrebex.db.trip.RecentTSManager");
	/**
		count recent stops return value=-1 fail;
		
	 */
	public int countRecentStop(long lUserId) 
	{
		CallableStatement cs = null;
		ResultSet rs = null;
		Connection conn = null;
		// This stays -1 when the call throws, so callers can tell a failure from a real count of
		// zero.
		int nRecentStops = -1;
		try
		{
			String callable = "count_recent_stops(?,?)";
			conn = getConnection();
			cs = conn.prepareCall("{call "+callable+"}");
			cs.setLong(1,lUserId);
			// The count comes back in out-parameter 2, registered as a NUMBER with scale 2 and
			// read as an int.
			cs.registerOutParameter(2,OracleTypes.NUMBER,2);
			cs.executeQuery();
			nRecentStops = cs.getInt(2);			
		}
		catch (SQLException se)
		{
			log.error("failed to countRecentStop", se); 
		}
		finally
		{
			DbUtil.cleanUp(conn,cs,rs);
		}

		return nRecentStops;
	}

	/**
	 * Calls updateRecentStop once per element, each with its own connection and call, and carries
	 * on after a failure. Returns false if any stop failed and true for an empty vector; each
	 * element must be a Stop or the cast throws ClassCastException.
	 */
	public boolean updateRecentStops(long lUserId,Vector vStops) 
	{	
		boolean isSuccessful = true;
		Stop stop = null;
		// there is a performance problem here.
		// need to do it by batch query.

		for(Enumeration e=vStops.elements(); e.hasMoreElements();)
		{
			stop = (Stop)e.nextElement();
			if (!updateRecentStop(lUserId, stop) )
				isSuccessful = false;
		}
		return isSuccessful;
		
	}
	/*		update_recent_stop 
 */

	public boolean updateRecentStop(long lUserId, Stop stop) 
	{
		// Both checks return false before any connection is taken, so a stop without an address is
		// never sent.
		if (stop ==  null)
		{
			log.error("The stop input is a null. ");
			return false;
		}
		else if (stop.getAddress()  ==  null)
		{
			log.error( "The stop instance doesn't contain any address. ");
			return false;
		}		
		// Receives out-parameter 17. Only 0 counts as success, and the value stays -1 when the
		// call throws, which also gives false.
		int nUpdated = -1;
		
		CallableStatement cs = null;
		ResultSet rs = null;
		Connection conn = null;
		
		try
		{
			// Sixteen inputs in this order: user, source flag, nine address text and time zone
			// fields, latitude, longitude, valid indicator, geocoding source and label. One output
			// follows.
			String callable = "update_recent_stop(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			conn = getConnection();
			cs = conn.prepareCall("{call "+callable+"}");
			cs.setLong(1,lUserId);
			cs.setString(2,stop.getSourceFlag());
			Address address = stop.getAddress();
			cs.setString(3,address.getStreet());
			cs.setString(4,address.getStreet2());
			cs.setString(5,address.getSuite());
			cs.setString(6,address.getPobox());
			cs.setString(7,address.getCity());
			cs.setString(8,address.getProvince());
			cs.setString(9,address.getPostalCode());
			cs.setString(10,address.getCountry());
			cs.setInt(11,address.getTimeZoneId());
			cs.setDouble(12,address.getLat());
			cs.setDouble(13,address.getLon());
			// The integer valid indicator is sent as its decimal string, for example 1 becomes
			// "1"; generateRecentStop parses it back with Integer.parseInt.
			cs.setString(14,Integer.toString(address.getValidInd()));
			cs.setString(15,address.getGeoCodingSource());
			cs.setString(16,stop.getLabel());
			cs.registerOutParameter(17,OracleTypes.NUMBER);
			cs.executeQuery();
			nUpdated = cs.getInt(17);
			
		}
		catch (SQLException se)
		{ 
			log.error("failed to updateRecentStop", se);
		}	
		finally
		{
			DbUtil.cleanUp(conn,cs,rs);
		}
		return (nUpdated==0);
	}
	/*		delete_all_recent_stops 
 */

	public boolean deleteAllRecentStops(long lUserId) 
	{
		// Out-parameter 2 reports a status and true is returned only when it is 0. A thrown
		// SQLException leaves -1 and gives false.
		CallableStatement cs = null;
		ResultSet rs = null;
		Connection conn = null;
		int nDeleted = -1;
		try
		{
			String callable = "delete_all_recent_stops(?,?)";
			conn = getConnection();
			cs = conn.prepareCall("{call "+callable+"}");
			cs.setLong(1,lUserId);
			cs.registerOutParameter(2,OracleTypes.NUMBER);
			cs.executeQuery();
			nDeleted = cs.getInt(2);			
		}
		catch (SQLException se)
		{
			log.error("failed to countRecentStop", se); 
		}
		finally
		{
			DbUtil.cleanUp(conn,cs,rs);
		}

		return (nDeleted==0);

	}
	/*		delete_recent_stop  
 */

	public boolean deleteRecentStop(long lUserId, long recentStopId) 
	{
		// Removes one stop by id for the user. The status in out-parameter 3 must be 0 for true,
		// and a failed call leaves -1, so the result is false.
		int nDeleted = -1;
		
		CallableStatement cs = null;
		ResultSet rs = null;
		Connection conn = null;
		try
		{
			String callable = "delete_recent_stop(?,?,?)";
			conn = getConnection();
			cs = conn.prepareCall("{call "+callable+"}");
			cs.setLong(1,lUserId);
			cs.setLong(2,recentStopId);
			cs.registerOutParameter(3,OracleTypes.NUMBER);
			cs.executeQuery();
			nDeleted = cs.getInt(3);			
		}
		catch (SQLException se)
		{
			log.error("failed to countRecentStop", se); 
		}
		finally
		{
			DbUtil.cleanUp(conn,cs,rs);
		}

		return (nDeleted==0);

	}
	/**
	 * Row buffer shared by processRecentStopResultset and generateRecentStop. The first fills
	 * these fields from the current row and the second reads them, so the two must alternate row
	 * by row, and each row overwrites the last.
	 */
	private	long 	sStopId = -1;
	private	long 	sAddressId = -1;
	private	String	sLabel	=	null;
	private	int		sSeq		=	-1;
	private	String  sFlag		=	null;
	private java.sql.Date  sCreateTime	=	null;
	private java.sql.Date  sUpdateTime	=	null;
	
	// -------------------for address-------------
	private	String	aStreet		=	null;
	private	String	aStreet2	=	null;
	private	String	aSuite			=	null;
	private	String	aPobox			=	null;
	private	String	aCity				=	null;
	private	String	aProvince		=	null;
	private	String	aPostal			=	null;
	private	String	aCountry		=	null;
	private	int		aTimeZoneId	=	-1;
	private	double		aLat				=	0.0;
	private	double	aLon				=	0.0;
	private	String		aValid			=	null;
	private	java.sql.Date	aUpdateTime		=	null;
	private	java.sql.Date	aCreateTime	=	null;
	private	String		aGeoCoding		=	null;
	
	/**
	 * Turns a stop cursor into a Vector of Stop objects, one per row, in cursor order. A null
	 * cursor gives an empty Vector. A SQLException partway through is logged, and the stops read
	 * so far are returned.
	 */
	private	Vector	processRecentStopResultset(long userId, ResultSet rs)
	{
		Vector vStops = new Vector();
		if (rs ==  null	)
		{
			// send it back and empty Vector
			return vStops;
		}
		try
		{
			while (rs.next())
			{
				// Columns 1 to 7 hold the stop: id, address id, label, sequence, source flag,
				// create date and update date. Columns 8 to 22 hold the address, in the order its
				// fields are declared.
				sStopId = rs.getLong(1);
				sAddressId = rs.getLong(2);
				sLabel	=	rs.getString(3);
				sSeq		=	rs.getInt(4);
				sFlag		=	rs.getString(5);
				sCreateTime	=	rs.getDate(6);
				sUpdateTime	=	rs.getDate(7);
				
				aStreet		=	rs.getString(8);
				aStreet2	=	rs.getString(9);
				aSuite			=	rs.getString(10);
				aPobox			=	rs.getString(11);
				aCity				=	rs.getString(12);
				aProvince		=	rs.getString(13);
				aPostal			=	rs.getString(14);
				aCountry		=	rs.getString(15);
				aTimeZoneId	=	rs.getInt(16);
				aLat				=	rs.getDouble(17);
				aLon				=	rs.getDouble(18);
				aValid			=	rs.getString(19);
				aUpdateTime		=	rs.getDate(20);
				aCreateTime	=	rs.getDate(21);
				aGeoCoding		=	rs.getString(22);
				// Builds the Stop from the fields just set, before the next row overwrites them.
				vStops.add(generateRecentStop(userId));
			}
		}
		catch (SQLException e)
		{
			log.error("failed to process the result set: ", e);
		}
		return vStops;
	}
	/*
		-- to avoid the re-parse of the resultset
		-- use the properities to hold the data
	 */	
	private Stop	generateRecentStop(long userId)
	{
			// The two try blocks are independent, so a failure while filling the address still
			// yields a Stop that carries the partly filled address. The address id comes from
			// column 2 of the stop row, and Street is built from the raw street text.
			Address addr = new Address();
			Street streetinfo	=	new Street(aStreet);
			try
			{
				addr.setAddressId(sAddressId);
				addr.setLat(aLat);
				addr.setLon(aLon);
				addr.setStreet(aStreet);
				addr.setStreet2(aStreet2);
				addr.setSuite(aSuite);
				addr.setPobox(aPobox);
				addr.setCity(aCity);
				addr.setProvince(aProvince);
				addr.setPostalCode(aPostal);
				addr.setCountry(aCountry);
				addr.setGeoCodingSource(aGeoCoding);
				addr.setStreetInfo(streetinfo);
				// Integer.parseInt throws on a null or non-numeric value. The catch below then
				// leaves the valid indicator unset.
				addr.setValidInd(Integer.parseInt(aValid));
			}
			catch (Exception e)
			{
		    log.error("failed to parse the address data value from the result set: ", e);
			}
			Stop stop = new Stop();
			try
			{
				stop.setStopId(sStopId);
				stop.setUserId(userId);
				stop.setLabel(sLabel);
				stop.setAddress(addr);
				// The sequence column is stored through the int overload of setRecentStopInd, not
				// the boolean one.
				stop.setRecentStopInd(sSeq);
				stop.setSourceFlag(sFlag);
				stop.setUpdateTime(sUpdateTime);
			}
			catch (Exception e)
			{
		    log.error("failed to parse the recent stop data value from the result set: ", e);
			}
			
			return stop;
	}
	/*		fetch_all_recent_stops 	 */
	
	public Vector fetchAllRecentStops(long lUserId) 
	{
		// Out-parameter 3 holds a row count, and the cursor in out-parameter 2 is read only when
		// that count is positive. Zero rows give an empty Vector, while a SQLException gives null.
		// For example, count 0 leaves rs null, and processRecentStopResultset returns an empty
		// Vector.
		CallableStatement cs = null;
		ResultSet rs = null;
		Connection conn = null;
		Vector vStops = new Vector();
		try
		{
			String callable = "fetch_all_recent_stops(?,?,?)";
			conn = getConnection();
			cs = conn.prepareCall("{call "+callable+"}");
			cs.setLong(1,lUserId);
			cs.registerOutParameter(2,OracleTypes.CURSOR);
			cs.registerOutParameter(3,OracleTypes.NUMBER);
			cs.execute();
			int counter = cs.getInt(3);
			if (counter>0)		
				rs = (ResultSet)cs.getObject(2);
			else
				rs = null;
			vStops = processRecentStopResultset(lUserId,rs);
		}
		catch (SQLException se)
		{
			log.error("failed to fetchAllRecentStops", se); 
			vStops = null;
		}
		finally
		{
			// The cursor is closed here, after processRecentStopResultset has read it.
			DbUtil.cleanUp(conn,cs,rs);
		}
		return vStops;
			
	}
			/* -------- fetch_all_flagged_recent_stops 
 */

	public Vector fetchAllRecentStops(long lUserId,String sourceFlag) 
	{
		// Works like the one-argument overload, with the procedure filtering by source flag. The
		// Vector is returned from inside try, and the finally block still closes the cursor after
		// it has been read.
		CallableStatement cs = null;
		ResultSet rs = null;
		Connection conn = null;
		try
		{
			String callable = "fetch_all_flagged_recent_stops(?,?,?,?)";
			conn = getConnection();
			cs = conn.prepareCall("{call "+callable+"}");
			cs.setLong(1,lUserId);
			cs.setString(2,sourceFlag);
			cs.registerOutParameter(3,OracleTypes.CURSOR);
			cs.registerOutParameter(4,OracleTypes.NUMBER);
			cs.execute();
			int counter = cs.getInt(4);
			if (counter>0)		
				rs = (ResultSet)cs.getObject(3);
			else
				rs = null;

			Vector vStops = processRecentStopResultset(lUserId,rs);
			return vStops;
		}
		catch (SQLException se)
		{
			log.error("failed to fetchAllRecentStops", se); 
			return null;
		}
		finally
		{
			DbUtil.cleanUp(conn,cs,rs);
		}
		
	}
	//------  fetch_recent_stop 
	
	public Stop fetchRecentStop(long lUserId, long lStopId) 
	{
		// Reuses processRecentStopResultset and returns only the first stop. It returns null both
		// when nothing matches and when the call fails.
		CallableStatement cs = null;
		ResultSet rs = null;
		Connection conn = null;
		try
		{
			String callable = "fetch_recent_stop(?,?,?,?)";
			conn = getConnection();
			cs = conn.prepareCall("{call "+callable+"}");
			cs.setLong(1,lUserId);
			cs.setLong(2,lStopId);			
			cs.registerOutParameter(3,OracleTypes.CURSOR);
			cs.registerOutParameter(4,OracleTypes.NUMBER);
			
			cs.executeQuery();
			int counter = cs.getInt(4);
			if (counter>0)		
				rs = (ResultSet)cs.getObject(3);
			else
				rs = null;
			Vector vStops = processRecentStopResultset(lUserId,rs);
			
			if (vStops	!=	null && vStops.size()!=0)		
			{
				return (Stop)vStops.get(0);
			}

			else
			{
				return null;
			}
		}
		catch (SQLException se)
		{
			log.error("failed to fetchRecentStop", se); 
			return null;
		}
		finally
		{
			DbUtil.cleanUp(conn,cs,rs);
		}

	}
	/*	
	================   for recent trip ======================

	*/
	
	public boolean deleteAllRecentTrip(long lUserId)
		throws SQLException
	{
		// Goes through deleteRow, so the result is true only when the user has exactly one trip
		// row.
		String strSql = "delete from tn_recent_trips_data where user_id = "+ lUserId;
		return deleteRow( strSql);
	}
	private boolean deleteRow(String query)
		throws SQLException
	{
		int result = 0;
		
		Connection conn = null;

		try
		{
			conn = getConnection();
			result = (int)DbUtil.execSql(conn, query);
		}
		catch (SQLException se)
		{
			log.error("failed to deleteRow", se);
			throw se;
		}
		finally
		{
			DbUtil.cleanUp(conn);	
		}
		
		// True only when exactly one row is deleted, so zero or several rows give false. An
		// SQLException is logged and passed on.
		return  (result==1);
	}
	/**
	 * A user id of 0 returns an empty Vector without touching the database, and a user with no
	 * stored value gets the same. Otherwise the stored object is cast to Vector, and the method
	 * returns the result of DbGeocoder.geocodeRecentTrips on it rather than the raw fetch.
	 */
	public Vector fetchAllRecentTrip(long lUserId)
		throws SQLException, IOException, StreamCorruptedException, OptionalDataException, ClassNotFoundException
	{
		if (lUserId == 0)
		{
			return new Vector();
		}
		String strSql = "select recent_trips from tn_recent_trips_data where user_id = "+ lUserId;
		Connection conn = null;
		Object obj = null;
		try
		{
			conn = getConnection();
			// A SQLException is logged and passed on, so a failure is not taken for a user with
			// no row.
			obj = super.fetch(conn, strSql);
		}
		catch (SQLException se)
		{
			log.error("failed to fetchRecentStop", se); 
			throw se;
		}
		finally
		{
			DbUtil.cleanUp(conn);
		}
		
		if (obj == null)
		{
			return new Vector();
		}
		// try to geocode the return
		return (new DbGeocoder()).geocodeRecentTrips(lUserId, (Vector)obj);
	}
	
	/**
	 * A null list returns false at once. An empty list clears the column with a plain update and
	 * never inserts, so a user with no row gets false. A non-empty list is first written as an
	 * update, and if that touches no row it is inserted. For example, a new user gets an update
	 * count of 0, the insert then gives 1, and the result is true.
	 */
	public boolean saveAllRecentTrip(long lUserId, Vector vTrip)
		throws SQLException, IOException
	{
		Connection conn = null;
		if(vTrip == null)
		{
			return false;
		}
		int nUpdateCount = 0;
		if (vTrip.size() == 0)
		{
			String strSql = "update tn_recent_trips_data set recent_trips = null where user_id = "+ lUserId;			
			try
			{
				conn = getConnection();
				nUpdateCount =  (int)DbUtil.execSql(conn, strSql);
			}
			catch (SQLException se)
			{
				log.error("saveAllRecentTrip", se);
			}
			finally
			{
				// Each branch releases its connection before the insert block takes a new one in
				// the same variable.
				DbUtil.cleanUp(conn);	
			}
		}
		else
		{
			try
			{
				conn = getConnection();
				nUpdateCount =  super.update(conn, "update tn_recent_trips_data set recent_trips = ? where user_id = "+ lUserId, vTrip);				
			}
			catch (SQLException se)
			{
				log.error("saveAllRecentTrip", se);
				// Setting -1 keeps the insert below from running after a failed update, so the
				// call returns false without trying an insert.
				nUpdateCount = -1;
			}
			finally
			{
				DbUtil.cleanUp(conn);	
			}
		}
		if (nUpdateCount==0 && vTrip.size()>0)
		{			
			try
			{
				conn = getConnection();
				nUpdateCount =  super.update(conn, "insert into tn_recent_trips_data ( user_id, recent_trips ) values ( "+ lUserId+", ? )", vTrip);
			}
			catch (SQLException se)
			{
				log.error("saveAllRecentTrip", se);
			}
			finally
			{
				DbUtil.cleanUp(conn);	
			}
		}
		
		// Any positive count from the last statement that ran counts as saved.
		return (nUpdateCount > 0);
	}

	/**
	 * The user id of the first element is used for the whole list, so each element must be a Trip,
	 * and the whole list is saved under that user. A null or empty list gives false.
	 */
	public boolean saveAllRecentTrip(Vector trips)
		throws SQLException, IOException
	{
		if (trips == null || trips.size() == 0)
		{
			return false;
		}

		return saveAllRecentTrip(((Trip)trips.elementAt(0)).getUserId(), trips);
	}
	
	/**
	 * Every database call in this class gets its connection from the pool named "mypna". The Timer
	 * reports how long getting it took.
	 */
	private Connection	getConnection()
		throws SQLException
	{
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(2, "conn to pna");
		return conn;
	}
	
	/**
	 * Opens a direct connection outside the pool. It reads the "jdbc.datasource.mypna" entry of
	 * pool.properties as comma-separated properties for url, username, password and
	 * driverClassName. The driver class is loaded first, and a missing one becomes an
	 * SQLException. The caller owns the returned auto-commit connection and must close it.
	 */
	public Connection getTestConnection()
		throws SQLException
	{
		String pnaConnURL;
		String pnaLoginName;
		String pnaPassWord;
			
			Configurable config = new Configurable("pool.properties");
			Properties pool = config.getPropertiesFromString(config.getProperty("jdbc.datasource.mypna"), ',');
			pnaConnURL = pool.getProperty("url");
			pnaLoginName = pool.getProperty("username");
			pnaPassWord = pool.getProperty("password");
	
		
		try {
			Class.forName(pool.getProperty("driverClassName"));
		} catch (ClassNotFoundException e) {
			throw new SQLException(e.toString());
		}
	
		Connection testConn = null;
		testConn = DriverManager.getConnection(pnaConnURL, pnaLoginName, pnaPassWord);
	
		testConn.setAutoCommit(true);
		return testConn;

	}
	/**
	 * Manual run against the pooled database. It checks a connection, counts and clears the stops
	 * for user 555, stores fifteen stops labelled "0" to "14", then prints the sequence numbers of
	 * several labels.
	 */
	public static void main(String[] args)
	{
		System.out.println("1111");
		Connection cn = null;
		RecentTSManager rtm=new RecentTSManager();
		try{
		cn = rtm.getConnection();
		}catch(SQLException e)
		{
			System.out.println("error:"+e);
		}
		if(cn==null)
		System.out.println("error connection");
		else
		System.out.println("successfully");
		DbUtil.cleanUp(cn);
		int ss=rtm.countRecentStop(34567);
		System.out.println("count="+ss);

	    
		rtm.deleteAllRecentStops(555);
		int count1=rtm.countRecentStop(555);
		System.out.println("count1="+count1);

		Stop s=new Stop();
		Address a=new Address();
		
		int i;
		// The same Stop and Address objects are reused on each pass, and only the coordinates and
		// label change. For example, i = 3 gives latitude 11.00000 and longitude 7.27391.
		for(i=0;i<15;i++)
		{
			a.setLat(10.999850+i*0.00005);
			a.setLon(7.27376+i*0.00005);
			
			s.setAddress(a);
			s.setLabel(String.valueOf(i));
			rtm.updateRecentStop(555,s);		
		}
		// Stores label "11" once more, at a latitude between those of passes 0 and 1.
		a.setLat(10.999855);
		a.setLon(7.27376);
		s.setAddress(a);
		s.setLabel("11");
		rtm.updateRecentStop(555,s);
        int seq1=rtm.getSeqFromDb(555,"11") ;		
        System.out.println("seq1="+seq1);
        int seq2=rtm.getSeqFromDb(555,"7") ;		
	    System.out.println("seq2="+seq2);
	    int seq3=rtm.getSeqFromDb(555,"6") ;		
	    System.out.println("seq3="+seq3);

	    int seq4=rtm.getSeqFromDb(555,"5") ;		
	    System.out.println("seq4="+seq4);
        int seq5=rtm.getSeqFromDb(555,"4") ;		
	    System.out.println("seq5="+seq5);

        int seq6=rtm.getSeqFromDb(555,"1") ;		
	    System.out.println("seq6="+seq6);
		int seq7=rtm.getSeqFromDb(555,"2") ;		
	    System.out.println("seq7="+seq7);

	    int count=rtm.countRecentStop(555);
	    System.out.println("count="+count);
		
	}
	/**
	 * Returns the RECENT_STOP_ID of the first row matching user and label, or 0 when nothing
	 * matches or the query fails.
	 */
	private long getStopIdFromDb( long user_id,String label)
	{
		Connection con=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		long stop_id =0;
		String sqlQuery="select RECENT_STOP_ID from"+" "+"TN_RECENT_STOPS"+" "+"where USER_ID=?"
				+" "+"AND LABEL=?";
		System.out.println("sql="+sqlQuery);
		try
		{
			con=getConnection();
			stmt=con.prepareStatement(sqlQuery);
			stmt.setLong(1,user_id);
			stmt.setString(2,label);
			rs=stmt.executeQuery();
			if(rs.next())
			{
				stop_id=rs.getLong(1);
				
			}
		}catch(SQLException e)
		{
			System.out.println("getSeqFromDb error="+e.getMessage());
		}
		finally{
			DbUtil.cleanUp(con,stmt,rs);
		}
		return 	stop_id;
	}
	
	/**
	 * The same lookup for RECENT_SEQ. It returns 0 when nothing matches or on error, so that
	 * result can't be told apart from a stored sequence of 0.
	 */
	private int getSeqFromDb(long user_id,String label)
	{
		Connection con=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		int seq=0;
		
		String sqlQuery="select RECENT_SEQ from"+" "+"TN_RECENT_STOPS"+" "+"where USER_ID=?"
			+" "+"AND LABEL=?";
		System.out.println("sql="+sqlQuery);
		try
		{
			
			con=getConnection();
			stmt=con.prepareStatement(sqlQuery);
			stmt.setLong(1,user_id);
			stmt.setString(2,label);
			rs=stmt.executeQuery();
			if(rs.next())
			{
				System.out.println("pppppp");
				seq=rs.getInt(1);
			}		
			
		}catch(SQLException e)
		{
			System.out.println("getSeqFromDb error="+e.getMessage());
		}
		finally{
			DbUtil.cleanUp(con,stmt,rs);
		}
		return seq;
	}

}
