/*
 * Holds one user's route as read by UserRouteManager.getRoute from tn_user_route: user id, origin,
 * destination, route text, route type, status and a timestamp, with plain setters and getters and
 * no checks.
 */
package com.belrebex.db.infonxx;

public class UserRoute {
  private String strUserID;
  private int iStatus;
  /**
   * Filled from the create_time column, which saveRoute writes from the caller's long value, not a
   * database date.
   */
  private long lTimestamp;
  private String strOrig;
  private String strDest;
  private String strRoute;
  private int iRouteType;


  public UserRoute() {
  }

  public void setUserID (String userId) {
    strUserID = userId;
  }

  public String getUserID() {
    return strUserID;
  }

  public void setStatus(int status) {
    iStatus = status;
  }

  public int getStatus() {
    return iStatus;
  }

  public void setTimestamp(long timestamp) {
    lTimestamp = timestamp;
  }

  public long getTimestamp() {
    return lTimestamp;
  }

  public void setRouteType(int routeType) {
    iRouteType = routeType;
  }

  public int getRouteType() {
    return iRouteType;
  }

  public void setRoute(String route) {
    strRoute = route;
  }

  public String getRoute() {
    return strRoute;
  }

  public void setOrig(String orig) {
    strOrig = orig;
  }

  public String getOrig () {
    return strOrig;
  }

  public void setDest(String dest) {
    strDest = dest;
  }

  public String getDest() {
    return strDest;
  }

}
