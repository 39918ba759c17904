/*
 * Holds one tn_system_log row as filled by DiagnosticsManager.getLogs, with one setter and getter
 * per column and no validation of any value.
 */
package com.belrebex.db.hmf;

import java.sql.Timestamp;

public class SystemLog {
  private long lLogId;
  private String strCID;
  private String strSysID;
  /**
   * Holds the application-supplied time. getLogs filters and orders on this value, unlike
   * create_time, which the database sets on insert.
   */
  private long lAppTime;
  private String strHostIP;
  private String strCategory;
  private int nSeverity;
  private String strMessage;
  /**
   * Holds the database-side insertion time, read back as a Timestamp from create_time.
   */
  private java.sql.Timestamp tsCreateTime;


  public SystemLog() {
  }

  public void setLogID(long logId) {
    lLogId = logId;
  }

  public long getLogID() {
    return lLogId;
  }

  public void setCID(String cid) {
    strCID = cid;
  }

  public String getCID() {
    return strCID;
  }

  public void setSysID(String sysId) {
    strSysID = sysId;
  }

  public String getSysID() {
    return strSysID;
  }

  public void setAppTime(long appTime) {
    lAppTime = appTime;
  }

  public long getAppTime() {
    return lAppTime;
  }

  public void setHostIP(String hostIP) {
    strHostIP = hostIP;
  }

  public String getHostIP() {
    return strHostIP;
  }

  public void setCategory(String category) {
    strCategory = category;
  }

  public String getCategory() {
    return strCategory;
  }

  public void setSeverity(int severity) {
    nSeverity = severity;
  }

  public int getSeverity() {
    return nSeverity;
  }

  public void setMessage(String message) {
    strMessage = message;
  }

  public String getMessage() {
    return strMessage;
  }

  public void setCreateTime(java.sql.Timestamp ts) {
    tsCreateTime = ts;
  }

  public java.sql.Timestamp getCreateTime() {
    return tsCreateTime;
  }

  /**
   * Joins all nine fields with commas in column order, without quoting. A null string or timestamp
   * appears as the text null, and a message that contains commas adds extra separators, so the
   * fields can't be reliably split apart again.
   */
  public String toString() {
    String objStr = new String(new StringBuffer().append(lLogId).append(",")
                               .append(strCID).append(",")
                               .append(strSysID).append(",")
                               .append(lAppTime).append(",")
                               .append(strHostIP).append(",")
                               .append(strCategory).append(",")
                               .append(nSeverity).append(",")
                               .append(strMessage).append(",")
                               .append(tsCreateTime)
                               .toString()
    );
    return objStr;
  }
}
