/*
 * Reads and updates the tables behind personal traffic alerts: routes (tn_traffic_route),
 * my-traffic entries (tn_my_traffic), incidents, locations and alert schedules. Each database
 * method borrows its own pooled connection through getConnection and releases it with
 * DbUtil.cleanUp in a finally block. Routes are matched to incidents by location and market,
 * stamped with an incident ID, and flagged 'YES' once alerted. verifyAlert picks the schedules
 * active at the current local time, and verifyMyTraffic and verifyPreviouslyAffectedRoute flag the
 * entries for those alerts. Cleanup methods clear incident IDs that no longer exist and reset
 * flags so entries can be alerted again; most failures are logged and then either rethrown as a
 * new SQLException or turned into null or false.
 */
package com.belrebex.db.teletraffic;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Global;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Declares no fields, so an instance carries no state between calls; calls share only the
 * connection pool behind getConnection.
 */
public class PersonalTrafficManagerImp {

  /**
   * Joins each route to every incident at the same location and market and returns one
   * TrafficRoute per match, skipping routes whose flag is anything other than 'No' or null; a
   * route near two incidents therefore appears twice, once per incident.
   */
  public Vector getAllUsersWithAffectedRoutes() throws SQLException{
     Connection conn = null;
     PreparedStatement stmt = null;
     ResultSet rs = null;
     String strSql = "";
     Vector vOut = new Vector();

    // The outer try exists only for its finally, so the connection, statement and result set are
    // released whether the method returns normally or the inner catch rethrows.
    try
    {
      try {
      conn = getConnection();

      // Only t.incident_id is selected, and setTrafficRoute reads columns by name, so each
      // returned route carries the matched incident's ID rather than the one stored on the route.
      strSql += "select r.user_id, r.trip_id, r.location_id, r.alert_flag, r.market, t.incident_id, r.alert_id ";
      strSql += "from tn_traffic_route r, tn_traffic_incident t where r.location_id = t.location_id and ";
      strSql += "r.market = t.market and (r.alert_flag ='No' or r.alert_flag is null)";


      stmt = conn.prepareStatement(strSql);
      rs = stmt.executeQuery();

      while(rs.next())
      {
         TrafficRoute tr = new TrafficRoute();
         setTrafficRoute(rs, tr);
         vOut.addElement(tr);
         tr = null;

      }
    } catch (SQLException e) {
      DbUtil.log("PersonalTrafficManagerImpl:getAllUsersWithAffectedRoutes(), " + e);
      // The rethrown exception carries only the message text; the original SQLState, vendor code
      // and stack trace are not chained to it.
      throw new SQLException(e.getMessage()) ;
    }
    return vOut;
    } finally {
        DbUtil.cleanUp(conn, stmt, rs);
    }
  }
  
  /**
   * For one alert, finds routes that carry an incident but are not yet alerted, writes 'YES' to
   * each and returns them; a second call for the same alert returns only routes stamped since,
   * because marked rows no longer pass the flag test.
   */
  public Vector verifyPreviouslyAffectedRoute(long alertID) throws SQLException {
     Connection conn = null;
     PreparedStatement stmt = null;
     ResultSet rs = null;
     String strSql = "";
     Vector vOut = new Vector();

    try
    {
      try {
      conn = getConnection();

      strSql += "select trip_id, location_id, market, user_id, alert_flag, incident_id, alert_id ";
      strSql += "from tn_traffic_route ";
      strSql += "where incident_id > 0 and (alert_flag ='No' or alert_flag is null) and alert_id = ? ";


      stmt = conn.prepareStatement(strSql);
      stmt.setLong(1, alertID);
      rs = stmt.executeQuery();
      // The SQL text is logged only after the query has run, so a failing query is reported
      // through the catch instead.
      DbUtil.logSelect(strSql);


      while(rs.next())
      {
         TrafficRoute tr = new TrafficRoute();
         setTrafficRoute(rs, tr);
         vOut.addElement(tr);
         // The TrafficRoute is already in vOut, so the caller receives it with the 'YES' flag that
         // is written back on the next line.
         tr.setAlertFlag("YES");

         // Borrows a second pooled connection for each row while this method's connection and
         // result set stay open, so the pool must allow two at once; a failure here leaves the
         // loop with the earlier rows already updated.
         setAffectedPersonalRouteStatus(tr);
         tr = null;

      }
    } catch (SQLException e) {
      DbUtil.log("PersonalTrafficManagerImpl:verifyPreviouslyAffectedRoute(), " + e);
      throw new SQLException(e.getMessage()) ;
    }
    return vOut;
    } finally {
        DbUtil.cleanUp(conn, stmt, rs);
    }
  }
  
