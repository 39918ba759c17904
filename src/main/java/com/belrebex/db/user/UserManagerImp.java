/*
 * Reads and writes user accounts in an Oracle schema through three tables: tn_user for profile
 * fields, tn_login for login name and password, and tn_handheld_login for the subscriber number
 * and carrier. Almost every method follows one shape: it takes a pooled connection from
 * getConnection, builds one SQL string, runs it through DbUtil, logs the statement on SQLException
 * and rethrows, then releases the connection in finally. Most methods also trace the call with a
 * CliTransaction: the query goes in before it runs, state "2" is set after success, the exception
 * is recorded on failure, and complete() runs in finally. Accounts are created by the
 * mypna.add_user or mypna.add_serviceuser stored procedures, either on a caller's connection or on
 * one this class opens, commits and rolls back. The fetch methods share setUser, setLogin and
 * setHandheldLogin, which copy named result-set columns into the model objects.
 */
package com.belrebex.db.user;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManagerImpBase;
import com.belrebex.db.address.AddrbookException;
import com.belrebex.util.Global;
import com.belrebex.util.Timer;
import com.belrebex.util.Utl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * Holds no instance fields, only a static constant, so each call stands alone on its own
 * connection and instances can be created freely, as main does.
 */
public class UserManagerImp implements UserManager {
  public static final int LEVEL_CODE_TRIAL = -1;
  /**
   * activate user by setting the subscriber number.
   *
   * @throws SQLException
   */
  public void activateUser(long lUserId, String strSubscriberNo)
    throws SQLException {
    Connection conn = null;
    String strSql = "";

    try {
      conn = getConnection();

      // A user id of zero or less skips the update; a connection is still taken from the pool and
      // released, and the method returns normally.
      if (lUserId > 0) {
        strSql = "update tn_handheld_login ";
        // DbUtil.toValue turns the subscriber string into the literal spliced here; every
        // tn_handheld_login row with this user id gets the new number.
        strSql += "set subscriber_no = " + DbUtil.toValue(strSubscriberNo) + " ";
        strSql += "where user_id = " + lUserId;

        DbUtil.execSql(conn, strSql);
      }
    }
    catch (SQLException e) {
      // The failing statement is logged on a second line after the exception so the exact SQL can
      // be rerun, and the original exception is then rethrown unchanged.
      DbUtil.logError("UserManagerImp::activateUser, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      // Runs on both the normal and the exception path, so the pooled connection goes back even
      // when the update throws.
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * deactivate user by clearing the subscriber number.
   *
   * @throws SQLException
   */
  public void deactivateUser(long lUserId)
    throws SQLException {
    Connection conn = null;
    String strSql = "";

    try {
      conn = getConnection();

      if (lUserId > 0) {
        strSql = "update tn_handheld_login ";
        // Writes SQL NULL, which never equals a literal, so isSubscriber no longer finds this user
        // and getSubscriberNo by id returns null for it.
        strSql += "set subscriber_no = null ";
        strSql += "where user_id = " + lUserId;

        DbUtil.execSql(conn, strSql);
      }
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::deactivateUser, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * touch the last_login_time on tn_handheld_login
   *
   * @throws SQLException
   */
  public boolean touchHLogin(long lUserId)
    throws SQLException {
    Connection conn = null;
    String strSql = "";

    try {
      conn = getConnection();

      if (lUserId > 0) {
        strSql = "update tn_handheld_login ";
        // sysdate is the database server's clock, so the stored time comes from the database and
        // not from the application host.
        strSql += "set last_login_time = sysdate ";
        strSql += "where user_id = " + lUserId;

        DbUtil.execSql(conn, strSql);
      }
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::touchHLogin, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
    // true comes back whenever nothing threw, including when lUserId was not positive or no row
    // matched, so the result cannot show that a user is missing.
    return true;
  }

  /**
   * see if a provided phone number is a subscriber.
   *
   * @return user_id if exist, 0 if not a subscriber.
   */
  public long isSubscriber(String strSubscriberNo)
    throws SQLException {
    // Null or empty input returns 0 without a database call, the same value as a number that has
    // no subscriber.
    if(Utl.isNullOrEmpty(strSubscriberNo)){
       return 0L;
    }

    Connection conn = null;
    String strSql = "";

    try {
      conn = getConnection();

      strSql += "select user_id ";
      strSql += "from tn_handheld_login ";
      // Both sides are compared upper-cased, and trailing spaces are trimmed from the input only.
      // For example, input "ab12 " becomes 'AB12' and matches a stored "ab12" or "AB12". A stored
      // "ab12 " does not match, because its trailing space is kept.
      strSql += "where upper(subscriber_no) = rtrim(" + DbUtil.toValue(strSubscriberNo.toUpperCase()) + ")";

      long lUserId = DbUtil.sqlLong(conn, strSql);

      return lUserId;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::isSubscriber, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * getUserIdByPhone.
   *
   * @return user id.
   */
  public long getUserIdByPhone(String strPhoneNo)
    throws SQLException {
    String strOut = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("getUserIdByPhone");

    // Keeps only the digits of the input, so "(800) 555-0100" becomes "8005550100". A null phone
    // leaves strOut empty, because the loop condition tests for null before reading any character.
    for (int i = 0; ( (strPhoneNo != null) && (i < strPhoneNo.length())); i++) {
      if (Character.isDigit(strPhoneNo.charAt(i))) {
        strOut += strPhoneNo.charAt(i);
      }
    }

    Connection conn = null;
    String strSql = "";

    try {
      conn = getConnection();

      strSql += "select user_id ";
      strSql += "from tn_login ";
      // The digit-only string is compared with login_name as it stands, so a login stored with
      // separators such as dashes would not match.
      strSql += "where login_name = '" + strOut + "' ";
      cli.addData("Query", strSql);
      return DbUtil.sqlLong(conn, strSql);
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getUserIdByPhone, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      // complete() sits in finally after the connection is released, so the trace is closed on the
      // return path and on the throw path.
      cli.complete();
    }
  }

  /**
   * Looks up a user id by exact email match. The input is not lowercased here, while the addUser
   * overloads and updateUser store emails in lower case, so a mixed-case address does not find
   * those rows.
   */
  public long getUserIdByEmail(String strEmail) throws SQLException {
    Connection conn = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("getUserIdByEmail");

    try {
      conn = getConnection();

      strSql += "select user_id ";
      strSql += "from tn_user ";
      // Single quotes are doubled so that an address containing an apostrophe stays inside the SQL
      // string literal.
      strSql += "where email = '" + (strEmail == null ? null : strEmail.replace("'", "''")) + "'";

      cli.addData("Query", strSql);
      return DbUtil.sqlLong(conn, strSql);
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getUserIdByEmail, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  public Vector getUserIdVectorByEmail(String strEmail) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName(
        "getUserIdVectorByEmail");

    try {
      conn = getConnection();

      // unique is Oracle's synonym for distinct, so each user id appears once in the result.
      strSql += "select unique user_id ";
      strSql += "from tn_user ";
      strSql += "where email = '" + (strEmail == null ? null : strEmail.replace("'", "''")) + "'";
      cli.addData("Query", strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      // The vector is created on the first row only, so no match returns null rather than an empty
      // vector, and callers must check for null.
      Vector vUserId = null;

      while (rs.next()) {
        if (vUserId == null) {
          vUserId = new Vector();
        }

        // Each id is boxed as a Long because Vector holds objects.
        Long lUserId = new Long(rs.getLong("user_id"));
        vUserId.addElement(lUserId);
      }
      cli.setState("2");
      return vUserId;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getUserIdVectorByEmail, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
  }

  public String getSubscriberNoMultiCarrier(String strPhoneNo) throws
      SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSubscriberNo = null;
    String strSql = "";
    String strSearchPhone = DbUtil.getDigitsOnly(strPhoneNo);

    try {
      conn = getConnection();

      strSql += "select h.subscriber_no ";
      strSql += "from tn_login l, ";
      strSql += "tn_handheld_login h ";
      strSql += "where l.user_id = h.user_id ";
      // Joins the tn_login row found by login name to its handheld row through user_id, so a user
      // with no tn_handheld_login row gives no result.
      strSql += "and l.login_name = '" + strSearchPhone + "'";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::getSubscriberNoMultiCarrier, " +
                       strSql);

      // Only the first row is read. No row leaves the result null, and so does a row whose
      // subscriber_no is NULL.
      if (rs.next()) {
        strSubscriberNo = rs.getString(1);
      }

      return strSubscriberNo;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getSubscriberNoMultiCarrier, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }

  }

  public String getSubscriberNo(String strPhoneNo) throws SQLException {
    try {
      // Delegates entirely; the extra log line tags the failure with this entry point before the
      // exception is rethrown.
      return getSubscriberNoMultiCarrier(strPhoneNo);
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getSubscriberNo, " + e);
      throw e;
    }

  }

  public String getSubscriberNo(long lUserId)
      throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSubscriberNo = null;
    String strSql = "";

    try {
      conn = getConnection();

      strSql += "select subscriber_no ";
      strSql += "from tn_handheld_login ";
      strSql += "where user_id = " + lUserId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::getSubscriberNo, " + strSql);

      // Returns null both when the user has no handheld row and when the row's subscriber_no is
      // NULL, as after deactivateUser.
      if (rs.next()) {
        strSubscriberNo = rs.getString(1);
      }

      return strSubscriberNo;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getSubscriberNo, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * isloginnameAvailable.
   *
   * @return true if available, false if already exists.
   */
  public boolean isLoginNameAvailable(String strLoginName)
    throws SQLException {
    Connection conn = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("isLoginNameAvailable");

    try {
      conn = getConnection();

      strSql += "select count(*) ";
      strSql += "from tn_login ";
      strSql += "where login_name = " + DbUtil.toValue(strLoginName) + " ";
      cli.addData("Query", strSql);

      // The name is available only when no tn_login row has this login name; a count of one or
      // more returns false.
      return (0 == DbUtil.sqlCount(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::isLoginNameAvailable, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * validate user.
   *
   * @return true if validates, false if not.
   */
  public boolean validate(long lUserId, String strPassword)
    throws SQLException {
    Connection conn = null;
    String strSql = "";
    String strLogSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("validate");

    try {
      conn = getConnection();

      strSql += "select count(*) ";
      strSql += "from tn_login ";
      strSql += "where user_id = " + lUserId;
      // strLogSql is copied here, before the password clause is added, and it is what both the
      // trace and the error log in the catch use; strSql itself is never written out by this
      // method.
      strLogSql = strSql;

      strSql += " and password = " + DbUtil.toValue(strPassword);
      // the logged query keeps the password out
      strLogSql += " and password = ***";
      cli.addData("Query", strLogSql);
      // Exactly one matching row validates. Zero means a wrong user or password, and more than one
      // would also return false.
      return (DbUtil.sqlCount(conn, strSql) == 1);
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::validate, " + e);
      DbUtil.logError(strLogSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * validate user.
   *
   * @return user_id if validates, 0L if not.
   */
  public long validate(String strLoginName, String strPassword)
    throws SQLException {
    Connection conn = null;
    String strSql = "";
    String strLogSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("validate");

    try {
      conn = getConnection();

      strSql += "select user_id ";
      strSql += "from tn_login ";
      strSql += "where login_name = " + DbUtil.toValue(strLoginName) + " ";
      strLogSql = strSql;

      strSql += " and password = " + DbUtil.toValue(strPassword);
      // the logged query keeps the password out
      strLogSql += " and password = ***";

      cli.addData("Query", strLogSql);
      // Returns the user_id of the row that matches both name and password. validateFetchUser
      // treats 0 as no match.
      long lUserId = DbUtil.sqlLong(conn, strSql);
      cli.setState("2");
      return lUserId;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::validate, " + e);
      DbUtil.logError(strLogSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * fetch user info from dB.
   *
   * @return user.
   */
  public User validateFetchUser(String strLoginName, String strPassword)
    throws SQLException {
    try {
      User user = null;

      // Makes two separate round trips, the credential check and then the profile fetch, each on
      // its own pooled connection.
      long userId = validate(strLoginName, strPassword);

      if (userId != 0) {
        // fetchUser returns null when tn_user has no row for the id, so a null result can also
        // come after a password that matched.
        user = fetchUser(userId);
      }

      return user;
    }
    catch (SQLException e) {
      throw e;
    }
  }

  /**
   * get user id by login.
   *
   * @return user_id if can find one, 0L if no one.
   */
  public long getUserIdByLogin(String strLoginName) throws SQLException {
    Connection conn = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("getUserIdByLogin");

    try {
      conn = getConnection();

      strSql += "select user_id ";
      strSql += "from tn_login ";
      // The same lookup as the credential check but without the password clause, so it finds any
      // existing login name.
      strSql += "where login_name = " + DbUtil.toValue(strLoginName);

      cli.addData("Query", strSql);
      return DbUtil.sqlLong(conn, strSql);
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getUserIdByLogin, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * get saved password for a user id.
   *
   * @return password.
   */
  public String getPasswordFor(long lUserId)
    throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strPassword = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("getPasswordFor");

    try {
      conn = getConnection();

      strSql += "select password ";
      strSql += "from tn_login ";
      strSql += "where user_id = " + lUserId;

      // The traced and selected-logged query holds only the user id; the password comes back in
      // the result set and is not written to either log.
      cli.addData("Query", strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::getPasswordFor query: " +
                       strSql);

      // Stays null when the user has no tn_login row.
      if (rs.next()) {
        strPassword = rs.getString(1);
      }
      cli.setState("2");
      return strPassword;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getPasswordFor, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
  }

  /**
   * change password for a user.
   *
   * @return true if can change, false no.
   */
  public boolean changePassword(long lUserId, String strOldPassword,
                                String strNewPassword)
    throws SQLException {
    Connection conn = null;
    String strSql = "";
    String strLogSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("changePassword");

    try {
      conn = getConnection();

      strSql = "update tn_login set ";
      strSql += "password = " + DbUtil.toValue(strNewPassword) + ", ";
      strSql += "update_time = sysdate ";
      strSql += "where user_id = " + lUserId + " ";
      // With the old password in the where clause, the check and the change are one statement: if
      // the old password does not match, no row is updated.
      strSql += "and password = " + DbUtil.toValue(strOldPassword);
      // the logged query keeps the passwords out
      strLogSql = "update tn_login set password = ***, update_time = sysdate where user_id = "
          + lUserId + " and password = ***";

      cli.addData("Query", strLogSql);

      // execSql's result is treated as the updated row count, so true means exactly one row
      // changed. A wrong old password or an unknown user gives 0 and false.
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::changePassword, " + e);
      DbUtil.logError(strLogSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * change password for a user.
   *
   * @return true if can change, false no.
   */
  public boolean changePassword(long lUserId, String strOldPassword,
                                String strNewPassword, String strNewQuestion,
                                String strNewAnswer)
      throws SQLException {
    Connection conn = null;
    String strSql = "";
    String strLogSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("changePassword");

    try {
      conn = getConnection();

      strSql = "update tn_login set ";
      strSql += "password = " + DbUtil.toValue(strNewPassword) + ", ";
      strSql += "update_time = sysdate ";
      strSql += "where user_id = " + lUserId + " ";
      strSql += "and password = " + DbUtil.toValue(strOldPassword);
      // the logged query keeps the passwords out
      strLogSql = "update tn_login set password = ***, update_time = sysdate where user_id = "
          + lUserId + " and password = ***";

      cli.addData("Query", strLogSql);
      // If the password update does not hit exactly one row, the method returns at once, so a
      // wrong old password leaves the question and answer in tn_user untouched.
      if (1 != DbUtil.execSql(conn, strSql)) {
        return false;
      }
      cli.setState("2");

      // The second update runs on the same connection. This method never changes auto-commit, so
      // whether the two updates commit together depends on the setting the connection came with
      // from the pool.
      strSql = "update tn_user set ";
      strSql += "password_question = " + DbUtil.toValue(strNewQuestion) + ", ";
      strSql += "password_answer = " + DbUtil.toValue(strNewAnswer) + ", ";
      strSql += "update_time = sysdate ";
      strSql += " where user_id = " + lUserId + " ";
      // strLogSql now holds this statement's full text, so a failure here logs the
      // question-and-answer update itself.
      strLogSql = strSql;
      cli.addData("Query", strSql);
      // True only when both updates hit one row each. If the tn_user update touches no row, the
      // password change has already run but false is returned.
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::changePassword, " + e);
      DbUtil.logError(strLogSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * Changes the password for a user in tn_login without needing old password.
   *
   * @return true if can change, false no.
   */
  public boolean changePasswordFor(long lUserId, String strNewPassword)
      throws SQLException {
    Connection conn = null;
    String strSql = "";
    String strLogSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("changePasswordFor");

    try {
      conn = getConnection();

      strSql = "update tn_login set ";
      // No old password is checked, so the user id alone selects the row, and eq_password is
      // emptied in the same statement.
      strSql += "password = " + DbUtil.toValue(strNewPassword) + ",";
      strSql += "eq_password = '', ";
      strSql += "update_time = sysdate ";
      strSql += " where user_id = " + lUserId;
      // the logged query keeps the password out
      strLogSql = "update tn_login set password = ***,eq_password = '', update_time = sysdate  where user_id = "
          + lUserId;
      cli.addData("Query", strLogSql);
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::changePasswordFor, " + e);
      DbUtil.logError(strLogSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * Changes the login name for a user in tn_login.
   *
   * @return true if can change, false no.
   */
  public boolean changeLoginFor(long lUserId, String strNewLogin)
      throws SQLException {
    Connection conn = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("changeLoginFor");

    try {
      conn = getConnection();

      strSql = "update tn_login set ";
      // Nothing here checks whether the new name is taken; isLoginNameAvailable can be called
      // first to check.
      strSql += "login_name = " + DbUtil.toValue(strNewLogin) + ",";
      strSql += "update_time = sysdate ";
      strSql += " where user_id = " + lUserId;
      cli.addData("Query", strSql);
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::changePasswordFor, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * updateUserWapAlert rows.
   *
   * @return true if succeed.
   */
  public boolean updateWapAlert(long lUserId, boolean bFlag) throws SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql = "update tn_user set ";
      // For bFlag false, concatenating the Java null gives the text null, so the column becomes
      // SQL NULL; true stores 'Y'. The fetch methods below treat any non-null value as set.
      strSql += "wap_alert_ind = " + (bFlag ? "'Y'" : null) + " ";
      strSql += "where user_id = " + lUserId;
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::updateWapAlert, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * fetch user wap alert info from dB.
   *
   * @return true if the wap alert is set.
   */
  public boolean fetchUserWapAlert(long lUserId)
      throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select wap_alert_ind ";
      strSql += "from tn_user ";
      strSql += "where user_id = " + lUserId;
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::fetchUserWapAlert query: " + strSql);
      boolean bFlag = false;
      // The && short-circuits, so the column is read only when a row exists. No row and a NULL
      // column both give false.
      if (rs.next() && rs.getString("wap_alert_ind") != null) {
        bFlag = true;
      }
      return bFlag;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::fetchUserWapAlert, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * fetch user wap alert info from dB.
   *
   * @return true if the wap alert is set.
   */
  public boolean fetchUserWapAlertStatus(String strSubscriberNum)
      throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select wap_alert_ind ";
      strSql += "from tn_user u, ";
      strSql += "tn_handheld_login h ";
      strSql += "where u.user_id = h.user_id ";
      // Matches subscriber_no exactly, without the upper-casing that isSubscriber applies. Quotes
      // are doubled so the value stays inside the literal.
      strSql += "and h.subscriber_no = '"
          + (strSubscriberNum == null ? null : strSubscriberNum.replace("'", "''")) + "' ";
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::fetchUserWapAlert query: " + strSql);
      boolean bFlag = false;
      // Only the first joined row decides the result.
      if (rs.next() && rs.getString("wap_alert_ind") != null) {
        bFlag = true;
      }
      return bFlag;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::fetchUserWapAlert, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * add a user to tn_user and tn_login.
   *
   * @return user id if user added, 0 if fail.
   */
  public long addUser(Login login, String strPasswordQuestion,
                      String strPaswordAnswer, String strEmail,
                      int nUserTypeInd)
    throws SQLException {

    // Passing null as the connection makes the called overload open, commit and release its own
    // connection.
    return addUser(login, strPasswordQuestion, strPaswordAnswer,
                   strEmail, nUserTypeInd, null);
  }

  /**
   * add a user to tn_user and tn_login.
   *
   * @return user id if user added, 0 if fail.
   */
  public long addUser(Login login, String strPasswordQuestion,
                      String strPaswordAnswer, String strEmail,
                      int nUserTypeInd, Connection conn_param)
    throws SQLException {
    Connection conn = null;
    CallableStatement dbStmt = null;
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("addUser");

    try {
      // With no caller connection this method owns the transaction: auto-commit is turned off so
      // the procedure's work is committed or rolled back here. With a caller connection neither
      // happens, and the caller decides.
      if (conn_param == null) {
        conn = getConnection();
        conn.setAutoCommit(false);
        String query = "BEGIN mypna.add_user(?, ?, ?, ?, ?, ?, ?); END;";
        cli.addData("Query", query);
        dbStmt = conn.prepareCall("BEGIN mypna.add_user(?, ?, ?, ?, ?, ?, ?); END;");
      }
      else {
        String query = "BEGIN mypna.add_user(?, ?, ?, ?, ?, ?, ?); END;";
        cli.addData("Query", query);
        dbStmt = conn_param.prepareCall("BEGIN mypna.add_user(?, ?, ?, ?, ?, ?, ?); END;");
      }
      // Every string is trimmed, so a null login name, password, question, answer or email throws
      // NullPointerException before the procedure runs. The email is also lowercased, as
      // updateUser stores it.
      dbStmt.setString(1, login.getLoginName().trim());
      dbStmt.setString(2, login.getPassword().trim());
      dbStmt.setString(3, strPasswordQuestion.trim());
      dbStmt.setString(4, strPaswordAnswer.trim());
      dbStmt.setInt(5, nUserTypeInd);
      dbStmt.setString(6, strEmail.trim().toLowerCase());
      // Parameter 7 is the procedure's output. Its numeric value is read as a long and stored in
      // the login as the new user id.
      dbStmt.registerOutParameter(7, Types.NUMERIC);
      dbStmt.execute();
      login.setUserId(dbStmt.getLong(7));
      cli.setState("2");
      // conn is non-null only when this method opened it, which is how the commit here and the
      // rollback below apply only to an owned transaction.
      if (conn != null) {
        conn.commit();
      }
    }
    catch (SQLException e) {
      if (conn != null) {
        conn.rollback();
        DbUtil.logError("UserManagerImp::rollback1, " + e);
      }
      cli.setStatus(e);
      throw e;
    }
    finally {
      // Close failures are swallowed so they cannot replace the original exception or the returned
      // id.
      try {
        DbUtil.cleanUp(conn);
        if (dbStmt != null) {
          dbStmt.close();
        }
      }
      catch (Exception e) {
        //ignore
      }
      cli.complete();
    }
    // The id is read back from the login object, which was set from the output parameter. An
    // exception thrown above skips this line.
    return login.getUserId();
  }

  /**
   * add a user to tn_user and tn_login.
   *
   * @return user id if user added, 0 if fail.
   */
  public long addUser(Login login, String strPasswordQuestion,
                      String strPaswordAnswer, String strEmail,
                      int strUserTypeInd, long carrierId)
    throws SQLException {
    // Forwards with no connection, so the carrier overload owns and commits its own transaction.
    return addUser(login,strPasswordQuestion,
                            strPaswordAnswer,strEmail,strUserTypeInd, carrierId, null);
  }
/**
 * add a user to tn_user and tn_login.
 * set device_id in tn_user
 *
 * @return user id if user added, 0 if fail.
 */
  public long addUser(Login login, String strPasswordQuestion,
                      String strPaswordAnswer, String strEmail,
                      int strUserTypeInd, long carrierId,long deviceId)
    throws SQLException {
    // Forwards with a null connection, so the device overload opens its own connection for the
    // device update.
    return addUser(login,strPasswordQuestion, strPaswordAnswer, strEmail,
        strUserTypeInd, carrierId, deviceId, null);
  }

  /**
   * add a user to tn_user and tn_login.
   * set device_id in tn_user
   *
   * @return user id if user added, 0 if fail.
   */
    public long addUser(Login login, String strPasswordQuestion,
                        String strPaswordAnswer, String strEmail,
                        int strUserTypeInd, long carrierId,long deviceId, Connection pnaConn)
      throws SQLException {
      CliTransaction cli = new CliTransaction("SQL");
      cli.setFunctionName("addUser");
      // The user row is created first through the carrier overload, with pnaConn passed through.
      // With a null pnaConn that call commits on its own connection before the device update
      // starts, so the two steps are separate transactions and the user row stays if the device
      // update fails.
      long userId = addUser(login,strPasswordQuestion,
                            strPaswordAnswer,strEmail,strUserTypeInd, carrierId, pnaConn);
      // update device information
      if(userId > 0 && deviceId > 0){
        boolean autoCommit = true;
        Connection conn = null;
        PreparedStatement stmt = null;
      try {
        // Without a caller connection, one is opened and its auto-commit value saved so finally
        // can restore it. pnaConn is then pointed at it, so the statement below uses one variable
        // in both cases.
        if(pnaConn == null){
          conn = getConnection();
          autoCommit = conn.getAutoCommit();
          conn.setAutoCommit(false);
          pnaConn = conn;
        }

        String sql = "update tn_user set device_id = ? where user_id = ?";
        cli.addData("Query", sql);
        stmt = pnaConn.prepareStatement(sql);
        stmt.setLong(1,deviceId);
        stmt.setLong(2,userId);
        stmt.execute();
        cli.setState("2");
        // conn is again non-null only for an owned connection, so a caller's connection is never
        // committed or rolled back here.
        if(conn != null){
          conn.commit();
        }
      }catch(SQLException e){
        if(conn != null){
          conn.rollback();
        }
        cli.setStatus(e);
        throw e;
      }finally{
        // Auto-commit is restored before cleanUp, so the pooled connection keeps the setting it
        // had when it was taken.
        if(conn != null){
          conn.setAutoCommit(autoCommit);
        }
        DbUtil.cleanUp(conn,stmt,null);
        cli.complete();
      }
      }
      return userId;
    }

  /**
   * add a user to tn_user and tn_login.
   *
   * @return user id if user added, 0 if fail.
   */
  public long addUser(Login login, String strPasswordQuestion,
                      String strPaswordAnswer, String strEmail,
                      int nUserTypeInd, long carrierId, Connection conn_param)
      throws SQLException {
    Connection conn = null;
    CallableStatement dbStmt = null;
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("addUser");
    try {
      if (conn_param == null) {
        conn = getConnection();
        conn.setAutoCommit(false);
        // add_serviceuser takes eight parameters: the same six inputs as add_user, the carrier id
        // as the seventh, and the new user id as the eighth, an output.
        String query = "BEGIN mypna.add_serviceuser(?, ?, ?, ?, ?, ?, ?, ?); END;";
        cli.addData("Query", query);
       dbStmt = conn.prepareCall(
          "BEGIN mypna.add_serviceuser(?, ?, ?, ?, ?, ?, ?, ?); END;");
      }
      else {
        String query = "BEGIN mypna.add_serviceuser(?, ?, ?, ?, ?, ?, ?, ?); END;";
        cli.addData("Query", query);
        dbStmt = conn_param.prepareCall(
          "BEGIN mypna.add_serviceuser(?, ?, ?, ?, ?, ?, ?, ?); END;");
      }
      dbStmt.setString(1, login.getLoginName().trim());
      dbStmt.setString(2, login.getPassword().trim());
      dbStmt.setString(3, strPasswordQuestion.trim());
      dbStmt.setString(4, strPaswordAnswer.trim());
      dbStmt.setInt(5, nUserTypeInd);
      dbStmt.setString(6, strEmail.trim().toLowerCase());
      dbStmt.setLong(7, carrierId);
      dbStmt.registerOutParameter(8, Types.NUMERIC);
      // The carrier id is written to the general log before the call, so it is recorded even if
      // the procedure fails.
      DbUtil.log("The user Carrier is " + carrierId);
      dbStmt.execute();
      login.setUserId(dbStmt.getLong(8));
      cli.setState("2");
      if (conn != null) {
        conn.commit();
      }
    }
    catch (SQLException e) {
      if (conn != null) {
        conn.rollback();
        DbUtil.logError("UserManagerImp::rollback1, " + e);
      }
      cli.setStatus(e);
      throw e;
    }
    finally {
      try {
        DbUtil.cleanUp(conn);
        if (dbStmt != null) {
          dbStmt.close();
        }
      }
      catch (Exception e) {
        //ignore
      }
      cli.complete();
    }
    return login.getUserId();
  }


  /**
   * delete a user from tn_user and tn_login.
   *
   * @return true once the delete has run.
   */
  public boolean deleteUser(long lUserId)
    throws SQLException {
    Connection conn = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("deleteUser");

    try {
      conn = getConnection();

      // The whole removal is done by the mypna.delete_user procedure; the user id goes into the
      // anonymous PL/SQL block as a number.
      strSql = "BEGIN mypna.delete_user(" + lUserId + "); END;";
      cli.addData("Query", strSql);
     
      DbUtil.execSql(conn, strSql);
      cli.setState("2");
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::deleteUser, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
    // true only means the call did not throw; a nonexistent user id is not reported.
    return true;
  }

  /**
   * update user info.
   *
   * @return true if updated, false if fail.
   */
  public boolean updateUser(User user)
    throws SQLException {
    Connection conn = null;
    String strSql = "";
    boolean autoCommit = true;
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("updateUser");

    try {
      conn = getConnection();
      // The connection's auto-commit state is saved before being turned off, and finally restores
      // it, because the connection goes back to a shared pool.
      autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);

      String email = user.getEmail();

      if (email != null) {
        email = email.toLowerCase();
      }

      strSql = "update tn_user set ";
      strSql += "active_ind = " + DbUtil.toValue(user.getActiveInd()) + ", ";
      strSql += "password_question = " +
          DbUtil.toValue(user.getPasswordQuestion()) + ", ";
      strSql += "password_answer = " +
          DbUtil.toValue(user.getPasswordAnswer()) + ", ";
      // The email is lowercased when present, the same form the addUser overloads store.
      strSql += "email = " +
          DbUtil.toValue( (user.getEmail() == null)
                         ? null : user.getEmail().toLowerCase()) + ", ";
      strSql += "update_time = sysdate ,";
      // carrier_id, device_id and user_type_id are numbers concatenated directly. Every column
      // listed here is overwritten, so the User must carry current values for all of them, for
      // example as loaded by fetchUser.
      strSql += "carrier_id =" +
          user.getCarrierId() + ", ";
      strSql += "device_id =" +
          user.getDeviceId() + ", ";
      strSql += "user_type_id = " + user.getUserTypeId() + " ";
      strSql += "where user_id = " + user.getUserId();

      cli.addData("Query", strSql);
      
      long count = DbUtil.execSql(conn, strSql);
      cli.setState("2");
      // Only a one-row update goes on: the address-book sync runs on this same connection before
      // the commit, so the profile change and the address sync commit together or not at all.
      if (count == 1) {
        //sync the user's address info in the same transaction
    	  AbManagerImpBase abManagerImpBase = new AbManagerImpBase();
          abManagerImpBase.syncUserAddrInfo(conn, user.getUserId());
          conn.commit();
        return true;
      }
      else {
        // Zero rows, or more than one, counts as failure; the User's string form is logged and
        // traced, and the update is rolled back.
        String msg = "update user[" + user + "] failed.";
        DbUtil.logError(msg);
        cli.addData("Result", msg);
        conn.rollback();
        return false;
      }
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::updateUser, " + e);
      DbUtil.logError(strSql);
      if (conn != null) {
        conn.rollback();
      }
      cli.setStatus(e);
      throw e;
    } catch (AddrbookException e) {
      DbUtil.logError("UserManagerImp::updateUser, " + e);
      DbUtil.logError(strSql);
      if (conn != null) {
        conn.rollback();
      }
      cli.setStatus(e);
      // An address-book failure also rolls back the tn_user update and is rethrown as an
      // SQLException with the same message, so callers handle only SQLException.
      throw new SQLException(e.getMessage());
    }
    finally {
      if (conn != null) {
        conn.setAutoCommit(autoCommit);
      }
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  /**
   * fetch user info from dB.
   *
   * @return user.
   */
  public User fetchUser(long lUserId)
    throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("fetchUser");

    try {
      conn = getConnection();

      // first and last name are capitalized with Oracle's initcap function
      strSql += "select appellation_id,initcap(first_name) first_name,initcap(last_name) last_name,suffix,middle_name,initl,title,active_ind, user_type_id,password_question,email,traffic_state,traffic_market,user_id,password_answer,carrier_id,device_id ";
      strSql += "from tn_user ";
      strSql += "where user_id = " + lUserId;

      cli.addData("Query", strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      User user = null;

      // Only the first row is mapped, and an unknown id returns null. The selected columns are the
      // ones setUser reads by name, so the two lists must change together.
      if (rs.next()) {
        user = new User();
        setUser(rs, user);
        Global.P(2,
                 "++ in fetchUser " + user.getAppellationId());
      }
      cli.setState("2");
      return user;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::fetchUser, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
  }

  /**
   * fetch all users with an email from dB.
   *
   * @return vector of users, null if none.
   */
  public Vector fetchAllUsers()
    throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("fetchAllUsers");

    try {
      conn = getConnection();

      strSql += "select appellation_id,initcap(first_name) first_name,initcap(last_name) last_name,suffix,middle_name,initl,title,active_ind, user_type_id,password_question,email,traffic_state,traffic_market,user_id,password_answer,carrier_id,device_id ";
      strSql += "from tn_user ";
      // Only users with an email are returned. With none, the method returns null rather than an
      // empty vector.
      strSql += "where email is not null";

      cli.addData("Query", strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::fetchAllUser query: " + strSql);

      Vector vUser = null;

      while (rs.next()) {
        if (vUser == null) {
          vUser = new Vector();
        }

        User user = new User();
        setUser(rs, user);
        vUser.addElement(user);
      }
      cli.setState("2");
      return vUser;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::fetchUser, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
  }

  /**
   * fetch a user login infomation from tn_login table.
   *
   * @return login.
   */
  public Login fetchLogin(long lUserId)
    throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("fetchLogin");
    try {
      conn = getConnection();

      // select * brings back every tn_login column; setLogin picks login_name, user_id, password
      // and eq_password by name and ignores the rest.
      strSql += "select * ";
      strSql += "from tn_login ";
      strSql += "where user_id = " + lUserId;

      cli.addData("Query", strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::fetchLogin query: " + strSql);

      Login login = null;

      if (rs.next()) {
        login = new Login();
        setLogin(rs, login);
      }
      cli.setState("2");
      return login;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::fetchLogin, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
  }

  /**
   * fetch user login infomation from tn_login table by email.
   *
   * @return vector of logins.
   */
  public Vector fetchLogin(String strEmail)
    throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("fetchLogin");

    try {
      conn = getConnection();

      strSql += "select * ";
      strSql += "from tn_login a, tn_user b ";
      // select * over the join returns user_id from both tables. A JDBC getter by name takes the
      // first matching column, and the join condition makes both values equal anyway. The email is
      // matched as given, so lowercased input is needed to match lowercased stored addresses.
      strSql += "where (a.user_id = b.user_id and  b.email = " +
          DbUtil.toValue(strEmail) + ")";

      cli.addData("Query", strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::fetchLogin query: " + strSql);

      // Unlike fetchAllUsers, the vector is created up front, so no match gives an empty vector
      // and never null.
      Vector vLogin = new Vector();
      while (rs.next()) {

        Login login = new Login();
        setLogin(rs, login);
        vLogin.addElement(login);

      }
      cli.setState("2");
      return vLogin;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::fetchLogin, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
  }

  /**
   * fetch a user login infomation from tn_login table.
   *
   * @return login.
   */
  public Login fetchLoginByName(String strMin)
      throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("fetchLoginByName");

    try {
      conn = getConnection();
      strSql += "select * ";
      strSql += "from tn_login ";
      // strMin is matched exactly against login_name, and at most the first row is mapped.
      strSql += "where login_name = " + DbUtil.toValue(strMin);

      cli.addData("Query", strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("BillingManager::fetchLogin query: " + strSql);
      Login login = null;

      if (rs.next()) {
        login = new Login();
        setLogin(rs, login);
      }
      cli.setState("2");
      return login;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::fetchLogin, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
  }

  /** Get a user's handheld login info from tn_handheld_login table.
   * @return handheldLogin info
   */
  public HandheldLogin fetchHandheldLogin(long lUserId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select * ";
      strSql += "from tn_handheld_login ";
      strSql += "where user_id = " + lUserId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::fetchHandheldLogin query: " + strSql);
      HandheldLogin handheldlogin = null;

      // Null when the user has no handheld row; otherwise setHandheldLogin maps the first row.
      if (rs.next()) {
        handheldlogin = new HandheldLogin();
        setHandheldLogin(rs, handheldlogin);
      }
      return handheldlogin;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::fetchHandHeldLogin, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * update user handheld info.
   *
   * @return true if updated, false if fail.
   */
  public boolean updateHandHeldLogin(HandheldLogin handheldlogin)
    throws SQLException {
    Connection conn = null;
    String strSql = "";

    try {
      conn = getConnection();

      strSql = "update tn_handheld_login set ";
      strSql += "subscriber_no = " + DbUtil.toValue(handheldlogin.getSubscriberNo()) + ", ";
      // carrier_id goes through DbUtil.toValue like the subscriber number, since setHandheldLogin
      // reads it as a string. Both columns are overwritten, so the object needs current values for
      // both.
      strSql += "carrier_id = " + DbUtil.toValue(handheldlogin.getCarrierId()) ;
      strSql += " where user_id = " + handheldlogin.getUserId();

      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::updateHandHeldLogin, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * update user login info.
   *
   * @return true if updated, false if fail.
   */
  public boolean updateLogin(Login login)
    throws SQLException {
    Connection conn = null;
    String strSql = "";
    String strLogSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("updateLogin");

    try {
      conn = getConnection();

      strSql = "update tn_login set ";
      // Overwrites both name and password from the Login object; unlike changePassword, no old
      // password is checked.
      strSql += "login_name = " + DbUtil.toValue(login.getLoginName()) + ", ";
      strSql += "password = " + DbUtil.toValue(login.getPassword()) + ", ";
      strSql += "update_time = sysdate ";
      strSql += "where user_id = " + login.getUserId();
      // the logged query keeps the password out
      strLogSql = "update tn_login set login_name = " + DbUtil.toValue(login.getLoginName())
          + ", password = ***, update_time = sysdate where user_id = " + login.getUserId();

      cli.addData("Query", strLogSql);
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::updateLogin, " + e);
      DbUtil.logError(strLogSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  public boolean updateTrafficMarketState(long lUserId, String strState,
                                          String strMarket)
    throws SQLException {
    Connection conn = null;
    String strSql = "";

    try {
      conn = getConnection();

      strSql = "update tn_user set ";
      // The state is uppercased before storing, so a null state throws NullPointerException before
      // any SQL runs; the market is stored as given.
      strSql += "traffic_state = " + DbUtil.toValue(strState.toUpperCase()) +
          ", ";
      strSql += "traffic_market = " + DbUtil.toValue(strMarket) + ", ";
      strSql += "update_time = sysdate ";
      strSql += "where user_id = " + lUserId;

      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::updateTrafficMarketState, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  void setUser(ResultSet rs, User user)
    throws SQLException {
    // A null result set or user is logged and ignored rather than thrown, so the caller keeps its
    // object unchanged.
    if ( (rs != null) && (user != null)) {
      try {
        // The setters chain, each returning the User, and read columns by name; numeric columns
        // that are NULL arrive as 0. If a getter throws, the chain stops there and the error is
        // only logged, so the User keeps just the fields set before that column.
        user.setAppellationId(rs.getInt("appellation_id"))
            .setFirstName(rs.getString("first_name"))
            .setLastName(rs.getString("last_name"))
            .setSuffix(rs.getString("suffix"))
            .setMiddleName(rs.getString("middle_name"))
            .setInitl(rs.getString("initl"))
            .setTitle(rs.getString("title"))
            .setActiveInd(rs.getString("active_ind"))
            .setUserTypeId(rs.getInt("user_type_id"))
            .setPasswordQuestion(rs.getString("password_question"))
            .setEmail(rs.getString("email"))
            .setTrafficState(rs.getString("traffic_state"))
            .setTrafficMarket(rs.getString("traffic_market"))
            .setUserId(rs.getLong("user_id"))
            .setPasswordAnswer(rs.getString("password_answer"))
            .setCarrierId(rs.getLong("carrier_id"))
            .setDeviceId(rs.getLong("device_id"));
      }
      catch (SQLException e) {
        DbUtil.logError("UserManagerImp::setUser, " + e);
      }
      return;
    }
    else {
      DbUtil.logError("UserManagerImp::setUser, null parameter");
      return;
    }
  }

  void setLogin(ResultSet rs, Login login)
    throws SQLException {
    if ( (rs != null) && (login != null)) {
      try {
        // Reads the four tn_login columns by name. A failure is logged, not thrown, and leaves the
        // later fields unset.
        login.setLoginName(rs.getString("login_name"))
            .setUserId(rs.getLong("user_id"))
            .setPassword(rs.getString("password"))
            .setEQPassword(rs.getString("eq_password"));
      }
      catch (SQLException e) {
        DbUtil.logError("UserManagerImp::setLogin, " + e);
      }

      return;
    }
    else {
      DbUtil.logError("UserManagerImp::setLogin, null parameter");
      return;
    }
  }

  public boolean updateLastLoginTime(long lUserId)
    throws SQLException {
    Connection conn = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("updateLastLoginTime");

    try {
      conn = getConnection();

      strSql = "update tn_login set ";
      // Sets tn_login's last_login_time; touchHLogin sets the column of the same name in
      // tn_handheld_login instead.
      strSql += "last_login_time = sysdate ";
      strSql += "where user_id = " + lUserId;

      cli.addData("Query", strSql);
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::updateLastLoginTime, " + e);
      DbUtil.logError(strSql);
      cli.setStatus(e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
      cli.complete();
    }
  }

  void setHandheldLogin(ResultSet rs, HandheldLogin handheldlogin)
    throws SQLException {
    if ( (rs != null) && (handheldlogin != null)) {
      try {
        // carrier_id is read as a string here, the same form updateHandHeldLogin writes back
        // through DbUtil.toValue.
        handheldlogin.setSubscriberNo(rs.getString("subscriber_no"))
            .setCarrierId(rs.getString("carrier_id"))
            .setUserId(rs.getLong("user_id"));
      }
      catch (SQLException e) {
        DbUtil.logError("UserManagerImp::setHandheldLogin, " + e);
      }

      return;
    }
    else {
      DbUtil.logError("UserManagerImp::setHandheldLogin, null parameter");
      return;
    }
  }

  private Connection getConnection() throws SQLException {
    Timer timer = new Timer();
    // Every method in this class that opens a connection gets it from the pool named mypna through
    // this helper and releases it itself. The Timer started just before is displayed at level 2
    // with the label "conn to pna".
    Connection conn = DbUtil.getConnectionFromPool("mypna");
    timer.display(2, "conn to pna");
    return conn;
  }

  public static void main(String[] args) {
    // Ad hoc check that prints the first and last name of the first user that has an email.
    UserManagerImp user = new UserManagerImp();
    try {
      Vector vct = user.fetchAllUsers();
      User userInfo  = (User) vct.get(0);
      System.out.print("firstName:" + userInfo.getFirstName() + " lastName:"
                       + userInfo.getLastName());
    }
    catch (SQLException e) {
      DbUtil.log("user manager test: " + e.getMessage() + "\n");
    }
  }

      public long getSubServiceDate(long userId){
        return -1;
      }

}
