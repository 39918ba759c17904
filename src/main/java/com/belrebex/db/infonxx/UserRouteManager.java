/*
 * Manages user sessions and saved routes over a pooled connection named "infonxx". addSessionID
 * inserts a tn_user_session row keyed by a session_seq value, and getUserID maps that id back to a
 * user. saveRoute keeps one tn_user_route row per user, which getRoute reads into a UserRoute.
 * Each database method opens its own connection and releases it in a finally block, so calls share
 * no state; getUserID and getRoute only find what the matching write stored. SQL errors are logged
 * and rethrown.
 */
package com.belrebex.db.infonxx;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Global;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UserRouteManager {
  private static final String userColumnList =
    "user_id, orig, dest, route, route_type, status, create_time ";


  /**
   * Draws the next session_seq value on the same connection, inserts it with the user id and the
   * caller's lTimestamp as create_time, and returns that id. An insert failure is logged and
   * rethrown, so an id is returned only after its row was written.
   */
  public static long addSessionID(String strUserID, long lTimestamp) throws SQLException {
    long sessionID = 0;
    Connection conn = null;
    try {
      conn = getConnection();
      sessionID = getNextSequence(conn, "session_seq");
      String strSql = new StringBuffer().append("insert into tn_user_session(session_id, user_id, create_time) values(")
        .append(sessionID).append(", ").append(DbUtil.toValue(strUserID))
        .append(", ").append(lTimestamp).append(")")
        .toString();
      DbUtil.execSql(conn, strSql);

    } catch (SQLException e) {
      DbUtil.log(new StringBuffer().append("UserRouteManager::addSessionID(strUserID, lTimestamp), ").append(e).toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn);
    }

    return sessionID;
  }

  /**
   * Returns the user_id of the first row for the session id. It returns an empty string when no
   * row matches, because strUserID starts as an empty String, and null when the matching row's
   * user_id is null.
   */
  public static String getUserID(long lSessionID) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strUserID = new String();

    try {
      conn = getConnection();
      stmt = conn.createStatement();
      String strSql = new StringBuffer().append("select user_id from tn_user_session where session_id = ").append(lSessionID)
        .toString();
    	DbUtil.logSelect(strSql);
      rs = stmt.executeQuery(strSql);
      if (rs.next()) {
        strUserID = rs.getString("user_id");
      }

    } catch (SQLException e) {
      DbUtil.log(new StringBuffer().append("UserRouteManager::getUserID(), ").append(e).toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }

    return strUserID;
  }

  /**
   * Inserts when no tn_user_route row has this user id. Otherwise it overwrites orig, dest, route,
   * route_type, status and create_time on every row with that id. The result is always true;
   * failures arrive as a thrown SQLException.
   */
  public static boolean saveRoute(String strUserID,
                                  long lTimestamp,
                                  String strOrig,
                                  String strDest,
                                  int iRouteType,
                                  String strRoute,
                                  int iStatus) throws SQLException {
    Connection conn = null;
    String strSql = null;
    try {
      conn = getConnection();

      // each user keeps a single route row: insert the first one, overwrite it afterwards
      if (!userHasExistingSession(conn, strUserID)) {
        strSql = new StringBuffer().append("insert into tn_user_route(user_id, orig, dest, route, route_type, status, create_time ) values(")
          .append(DbUtil.toValue(strUserID)).append(", ").append(DbUtil.toValue(strOrig))
          .append(", ").append(DbUtil.toValue(strDest)).append(", ").append(DbUtil.toValue(strRoute))
          .append(", ").append(iRouteType).append(", ").append(iStatus)
          .append(", ").append(lTimestamp).append(")")
          .toString();
      } else {
        strSql = new StringBuffer().append("update tn_user_route set orig = ").append(DbUtil.toValue(strOrig))
          .append(", ").append("dest = ").append(DbUtil.toValue(strDest))
          .append(", ").append("route = ").append(DbUtil.toValue(strRoute))
          .append(", ").append("route_type = ").append(iRouteType)
          .append(", ").append("status = ").append(iStatus)
          .append(", ").append("create_time = ").append(lTimestamp)
          .append(" ").append("where user_id = ").append(DbUtil.toValue(strUserID))
          .toString();
      }

      DbUtil.execSql(conn, strSql);

    } catch (SQLException e) {
      DbUtil.log(new StringBuffer().append("UserRouteManager::saveRoute(), ").append(e).toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn);
    }
    return true;
  }

  /**
   * Builds a UserRoute from the first tn_user_route row for the user, reading create_time as a
   * long into the timestamp. Null means no row was found.
   */
  public static UserRoute getRoute(String strUserID) throws SQLException {
    UserRoute routeInfo = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";

    try {
      conn = getConnection();
      stmt = conn.createStatement();
      strSql = new StringBuffer().append(strSql).append("select user_id, orig, dest, route, route_type, status, create_time from tn_user_route where user_id = ").append(DbUtil.toValue(strUserID))
        .toString();

      DbUtil.logSelect(strSql);
      rs = stmt.executeQuery(strSql);

      if (rs.next()) {
        routeInfo = new UserRoute();
        routeInfo.setUserID(rs.getString("user_id"));
        routeInfo.setOrig(rs.getString("orig"));
        routeInfo.setDest(rs.getString("dest"));
        routeInfo.setRoute(rs.getString("route"));
        routeInfo.setRouteType(rs.getInt("route_type"));
        routeInfo.setStatus(rs.getInt("status"));
        routeInfo.setTimestamp(rs.getLong("create_time"));
      }

    } catch (SQLException e) {
      DbUtil.log(new StringBuffer().append("UserRoute::getRoute(), ").append(e).toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }

    return routeInfo;
  }

  /**
   * Borrows from the "infonxx" pool and passes 2 and the checkout time in milliseconds to
   * Global.P. Callers release the connection through DbUtil.cleanUp.
   */
  private static Connection getConnection() throws SQLException {
    long lStart = System.currentTimeMillis();
    Connection conn = null;
    conn = DbUtil.getConnectionFromPool("infonxx");
    Global.P(2,
      new StringBuffer().append("conn to db: ").append(System.currentTimeMillis() - lStart)
      .append(" ms")
      .toString()
    );
    return conn;
  }

  /**
   * Reads the next value of the named sequence with an Oracle-style NextVal select from dual. The
   * label goes into the SQL text exactly as given.
   */
  private static long getNextSequence(Connection conn, String seqLabel) throws SQLException {
    long sequence = 0;
    sequence = DbUtil.sqlLong(conn, new StringBuffer().append("select ").append(seqLabel).append(".NextVal from dual").toString());
    return sequence;
  }

  /**
   * Counts tn_user_route rows for the user, not tn_user_session rows. saveRoute takes any positive
   * count as the cue to update instead of insert.
   */
  private static boolean userHasExistingSession(Connection conn, String strUserID) throws SQLException {
    String strSql =
      new StringBuffer().append("select count(*) from tn_user_route where user_id = ")
      .append(DbUtil.toValue(strUserID))
      .toString();
    long count = 0;
    count = DbUtil.sqlCount(conn, strSql);
    DbUtil.logSelect(new StringBuffer().append(count).append(" rows selected").toString());
    return (count > 0 ? true : false);
  }

  /**
   * Prints status, user id, route type, timestamp, origin and destination joined by commas. The
   * route text itself is left out.
   */
  private static void printRoute (UserRoute routeInfo) throws SQLException {
    Global.P (
      new StringBuffer().append(routeInfo.getStatus()).append(",")
      .append(routeInfo.getUserID()).append(",")
      .append(routeInfo.getRouteType()).append(",")
      .append(routeInfo.getTimestamp()).append(",")
      .append(routeInfo.getOrig()).append(",")
      .append(routeInfo.getDest())
      .toString()
    );
  }

  /**
   * Manual checks behind a local debug flag that is false, so nothing runs as it stands. The two
   * saveRoute calls for user 114 show the upsert: the first inserts if no row exists, and the
   * second finds that row and overwrites orig with TEST TEST ORIG.
   */
  public static void main (String[] args) throws SQLException {
    new UserRouteManager();
    
    boolean debug = false;
    
    if (debug){
    	Global.P(new StringBuffer().append("Session id is ").append(addSessionID("113", 123)).toString());
    }
    
    if (debug){
    	saveRoute("114", 444, "TEST ORIG", "TEST DEST", 4, "STEP123", 3);
    	saveRoute("114", 444, "TEST TEST ORIG", "TEST DEST", 4, "STEP123", 3);
    }
    
    if (debug){
    	UserRoute route = new UserRoute();
    	route = getRoute("114");
    	printRoute(route);
    }
    
    if (debug){
    	Global.P(new StringBuffer().append("User id is ").append(getUserID(30)).toString());
    }
    
  }
}