  /**
   * Returns every route currently stamped with incID, whatever its alert flag; since cleared
   * routes hold 0, passing 0 returns all routes without an incident.
   */
  public Vector getIncidentIDPersonalRouteStatus(long incID) throws SQLException{
      Connection conn = null;
	  String strSql = "";
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  Vector vOut = new Vector();

	 try
	 {
          try {
              conn = getConnection();
	  	
              strSql += "select user_id, trip_id, location_id, market, incident_id, alert_id, alert_flag ";
              strSql += "from tn_traffic_route where incident_id =? ";
              
	  	  
	          stmt = conn.prepareStatement(strSql);
	          stmt.setLong(1, incID);
	  	
	          rs = stmt.executeQuery();
	  	
	          while(rs.next())
	          {
	              TrafficRoute tr = new TrafficRoute();
	              setTrafficRoute(rs, tr);
                      vOut.addElement(tr);
                     
	          }//end of while
         } catch (SQLException e) {
             DbUtil.log("PersonalTrafficManagerImpl::getAffectedPersonalRoute(), " + e);
             throw new SQLException(e.getMessage()) ;
         }
         return vOut;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
  }//end of getIncidentIDPersonalRouteStatus
  
  /**
   * Function deletes incident IDs from tn_traffic_Route, when those incident IDs no longer exist in tn_traffic_incident.
   **/
  public boolean deleteIncidentIDFromPersonalRoute() throws SQLException{
	String strSql = "";
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;

	// Finds routes whose nonzero incident_id no longer appears in tn_traffic_incident; no row is
	// removed, each is reset by updatePersonalRouteStatus to incident 0 and flag 'No'.
	try {
              conn = getConnection();
    	    
            strSql += "select user_id, trip_id, location_id, market, incident_id, alert_id ";
            strSql += "from tn_traffic_route where incident_id > 0 and (incident_id not in ";
            strSql += "(select incident_id from tn_traffic_incident))";
    	    
	        stmt = conn.prepareStatement(strSql);
            
	        rs = stmt.executeQuery();
    	    
	        while(rs.next())
	        {
                TrafficRoute tr = new TrafficRoute();
                setTrafficRoute(rs, tr);
                // Resets every route carrying this incident, not just the current row, each time
                // on a new connection; when several routes share a stale incident, the first call
                // clears them all and later calls match no rows.
                updatePersonalRouteStatus(tr.getIncID());
                tr = null;
	
            }
            
            // true only means the scan finished, and it is returned even when no stale routes were
            // found.
            return true;
       }
        catch (SQLException e) {
            DbUtil.log("PersonalTrafficManagerImpl::deleteIncidentIDFromPersonalRoute(), " + e);
            throw new SQLException(e.getMessage()) ;
        } finally {
           DbUtil.cleanUp(conn, stmt, rs);
       }
       
	}
    
    /**
     * Sets incident_id to 0 and alert_flag to 'No' on every route referencing incID, which makes
     * those routes eligible again for the unalerted queries; returns true whenever no exception
     * occurs, whatever the row count.
     */
    private boolean updatePersonalRouteStatus(long incID) throws SQLException{
        Connection conn = null;
		String strSql = "";
        PreparedStatement stmt = null;
        try
        {
            conn = getConnection();
            strSql += "update tn_traffic_route set ";
            strSql += "incident_id = 0, ";
            strSql += "alert_flag = 'No' ";
            strSql += "where incident_id = ?";
            stmt = conn.prepareStatement(strSql);
            stmt.setLong(1, incID);
            stmt.executeUpdate();
            return true;
        }
        catch(SQLException sqle1)
        {
            DbUtil.log("PersonalTrafficManagerImpl::updatePersonalRouteStatus(), " + sqle1);
			throw new SQLException(sqle1.getMessage());
        }
        finally{
            DbUtil.cleanUp(conn, stmt, null);
        } 
    }
    
    
  /**
   * Writes tr's incident ID and alert flag to the matching route row; a null tr returns false
   * without touching the database.
   */
  public boolean setAffectedPersonalRouteStatus(TrafficRoute tr) throws SQLException {
      PreparedStatement stmt = null;
      if (null == tr)
        return false;

      // Defaulting a missing flag to 'No' changes the caller's object as well as the stored value,
      // keeping the row visible to the queries that match 'No' or null.
      if (null == tr.getAlertFlag())
		tr.setAlertFlag("No");

	Connection conn = null;
	String strSql = "";


    try {
        conn = getConnection();

		// A route is identified by user, location, market and trip together; every row matching
		// all four gets the same values, and zero matches is not reported.
		strSql += "update tn_traffic_route set incident_id =?, alert_flag = ? where user_id =? ";
        strSql += " and location_id =? \tand market = ? and\ttrip_id = ?";

        stmt = conn.prepareStatement(strSql);
        stmt.setLong(1, tr.getIncID());
        stmt.setString(2, tr.getAlertFlag());
		stmt.setLong(3, tr.getUID());
		stmt.setLong(4, tr.getLocationID());
		stmt.setString(5, tr.getMarket());
		stmt.setLong(6, tr.getTripID());
		stmt.executeUpdate();


      return true;
    } catch (SQLException e) {
      DbUtil.log("PersonalTrafficManagerImpl::setAffectedPersonalRouteStatus(), " + e);
	  throw new SQLException(e.getMessage());
	}
    finally{
      DbUtil.cleanUp(conn, stmt, null);
    }

  }
    
  /**
   * Stamps the route identified by user, location, market and trip with tr's incident ID and
   * leaves alert_flag as it is; a null tr returns false with no query.
   */
  public boolean setIncidentIDAlongPersonalRoute(TrafficRoute tr) throws SQLException {
    PreparedStatement stmt = null;
    if (null == tr)
      return false;

    Connection conn = null;
  	 String strSql = "";


    try {
         conn = getConnection();

      strSql += "update tn_traffic_route set incident_id =? where user_id =? and location_id =? and market =?";
      // The incident_id != ? guard skips rows already holding this incident; under SQL comparison
      // rules, a row whose incident_id is null also fails the guard and is left unchanged.
      strSql += " and trip_id=? and incident_id!=?";

      stmt = conn.prepareStatement(strSql);

      stmt.setLong(1, tr.getIncID());
      stmt.setLong(2, tr.getUID());
      stmt.setLong(3, tr.getLocationID());
      stmt.setString(4, tr.getMarket());
      stmt.setLong(5, tr.getTripID());
         stmt.setLong(6, tr.getIncID());

      stmt.executeUpdate();
      return true;
    } catch (SQLException e) {
      DbUtil.log("PersonalTrafficManagerImpl::setIncidentIDAlongPersonalRoute(), " + e);
      throw new SQLException(e.getMessage()) ;
    } finally {
      DbUtil.cleanUp(conn, stmt, null);
    }
  }




  /**
   * Returns the user's routes that currently carry an incident, whatever their alert flag.
   */
  public Vector getAffectedPersonalRoute(long userID) throws SQLException{
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    Vector vOut = new Vector();

    try
    {
      try {
      conn = getConnection();
      strSql += "select " + getTrafficRouteColumnList();
      strSql += " from tn_traffic_route ";
      // Rows with a null incident_id fail the != 0 test under SQL comparison rules and are not
      // returned.
      strSql += "where incident_id != 0 and user_id = ?";

      stmt = conn.prepareStatement(strSql);
      stmt.setLong(1, userID);
      rs = stmt.executeQuery();

      while(rs.next())
      {
         TrafficRoute tr = new TrafficRoute();
         setTrafficRoute(rs, tr);
         vOut.addElement(tr);

      }
    } catch (SQLException e) {
      DbUtil.log("PersonalTrafficManagerImpl::getAffectedPersonalRoute(), " + e);
      throw new SQLException(e.getMessage()) ;
    }
    return vOut;
    } finally {
        DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  

  //sets the text_1 field of an incident to "SENT" when
  //an alert is sent
  public boolean setSenttoIncident(long incID) throws SQLException {
      Connection conn = null;
	  String strSql = "";
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy");
	  GregorianCalendar gc = new GregorianCalendar();
	  gc.getTime();

	 try
	 {
           conn = getConnection();
           strSql += "update tn_traffic_incident set text_1 = 'SENT' where incident_id =?";
           stmt = conn.prepareStatement(strSql);
           stmt.setLong(1, incID);
           // Prints the number of rows updated; an unknown incident ID gives 0, yet the method
           // still returns true.
           Global.P(Integer.toString(stmt.executeUpdate()));
      return true;

     } catch (SQLException e) {
       
       DbUtil.log("TrafficManagerImpl::setSenttoIncident(), " + e);
       throw new SQLException(e.getMessage()) ;
     } finally{
        DbUtil.cleanUp(conn, stmt, null);
   }

   }//end of setSentToIncident

  //Gets the user's traffic market.
  public String getPersonalMarket(long userID){
      Connection conn = null;
	  String strSql = "";
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
          String tempsave = "";

	 try
	 {
          conn = getConnection();
	  	
          strSql += "select traffic_market from tn_user where user_id =?";
	  	  
	  stmt = conn.prepareStatement(strSql);
	  stmt.setLong(1, userID);
	  	
	  rs = stmt.executeQuery();
	  	
	  // Only the first row is used because the loop body returns on its first pass; a missing user
	  // falls through to the null after finally.
	  while(rs.next())
	  {
              
              tempsave = rs.getString("traffic_market");
              if(tempsave == null)
                return null;
                else
                return tempsave;
          }//end of while

      }
     catch (SQLException e) {
		  // Because the exception is swallowed, null covers no such user, a null traffic_market
		  // and a database failure, including failure to get a connection.
		  DbUtil.log("PersonalTrafficManagerImpl:getPersonalMarket(), " + e);
                  return null;  
	  }
	  finally{
		DbUtil.cleanUp(conn, stmt, rs);
	  }

      //No results found.
      return null;
  }//end of getPersonalMarket
  


  /**
   * Reports whether setSenttoIncident has marked the incident: rows with a null text_1 are skipped
   * and the first non-null value decides. The match is exact and case-sensitive, so 'sent' gives
   * false, and no row, all-null rows or a database error also give false.
   */
  public boolean hasAlert(long incID){
    
      Connection conn = null;
	  String strSql = "";
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
          String tempsave = "";
          
	 try
	 {
          conn = getConnection();
	  	
          strSql += "select text_1 from tn_traffic_incident where incident_id =?";
	  	  
	  stmt = conn.prepareStatement(strSql);
	  stmt.setLong(1, incID);
	  	
	  rs = stmt.executeQuery();
	  	
	  while(rs.next())
	  {
              
              tempsave = rs.getString("text_1");
              if(tempsave == null)
                continue;
              return tempsave.equals("SENT");
        }//end of while

      }
     catch (SQLException e) {
		  DbUtil.log("PersonalTrafficManagerImpl:hasAlert(), " + e);
		  return false;

	  }
	  finally{
		DbUtil.cleanUp(conn, stmt, rs);
	  }

      //No results found.
      return false;
  }//end of hasAlert

    /**
    * This function makes sure that there is no longer an incident ID in affected personal routes, if the
    * incident ID has been deleted from the db.
    **/
    public boolean midnightMyRouteCleanup(){
        Connection conn = null;
	  	String strSql = "";
	  	PreparedStatement stmt = null;
	  	ResultSet rs = null;
          String tempsave = "";
          
		try
		{
	        conn = getConnection();
			
			// Resets stale incidents in one set-based update instead of row by row as
			// deleteIncidentIDFromPersonalRoute does, and writes '' rather than 'No' to
			// alert_flag.
			strSql += "update tn_traffic_route set incident_id = 0, alert_flag = '' where incident_id is not null and incident_id>0 ";
			strSql += " and incident_id NOT IN (select incident_id from tn_traffic_incident) ";
	  		stmt = conn.prepareStatement(strSql);
	  		
    		stmt.executeUpdate();
         	return true;
        }	
		catch (SQLException e) {
		  // Errors are logged and reported as false rather than thrown, so a scheduled caller is
		  // not interrupted.
		  DbUtil.log("PersonalTrafficManagerImpl:midnightCleanup(), " + e);
		  return false;

		}
		finally{
			DbUtil.cleanUp(conn, stmt, null);
		}
    }
    
    /**
     * Clears every set flag in tn_my_traffic back to null; verifyMyTraffic sets 'YES' only where
     * the flag is null or 'No', so this makes every entry alertable again. Any SQLException gives
     * false instead of being thrown.
     */
    public boolean midnightMyTrafficCleanup(){
        Connection conn = null;
	  String strSql = "";
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
      String tempsave = "";
          
	 try
	 {
	    conn = getConnection();
		
		strSql += "update tn_my_traffic set alert_flag = null where alert_flag is not null   ";
		  	  
	    stmt = conn.prepareStatement(strSql);
		  	
	    stmt.executeUpdate();
        return true;
      }
     catch (SQLException e) {
		  DbUtil.log("TrafficManagerImpl:midnightCleanup(), " + e);
		  return false;
	  }
	  finally{
		DbUtil.cleanUp(conn, stmt, null);
	  }
    }

  /**
   * Returns, as strings, the IDs of alerts whose schedule covers the current wall-clock time in
   * one of four US zones chosen by the hour offset from -8 to -5; any other offset returns null
   * before a connection is taken. A schedule matches through either its weekday start and end
   * columns or its dated start_time and end_time window, and its timezone column must equal strTZ.
   */
  public Vector verifyAlert(int timeZoneOffset) throws SQLException {

    PreparedStatement stmt = null;
    Connection conn = null;
    ResultSet rs = null;
    // strTZ is the label compared with the timezone column; it starts as 'PST' for the -8 case,
    // and each other branch replaces it.
    String strTZ = "PST";

    String strSql = "";
    Vector vOut = new Vector();
    GregorianCalendar calendar = null;

    if (-8 == timeZoneOffset)
    {
      TimeZone tz = TimeZone.getTimeZone("PST");
      calendar = new GregorianCalendar(tz);
    }
    else if (-7 == timeZoneOffset)
    {
      TimeZone tz = TimeZone.getTimeZone("America/Denver");
      calendar = new GregorianCalendar(tz);
      strTZ = "MST";
    }
    else if (-6 == timeZoneOffset)
    {
      TimeZone tz = TimeZone.getTimeZone("CST");
      calendar = new GregorianCalendar(tz);
      strTZ = "CST";
    }
    else if (-5 == timeZoneOffset)
    {
      TimeZone tz = TimeZone.getTimeZone("America/New_York");
      calendar = new GregorianCalendar(tz);
      strTZ = "EST";
    }
    else
    {
      return null;
    }

    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the query branches below depend on
    // that; HOUR is the 12-hour value 0 to 11, and MONTH is zero-based.
    int day = calendar.get(Calendar.DAY_OF_WEEK);
    int date   = calendar.get(Calendar.DATE);
    int month  = calendar.get(Calendar.MONTH);
    int year   = calendar.get(Calendar.YEAR);
    int ampm   = calendar.get(Calendar.AM_PM);
    int hour   = calendar.get(Calendar.HOUR);
    int min    = calendar.get(Calendar.MINUTE);
    String strDate, strTime;

    // Makes the month one-based, so March reads as 2 and becomes 3.
    month++;


    // Converts to a 24-hour value: 3:07 PM reads HOUR 3 and AM_PM 1, giving 15.
    if(ampm == 1){
         //ok, it's "PM"
      hour = hour + 12;
    }

    // When the hour reaches 24 it is reduced by 24 and the weekday advances, wrapping Saturday (7)
    // to Sunday (1); the date, month and year are left unchanged.
    if(hour >= 24){
      //ok we've rolled over into the next day
      hour = hour-24;
      day++;

      if(day > 7)
        day = 1;

    }

    if(year < 2000)
    {
      year = year + 2000;
    }
    

    // Zero-pads month and day to match to_char(..., 'YYYY/MM/DD'), so March 5, 2024 becomes
    // 2024/03/05; the query compares these as text, which follows date order only because every
    // part has a fixed width.
    if(month < 10)
    {
      if(date < 10)
        strDate = Integer.toString(year)+"/0"+Integer.toString(month)+"/0"+Integer.toString(date);
      else
        strDate = Integer.toString(year)+"/0"+Integer.toString(month)+"/"+Integer.toString(date);
    }
    else
      if(date < 10)
        strDate = Integer.toString(year)+"/"+Integer.toString(month)+"/0"+Integer.toString(date);
      else
        strDate = Integer.toString(year)+"/"+Integer.toString(month)+"/"+Integer.toString(date);

    // Pads the time the same way for HH24:MI:SS with seconds fixed at 00, so 15:07 becomes
    // 15:07:00 and 9:05 becomes 09:05:00, keeping text order equal to time order.
    if(hour < 10)
    {
      if(min < 10)
        strTime = "0"+Integer.toString(hour)+":0"+Integer.toString(min)+":00";
      else
        strTime = "0"+Integer.toString(hour)+":"+Integer.toString(min)+":00";
    }
    else
      if(min < 10)
        strTime = Integer.toString(hour)+":0"+Integer.toString(min)+":00";
      else
        strTime = Integer.toString(hour)+":"+Integer.toString(min)+":00";

    Time strTimeVal = Time.valueOf(strTime);

    Global.P(2, "Date is : "+strDate+ " Time is : "+strTime);
try
    {
      try
      {

      conn = getConnection();

      strSql += "select alert_id from tn_traffic_alert where ";

        strSql += " ( ( ";

        // Only the current weekday's start and end columns are tested, and both bounds are strict,
        // so an alert starting or ending at exactly this minute does not match.
        if(day == 1) // it's Sunday
        {
          strSql += "(to_char(sun_start, 'HH24:MI:SS') < ? ";
          strSql += " ) and ";
          strSql += " (to_char(sun_end,   'HH24:MI:SS') > ?) ";
          Global.P(2, "It's Sunday!");

        }
        else if (day == 2) // it is Monday
        {
          strSql += "(to_char(mon_start, 'HH24:MI:SS') < ? ";
          strSql += " ) and ";
          strSql += " (to_char(mon_end,   'HH24:MI:SS') > ? )";
          Global.P(2, "It's Monday!");

        }
        else if (day == 3)
        {
          strSql += "(to_char(tue_start, 'HH24:MI:SS') < ? ";
          strSql += " ) and ";
          strSql += " (to_char(tue_end,   'HH24:MI:SS') > ?) ";
          Global.P(2, "It's Tuesday!");

        }
        else if (day == 4)
        {
          strSql += "(to_char(wed_start, 'HH24:MI:SS') < ? ";
          strSql += " ) and ";
          strSql += " (to_char(wed_end,   'HH24:MI:SS') > ?) ";
          Global.P(2, "It's Wednesday!");

        }
        else if (day == 5)
        {
          strSql += "(to_char(thu_start, 'HH24:MI:SS') < ? ";
          strSql += " ) and ";
          strSql += " (to_char(thu_end,   'HH24:MI:SS') > ?) ";
          Global.P(2, "It's Thursday!");

        }
        else if (day == 6)
        {
          strSql += "(to_char(fri_start, 'HH24:MI:SS') < ? ";
          strSql += " ) and ";
          strSql += " (to_char(fri_end,   'HH24:MI:SS') > ?) ";
          Global.P(2, "It's Friday!");

        }
        else
        {
          strSql += "(to_char(sat_start, 'HH24:MI:SS') < ? ";
          strSql += " ) and ";
          strSql += " (to_char(sat_end,   'HH24:MI:SS') > ?) ";
          Global.P(2, "It's Saturday!");

        }

      // The second branch matches a dated alert when the time of day lies inside
      // start_time/end_time and today lies from the start date up to before the end date. The third
      // branch covers the final day, where the end date equals today; it does not check the start
      // date.
      strSql += " ) or ( ";
      strSql += " to_char(start_time, 'HH24:MI:SS') < ? ";
      strSql += "and to_char(end_time,   'HH24:MI:SS') > ?";
      strSql += "and to_char(start_time,   'YYYY/MM/DD') <= ? ";
      strSql += "and to_char(end_time,   'YYYY/MM/DD') > ?";
      strSql += " ) or ( ";
      strSql += " to_char(start_time, 'HH24:MI:SS') < ? ";
      strSql += "and to_char(end_time,   'HH24:MI:SS') > ? ";
      strSql += "and to_char(end_time,   'YYYY/MM/DD') = ? ";
      strSql += " ) ) ";
      // The three time tests are enclosed in one outer group, so the timezone filter applies to
      // all of them.
      strSql += "and timezone = ?";

      DbUtil.log(" The StrTime is "+strTime);
      DbUtil.log("The date "+strDate);

      stmt = conn.prepareStatement(strSql);

      // The ten placeholders follow query order: 1 and 2 are the weekday window, 3 and 4 the dated
      // window's times, 5 and 6 its dates, 7 and 8 the final-day times, 9 the final-day date and
      // 10 the zone label.
      stmt.setString(1, strTime);
      stmt.setString(2, strTime);
      stmt.setString(3, strTime);
      stmt.setString(4, strTime);
      stmt.setString(5, strDate);
      stmt.setString(6, strDate);
      stmt.setString(7, strTime);
      stmt.setString(8, strTime);
      stmt.setString(9, strDate);
      stmt.setString(10, strTZ);

      rs = stmt.executeQuery();

      while(rs.next())
      {
         vOut.addElement(Long.toString(rs.getLong("alert_id")));
      }
    } catch (SQLException e) {
      DbUtil.log("PersonalTrafficManagerImpl::verifyAlert(), " + e);
      throw new SQLException(e.getMessage()) ;
    }
    return vOut;
    } finally {
        DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * Retrieves the personal routes for the given incident's market and location ID
   * that have not been alerted yet.
  */
  public Vector verifyTrafficRoute(TrafficIncident ti) throws SQLException{
  Connection conn = null;
  PreparedStatement stmt = null;
  ResultSet rs = null;
  String strSql = "";
  Vector vOut = new Vector();

  try
  {
    try {
    conn = getConnection();

    strSql += "select " + getTrafficRouteColumnList();
    strSql += " from tn_traffic_route ";
    strSql += "where location_id = ? and market = ?";
    strSql += "\t and  (alert_flag ='No' or alert_flag is null)";

    stmt = conn.prepareStatement(strSql);
    // A null ti throws NullPointerException here; because it is not an SQLException, it is neither
    // logged nor wrapped.
    stmt.setLong(1, ti.getLocationId());
    stmt.setString(2, ti.getMarket());
    rs = stmt.executeQuery();

    while(rs.next())
    {
       TrafficRoute tr = new TrafficRoute();
       setTrafficRoute(rs, tr);
       vOut.addElement(tr);
       tr = null;

    }
  } catch (SQLException e) {
    DbUtil.log("PersonalTrafficManagerImpl::verifyTrafficRoute(), " + e);
    throw new SQLException(e.getMessage()) ;
  }
  return vOut;
  } finally {
      DbUtil.cleanUp(conn, stmt, rs);
  }
}
/**
 * Retrieves the my-traffic entries whose alert flag is set to 'YES'.
*/
public Vector updateMyTrafficAlertFlag() throws SQLException{
    Connection conn = null;
  	PreparedStatement stmt = null;
  	ResultSet rs = null;
 	String strSql = "";
  	Vector vOut = new Vector();

	try
	{
            conn = getConnection();
          
            strSql += "select " + getMyTrafficColumnList();
            strSql += " from tn_my_traffic ";
            // The comparison is exact, so flags such as 'Yes' or 'YES' with padding are not
            // returned, and this method changes no rows.
            strSql += "where alert_flag = 'YES'";

            stmt = conn.prepareStatement(strSql);
            rs = stmt.executeQuery();

            while(rs.next())
            {
                MyTraffic mt = new MyTraffic();
                setMyTraffic(rs, mt);
                vOut.addElement(mt);
            }
	} catch (SQLException e) {
        DbUtil.log("PersonalTrafficManagerImpl::updateMyTrafficAlertFlag(), " + e);
        throw new SQLException(e.getMessage()) ;
	} 
    finally {
        DbUtil.cleanUp(conn, stmt, rs);
    }
    return vOut;
}


//Looks up the area for the input location ID and market; null if it doesn't exist
public String checkCityName(String market, long locID){
    Connection conn = null;
	String strSql = "";
	PreparedStatement stmt = null;
	ResultSet rs = null;
    String tempsave = "";

	try
	{
        conn = getConnection();
		strSql += "select area from tn_location where location_id = ? ";
		strSql += "and market = ? ";
	  
	  
		stmt = conn.prepareStatement(strSql);
		stmt.setLong(1, locID);
		stmt.setString(2, market);
		rs = stmt.executeQuery();
	  
		// Returns the first row's area, which can itself be null; no row and a logged database
		// error also yield null, so callers cannot tell these cases apart.
		while(rs.next())
		{
			tempsave = rs.getString("area");
			if(tempsave == null)
				return null;
			else
				return tempsave;
	  	}//end of while

	}
	catch (SQLException e) {
		DbUtil.log("TrafficManagerImpl:hasAlert(), " + e);
		return null;
	}
	finally{
        DbUtil.cleanUp(conn, stmt, rs);
	}
      
	//No results found.
	return null;
}

/**
 * Same lookup as checkCityName but returns the location's name column; null means no row, a null
 * name or a logged database error.
 */
public String checkRoadName(String market, long locID){
    Connection conn = null;
	String strSql = "";
	PreparedStatement stmt = null;
	ResultSet rs = null;
    String tempsave = "";

	try
	{
        conn = getConnection();
		strSql += "select name from tn_location where location_id =? ";
		strSql += "and market = ? ";
	  
	  
      stmt = conn.prepareStatement(strSql);
	  stmt.setLong(1, locID);
	  stmt.setString(2, market);
	  	
	  rs = stmt.executeQuery();
	  
      while(rs.next())
      {   
        tempsave = rs.getString("name");
		if(tempsave == null)
		    return null;
		else
			return tempsave;
      }//end of while

    }
    catch (SQLException e) {
	  DbUtil.log("TrafficManagerImpl:hasAlert(), " + e);
	  return null;

	}
	finally{
        DbUtil.cleanUp(conn, stmt, rs);
	}

      //No results found.
      return null;
  }//end of checkRoadName


  /**
   * Retrieves the my-traffic entries of type 1 or 2 for the given alert ID and
   * sets their alert flag to 'YES' where it is unset or 'No'.
  */
  public Vector verifyMyTraffic(long alertID) throws SQLException{
      Connection conn = null;
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  String strSql = "";
	  Vector vOut = new Vector();

	 try
	 {
          conn = getConnection();

		  strSql += "select " + getMyTrafficColumnList();
		  strSql += " from tn_my_traffic ";
		  strSql += "where (type = 1 or type = 2) and alert_id = ?";

		 stmt = conn.prepareStatement(strSql);
		 stmt.setLong(1, alertID);
		 rs = stmt.executeQuery();

		 while(rs.next())
		 {
            MyTraffic mt = new MyTraffic();
            setMyTraffic(rs, mt);
            vOut.addElement(mt);

            // The flag test trims before comparing case-sensitively, so ' No ' counts as unset but
            // 'no' does not; the object already in vOut keeps the flag it was read with.
            if( null ==  mt.getAlertFlag()     ||
                mt.getAlertFlag().trim().equals("No")){
                // Updates every tn_my_traffic row with this user and alert, including types other
                // than 1 and 2, on a second pooled connection. The boolean result is ignored, so a
                // failed update is only logged and the loop continues.
                setMyTrafficAlertFlag(mt.getUserId(),  mt.getAlertId(), "YES");
            }

         }
      } catch (SQLException e) {
          DbUtil.log("PersonalTrafficManagerImpl::verifyMyTraffic(), " + e);
          throw new SQLException(e.getMessage()) ;
      } 
      finally {
          DbUtil.cleanUp(conn, stmt, rs);
      }
	  return vOut;
  }




  /**
   * Sets alert_flag on every row for this user and alert ID, with a null flag stored as 'No'; a
   * failure is logged and returned as false rather than thrown.
   */
  public boolean setMyTrafficAlertFlag(long userId, long alertID, String aFlag){
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String strSql = "";

      if (null == aFlag)
        aFlag = "No";

      try
      {
          conn = getConnection();

          strSql += "update tn_my_traffic set alert_flag = ? ";
          strSql += "where user_id = ? and alert_id = ? ";

          stmt = conn.prepareStatement(strSql);
          stmt.setString(1, aFlag);
          stmt.setLong(2, userId);
          stmt.setLong(3, alertID);
          stmt.executeUpdate();
      }
      catch (SQLException e) {
          DbUtil.log("PersonalTrafficManagerImpl::setMyTrafficAlertFlag(), " + e);
          return false;
      } 
      finally{
          DbUtil.cleanUp(conn, stmt, null);
      }

      // true only means no exception occurred; an update matching zero rows still returns true.
      return true;
  }

    
  /**
   * Borrows a connection from DbUtil's pool under the fixed key below and logs at level 2 how many
   * milliseconds the borrow took. Callers must hand the connection to DbUtil.cleanUp, as every
   * method here does in its finally block.
   */
  private Connection getConnection() throws SQLException {
    try {
        long lStart = System.currentTimeMillis();
        Connection conn = DbUtil.getConnectionFromPool("mypna");
        Global.P(2, "conn to db: " + (System.currentTimeMillis() - lStart) + " ms");
        return conn;
    } catch (SQLException e) {
        throw new SQLException(e.getMessage());
    }

  }

  /**
   * Must name every column setTrafficRoute reads by name; a missing one makes setTrafficRoute log
   * and stop at that column, leaving the later fields at their defaults.
   */
  private String getTrafficRouteColumnList() {
    String strColumns = "";
    strColumns += "user_id, ";
    strColumns += "trip_id, ";
	strColumns += "market, ";
    strColumns += "location_id, ";
    strColumns += "incident_id, ";
    strColumns += "alert_flag, ";
    strColumns += "alert_id ";


    return strColumns;
  }

  /**
   * Must cover every column setMyTraffic reads by name, for the same reason as
   * getTrafficRouteColumnList.
   */
  private String getMyTrafficColumnList() {
    String strColumns = "";
    strColumns += "user_id, ";
    strColumns += "name, ";
	strColumns += "type, ";
	strColumns += "market, ";
	strColumns += "trip_id, ";
    strColumns += "alert_id, ";
    strColumns += "alert_flag ";


    return strColumns;
  }

  /**
   * Lists the tn_traffic_alert columns in the same order in which getTrafficAlertValueStr emits
   * its values, so the two can pair as a column list and a values list.
   */
  private String getTrafficAlertColumnList() {
    String strColumns = "";
    strColumns += "alert_id, ";
    strColumns += "mon_start, ";
    strColumns += "mon_end, ";
    strColumns += "tue_start, ";
    strColumns += "tue_end, ";
	strColumns += "wed_start, ";
	strColumns += "wed_end, ";
	strColumns += "thu_start, ";
	strColumns += "thu_end, ";
	strColumns += "fri_start, ";
	strColumns += "fri_end, ";
	strColumns += "sat_start, ";
	strColumns += "sat_end, ";
	strColumns += "sun_start, ";
	strColumns += "sun_end, ";
    strColumns += "start_time, ";
    strColumns += "end_time, ";
    strColumns += "email, ";
    strColumns += "timezone ";
    return strColumns;
  }

  /**
   * Emits tr's values in the order of getTrafficRouteColumnList (user, trip, market, location,
   * incident, flag, alert ID), comma-separated with a trailing space.
   */
  private String getTrafficRouteValueStr(TrafficRoute tr) {
    String strValue = "";
    strValue += tr.getUID() + ", ";
    strValue += tr.getTripID() + ", ";
	strValue += tr.getMarket() + ", ";
    strValue += tr.getLocationID() + ", ";
    strValue += tr.getIncID() + ", ";
    strValue += tr.getAlertFlag() + ", ";
    strValue += tr.getAlert() + " ";

    return strValue;
  }

  /**
   * Formats each time through DbUtil.toOracleDateTime and each text through DbUtil.toValue, one
   * value per column of getTrafficAlertColumnList and in the same order.
   */
  private String getTrafficAlertValueStr(TrafficAlert ta) {
    String strValue = "";
    strValue += ta.getAlert() + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getMonStartTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getMonEndTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getTueStartTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getTueEndTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getWedStartTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getWedEndTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getThuStartTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getThuEndTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getFriStartTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getFriEndTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getSatStartTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getSatEndTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getSunStartTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getSunEndTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getStartTime()) + ", ";
    strValue += DbUtil.toOracleDateTime(ta.getEndTime()) + ", ";
    strValue += DbUtil.toValue(ta.getEmail()) + ", ";
    strValue += DbUtil.toValue(ta.getTimeZone()) + " ";

    return strValue;
  }


  /**
   * Copies one result-set row into tr by column name, so a query may list the seven columns in any
   * order but must include them all. JDBC getLong returns 0 for SQL NULL, so a null incident_id or
   * alert_id reads as 0, while getString keeps null for market and alert_flag.
   */
  private void setTrafficRoute(ResultSet rs, TrafficRoute tr)
  {
    if(rs == null || tr == null) {
      DbUtil.logError("PersonalTrafficManagerImp::setTrafficRoute, null parameter");
      return;
    }
    try {
      tr.setUID(rs.getLong("user_id"));
      tr.setTripID(rs.getLong("trip_id"));
      tr.setLocationID(rs.getLong("location_id"));
      tr.setIncID(rs.getLong("incident_id"));
      tr.setAlert(rs.getLong("alert_id"));
      tr.setMarket(rs.getString("market"));
      tr.setAlertFlag(rs.getString("alert_flag"));
    } catch (SQLException e) {
      // A read failure is logged, not thrown: tr keeps the fields set before the failing column,
      // and callers still add it to their results.
      DbUtil.logError("PersonalTrafficManagerImp::setTrafficRoute, " + e);
    }

  }

  /**
   * Fills mt by column name like setTrafficRoute, reading alert_id with getInt, so a NULL number
   * reads as 0; an error is logged and leaves mt partly filled.
   */
  private void setMyTraffic(ResultSet rs, MyTraffic mt) {
      if(rs == null || mt == null) {
          DbUtil.logError("PersonalTrafficManagerImp::setMyTraffic, null parameter");
          return;
      }
      try {
          mt.setUserId(rs.getLong("user_id"));
          mt.setType(rs.getInt("type"));
          mt.setAlertId(rs.getInt("alert_id"));
          mt.setAlertFlag(rs.getString("alert_flag"));
          mt.setName(rs.getString("name"));
          mt.setMarket(rs.getString("market"));
          mt.setTripId(rs.getLong("trip_id"));
          
      } catch (SQLException e) {
          DbUtil.logError("PersonalTrafficManagerImp::setMyTraffic, " + e);
      }
  }
    
  /**
   * Runs verifyAlert for offset -8 against the pooled database and logs each active alert ID; no
   * other method is exercised.
   */
  public static void main(String args[]) throws SQLException
      {

    PersonalTrafficManagerImp mgr = new PersonalTrafficManagerImp();
    Vector vOut = mgr.verifyAlert(-8);

	Enumeration e = vOut.elements();
	while(e.hasMoreElements()){
       // verifyAlert returns the alert IDs as strings
       String alertId = (String)e.nextElement();
       DbUtil.log("The alertId is "+alertId+"");

    }

     
  }



}
