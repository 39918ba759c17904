/*
 * Reads and writes two tables over a pooled connection named "myhmf". insertLog adds rows to
 * tn_system_log, and getLogs reads them back as SystemLog objects. updateHmfData and fetchHmfData
 * keep one hmf_data value per instance id in tn_hmf_config, using the update and fetch methods
 * inherited from TNBlob. Each database method borrows its own connection from getConnection and
 * releases it through DbUtil.cleanUp in a finally block, so calls share no state. SQL errors are
 * logged with the method name and rethrown.
 */
package com.belrebex.db.hmf;

import com.belrebex.db.DbUtil;
import com.belrebex.db.TNBlob;
import com.belrebex.db.sequence.SyslogId;
import com.belrebex.util.Global;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DiagnosticsManager extends TNBlob {
  private static final String logColumnList =
    "log_id, cust_id, sys_id, app_time, host_ip, category, severity, message, create_time";


  /**
   * Writes one tn_system_log row. Its log_id is drawn from SyslogId on the same connection,
   * app_time keeps the caller's value and create_time is the database's sysdate. The method
   * returns true whenever it returns at all; a failed insert is logged and the SQLException
   * propagates, so callers detect failure by catching it, not by the result.
   */
  public static boolean insertLog(String strCID,
                                  String strSysID,
                                  long lAppTime,
                                  String strHostIP,
                                  String strCategory,
                                  int nSeverity,
                                  String strMessage) throws SQLException {
    long logID = 0;
    Connection conn = null;
    try {
      conn = getConnection();
      logID = SyslogId.nextVal(conn);
      String strSql = new StringBuffer()
        .append("insert into tn_system_log(log_id, cust_id, sys_id, app_time, host_ip, category, severity, message, create_time) values(").append(logID)
        .append(", ").append(DbUtil.toValue(strCID)).append(", ").append(DbUtil.toValue(strSysID))
        .append(", ").append(lAppTime).append(", ").append(DbUtil.toValue(strHostIP))
        .append(", ").append(DbUtil.toValue(strCategory)).append(", ").append(nSeverity)
        .append(", ").append(DbUtil.toValue(strMessage)).append(", sysdate)")
        .toString();
      DbUtil.execSql(conn, strSql);
    } catch (SQLException e) {
      DbUtil.log(new StringBuffer().append("Diagnostics::insertLog(), ").append(e).toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn);
    }

    return true;
  }

  public boolean updateHmfData(String instance_id, Object obj) throws SQLException, IOException {
    Connection conn = null;
    String strSql = null;

    if (obj == null || instance_id == null) {
      Global.P("UpdateHmfData::null value not allowed for instance_id or obj");
      return false;
    }

    try {
      conn = getConnection();

      // insert a new config row on first write, otherwise replace the stored blob
      if (!instanceExistsConfig(conn, instance_id)) {
        strSql = new StringBuffer().append("insert into tn_hmf_config(hmf_instance_id, hmf_data) values (").append(DbUtil.toValue(instance_id)).append(", ?)")
          .toString();
      } else {
        strSql = new StringBuffer().append("update tn_hmf_config set hmf_data = ? where hmf_instance_id = ").append(DbUtil.toValue(instance_id))
          .toString();
      }

      // The SQL carries a single ? for the object, which goes to the inherited update along with
      // the statement. Any positive affected-row count becomes true, so zero rows touched returns
      // false.
      int nUpdateCount = update(conn, strSql, obj);
      return ((nUpdateCount > 0) ? true : false);
    } catch (SQLException e) {
      DbUtil.log(new StringBuffer().append("Diagnostics::updateHmfData(), ").append(e).toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn);
    }
  }



  /**
   * Returns the rows for one severity whose app_time lies strictly between the two bounds, newest
   * first. Both bounds are exclusive: begin 100 and end 200 match app_time 101 through 199 but not
   * 100 or 200. Null comes back both for a severity outside 0 to 4 and for an empty result, so
   * callers must null-check before using the Vector.
   */
  public static Vector getLogs(int nSeverity, String strSysId, long lBeginTime, long lEndTime) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    if (nSeverity < 0 || nSeverity > 4) {
      Global.P("Invalid Severity level request for logs. It should be 0~4.");
      return null;
    }
    try {
      conn = getConnection();
      String strSql = "";
      strSql = new StringBuffer().append("select ").append(logColumnList)
        .append(" from tn_system_log where severity = ").append(nSeverity)
        .toString();
      // A null strSysId drops the sys_id filter, so rows from every system at that severity are
      // returned.
      if (strSysId != null) {
        strSql = new StringBuffer().append(strSql).append(" and sys_id = ").append(DbUtil.toValue(strSysId))
          .toString();
      }
      strSql = new StringBuffer().append(strSql).append(" and app_time > ").append(lBeginTime)
        .append(" and app_time < ").append(lEndTime).append(" order by app_time desc")
        .toString();
      DbUtil.logSelect(strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      Vector sysLogVec = new Vector();
      while (rs.next()) {
        SystemLog sysLog = new SystemLog();

        sysLog.setLogID(rs.getLong("log_id"));
        sysLog.setCID(rs.getString("cust_id"));
        sysLog.setSysID(rs.getString("sys_id"));
        sysLog.setAppTime(rs.getLong("app_time"));
        sysLog.setHostIP(rs.getString("host_ip"));
        sysLog.setCategory(rs.getString("category"));
        sysLog.setSeverity(rs.getInt("severity"));
        sysLog.setMessage(rs.getString("message"));
        sysLog.setCreateTime(rs.getTimestamp("create_time"));

        sysLogVec.addElement(sysLog);
      }

      return ((sysLogVec.size() == 0) ? null : sysLogVec);
    } catch (SQLException e) {
      Global.P(new StringBuffer().append("Diagnostics::getLogs(), ").append(e).toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * A null id returns null before any connection is taken. Otherwise the select for hmf_data goes
   * to the inherited fetch, and whatever it yields is returned unchanged.
   */
  public Object fetchHmfData(String instance_id) throws SQLException, IOException, ClassNotFoundException {
    Connection conn = null;
    String strSql = null;

    if (instance_id == null) {
      Global.P("FetchHmfData::null value not allow for instance_id");
      return null;
    }

    try {
      conn = getConnection();
      strSql = new StringBuffer().append("select hmf_data from tn_hmf_config where hmf_instance_id = ").append(DbUtil.toValue(instance_id))
        .toString();
      Object obj = fetch(conn, strSql);
      return obj;
    } catch (SQLException e) {
      DbUtil.log(new StringBuffer().append("Diagnostics::fetchHmfData(), ").append(e).toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * Borrows from the "myhmf" pool and passes 2 and the checkout time in milliseconds to Global.P.
   * Every caller must release the connection through DbUtil.cleanUp.
   */
  private static Connection getConnection() throws SQLException {
    long lStart = System.currentTimeMillis();
    Connection conn = null;
    conn = DbUtil.getConnectionFromPool("myhmf");
    Global.P(2,
             new StringBuffer().append("conn to db: ").append(System.currentTimeMillis() - lStart)
             .append(" ms")
             .toString()
    );
    return conn;
  }

  /**
   * Chooses insert or update for updateHmfData by counting config rows with this id. Any count
   * above zero, duplicates included, counts as existing.
   */
  private static boolean instanceExistsConfig(Connection conn, String strInstanceID) throws SQLException {
    String strSql =
      new StringBuffer().append("select count(*) from tn_hmf_config where hmf_instance_id = ")
      .append(DbUtil.toValue(strInstanceID))
      .toString();
    long count = 0;
    count = DbUtil.sqlCount(conn, strSql);
    DbUtil.logSelect(new StringBuffer().append(count).append(" rows selected").toString());
    return (count > 0 ? true : false);
  }

  /**
   * Manual exercise: insert a log, query severity 1 logs for app_time between 100 and 200, then
   * store and fetch a string under instance id "100". Each block sits behind the local debug flag,
   * which is false, so main does no database work as it stands.
   */
  public static void main(String[] args) throws SQLException,
    IOException,
    ClassNotFoundException,
    Exception {
    DiagnosticsManager dm = new DiagnosticsManager();

    boolean debug = false;

    if (debug) {
      insertLog("A123", "BSYSID", 123, "192.168.100.132", "TEST", 1, "TEST MESSAGE");
    }

    if (debug) {
      Vector logs = new Vector();
      logs = getLogs(1, "BSYSID", 100, 200);
      for (int i = 0; i < logs.size(); i++) {
        SystemLog sysLog = new SystemLog();
        sysLog = (SystemLog) logs.elementAt(i);
        Global.P(sysLog.toString());
      }
    }

    if (debug) {
      String str = new String("TEST for hmf Data");
      Object obj = new Object();
      obj = str;
      dm.updateHmfData("100", obj);
      obj = dm.fetchHmfData("100");
      Global.P(obj.toString());
    }
  }
}
