/*
 * Reads and writes users, logins, billing transactions, products, affiliates, CSR records and
 * company billing data through connections from the mypna pool, and derives a numeric account
 * status for each login. loginUserForTNServer reads the status cached in the tln_ columns of
 * tn_login. When nothing is cached it falls back to checkUser, which rebuilds the status from
 * transactions through fetchUser and writes the cache back. addBillingTransaction inserts a
 * tn_transaction row and its tn_product rows, then refreshes that cache and TN_USER_PRODUCT
 * through updateCachedTLNInfo, all on one connection. Methods that take an optional Connection
 * commit or release only a connection they opened themselves.
 */
package com.belrebex.db.billing;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManager;
import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.AbManagerImpBase;
import com.belrebex.db.address.AddrbookException;
import com.belrebex.db.address.Address;
import com.belrebex.db.address.AddressInfo;
import com.belrebex.db.telenav.msg.MessageConsumer;
import com.belrebex.db.telenav.msg.TeleNavMessage;
import com.belrebex.db.telenav.preferences.TeleNavPreferences;
import com.belrebex.db.user.Login;
import com.belrebex.db.user.UserManagerImp;
import com.belrebex.util.Timer;
import com.belrebex.util.codec.Base64Decoder;
import com.belrebex.util.codec.Base64Encoder;
import com.belrebex.util.codec.Base64FormatException;
import com.telenav.cli.client.CliTransaction;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;


/**
 * Manages billing interactions, users, transactions.
 */
public class BillingManager {

	/**
	 * Pin-length constants. createNewEQPin and createNewUserPin pad or trim to four digits with
	 * their own literals rather than reading these fields, so changing a value here does not
	 * change the generated pins.
	 */
	public static final int USER_PIN_LENGTH = 4;
	public static final int EQ_PIN_LENGTH = 4;

	/**
	 * Bits of the tln_status bitmap cached in tn_login. mapAccountStatus tests the same values as
	 * literals (1, 2, 4 and 0x8000000) in that order, and mapAccountStatusToBitMap produces them
	 * for the cache write.
	 */
	public static final int  BITMAP_TELENAV 			= 0x00000001;
	public static final int  BITMAP_TELENAV_FREE_TRIAL	= 0x00000002;
	public static final int  BITMAP_TELENAV_NXB			= 0x00000004;
    
    /**
     * Same value as the 0x8000000 literal that mapAccountStatus turns into status 2 and that
     * mapAccountStatusToBitMap writes back for status 2.
     */
    public static final int  BITMAP_CANCELLED			= 0x08000000;

	/**
	 * Plain integer codes, one per carrier, numbered from zero in declaration order. addUser
	 * passes the user's carrier id to UserManagerImp as a long without checking it against these
	 * values.
	 */
	public static class CarrierCodeDef {
		public static final int NEXTEL = 0;
		public static final int VERIZON = 1;
		public static final int ATT = 2;
		public static final int BOOST = 3;
		public static final int SPRINTPCS = 4;
		public static final int CINGULAR = 5;
		public static final int TMOBILE = 6;
		public static final int VIVO = 7;
		public static final int NEXTEL_CELLMANIA = 8;
	}
	
	/**
	 * Number of loginUserForTNServer calls in progress. It is incremented on entry and decremented
	 * only just before a normal return, so a call that ends in an SQLException leaves it one
	 * higher. Both counters are static and shared by every BillingManager instance.
	 */
	private static int loginUserCurCount = 0;
	
	/**
	 * Running total of loginUserForTNServer calls handed to DbUtil.traceLog. It starts at 1 and is
	 * incremented before use, so the first call reports 2.
	 */
	private static long loginUserTotalCount = 1;

    /**
     * Order types understood by getOrderNumber. createFreeTrialTransaction passes 1 and
     * updateExpirationDate passes 2 as literals, which match these two constants.
     */
    protected static final int FREE_TRIAL = 1;
    protected static final int CSR_CREDIT = 2;

    /**
     * Maps an order type to the fixed text stored as order number and inside code_desc on
     * free-trial and CSR-credit transactions. Any other type gives null, which string
     * concatenation in the callers turns into the text null.
     */
    protected String getOrderNumber(int orderType) {
        switch (orderType) {
            case FREE_TRIAL:
                return "Free Trial";
            case CSR_CREDIT:
                return "CSR credit";
            default:
                return null;
        }
    }

    /**
	 * Adds the user's demographics and billing information and return true if the add is
	 * successful and false otherwise.
	 * 
	 * @return true if the add is successful and false otherwise.
	 * @throws SQLException if there is an error accessing the database
	 */
	public boolean addUserAndBillingTransaction(ServiceUser user, Transaction transaction) throws SQLException {
		// The connection opened here is the only one used for the whole call; autocommit is
		// switched off on it so the user, address info and billing rows become visible together at
		// the single commit below.
		Connection conn = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addUserAndBillingTransaction");

		try {
			conn = getConnection();
			// With autocommit off, nothing written by addUser or addBillingTransaction is kept
			// unless the commit below runs.
			conn.setAutoCommit(false);
			// Only add the billing transaction if the add user is successful.
			if(addUser(user, conn)) {
				// The transaction row must reference the id that addUser has just stored on the
				// user, so the id is copied onto the transaction before the insert.
				transaction.setUserID(user.getUserId());
				// The same connection is passed down, so addUser does not commit. The user's
				// address info and the billing transaction commit or roll back together here.
				addBillingTransaction(transaction, conn);
			}
			
			// Always commit.
			conn.commit();
			// true comes back even when addUser returned false and no transaction was written;
			// only an SQLException tells the caller that something failed.
			return true;
		} 
		catch (SQLException e) {
			if (conn != null) {
				// Rolling back undoes every row written so far on this connection, user, address
				// info and transaction alike, before the exception is logged and rethrown.
				conn.rollback();
			}
			// log the error
			DbUtil.logError("BillingManager::addUserAndBillingTransaction::rollback, " + e);
			cli.setStatus(e);
			throw e;
		} 
		finally {
			DbUtil.cleanUp(conn);
			cli.complete();
		}
	}

	/**
	 * Adds the user's demographics.
	 * 
	 * @return true if the add is successful and false otherwise.
	 * @throws SQLException if there is an error accessing the database
	 */
	public boolean addUser(ServiceUser user) throws SQLException {
		// Passes a null connection, so the two-argument addUser opens, commits and releases a
		// connection of its own.
		return addUser(user, null);
	}
	/**
	 * Adds the user's demographics.
	 * 
	 * @return true if the add is successful and false otherwise.
	 * @throws SQLException if there is an error accessing the database
	 */
	public boolean addUser(ServiceUser user, Connection conn) throws SQLException {
		// Creates the tn_user record through UserManagerImp, then an AddressInfo record holding
		// the user's names and email. The result is true only when both the new user id and the
		// address info id are positive.
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addUser");
		// A null user returns false before any connection is borrowed, after recording the reason
		// and status 1 on the trace.
		if (user == null) {
			cli.addData("Result", "user is null");
			cli.setStatus("1");
			cli.complete();
			return false;
		}
		Connection conn1 = null;
		String strSql = "";
		boolean autoCommit = true;
		// Only when no caller connection is given is a private one opened; its prior autocommit
		// value is kept so the finally block can restore it before the connection goes back to the
		// pool.
		if (conn == null) {
		    conn1 = getConnection();
	        autoCommit = conn1.getAutoCommit();
	        conn1.setAutoCommit(false);
		}

		try {
			// Every user added here is forced to user type 2, replacing whatever type the caller
			// had set.
			user.setUserTypeId(2);
			
			UserManagerImp mgr = new UserManagerImp();
			// Empty strings fill the two middle arguments; login, email, type, carrier and device
			// come from the user. The call runs on the caller's connection when there is one, else
			// on the private one.
			long newUid = mgr.addUser(user.getLogin(), "", "", 
			        user.getEmail(), user.getUserTypeId(), 
                    user.getCarrierId(), user.getDeviceId() , (conn!=null?conn:conn1));
			
			cli.addData("New UserId", newUid+"");
			if (newUid > 0) {
				user.setUserId(newUid);
				AddressInfo addrInfo = new AddressInfo();
				addrInfo.setUserId(newUid);
				addrInfo.setUserInd(true);
				addrInfo.setFirstName(user.getFirstName());
				addrInfo.setLastName(user.getLastName());
				addrInfo.setMiddleName(user.getMiddleName());
				addrInfo.setEmail(user.getEmail());
				// Both email fields of the address info receive the same user email, so email2
				// starts as a copy of email.
				addrInfo.setEmail2(user.getEmail());

				AbManagerImpBase abMgr = new AbManagerImpBase();
				// The address info is written on the same connection as the user row, so on a
				// private connection both are committed together by the next step.
				long addressInfoId = abMgr.addAddressInfo(conn!=null?conn:conn1, addrInfo);
				
				cli.addData("AddressInfoId", addressInfoId+"");

				if (conn1 != null) {
					conn1.commit();
				}
				
				cli.complete();
				// When the user row was created but the address info id is not positive, the
				// private connection has still been committed, so the user row stays and false is
				// returned.
				return addressInfoId > 0;
			}
			// Reached when UserManagerImp returned a non-positive id; the private connection is
			// committed anyway and false is returned at the end.
			if (conn1 != null) {
				conn1.commit();
			}
		} 
    	catch (SQLException e) {
			if (conn1 != null) {
				conn1.rollback();
			}

			// log the error
			DbUtil.logError("BillingManager::addUser::rollback, " + e);
			DbUtil.logError(strSql);
			cli.setStatus(e);
			cli.complete();
			throw e;
		} 
		finally {
			if (conn1 != null) {
                // Restoring autocommit before cleanUp hands the pooled connection back in the
                // state it was borrowed in.
                conn1.setAutoCommit(autoCommit);
            }

			DbUtil.cleanUp(conn1);
	        cli.complete();
		}
		return false;
	}
	/**
	 * Delegates to UserManagerImp.changePasswordFor and returns its result unchanged.
	 */
	public boolean updatePassword(long lUserId, String pwd) throws SQLException {
		UserManagerImp mgr = new UserManagerImp();
		return mgr.changePasswordFor(lUserId, pwd);
	}
	/**
	 * Sets tn_user.active_ind for one user and stamps update_time. The user id is concatenated
	 * into the SQL while the indicator value is bound as a parameter.
	 */
	public boolean updateActiveId(long lUserId, String activeId, Connection conn) throws SQLException {
		Connection conn1 = null;
		PreparedStatement stmt = null;
		String strSql = "";
    	CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateActiveId");
		try {
			// A private connection is opened with autocommit off only when the caller gives none;
			// a caller's connection is neither committed nor released here.
			if (conn == null) {
				conn1 = getConnection();
				conn1.setAutoCommit(false);
			}
			strSql = "update tn_user ";

			strSql += "set active_ind = ?, ";
			strSql += "update_time = sysdate ";
			strSql += "where user_id = " + lUserId;

			cli.addData("Query", strSql);
			// The statement runs on whichever connection is in use, caller's first.
			stmt = (conn!=null?conn:conn1).prepareStatement(strSql);
			stmt.setString(1, activeId);
			int count = stmt.executeUpdate();
			if (conn1 != null) {
				conn1.commit();
			}
			// true only when exactly one row changed; zero rows means no tn_user row for that id.
			return 1 == count;
		} catch (SQLException e) {
			if (conn1 != null) {
				conn1.rollback();
			}
			// log the error
			DbUtil.logError("BillingManager::updateActiveId, " + e);
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			DbUtil.cleanUp(conn1);
	        cli.complete();
		}
	}
	/**
	 * Given the strAccount retrieve the user id from the appropriate database or data store.
	 * 
	 * @throws SQLException if there is an error accessing the database
	 */
	public Vector fetchUsers(String strAccount, String strFirstName, String strLastName, String strEmail) throws SQLException {
		// Searches logins and users by prefix and returns the matching user ids as strings in a
		// Vector, in the order the database returns them.
		Vector users = new Vector();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";
    	CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("fetchUsers");
		String strPrefix = " where ";
		try {
			conn = getConnection();
			// tn_user is joined only when a first name, last name or email is given; with just an
			// account, or nothing at all, only tn_login is queried.
			if((strFirstName != null && strFirstName.trim().length() != 0)
					|| (strLastName != null && strLastName.trim().length() != 0)
					|| (strEmail != null && strEmail.trim().length() != 0)) {
			    // Get the user information and account table information associated with the account information.
				strSql += "select l.user_id ";
				strSql += "from tn_login l, tn_user u ";
				// strPrefix holds " where " until the first condition is added and "and "
				// afterwards. Example: an account plus a last name give " where l.login_name like
				// ? and u.last_name like ? and u.user_id = l.user_id".
				if(strAccount != null && strAccount.trim().length() > 0) {
				    strSql += strPrefix + "l.login_name like ? ";
				    strPrefix = "and ";					
				}
				if(strFirstName != null && strFirstName.trim().length() > 0) {
				    strSql += strPrefix + "u.first_name like ? ";
					strPrefix = "and ";
				}
				if(strLastName != null && strLastName.trim().length() > 0) {
				    strSql += strPrefix + "u.last_name like ? ";
					strPrefix = "and ";
				}
				if(strEmail != null && strEmail.trim().length() > 0) {
					strSql += strPrefix + "u.email like ? ";
					strPrefix = "and ";
				}
				// The join condition goes last. In this branch at least one name or email clause
				// has already been added, so strPrefix is "and " by now and the where clause
				// already exists.
				strSql += strPrefix + "u.user_id = l.user_id";
				
			}
			else {
			    // Get the user information associated with the account information.
				strSql = "select l.user_id from tn_login l";
				if(strAccount != null && strAccount.trim().length() > 0) {
				    strSql += " where l.login_name like ? ";
				}
			}
			DbUtil.logSelect("BillingManager::::fetchUsers, " + strSql);
	    	cli.addData("Query", strSql);

			stmt = conn.prepareStatement(strSql);
			// Parameters are bound under the same non-blank tests and in the same order as the
			// clauses were added, which keeps placeholders and values aligned.
			int i = 1;
			if(strAccount != null && strAccount.trim().length() > 0) {
			    // A trailing % makes each value a prefix match. Names are upper-cased and email
			    // lower-cased, matching the case in which updateUserInfo stores them.
			    stmt.setString(i++, strAccount + "%");
			}
			if(strFirstName != null && strFirstName.trim().length() > 0) {
			    stmt.setString(i++, strFirstName.toUpperCase() + "%");
			}
			if(strLastName != null && strLastName.trim().length() > 0) {
			    stmt.setString(i++, strLastName.toUpperCase() + "%");
			}
			if(strEmail != null && strEmail.trim().length() > 0) {
			    stmt.setString(i++, strEmail.toLowerCase() + "%");
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				long userID = rs.getLong("user_id");
				// Ids are stored as strings, so callers must parse them back to numbers.
				users.addElement(userID + "");
			}
			return users;
		} catch (SQLException e) {

			// log the error
			DbUtil.logError("DBManager::fetchUsers, " + e);
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
	        cli.complete();
		}
	}
	/**
	 * Returns true if the strPin is a free pin.
	 * 
	 * @return true if the strPin is a free pin.
	 */
	public boolean isFreePin(String strPin) {
		// Case-insensitive comparison with the literal freePin. A null pin throws a
		// NullPointerException here, since the method is called on the pin itself.
		return strPin.equalsIgnoreCase("freePin");
	}
	/**
	 * Renames the login of lUserId to strMin followed by "_" and a new user pin,
	 * so the account is made available for use by another user.
	 * 
	 * @return true if the login is updated.
	 * @throws SQLException if there is an error accessing the database
	 */
	public boolean makeAccountAvailable(String strMin, long lUserId) throws SQLException {
		Connection conn = null;
		String strSql = "";
    	CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("makeAccountAvailable");
		StringBuffer min = new StringBuffer(strMin);
		// The new login name is strMin, an underscore and a four-digit pin from createNewUserPin,
		// which parses characters 0-3 and 6-9 of strMin. strMin therefore needs at least ten
		// characters with digits in those places, or parsing throws before any connection is
		// taken.
		min.append("_" + createNewUserPin(strMin));
		try {
			conn = getConnection();
			// A non-positive user id returns false with status 1 recorded and no update run.
			if(lUserId > 0) {
				strSql = "update tn_login ";
				strSql += "set login_name = " + DbUtil.toValue(min.toString()) + " ";
				strSql += "where user_id = " + lUserId;
				cli.addData("Query", strSql);
				// The renamed login frees strMin for a new account; true only when exactly one
				// tn_login row changed.
				return 1 == DbUtil.execSql(conn, strSql);
			}
			cli.addData("Result", "lUserId not valid");
			cli.setStatus("1");
			return false;
		} catch (SQLException e) {
			// log the error
			DbUtil.logError("BillingManager::makeAccountAvailable, " + e);
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
	        cli.complete();
		}
	}
	/**
	 * Updates the EQ pin for strMin
	 * 
	 * @throws SQLException if there is an error accessing the database
	 */
	public void updateEQPin(String strMin, String eqPin) throws SQLException {
		Connection conn = null;
		String strSql = "";
    	CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateEQPin");
		try {
			conn = getConnection();
			// A null or empty strMin does nothing and reports no error.
			if(strMin != null && strMin.length() > 0) {
				strSql = "update tn_login ";
				strSql += "set eq_password = " + DbUtil.toValue(eqPin) + " ";
				strSql +="where login_name = " + DbUtil.toValue(strMin);
				cli.addData("Query", strSql);
				// The affected row count is ignored, so a login name with no row passes silently.
				DbUtil.execSql(conn, strSql);
			}
		} catch (SQLException e) {
			// log the error
			DbUtil.logError("BillingManager::updateEQPin, " + e);
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
	        cli.complete();
		}
	}
	/**
	 * Returns true if the user's expiration date has passed more than 2 months ago and false otherwise.
	 * 
	 * @return true if the user's expiration date has passed more than 2 months ago and false otherwise.
	 */
	private boolean isAccountRetireable(ServiceUser user) {
		// add 2 months to the expiration date.
		Calendar userExpiration = Calendar.getInstance();
		// A null expiration date makes Calendar.setTime throw, so callers must supply one.
		userExpiration.setTime(user.getExpirationDate());
		// Calendar months are added, not a fixed day count. Example: an expiration on 10 January
		// becomes 10 March, so the account counts as retireable only after that instant has
		// passed.
		userExpiration.add(Calendar.MONTH, 2);
		// Get the current date
		Calendar today = Calendar.getInstance();
		// if 2 months have passed since the expiration date you are good
		return userExpiration.before(today);
	}
	/**
	 * Given the strMin and strPin authenticate the user for use with the TN server,
	 * resetting the EQ pin.
	 * 
	 * @throws SQLException if there is an error accessing the database
	 */
	public ServiceUser loginUserForTNServer(String strMin, String strPin, Vector serviceCodes, long family) throws SQLException {
		// Defaults resetEQPin to true, so a user-pin login issues a new EQ pin.
		return loginUserForTNServer(strMin, strPin, serviceCodes, family, true);
	}
	/**
	 * Given the strMin and strPin authenticate the user for use with the TN server,
	 * with a PPU soft limit of 10.
	 * 
	 * @throws SQLException if there is an error accessing the database
	 */
	public ServiceUser loginUserForTNServer(String strMin, String strPin, Vector serviceCodes, long family, boolean resetEQPin) throws SQLException {
		// Defaults the PPU soft limit to 10, passed on to UserProduct.isDepleted.
		return loginUserForTNServer(strMin, strPin, serviceCodes, family, resetEQPin, 10);
	}

/**
 * <b>Billing Manager.</b>
 * <p>This class provides functionality for fetching user Info, create Transactions, etc.
 */


  // source of the digits for newly generated pins
  static private final SecureRandom PIN_RANDOM = new SecureRandom();

  /**
   * Authenticates a login by number and pin, deriving the status from the tln_ cache in tn_login
   * or, when empty, from checkUser. On success it loads products and preferences and updates
   * last_login_time, the EQ pin and the user family. Returns null when no tn_login row has this
   * login name.
   */
  public ServiceUser loginUserForTNServer (String strMin, String strPin, Vector serviceCodes, long family,boolean resetEQPin, int ppuSoftLimit)
          throws SQLException
  {
    String sAction = "BillingManager.loginUserForTNServer";
    String exDetails = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("loginUserForTNServer");
    long startTime = System.currentTimeMillis();
    // Both counters change before any work, so the tracing below sees this call included.
    ++loginUserCurCount;
    ++loginUserTotalCount;


    ServiceUser user = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try
    {
      conn = getConnection();
      // One query reads the login and its cached tln_ columns together with the preferences.
      // decode turns a null status or preference into -1 so the code below can tell a missing
      // value from a real one.
      strSql = "select l.login_name login_name, l.user_id user_id, l.password password, l.eq_password eq_password, ";
      strSql += "decode (l.tln_status, null, -1, l.tln_status) tln_status, l.LAST_LOGIN_TIME, ";
      strSql += "l.tln_start_date tln_start_date, l.tln_expiration_date tln_expiration_date, ";
      strSql += "l.tln_curr_expiration_date tln_curr_expiration_date, ";
      strSql += "l.tln_msg_read tln_msg_read, ";
      strSql += "l.tln_user_family tln_user_family, ";
      strSql += "decode (p.prompt_level, null, -1, p.prompt_level) prompt_level, ";
      strSql += "decode(p.language, null, -1, p.language) language, ";
      strSql += "decode(p.disp_continue, null, -1, p.disp_continue) disp_continue, ";
      strSql += "decode(p.units, null, -1, p.units) units ";
      strSql += "from tn_login l, tn_telenav_user_preferences p ";
      // The (+) outer join keeps logins that have no preferences row; their preference columns
      // then decode to -1 and leave the defaults in place.
      strSql += "where l.user_id=p.user_id(+) and l.login_name = "+DbUtil.toValue(strMin);

      cli.addData("Query", strSql);

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("BillingManager::loginUserForTNServer query: " + strSql);

      // Only the first matching row is used. With no row, user stays null and null is returned
      // after the tracing.
      if (rs.next())
      {
        Login login = new Login();
        login.setLoginName(rs.getString("login_name")).setUserId(rs.getLong("user_id"))
             .setPassword(rs.getString("password")).setEQPassword(rs.getString("eq_password"));
        user = new ServiceUser();
        user.setLogin(login);
        user.setUserId(login.getUserId());

        boolean isFallBack = false;

        // -1 means no cached status. Any other value is a bitmap that mapAccountStatus turns into
        // a status code.
        int statusBitmap = rs.getInt("tln_status");
        if(statusBitmap != -1)
        {
            user.setAccountStatus(this.mapAccountStatus(statusBitmap));
            // The cached current expiration, not tln_expiration_date, becomes the user's
            // expiration date.
            user.setExpirationDate(rs.getDate("tln_curr_expiration_date"));
            user.setStartDate(rs.getDate("tln_start_date"));
            user.setHasUnreadMessages(rs.getBoolean("tln_msg_read"));
            user.setUserFamily(rs.getString("tln_user_family"));
            user.setLastAccessTime(rs.getDate("LAST_LOGIN_TIME"));
        }
        else
        {
          //fall back to the old method
            isFallBack = true;
            // With no cached status the slower checkUser path recomputes the user from
            // transactions. It returns its own ServiceUser, replacing the one built from the row
            // above.
            System.err.println("falling back to the old method for min = " + strMin);
            user = this.checkUser(strMin, strPin, serviceCodes);
            // mapAccountStatusToBitMap gives 0 for statuses without a bit, such as 3, 4 or 8; a
            // zero mask or a missing date skips the cache write.
            int accountStatus = this.mapAccountStatusToBitMap(user.getAccountStatus());
            // Writing the cache here lets the next login for this number take the fast path
            // instead of checkUser.
            if(accountStatus > 0 && user.getStartDate() != null && user.getExpirationDate() != null)
              updateTLNCache (conn, accountStatus, user.getStartDate(),  user.getExpirationDate(), user.getUserId());
        }
        boolean pinMatchesEQPin = false;
        boolean pinMatchesUserPin = false;
        // Statuses 0, 5 and 11 are what mapAccountStatus gives for bits 1, 2 and 4; each is
        // checked again against today's date.
        if (user.getAccountStatus() == 0 ||
            user.getAccountStatus() == 11 ||
            user.getAccountStatus() == 5)
        {
          // cpt account could have 1. never been activated, 2. trial expired, 3. trial not expired
          Date now = new Date();
          // Start and expiration dates must be non-null on this path, or these comparisons throw.
          // A start in the future gives status 4.
          if (user.getStartDate().after(now))
            //trial account has not activated

            user.setAccountStatus(4);
          else if (user.getExpirationDate().before(now))
          {

              // Past expiration by more than two months: 12 when the user has undeleted trackable
              // phones, 14 when ifFamilyFinderActive reports true, else 9. Within two months,
              // status 5 becomes 7 and statuses 0 and 11 become 1.
              if(isAccountRetireable(user))
              {
                if(ifTNTActive(user.getUserId(), null))
                    user.setAccountStatus(12);
                else if(ifFamilyFinderActive(user.getUserId(), null))
                    user.setAccountStatus(14);
                else
                    user.setAccountStatus(9);
              }
              else if (user.getAccountStatus() == 5)
                user.setAccountStatus(7);
              else
                user.setAccountStatus(1);
          }
          else
          {
            //trial account has already activated and is still valid
            boolean updateEQPin = false;
            boolean loginSuccessful = true;

            // Within the valid period the pin is checked: the EQ pin first, then the user pin,
            // both case-insensitive. A null or non-matching pin gives status 8 and skips every
            // update below.
            if (strPin != null && strPin.equalsIgnoreCase(login.getEQPassword()))
              pinMatchesEQPin = true;
            else if (strPin != null && strPin.equalsIgnoreCase(login.getPassword()))
              pinMatchesUserPin = true;
            else
            {
              // loginSuccessful being false skips the product check, the preferences and the
              // tn_login update.
              user.setAccountStatus(8);
              loginSuccessful = false;
            }
            String currFamily = null;
            if(user.getUserFamily() != null)
            {
              // The stored family name is mapped to its id; an unknown name leaves currFamily
              // null, which forces an update when a family is given.
              currFamily = (String) TeleNavMessage.nameToIdMapping.get(user.getUserFamily());
            }
            boolean updateFamily = false;
            // family -1 means the caller sends none. Otherwise the family is rewritten whenever it
            // differs from the stored one, compared as text, so family 3 against a stored id of
            // "3" is left alone.
            if(family != -1 && (currFamily == null  || !currFamily.equalsIgnoreCase(family+"")))
                updateFamily = true;
            // A fresh EQ pin is issued only on the cached path, when the user pin matched, the EQ
            // pin did not, and a reset was requested; checkUser issues its own EQ pin on the
            // fallback path.
            if (!isFallBack && !pinMatchesEQPin && pinMatchesUserPin && resetEQPin)
            {
              String newEQPin = createNewEQPin();
              user.getLogin().setEQPassword(newEQPin);
              updateEQPin = true;
            }
            if (loginSuccessful)
            {
              // Product lookup failures are logged and recorded but do not fail the login; the
              // exception text is carried into the trace log at the end.
              try
              {
                user.setUserProducts(fetchUserProduct(user.getUserId(), null));
                UserProduct userProd = user.getCurrUserProduct();
                // A user with no current product keeps its status; one whose current product is
                // depleted under ppuSoftLimit gets status 10, while the login time and pin updates
                // below still run.
                if (userProd == null)
                {
                  DbUtil.logError("missing user product record for user id " + user.getUserId());
                  cli.addData("result", "Missing user product");
                }
                else if (userProd.isDepleted(ppuSoftLimit))
                  user.setAccountStatus(10);
              }
              catch (Exception ex)
              {
                exDetails = ex.toString();
                DbUtil.logError("BillingManager::loginUserForTNServer::failed to fetch user product, " + ex);
                cli.setStatus(ex);
              }
            }
            // Preferences still come from the first query's result set, which stays open until the
            // finally block.
            if(loginSuccessful)
            {
              //fetch preferences
              TeleNavPreferences prefs = new TeleNavPreferences();
              prefs.setUserId(user.getUserId());
              // -1 marks a null column from decode; such values leave the TeleNavPreferences
              // defaults in place.
              int audio_level = rs.getInt("PROMPT_LEVEL");
              if(audio_level != -1) prefs.setAudioLevel(audio_level);
              int language = rs.getInt("LANGUAGE");
              if(language != -1) prefs.setLanguage(language);
              int disp_continue = rs.getInt("DISP_CONTINUE");
              if(disp_continue != -1) prefs.setDisplayContinue(disp_continue);
              int units = rs.getInt("UNITS");
              if(units != -1) prefs.setUnitsSystem(units);

              user.setPreferences(prefs);
              // On the fallback path checkUser already refreshed the login time and EQ pin, so
              // tn_login is updated here only on the cached path.
              if(!isFallBack)
              {
                strSql = "update tn_login set ";
                strSql += "last_login_time = sysdate ";
                // last_login_time is always set; the EQ pin and family pieces are appended only
                // for changes found above.
                if (updateEQPin)
                  strSql += ", eq_password = " + DbUtil.toValue(user.getLogin().getEQPassword()) + " ";
                if(updateFamily)
                {
                    // The numeric family id is turned back into its stored name through
                    // idToNameMapping.
                    strSql += ", tln_user_family = " + DbUtil.toValue((String)(TeleNavMessage.idToNameMapping.get("" + family))) + " ";
                    // When the stored unread flag is false, the user's messages for the new family
                    // are fetched, and tln_msg_read is set to 1 if there is at least one.
                    if(user.getHasUnreadMessages() == false)
                    {
                        MessageConsumer consumer = new MessageConsumer();
                        Vector messages = consumer.getMessages("" + user.getLogin().getUserId(), family);
                        if(messages != null && messages.size() > 0)
                        {
                            for(int i=0; i<messages.size(); i++)
                            {
                                TeleNavMessage msg = (TeleNavMessage) messages.elementAt(i);
                            }
                            strSql +=  ", tln_msg_read = 1 ";
                        }
                    }
                }
                // The update runs on the query's connection and its row count is not checked.
                strSql += "where user_id = " + login.getUserId();
                cli.addData("Query", strSql);
                DbUtil.execSql(conn, strSql);
              }
            }
          }
        }
        else if(user.getAccountStatus() == 2)
        {
            // Status 2 is what mapAccountStatus gives for the BITMAP_CANCELLED bit. It becomes 12
            // or 14 when the activity checks pass, else 9 once the expiration is known and more
            // than two months past.
            if(ifTNTActive(user.getUserId(), null))
              user.setAccountStatus(12);
            else if(ifFamilyFinderActive(user.getUserId(), null))
              user.setAccountStatus(14);
            else if(user.getExpirationDate() != null && isAccountRetireable(user))
              user.setAccountStatus(9);
        }
        else if(user.getAccountStatus() == 3)
        {
            // Status 3 means none of the known bits was set; only the tracked-phone and
            // family-finder checks can change it.
            if(ifTNTActive(user.getUserId(), null))
              user.setAccountStatus(12);
            else if(ifFamilyFinderActive(user.getUserId(), null))
              user.setAccountStatus(14);
        }
      }
    }
    catch (SQLException e)
    {
        // The error is logged, the accumulated exception text set as trace status, and the
        // exception rethrown; resources are still released, but the trace log line and the counter
        // decrement are skipped.
        DbUtil.logError("UserManagerImp::loginUserForTNServer, " + e);
        DbUtil.logError(strSql);

        exDetails +=  "  " + e.toString();
        cli.setStatus(exDetails);

        throw e;
    }
    finally
    {
      DbUtil.cleanUp (conn, stmt, rs);

      cli.complete();
    }
    // Elapsed time, both counters, the last SQL text and any product-lookup error go to
    // DbUtil.traceLog on each normal return.
    long endTime = System.currentTimeMillis();
    DbUtil.traceLog(loginUserTotalCount, loginUserCurCount, startTime,
                    sAction, strSql, endTime-startTime, exDetails);
    // Balances the increment made on entry.
    --loginUserCurCount;
    return user;
  }

  /**
   * Runs the TN-server login with no family and no EQ pin reset, so a website login never changes
   * the stored EQ pin.
   */
  public ServiceUser loginUserForWebsite (String strMin, String strPin, Vector serviceCodes)
          throws SQLException
  {
    ServiceUser user = loginUserForTNServer (strMin, strPin, serviceCodes, -1, false);
    // Statuses 3, 8 and 4 skip the extra tn_user lookup; every other status gets names, email and
    // carrier filled in.
    if (user != null && user.getAccountStatus() != 3
        && user.getAccountStatus() != 8
        && user.getAccountStatus() != 4)
    {
      user = fetchUserMainInfo(user);
    }
    return user;
  }
  /**
   * Copies initcap-formatted first and last names, email and carrier id from tn_user onto the user
   * passed in and returns that same object. A missing row leaves it unchanged.
   */
  public ServiceUser fetchUserMainInfo (ServiceUser user)
  throws SQLException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";

    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("fetchUserMainInfo");

    try
    {
      // The connection is borrowed before the null check, so a null user still takes one and
      // releases it in finally.
      conn = getConnection();
      if (user == null)
        return user;

      // initcap turns stored upper-case names back into capitalised words, for example SMITH into
      // Smith.
      strSql = "select initcap(first_name) first_name, initcap(last_name) last_name, email, carrier_id from tn_user where ";
      strSql += " user_id=" + user.getUserId();

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("BillingManager::loginUserForTNServer query: " + strSql);
      cli.addData("Query", strSql);
      if (rs.next())
      {
        user.setEmail(rs.getString("email"));
        user.setFirstName(rs.getString("first_name"));
        user.setLastName(rs.getString("last_name"));
        user.setCarrierId(rs.getLong("carrier_id"));
      }

      cli.setState("2");
    }
    catch (SQLException e)
    {
      DbUtil.logError("UserManagerImp::loginUserForTNServer, " + e);
      DbUtil.logError(strSql);

      cli.setStatus(e);

      throw e;
    }
    finally
    {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
    return user;
  }

  /**
   * Turns a tln_status bitmap into a status code by testing bits in priority order: bit 1 gives 0,
   * bit 2 gives 5, bit 4 gives 11, bit 0x8000000 gives 2, none gives 3. Example: bitmap 6 holds
   * bits 2 and 4, and the earlier test wins, giving 5; 0x8000001 gives 0.
   */
  private int mapAccountStatus(int bitmap)
  {
    int status = 3;
    if((bitmap & 1) > 0)
        status = 0;
    else if((bitmap & 2) > 0)
        status = 5;
    else if((bitmap & 4) > 0)
        status = 11;
    else if((bitmap & 0x8000000) > 0)
        status = 2;
    return status;
  }

  /**
   * Maps a status back to a bitmap for the cache: 0 and 1 give 1, 5 and 7 give 2, 11 gives 4, 2
   * gives 0x8000000, all others 0. It is not an exact inverse: statuses 1 and 7 read back through
   * mapAccountStatus as 0 and 5.
   */
  public int mapAccountStatusToBitMap(int status)
  {
    int accountStatus = 0;
    if (status == 0 || status == 1)
      accountStatus = 1;
    else if (status == 5)
      accountStatus = 2;
    else if(status == 7)
      accountStatus = 2;
    else if (status == 11)
      accountStatus = 4;
    else if(status == 2)
        accountStatus = 0x8000000;

    return accountStatus;
  }

  /**
   * Fallback login path without the cache. An unknown number with the free pin gets a new trial
   * account; a known number gets its status from fetchUser and, for statuses 0, 5 and 11, a pin
   * check.
   */
  public ServiceUser checkUser (String strMin, String strPin, Vector serviceCodes)
          throws SQLException
  {
    ServiceUser user = null;
    UserManagerImp userMgr = new UserManagerImp();

    Login login = userMgr.fetchLoginByName(strMin);
    // An unknown number with any pin other than the free pin returns null.
    if (login == null)
    {
      //check if it's a free pin
      if (isFreePin(strPin))
      {
        //create new account
        user = createNewTeleNavTrialAccount(strMin);
      }
    }
    else
    { //account exists
      // fetchUser attaches the tn_login record itself, so the login set next replaces it with the
      // one fetched by name.
      user = fetchUser(login.getUserId(), serviceCodes);
      if (user != null)
        user.setLogin (login);
      // Pin checks run only for statuses 0, 11 and 5. A matching EQ pin changes nothing; a
      // user-pin match issues and stores a new EQ pin; the free pin gives 7; anything else gives
      // 8.
      if (user != null && (user.getAccountStatus() == 0
          || user.getAccountStatus() == 11
          || user.getAccountStatus() == 5))
      {
        // strPin must be non-null here, since equalsIgnoreCase is called on it.
        if (!strPin.equalsIgnoreCase(login.getEQPassword()))
        {
          if (strPin.equalsIgnoreCase(user.getLogin().getPassword()))
          {
            String newEQPin = createNewEQPin();
            user.getLogin().setEQPassword(newEQPin);
            updateEQPin(strMin, newEQPin);
          }
          else if (isFreePin(strPin))
          {
            user.setAccountStatus(7);
          }
          else
            user.setAccountStatus(8);
        }
        // The login time is refreshed for these statuses even when the pin check set 7 or 8.
        userMgr.updateLastLoginTime(user.getUserId());
      }
    }
    return user;

  }
  /**
   * This method is used for TN22
   *
   * @param serviceCodes Vector
   * @param strMin String
   * @param strPin String
   * @throws SQLException
   * @return ServiceUser
   */
  public ServiceUser checkTn22User (String strMin, String strPin, Vector serviceCodes)
      throws SQLException
  {
    // Login check for TN22 that also recycles numbers: with the free pin, an old expired or
    // inactive account is renamed away and a fresh trial account created under the same number.
    ServiceUser user = null;
    UserManagerImp userMgr = new UserManagerImp();

    Login login = userMgr.fetchLoginByName(strMin);
    if (login == null)
    {
      //check if it's a free pin
      if (isFreePin(strPin))
      {
        //create new account
        user = createNewTeleNavTrialAccount(strMin);
      }
    }
    else
    { //account exists
      // fetchTn22User fills service codes with the codes entitled right now, not the caller's
      // codes.
      user = fetchTn22User(login.getUserId(), serviceCodes);

      // Free pin with status 1 or 7: the account is recycled once its expiration lies more than
      // 180 days back, otherwise the status becomes 6.
      if (isFreePin(strPin) && (user.getAccountStatus() == 1
          || user.getAccountStatus() == 7))
      {
        //trial expired. should transfer the account and give a new account
        long recycleOffset = 180L * 0x5265c00; // 180 days in ms

        // Example: an expiration on 1 March plus 180 days gives 28 August, so a request on 1
        // September recycles the login while one on 1 August gives status 6.
        Date expiration = new Date(user.getExpirationDate().getTime() + recycleOffset);
        Date today = new Date(); //get current date.
        if (expiration.before(today))
        {
          // recycle the account and give it a new trial
          makeAccountAvailable(strMin, login.getUserId());
          // makeAccountAvailable renames the old login first so the number is free again; the new
          // trial user is then created under the same number and replaces the returned user.
          user = createNewTeleNavTrialAccount(strMin);
        }
        else
        {
          user.setAccountStatus(6);
        }
      }
      else if (isFreePin(strPin) && user.getAccountStatus() == 2)
      {
          // recycle the account and give it a new trial
          makeAccountAvailable(strMin, login.getUserId());
          // Status 2 with the free pin is recycled at once, with no age check.
          user = createNewTeleNavTrialAccount(strMin);
      }
      else if (user.getAccountStatus() == 0
          || user.getAccountStatus() == 5)
      {

        // Statuses 0 and 5 are both reported as 0 before the pin check; only a failed check moves
        // them to 7 or 8.
        user.setAccountStatus(0);

        // A matching EQ pin leaves the status at 0 with no database change.
        if (!strPin.equalsIgnoreCase(login.getEQPassword()))
        {
          if (strPin.equalsIgnoreCase(user.getLogin().getPassword()))
          {
            String newEQPin = createNewEQPin();
            user.getLogin().setEQPassword(newEQPin);
            updateEQPin(strMin, newEQPin);
          }
          else if (isFreePin(strPin))
          {
            user.setAccountStatus(7);
          }
          else
            user.setAccountStatus(8);
        }
      }
      // The login time is touched only when the final status is 0, using the user id of the login
      // fetched by fetchTn22User.
      if (user.getAccountStatus() == 0)
        userMgr.updateLastLoginTime(user.getLogin().getUserId());
    }
    return user;

  }


  /**
   * Builds a four-digit EQ pin from a SecureRandom draw.
   */
  public String createNewEQPin()
  {
    StringBuffer newPin = new StringBuffer();
    // nextInt(10000) gives 0 to 9999, so the trim loop below never runs and only zero-padding
    // applies. Example: 42 becomes 0042.
    newPin.append(PIN_RANDOM.nextInt(10000));

    while (newPin.length() > 4)
      newPin.deleteCharAt(0);
    while (newPin.length() < 4)
      newPin.insert(0, '0');

    return newPin.toString();
  }


  /**
   * Builds a four-digit user pin from characters 0-3 and 6-9 of strMin plus a random value.
   * Characters 4 and 5 are ignored, and a shorter or non-numeric strMin throws.
   */
  public String createNewUserPin(String strMin)
  {
    int first4 = Integer.parseInt(strMin.substring(0,4));
    int last4 = Integer.parseInt(strMin.substring(6,10));
    int sum = first4 + last4;
    // The sum can reach five digits; the loops keep its last four and left-pad shorter values.
    // Example: strMin 5551234567 gives 5551 + 4567 = 10118; adding 300 gives 10418, which becomes
    // 0418.
    sum += PIN_RANDOM.nextInt(10000);
    StringBuffer newPin = new StringBuffer();
    newPin.append(sum);

    while (newPin.length() > 4)
      newPin.deleteCharAt(0);
    while (newPin.length() < 4)
      newPin.insert(0, '0');

    return newPin.toString();
  }



  /**
   * Creates a login for strMin with a generated user pin and active indicator 0, adds the user,
   * records a 14-day free trial and clears the EQ pin; the returned user carries status 5.
   */
  private ServiceUser createNewTeleNavTrialAccount(String strMin)
          throws SQLException
  {
    ServiceUser user = null;
    user = new ServiceUser();
    Login login = new Login();
    login.setLoginName(strMin);
    login.setPassword(createNewUserPin(strMin));
    user.setLogin (login);
    user.setActiveInd ("0");

    // addUser stores the new user id on this object, which the trial transaction below reads; its
    // boolean result is not checked.
    addUser(user);
    createFreeTrialTransaction (user,14);

	  // Clears eq_password for the new login by name, after the trial is recorded.
	  updateEQPin (strMin, "");
    user.setAccountStatus(5);
    return user;
  }

  /**
   * Defaults the payment gateway to 101.
   */
  public boolean createFreeTrialTransaction(ServiceUser user, int nDays)
          throws SQLException
  {
    return this.createFreeTrialTransaction(user, nDays, "101");
  }

  /**
   * Defaults the order number to the free-trial text and the currency to USD.
   */
  public boolean createFreeTrialTransaction(ServiceUser user, int nDays ,String paymentGateway)
          throws SQLException
  {
    return this.createFreeTrialTransaction(user, nDays, paymentGateway, this.getOrderNumber(1), "USD");
  }

  /**
   * Builds a zero-amount transaction with one refundable product in group 1 that expires nDays
   * from now, and inserts it through addBillingTransaction, which also refreshes the login cache.
   * true when a non-zero billing id came back.
   */
  public boolean createFreeTrialTransaction(ServiceUser user, int nDays, String paymentGateway, String orderNumber, String currencyUnit)
          throws SQLException
  {
    Service service = new Service(0);
    // The product code is the one Service returns for index 21.
    String strCode = service.getProductCode(21);
    Date expDate = new Date();
    Transaction t = new Transaction();
    t.setUserID(user.getUserId());
    // Defaults are set first and then replaced by any non-blank argument, so null or blank
    // arguments keep gateway 101, currency USD and the free-trial order number.
    t.setCodeDesc(",,,,," + 0. + "," + getOrderNumber(1)+",,");
    t.setPaymentGateway("101");
    t.setCurrencyUnit("USD");
    t.setOrderNumber(getOrderNumber(1));

    if (paymentGateway != null && paymentGateway.trim().length() > 0)
    {
      t.setPaymentGateway(paymentGateway);
    }

    if (currencyUnit != null && currencyUnit.trim().length() > 0)
    {
      t.setCurrencyUnit(currencyUnit);
    }

    if (orderNumber != null && orderNumber.trim().length() > 0)
    {
      // code_desc is a comma-separated record whose sixth field is the amount, 0.0, and whose
      // seventh is the order number, so it is rebuilt whenever the order number changes.
      t.setCodeDesc(",,,,," + 0. + "," + orderNumber + ",,");
      t.setOrderNumber(orderNumber);
    }

    Product prod = new Product();
    prod.setIsRefundable(true);
    prod.setIsRefunded(false);
    prod.setProductCode(strCode);
    prod.setProductGroup(1);
    // nDays is widened to long before it is multiplied by the same per-day factor checkTn22User
    // uses for its 180 days, so large day counts do not overflow int. Example: 14 days gives
    // 1,209,600,000 ms.
    prod.setExpirationDate(new Date(expDate.getTime() + (long) nDays*0x5265c00));
    prod.setPostPeriod(nDays);
    prod.setPeriodUnits(3);
    t.getProducts().addElement(prod);

    long transID = addBillingTransaction(t);
    // A billing id of 0 means the sequence or insert failed to give an id.
    return transID != 0;
  }

  /**
   * Derives status from group-1 products whose codes are in serviceCodes: no transactions gives 3,
   * all refundable ones refunded gives 2, otherwise today against the earliest start and latest
   * expiration gives 1, 4 or 0. It does not look at the most recent service or at tracked phones.
   */
  public ServiceUser fetchUserOld (long lUserId, Vector serviceCodes)
          throws SQLException
  {
   UserManagerImp mgr = new UserManagerImp();
   ServiceUser user = ServiceUser.createUser (mgr.fetchUser(lUserId));
   if (user == null)
     return user;
   user.setServiceCodes (serviceCodes);
   user.setTransactions(fetchTransaction(user.getUserId()+""));

   Vector transactions = user.getTransactions();
   if (transactions == null || transactions.size() == 0)
   {
     // Status 3 is set for a user with no transactions at all.
     user.setAccountStatus(3);
   }
   else
   {
     Date earliest=null, latest=null;
     Date today = new Date();
     double totalAmount = 0;
     boolean isAllRefunded = true;
     int refundableCount = 0;
     int nonRefundableCount = 0;
     for (int i=0; i<transactions.size(); i++)
     {
       Transaction t = (Transaction) transactions.elementAt(i);
       Vector products = t.getProducts();
       for (int j=0; j<products.size(); j++)
       {
         Product p = (Product) products.elementAt(j);
         // serviceCodes must be non-null once any group-1 product is present, since contains is
         // called on it.
         if (p.getProductGroup() == 1 &&
                 serviceCodes.contains(p.getProductCode()))
         {
           if (p.getIsRefundable())
             refundableCount++;
           else
             nonRefundableCount++;
           if (!p.getIsRefunded())
           {
             totalAmount += p.getPrice() * p.getQuantity();
             if (p.getIsRefundable())
               isAllRefunded = false;
             Date start = p.getStartDate();
             Date end = p.getExpirationDate();
             // Only unrefunded matching products widen the period, keeping the earliest start and
             // the latest expiration across all of them.
             if (earliest == null || start.before(earliest))
               earliest = start;
             if (latest == null || end.after(latest))
               latest = end;
           }
         }
       }
     }
     user.setTotalAmount(totalAmount);
     // Example: two refundable products, both refunded, give status 2 even when dates could be
     // computed.
     if (isAllRefunded && refundableCount > 0)
       user.setAccountStatus(2);
     else if (earliest == null || latest == null)
       user.setAccountStatus(2);
     else
     {
       user.setStartDate(earliest);
       user.setExpirationDate(latest);
       // After the latest expiration gives 1, before the earliest start gives 4, in between gives
       // 0.
       if (today.after(latest))
         user.setAccountStatus(1);
       else if (today.before(earliest))
         user.setAccountStatus(4);
       else
         user.setAccountStatus(0);
     }
   }

   // The login is fetched by id and attached last, for every status.
   Login login = mgr.fetchLogin (lUserId);
   user.setLogin (login);

   return user;
  }

/**
 * Implements billing services using the billing database.
 */

	public ServiceUser fetchUser(long lUserId, Vector vServiceCodes) throws SQLException
	{
		// Builds a ServiceUser from tn_user and all its transactions, then derives the status from
		// group-1 products whose codes are in vServiceCodes. Returns null when UserManagerImp has
		// no user for the id.
		UserManagerImp userMgr = new UserManagerImp();
		
		ServiceUser user = ServiceUser.createUser(userMgr.fetchUser(lUserId));
		if(null==user)
			return user;
		// The caller's codes are stored on the user and also filter products below; vServiceCodes
		// must be non-null once any group-1 product is present.
		user.setServiceCodes(vServiceCodes);

		// get the transactions
		user.setTransactions(fetchTransaction("" + user.getUserId()));

		Vector vTransactions = user.getTransactions();
		if((vTransactions != null) && (vTransactions.size() != 0))
		{
			// iterate through the transactions, setting date, amount
			Date dtStartDate = null;
			Date dtEndDate = null;
			Date dtCurrentDate = new Date();
			double dAmount = 0.0;
			boolean allFullyRefunded = true;
			int nRefundableProductCount = 0;
			int nNonRefundableProductCount = 0;
			
			for(int nIndx = 0; nIndx < vTransactions.size(); ++nIndx)
			{
				Transaction transaction = (Transaction) vTransactions.elementAt(nIndx);
				Vector vProducts = transaction.getProducts();
				for(int nPidx = 0; nPidx < vProducts.size(); ++nPidx)
				{
					Product product = (Product) vProducts.elementAt(nPidx);
				
					// Only group-1 products with a listed code count toward the amount, dates and
					// refund tests.
					if(product.getProductGroup() == 1L
					&& vServiceCodes.contains(product.getProductCode()))
					{
						if (product.getIsRefundable())
							nRefundableProductCount++;
						else
							nNonRefundableProductCount++;

						// if any product unrefunded, accumulate price, dates
						if(product.getIsRefunded() == false)
						{
							// Price times quantity of each unrefunded matching product is summed.
							// Example: a 9.99 product with quantity 2 adds 19.98.
							dAmount += product.getPrice() * product.getQuantity();
						
							if (product.getIsRefundable())
								allFullyRefunded = false;
						
							// dtProductEndDate holds the product's start date and
							// dtProductStartDate its expiration; together they keep the earliest
							// start in dtStartDate and the latest expiration in dtEndDate.
							Date dtProductEndDate = product.getStartDate();

							Date dtProductStartDate = product.getExpirationDate();
						
							if(dtStartDate == null || dtProductEndDate.before(dtStartDate))
								dtStartDate = dtProductEndDate;
						
							if(dtEndDate == null || dtProductStartDate.after(dtEndDate))
								dtEndDate = dtProductStartDate;
						}
					}
				}
			}
		
			user.setTotalAmount(dAmount);
		
			// if there are only refundable products, and all of them have been fully refunded
			// set the status as inactive because there are no nonrefundable products
		
			if (allFullyRefunded && nRefundableProductCount > 0)
				user.setAccountStatus(2);
			else
			{
				// With no most recent service the status is 2, or 12 or 14 when the activity
				// checks pass; the login is attached and returned at once, skipping the date
				// logic.
				if(user.getMostRecentService() == null)
				{
					System.out.println("+++++++++++++++++++  no most recent service ++++++++++++++");
					user.setAccountStatus(2);
					if (ifTNTActive(user.getUserId(),null)==true)
						user.setAccountStatus(12);
					else if (ifFamilyFinderActive(user.getUserId(),null)==true)
						user.setAccountStatus(14);
					Login tblLogin = userMgr.fetchLogin(lUserId);
					user.setLogin(tblLogin);
					return user;
				}

				// determine the state from the most recent service
				ItemInfo itemInfo = Products.getInstance().getItemByCode(user.getMostRecentService().getProductCode());
				// itemInfo stays null when Products does not know the code; the tests below then
				// fall through to the non-free, non-NXB branches.
				System.out.println("Item: --" + (itemInfo != null ? itemInfo.getProductType() : null));
				
				// No unrefunded matching product means no dates, which gives status 2.
				if (dtStartDate == null || dtEndDate == null)
					user.setAccountStatus(2);
				else
				{
					user.setStartDate(dtStartDate);
					user.setExpirationDate(dtEndDate);
					// After the latest expiration: more than two months past gives 9, a FREE
					// product type gives 7, otherwise 1.
					if(dtCurrentDate.after(dtEndDate))
					{
						if( isAccountRetireable( user ) )
						{	
							user.setAccountStatus(9);
						}
						else if( itemInfo != null && itemInfo.getProductType().equals("FREE") )
							user.setAccountStatus(7);				
						else
							user.setAccountStatus(1);
					}
					else if(dtCurrentDate.before(dtStartDate))
					{
						// Status 4 when the earliest start is still in the future.
						user.setAccountStatus(4);
					}
					else
					{
						// current date is between the Start Date and End Date
										
						if( itemInfo != null && itemInfo.getProductType().equals("FREE") )
							user.setAccountStatus(5);
						else if( itemInfo != null && itemInfo.getBillingSource().equals("NXB"))
							user.setAccountStatus(11);
						else
							user.setAccountStatus(0);
					}
				}
			} // else not all refunded
		}//if ((vTransactions...)
		else
			user.setAccountStatus(3);

		// without an active service, check for TNT or Family Finder activity
		if (user.getAccountStatus()==2||user.getAccountStatus()==3
			||user.getAccountStatus()==1||user.getAccountStatus()==7
			||user.getAccountStatus()==9||user.getAccountStatus()==4)
		{
			// Only statuses 2, 3, 1, 7, 9 and 4 are replaced, so 0, 5 and 11 keep their values.
			if (ifTNTActive(user.getUserId(),null)==true)
				user.setAccountStatus(12);
			else if (ifFamilyFinderActive(user.getUserId(),null)==true)
				user.setAccountStatus(14);
		}
		// The login is fetched and attached for every path that reaches here.
		Login tblLogin = userMgr.fetchLogin(lUserId);
		user.setLogin(tblLogin);
		return user;
	}
	
	public ServiceUser fetchTn22User(long lUserId, Vector vServiceCodes) throws SQLException
	{
		// Codes of unrefunded matching products whose period includes now, counting both end dates
		// as inside.
		Vector vEntitledCodes = new Vector();
		UserManagerImp userMgr = new UserManagerImp();
		ServiceUser user = ServiceUser.createUser(userMgr.fetchUser(lUserId));
		if(null==user)
			return user;

		// get the transactions
		user.setTransactions(fetchTransaction("" + user.getUserId()));

		Vector vTransactions = user.getTransactions();
		if((vTransactions != null) && (vTransactions.size() != 0))
		{
			// iterate through the transactions, setting date, amount
			Date dtStartDate = null;
			Date dtEndDate = null;
			Date dtCurrentDate = new Date();
			double dAmount = 0.0;
			boolean allFullyRefunded = true;
			int nRefundableProductCount = 0;
			int nNonRefundableProductCount = 0;
			
			for(int nIndx = 0; nIndx < vTransactions.size(); ++nIndx)
			{
				Transaction transaction = (Transaction) vTransactions.elementAt(nIndx);
				Vector vProducts = transaction.getProducts();
				for(int nPidx = 0; nPidx < vProducts.size(); ++nPidx)
				{
					Product product = (Product) vProducts.elementAt(nPidx);
				
					// vServiceCodes filters products here as in fetchUser, and must be non-null
					// once a group-1 product appears.
					if(product.getProductGroup() == 1L
					&& vServiceCodes.contains(product.getProductCode()))
					{
						if (product.getIsRefundable())
							nRefundableProductCount++;
						else
							nNonRefundableProductCount++;

						// if any product unrefunded, accumulate price, dates
						if(product.getIsRefunded() == false)
						{
							dAmount += product.getPrice() * product.getQuantity();
						
							if (product.getIsRefundable())
								allFullyRefunded = false;
						
							Date dtProductEndDate = product.getStartDate();

							Date dtProductStartDate = product.getExpirationDate();
						
							if(dtStartDate == null || dtProductEndDate.before(dtStartDate))
								dtStartDate = dtProductEndDate;
						
							if(dtEndDate == null || dtProductStartDate.after(dtEndDate))
								dtEndDate = dtProductStartDate;

							// the product's period covers the current date
							if( ( dtCurrentDate.after(dtProductEndDate)
									|| dtCurrentDate.equals(dtProductEndDate) )
								&& (dtCurrentDate.before(dtProductStartDate)
									|| dtCurrentDate.equals(dtProductStartDate)) )
								vEntitledCodes.addElement(product.getProductCode());
						}
					}
				}
			}
		
			// The total covers unrefunded matching products only.
			user.setTotalAmount(dAmount);
			// The caller's codes filter products and pick the most recent service; the stored
			// service codes become the codes entitled right now, or an empty vector.
			user.setServiceCodes(vEntitledCodes);
		
			// if there are only refundable products, and all of them have been fully refunded
			// set the status as inactive because there are no nonrefundable products
		
			if (allFullyRefunded && nRefundableProductCount > 0)
				user.setAccountStatus(2);
			else
			{
				// No unrefunded matching product means no dates, which gives status 2.
				if (dtStartDate == null || dtEndDate == null)
					user.setAccountStatus(2);
				else
				{
					user.setStartDate(dtStartDate);
					user.setExpirationDate(dtEndDate);
					// After the latest expiration: 7 when the most recent matching product's code
					// is known to Products, otherwise 1, including when there is no such product.
					if(dtCurrentDate.after(dtEndDate))
					{
						Product mostRecentProduct = ServiceUser.getMostRecentService(vTransactions, vServiceCodes);
						if( mostRecentProduct == null ){
							user.setAccountStatus(1);
						}
						else if( Products.getInstance().hasItemByCode(mostRecentProduct.getProductCode()) )
						{
							user.setAccountStatus(7);
						}
						else		
						{
							user.setAccountStatus(1);
						}
					}
					else if(dtCurrentDate.before(dtStartDate))
					{
						// Status 4 when the earliest start is still in the future.
						user.setAccountStatus(4);
					}
					else
					{
						// current date is between the Start Date and End Date
						if( Products.getInstance().hasItemByCode(ServiceUser.getMostRecentService(vTransactions, vServiceCodes).getProductCode()) )
						{
							// Inside the covered period: 5 when the most recent product's code is
							// known to Products, otherwise 0.
							user.setAccountStatus(5);
						}
						else		
						{
							user.setAccountStatus(0);
						}
					}
				}
			} // else not all refunded
		}
		else
		{
			// With no transactions the status is 3; service codes are not set on this path and,
			// unlike fetchUser, no tracked-phone check runs.
			user.setAccountStatus(3);
		}
		
		// The login is attached for every status.
		Login tblLogin = userMgr.fetchLogin(lUserId);
		user.setLogin(tblLogin);
		return user;
	}
	
	/**
	 * Fetch a Transaction given its billing ID
	 */
	public Transaction fetchTransactionById(long lTxnID) throws SQLException
	{
		// Returns the transaction with the given billing id, or null when no row exists or
		// getTransaction rejects it. Products are not loaded.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		Transaction transaction = null;
		CliTransaction cliTrans = new CliTransaction( "SQL" );
		cliTrans.setFunctionName("fetchTransactionById");
	
		try
		{
			try 
			{
				conn = getConnection();
				strSql = "select * from tn_transaction where billing_id = " + lTxnID;
				cliTrans.addData( "Query", strSql );
				
				stmt = conn.createStatement();
				rs = stmt.executeQuery(strSql);
			
				// With several rows for one billing id, the last row read wins.
				while (rs.next())
				{
					transaction = getTransaction(rs);
				} // while transactions

				cliTrans.setState( "2" );
			
				// The result text goes into the trace data, including the transaction's toString
				// when one was found.
				if(null==transaction)
					cliTrans.addData( "Result", "No Transaction" );
				else
					cliTrans.addData( "Result", transaction.toString() );

				return transaction; 
			} 
			catch(SQLException sqle) 
			{
				DbUtil.logError("BillingManager::fetchTransactionById, " + sqle);
				DbUtil.logError(strSql);
	
				cliTrans.setStatus( sqle );
				throw sqle;
			}
		}
		finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cliTrans.complete();
		}
	}
	
	/**
	 * Fetch a user's Transactions given the user's PTN (login name)
	 */
	public Vector fetchTransactionByPtn(String ptn) throws SQLException
	{
		// Loads every transaction of the login named ptn through a join with tn_login, then each
		// transaction's products with one query per transaction.
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		CliTransaction cliTrans = new CliTransaction( "SQL" );
		cliTrans.setFunctionName("fetchTransactionByPtn");

		try
		{
			try 
			{
				conn = getConnection();
				// The login name is bound as a parameter; the billing id in the product query
				// below is concatenated.
				strSql = "select * from tn_transaction t, tn_login l where t.user_id = l.user_id" +
										" and login_name = ?";
				cliTrans.addData( "Query", strSql );
				
				pstmt = conn.prepareStatement(strSql);
				pstmt.setString(1, ptn);
				rs = pstmt.executeQuery();
			
				Vector vecTransactions = new Vector();
				while (rs.next())
				{
					Transaction transaction = getTransaction(rs);
					if (transaction != null)
					{
						vecTransactions.addElement(transaction);
					}
				} // while transactions

				cliTrans.setState( "2" );
			
				Transaction transaction = null;
				Product product = null;
			
				stmt = conn.createStatement();
				// A second plain statement is reused for every product query, while the prepared
				// statement stays open until finally.
				for(int txn = 0; txn < vecTransactions.size(); txn++)
				{
					transaction = (Transaction)vecTransactions.elementAt(txn);
				
					strSql = "select * from tn_product where billing_id = " + transaction.getBillingID();
					cliTrans.addData( "Query", strSql );

					// get the products associated with the transactions
					rs = stmt.executeQuery(strSql);
				
					while (rs.next())
					{
						product = getProduct(rs);
					
						if(product != null)
						{
							Vector productVector = transaction.getProducts();
							productVector.addElement(product);
						}
					}
					
					cliTrans.setState( "2" );
				}
				return vecTransactions; 
			} 
			catch(SQLException sqle) 
			{
				DbUtil.logError("BillingManager::fetchTransaction, " + sqle);
				DbUtil.logError(strSql);
	
				cliTrans.setStatus( sqle );
				throw sqle;
			}
		}
		finally
		{
			// The prepared statement is closed on its own; the plain statement, the last result
			// set and the connection go together in the next call.
			DbUtil.cleanUp(null, pstmt, null);
			DbUtil.cleanUp(conn, stmt, rs);
			cliTrans.complete();
		}
	}
	
	/**
	 * Fetch a Product by Product ID
	 */
	public Product fetchProduct(long lProdID) throws SQLException
	{
		// Returns the product with this id, or null when no row exists or getProduct fails; with
		// several rows the last wins.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		Product product = null;
		CliTransaction cliTrans = new CliTransaction( "SQL" );
		cliTrans.setFunctionName("fetchProduct");
	
		try 
		{
			conn = getConnection();
			
			strSql = "select * from tn_product where product_id = " + lProdID;
			cliTrans.addData( "Query", strSql );
		
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			
			// Reads every row but keeps only the last product.
			while (rs.next())
			{
				product = getProduct(rs);
			} // while products
			
			cliTrans.setState( "2" );
			return product; 
		} 
		catch(SQLException sqle) 
		{
			DbUtil.logError("BillingManager::fetchProduct, " + sqle);
			DbUtil.logError(strSql);
	
			cliTrans.setStatus( sqle );
			throw sqle;
		} 
		finally 
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cliTrans.complete();
		}
	}
	
	/**
	 * Fetch a user's Transactions given the User ID
	 */
	public Vector fetchTransaction(String strUserID) throws SQLException
	{
		// Loads a user's transactions by user id, then each transaction's products. fetchUser,
		// fetchTn22User and fetchUserOld take their status input from here.
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		CliTransaction cliTrans = new CliTransaction( "SQL" );
		cliTrans.setFunctionName("fetchTransaction");

		try 
		{
			try 
			{
				conn = getConnection();
				strSql = "select * from tn_transaction where user_id = ?";
				cliTrans.addData( "Query", strSql );
				
				pstmt = conn.prepareStatement(strSql);
				// The numeric user id arrives as a string and is bound as one.
				pstmt.setString(1, strUserID);
				rs = pstmt.executeQuery();
			
				Vector vecTransactions = new Vector();
				while (rs.next())
				{
					Transaction transaction = getTransaction(rs);
					if (transaction != null)
						vecTransactions.addElement(transaction);
				} // while transactions

				cliTrans.setState( "2" );
			
				// load the products of each transaction
			
				Transaction transaction = null;
				Product product = null;
			
				// One product query per transaction, so a user with many transactions costs as
				// many round trips.
				stmt = conn.createStatement();
				for(int txn = 0; txn < vecTransactions.size(); txn++)
				{
					transaction = (Transaction)vecTransactions.elementAt(txn);
				
					strSql = "select * from tn_product where billing_id = " + transaction.getBillingID();
					cliTrans.addData( "Query", strSql );

					// get the products associated with the transactions
					rs = stmt.executeQuery(strSql);
				
					while (rs.next())
					{
						product = getProduct(rs);
					
						if(product != null)
						{
							Vector productVector = transaction.getProducts();
							productVector.addElement(product);
						}
					}
					
					cliTrans.setState( "2" );
				}
				return vecTransactions; 
			} 
			catch(SQLException sqle) 
			{
				DbUtil.logError("BillingManager::fetchTransaction, " + sqle);
				DbUtil.logError(strSql);
	
				cliTrans.setStatus( sqle );
				throw sqle;
			}
		}
		finally
		{
			DbUtil.cleanUp(null, pstmt, null);
			DbUtil.cleanUp(conn, stmt, rs);
			cliTrans.complete();
		}
	}
	
	/**
	 * Fetch the Transactions with the given order number
	 */
	public List fetchTransactionByOrderNumber( String orderNum ) throws SQLException
	{	
		// Returns headers only: products are not loaded, unlike fetchTransaction.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		CliTransaction cliTrans = new CliTransaction( "SQL" );
		cliTrans.setFunctionName( "fetchTransactionByOrderNumber" );

		try 
		{
			conn = getConnection();
			strSql = "select * from tn_transaction where order_number = ?";
			cliTrans.addData( "Query", strSql );
				
			stmt = conn.prepareStatement( strSql );
			stmt.setString( 1, orderNum );
			rs = stmt.executeQuery();
			
			// Rows rejected by getTransaction are skipped, so the list can be shorter than the row
			// count.
			List transactionList = new ArrayList();
			while (rs.next())
			{
				Transaction transaction = getTransaction(rs);
				if (transaction != null)
					transactionList.add(transaction);
			}

			cliTrans.setState( "2" );
			return transactionList;
		}  
		catch(SQLException sqle) 
		{
			DbUtil.logError("BillingManager::fetchTransactionByOrderNumber, " + sqle);
			DbUtil.logError(strSql);

			cliTrans.setStatus( sqle );
			throw sqle;
		} 
		finally 
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cliTrans.complete();
		} 
	}
	
	/**
	 * Fetch a user's CSR Notes
	 */
	public Vector fetchCSRNotes( long lUserID ) throws SQLException 
	{
		// Returns the user's CSR notes, newest note id first; rows getCSRNote cannot read are
		// skipped.
		Vector vNotes = new Vector();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		CliTransaction cliTrans = new CliTransaction( "SQL" );
		cliTrans.setFunctionName( "fetchCSRNotes" );

		try 
		{
			conn = getConnection();
			strSql = "select *";
			strSql += " from tn_csr_note";
			strSql += " where user_id = " + lUserID;
			// Ordering by note id assumes the note_id sequence grows with time.
			strSql += " order by note_id desc";
			
			DbUtil.logSelect("BillingManager::::fetchCSRNotes, " + strSql);
			
			cliTrans.addData( "query", strSql );
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
		
			while (rs.next()) 
			{
				CSRNote transaction = getCSRNote(rs);
				if (transaction != null)
					vNotes.addElement(transaction);
			} // while notes

			cliTrans.setState( "2" );
		
			return vNotes;
		}
		catch(SQLException sqle) 
		{
			DbUtil.logError("BillingManager::fetchCSRNotes, " + sqle);
			DbUtil.logError(strSql);

			cliTrans.setStatus( sqle );
			throw sqle;
		} 
		finally 
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cliTrans.complete();
		}
	}
	
	public Vector fetchCSRDestinations( long lUserID ) throws SQLException
	{
		// Returns the user's saved CSR destinations, newest created first; unlike the notes loader
		// it keeps no trace record.
		Vector vDestinations = new Vector();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		
		try 
		{
			conn = getConnection();
			strSql = "select *";
			strSql += " from tn_csr_destination";
			strSql += " where user_id = " + lUserID;
			strSql += " order by created_time desc";
			
			DbUtil.logSelect("BillingManager::::fetchCSRDestinations, " + strSql);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
		
			while (rs.next()) 
			{
				CSRDestination destination = getCSRDestination(rs);
				if (destination != null)
				{
					vDestinations.addElement( destination );
				}
			} // while destinations
		
			return vDestinations;
		}
		catch(SQLException sqle) 
		{
			DbUtil.logError("BillingManager::fetchCSRDestinations, " + sqle);
			DbUtil.logError(strSql);

			throw sqle;
		} 
		finally 
		{
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}
	
	/**
	 * Maps one tn_transaction row to a Transaction. A column read failure is logged and gives
	 * null, and callers skip null results.
	 */
	private Transaction getTransaction(ResultSet rs) throws SQLException
	{
		if(rs == null)
		{
			DbUtil.logError("BillingManager::getTransaction, null parameter");
			return null;
		}
		
		try
		{
			Transaction transaction = new Transaction();
		
			transaction.setBillingID(rs.getLong("BILLING_ID"));
			transaction.setAmount(rs.getDouble("AMOUNT"));
			transaction.setUserID(rs.getLong("USER_ID"));
			transaction.setBAddressID(rs.getLong("B_ADDRESS_ID"));
			transaction.setSAddressID(rs.getLong("S_ADDRESS_ID"));
			transaction.setCcCardHolderName(rs.getString("CC_CARD_HOLDER_NAME"));
			transaction.setCcExpiration(rs.getString("CC_EXPIRATION"));
			
			// Card digits are stored Base64-encoded by addBillingTransaction; decodeString turns a
			// malformed value into an empty string rather than failing the row.
			String strCCDigits = rs.getString("CC_LAST4_DIGITS");
			if (strCCDigits != null)
				transaction.setCcLastFour(decodeString(strCCDigits));
			
			transaction.setCreateTime(rs.getDate("CREATE_TIME"));
			transaction.setUpdateTime(rs.getDate("UPDATE_TIME"));
			transaction.setCodeDesc(rs.getString("CODE_DESC"));
			transaction.setChargeTypeID(rs.getLong("CHARGE_TYPE_ID"));
			transaction.setBillingTypeID(rs.getLong("BILLING_TYPE_ID"));
			transaction.setPaymentGateway(rs.getString("PAYMENT_GATEWAY"));
			transaction.setCurrencyUnit(rs.getString("CURRENCY_UNIT"));
			transaction.setOrderNumber(rs.getString("ORDER_NUMBER"));
		
			// null if transaction ID not set (not found)
			if (transaction.getTransID() != null && transaction.getTransID().length() > 0)
				return transaction;
			else
				return null;
		}
		catch(SQLException sqle)
		{
			// A failed column read drops the row instead of aborting the whole query.
			DbUtil.logError("BillingManager::getTransaction, " + sqle);
			return null;
		}
	}
	
	/**
	 * Maps one tn_product row to a Product; a read failure is logged and gives null.
	 */
	private Product getProduct(ResultSet rs) throws SQLException
	{
		if(rs == null)
		{
			DbUtil.logError("BillingManager::getProduct, null parameter");
			return null;
		}
		
		try
		{
			Product product = new Product();
			
			product.setProductID(rs.getLong("PRODUCT_ID"));
			product.setBillingID(rs.getLong("BILLING_ID"));
			product.setProductCode(rs.getString("PRODUCT_CODE"));
			product.setAffiliateId(rs.getString("AFFILIATE_ID"));
			product.setReferralNotes(rs.getString("REFERRAL_NOTES"));
			product.setPrice(rs.getDouble("PRICE"));
			product.setRefundFee(rs.getDouble("REFUND_FEE"));
			product.setQuantity(rs.getLong("QUANTITY"));
			product.setPrePeriod(rs.getLong("PRE_PERIOD"));
			product.setPaidPeriod(rs.getLong("PAID_PERIOD"));
			product.setPostPeriod(rs.getLong("POST_PERIOD"));
			product.setProductGroup(rs.getLong("PRODUCT_GROUP"));
			product.setPeriodUnits(rs.getLong("PERIOD_UNITS"));
			// Indicator columns are numbers where exactly 1 means true; 0, null or any other value
			// mean false.
			product.setIsRefundable(rs.getLong("REFUNDABLE_IND") == 1);
			product.setIsRefunded(rs.getLong("IS_REFUNDED") == 1);
			// No start date column is read here; only expiration, create and update times are set.
			product.setExpirationDate(rs.getDate("EXPIRATION_DATE"));
			product.setCreateTime(rs.getDate("CREATE_TIME"));
			product.setUpdateTime(rs.getDate("UPDATE_TIME"));
			return product;
		}
		catch(SQLException sqle)
		{
			DbUtil.logError("BillingManager::getProduct, " + sqle);
			return null;
		}
	}
	
	public boolean isLoginNameAvailable(String strLoginName) throws SQLException
	{
		// Delegates to UserManagerImp.isLoginNameAvailable.
		UserManagerImp uM = new UserManagerImp();
		return uM.isLoginNameAvailable(strLoginName);
	}
	
	public Login validateUser(Login login) throws SQLException
	{
		// A null login returns null without a lookup.
		if(null==login)
			return null;
		// 0 means the name and password did not validate; the login is returned either way, with
		// its id replaced only on success.
		long uId = validateUser(login.getLoginName(), login.getPassword());
		if(0!=uId)
			login.setUserId(uId);
		return login;
	}
	
	public long validateUser(String strLoginName, String strPassword) throws SQLException
	{
		// Delegates to UserManagerImp.validate, which returns the user id or 0.
		UserManagerImp uM = new UserManagerImp();
		return uM.validate(strLoginName, strPassword);
	}
	
	public boolean validatePromoCode(String strCode) throws SQLException
	{
		// true when at least one promo definition with this key has started and not yet ended,
		// both compared strictly against the database clock.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		java.sql.Date startDate = new java.sql.Date(0);
		java.sql.Date dummyDate = new java.sql.Date(0);
		CliTransaction cliTrans = new CliTransaction( "SQL" );
		cliTrans.setFunctionName("validatePromoCode");
		
		try
		{
			conn = getConnection();
			
			// count the promo definitions currently valid for the code
			strSql += "select count(*) from tn_promo_def ";
			// The key is bound as a parameter.
			strSql += "where promo_key = ? " ;
			strSql += "and start_date < sysdate ";
			strSql += "and end_date > sysdate";
			
			cliTrans.addData( "Query", strSql );
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, strCode);
			rs = stmt.executeQuery();
			// A count of zero, or no row at all, gives false.
			return rs.next() && rs.getInt(1) > 0;
		}
		catch(SQLException sqle)
		{
			DbUtil.logError("BillingManager::validatePromoCode, " + sqle);
			DbUtil.logError(strSql);
			cliTrans.setStatus( sqle );
			throw sqle;
		} 
		finally 
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cliTrans.complete();
		}
	}
	
	public String fetchPassword(long lUserId) throws SQLException
	{
		// Delegates to UserManagerImp.getPasswordFor.
		UserManagerImp uM = new UserManagerImp();
		return uM.getPasswordFor(lUserId);
	}



	
	public boolean updateUserEmail(long userId, String email)
		throws java.sql.SQLException
	{
		// Sets a user's email, inserting a tn_user row if none was updated, then syncs the address
		// book; all in one transaction on a private connection.
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		boolean autoCommit = true;

		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateUserEmail");

		try  
		{ 
			conn = this.getConnection();
			// The prior autocommit value is kept so the finally block can restore it before
			// release.
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// Emails are stored lower-case; a null email stays null and is bound as such.
			if(email != null) email = email.toLowerCase();
			strSql = "update tn_user set ";
			strSql += "email = ?, ";
			strSql += "update_time = sysdate "; 
			strSql += "where user_id = " + userId;
			cli.addData("Query", strSql);
			
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, email);
			long count = stmt.executeUpdate();
			cli.setState("2");

			// Any update count other than 1 triggers the insert, so a user without a tn_user row
			// gets one of type 2 with this id.
			if(count != 1)
			{
				strSql = "insert into tn_user (user_id, email, create_time, user_type_id) values (";
				strSql += userId + ", ?, sysdate, 2 )";
				cli.addData("Query", strSql);

				// The first statement is closed before reuse so only the second is left for
				// cleanUp.
				stmt.close();
				stmt = conn.prepareStatement(strSql);
				stmt.setString(1, email);
				count = stmt.executeUpdate();
				cli.setState("2");
			}

			// The commit happens only after syncUserAddrInfo returns; an insert count other than 1
			// rolls back and returns false.
			if(count == 1)
			{
				// sync up address book
				AbManagerImpBase abManagerImpBase = new AbManagerImpBase();
				abManagerImpBase.syncUserAddrInfo(conn, userId);
				
				conn.commit();
				return true;

			}
			else
			{
				String msg = "update email[" + email + "] in tn_user with userId[" + userId + "]failed."; 
				DbUtil.logError(msg);
				cli.addData("Result", msg);
				// Rolls back so neither the update nor the insert stays.
				conn.rollback();
				return false;
			}
		}
		catch ( SQLException ex )
		{
			DbUtil.logError("BillingManager::updateUserEmail, " + ex);
			DbUtil.logError(strSql);
			if ( conn != null)
				conn.rollback();

			cli.setStatus(ex);
			throw ex;
		}	
		catch ( AddrbookException ex )
		{
			DbUtil.logError("BillingManager::updateUserEmail, " + ex);
			DbUtil.logError(strSql);
			if ( conn != null)
				conn.rollback();

			cli.setStatus(ex);
			// AddrbookException is rolled back and rethrown as an SQLException carrying its
			// message, so callers handle one exception type.
			throw new SQLException(ex.getMessage());
		}	
		finally
		{
			if(conn != null) {
				// Autocommit is restored before the connection goes back to the pool.
				conn.setAutoCommit(autoCommit);
			}

			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
	}
	
	
	public boolean updateUserAccountNumber(long lUserID, String strAccountNumber)
		throws java.sql.SQLException
	{
		// Renames the login of one user; the new name is bound and the user id concatenated. No
		// explicit commit is made here.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateUserAccountNumber");
		
		try
		{ 	
			conn = this.getConnection();
			strSql = "";
			
			strSql += "update tn_login ";
			strSql += "set login_name = ? ";
			strSql += "where user_id = " + lUserID;
			
			cli.addData("Query", strSql);
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, strAccountNumber);
			int count = stmt.executeUpdate();
			cli.setState("2");
			// true when at least one row changed.
			return (count > 0);
			
		}
		catch ( SQLException ex )
		{
			DbUtil.logError("BillingManager::updateUserAccountNumber, " + ex);
			DbUtil.logError(strSql);
			cli.setStatus(ex);
			throw ex;
		}	
		finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cli.complete();
		}
	}
	
	
	public boolean updateIsRefunded(long lBillingID, long lProdID)
		throws java.sql.SQLException
	{
		// Marks one product, matched by both billing id and product id, as refunded and stamps
		// update_time.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateIsRefunded");
		
		try
		{ 	
			conn = this.getConnection();
			strSql = "";
			
			strSql += "update tn_product ";
			strSql += "set is_refunded = 1, update_time=sysdate ";
			strSql += "where billing_id = " + lBillingID;
			strSql += " and product_id = " + lProdID;
			
			cli.addData("Query", strSql);
			stmt = conn.createStatement();
			int count = stmt.executeUpdate(strSql);
			cli.setState("2");
			return (count > 0);
			
		}
		catch ( SQLException ex )
		{
			DbUtil.logError("BillingManager::updateIsRefunded, " + ex);
			DbUtil.logError(strSql);
			cli.setStatus(ex);
			throw ex;
		}	
		finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cli.complete();
		}
	}


	public boolean updateIsRefunded(long lProdID)
		throws java.sql.SQLException
	{
		// Marks refunded by product id alone, without checking the billing id.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateIsRefunded");
		
		try
		{ 	
			conn = this.getConnection();
			strSql = "";
			
			strSql += "update tn_product ";
			strSql += "set is_refunded = 1, update_time=sysdate ";
			strSql += "where product_id = " + lProdID;
			
			cli.addData("Query", strSql);
			stmt = conn.createStatement();
			int count = stmt.executeUpdate(strSql);
			cli.setState("2");
			return (count > 0);
			
		}
		catch ( SQLException ex )
		{
			DbUtil.logError("BillingManager::updateIsRefunded, " + ex);
			DbUtil.logError(strSql);
			cli.setStatus(ex);
			throw ex;
		}	
		finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cli.complete();
		}
	}

	
	
	public long addBillingTransaction(Transaction bill)
		throws java.sql.SQLException
	{
		// Passes a null connection, so the two-argument form opens, commits and releases its own.
		return this.addBillingTransaction(bill, null);
	}

	public long addBillingTransaction(Transaction bill, Connection conn)
		throws java.sql.SQLException
	{
		// Inserts a transaction row with a sequence-issued billing id, then each product and the
		// cached login status, all on one connection. Returns the billing id even when the
		// transaction insert affected no rows.
		Connection conn1 = null;
		PreparedStatement stmt = null;
		String strSql = "";
		boolean autoCommitFlag = true;
		long billingId = 0l;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addBillingTransaction");

		// keep only the last four digits of the card number
		String cardnum = bill.getCcLastFour();
		// Only the last four characters of the card number are kept. Example: 123456789012 keeps
		// 9012; shorter values are kept whole.
		if(cardnum != null)
		{
			if(cardnum.length() > 4)
			{
				cardnum = cardnum.substring(cardnum.length() - 4);
			}
			else
			{
				cardnum = cardnum.substring(0);
			}
		}

		// A private connection is opened with autocommit off, and its prior value kept for
		// restoring, only when the caller gives none.
		if(conn == null)
		{
			conn1 = this.getConnection();
			autoCommitFlag = conn1.getAutoCommit();
			conn1.setAutoCommit(false);
		}

		// conTemp is the connection every step of this call writes on.
		Connection conTemp = (conn != null)?conn:conn1;
		
		try
		{ 	
			// The billing id is drawn from billing_id_seq before the insert and stored on the
			// transaction so its products can reference it.
			billingId = this.billIdNextVal((conn != null)?conn:conn1);
			bill.setBillingID(billingId);
			
			strSql = "insert into tn_transaction ";
			strSql += "(billing_id, amount, user_id, b_address_id, s_address_id, ";
			strSql += "cc_card_holder_name, cc_expiration, cc_last4_digits, ";
			strSql += "create_time,update_time, code_desc, ";
			strSql += "charge_type_id, billing_type_id, payment_gateway, order_number, currency_unit) ";
			strSql += "values (?,?,?,?,?,?,?,?,sysdate,sysdate,?,?,?,?,?,?) ";

			cli.addData("Query", strSql);
			
			stmt = conTemp.prepareStatement(strSql);
			int count = 1;
			stmt.setLong(count++, billingId);
			stmt.setDouble(count++, bill.getAmount());
			stmt.setLong(count++, bill.getUserID());
			stmt.setLong(count++, bill.getBAddressID());
			stmt.setLong(count++, bill.getSAddressID());
			stmt.setString(count++, bill.getCcCardHolderName());
			stmt.setString(count++, bill.getCcExpiration());
			// encodeString turns a null card number into an empty string before Base64 encoding.
			stmt.setString(count++, encodeString(cardnum));
			stmt.setString(count++, bill.getCodeDesc());
			stmt.setLong(count++, bill.getChargeTypeID());
			stmt.setLong(count++, bill.getBillingTypeID());
			stmt.setString(count++, bill.getPaymentGateway());
			stmt.setString(count++, bill.getOrderNumber());
			stmt.setString(count++, bill.getCurrencyUnit());

			// Products and the cache update follow only when exactly one transaction row was
			// inserted.
			if(1 == stmt.executeUpdate())
			{
				cli.setState("2");
				Vector products = bill.getProducts();
				if(products != null)
				{
					for(int i = 0; i < products.size(); i++)
					{
						// Each product is inserted on the same connection, so the three-argument
						// addProduct does not commit it.
						this.addProduct((Product)products.elementAt(i), billingId, (conn != null)?conn:conn1);
					}

					// The cache is refreshed from the whole product list after every product has
					// its id.
					this.updateCachedTLNInfo((conn != null)?conn:conn1, products, bill.getUserID());
				}
			}
			
			// Only a private connection is committed here; a caller's connection is left to the
			// caller.
			if(conn1 != null)
			{
				conn1.commit();
			}


		}
		catch ( SQLException ex )
		{
			if(conn1 != null)
			{
				conn1.rollback();
			}

			DbUtil.logError("BillingManager::addBillingTransaction, " + ex);
			DbUtil.logError(strSql);
			cli.setStatus(ex);
			throw ex;
		}	
		finally
		{
			if(conn1 != null)
			{
				// Autocommit is restored before the private connection goes back to the pool.
				conn1.setAutoCommit(autoCommitFlag);
			}

			DbUtil.cleanUp(conn1, stmt, null);
			cli.complete();

		}

		// A zero billing id can only come from the sequence returning 0.
		return billingId;
	}

			
	public long addProduct(Product prod, long billId)
		throws java.sql.SQLException
	{
		// Inserts one product on its own pooled connection with no explicit commit. An unknown
		// affiliate becomes mypna, and a product id of 0 is replaced from product_id_seq.
		String strSql="";
		long productId = prod.getProductID();
		Connection conn = null;
		PreparedStatement stmt = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addProduct");
		
		
		try 
		{ 

			conn = this.getConnection();
			// The affiliate must match exactly one tn_affiliates row to be kept; errors count as
			// invalid and also give mypna.
			if(!isValidAffiliate(prod.getAffiliateId(), conn))
			{
				prod.setAffiliateId("mypna"); // default mypna
			}

			// A non-zero product id set by the caller is inserted as given.
			if(productId == 0)
			{
				productId = this.productIdNextVal(conn);
			}
			
			// Numbers and the expiration date are concatenated into the SQL; only product code,
			// referral notes and affiliate id are bound.
			strSql = "insert into tn_product ";
			strSql += "(product_id, billing_id, product_code, referral_notes, ";
			strSql += "affiliate_id, price, refund_fee,ppu_limit, ";
			strSql += "quantity, pre_period, paid_period, post_period, ";
			strSql += "product_group, period_units, refundable_ind, is_refunded, ";
			strSql += "expiration_date, create_time, update_time ) ";
			strSql += "values ( ";
			strSql += productId + ", ";
			strSql += billId + ", ";
			strSql += "?, ";
			strSql += "?, ";
			strSql += "?, ";
			strSql += prod.getPrice() + ", ";
			strSql += prod.getRefundFee() + ", ";
			strSql += prod.getPPULimit() + ", ";
			strSql += prod.getQuantity() + ", "; 
			strSql += prod.getPrePeriod() + ", ";
			strSql += prod.getPaidPeriod() + ", ";
			strSql += prod.getPostPeriod() + ", ";
			strSql += prod.getProductGroup() + ", ";
			strSql += prod.getPeriodUnits() + ", ";
			strSql += (prod.getIsRefundable()?1:0) + ", ";
			strSql += (prod.getIsRefunded()?1:0) + ", ";
			// A null expiration date becomes the text null, so the column is stored as SQL null.
			strSql += formatDate(prod.getExpirationDate()) + ", ";
			strSql += "sysdate, sysdate )";

			cli.addData("Query", strSql);
			
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, prod.getProductCode());
			stmt.setString(2, prod.getReferralNotes());
			stmt.setString(3, prod.getAffiliateId());

			// On success the product id is written back onto the product object.
			if(1 == stmt.executeUpdate())
			{
				prod.setProductID(productId);
				cli.setState("2");
				return productId;
			}

			cli.addData("Result", "no row inserted");
			cli.setState("1");

			// 0 tells the caller nothing was inserted.
			return 0; // nothing inserted
		}
		catch ( SQLException ex )
		{
			DbUtil.logError("BillingManager::addProduct, " + ex);
			DbUtil.logError(strSql);
			cli.setStatus(ex);
			throw ex;
		}	
		finally
		{
			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
		
	}


	public long addProduct(Product prod, long billId, Connection conn)
		throws java.sql.SQLException
	{
		// Inserts one product on the caller's connection or on a private one it commits; the SQL
		// is built as in the two-argument form.
		String strSql="";
		long productId = prod.getProductID();
		Connection conn1 = null;
		PreparedStatement stmt = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addProduct");

		// The affiliate check runs before the try, on its own connection, separate from the
		// insert's.
		if(!isValidAffiliate(prod.getAffiliateId()))
		{
			prod.setAffiliateId("mypna"); // default mypna
		}

		try 
		{ 
			// A private connection gets autocommit off so the commit below decides the outcome.
			if(conn == null)
			{
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			
			if(productId == 0)
			{
				productId = this.productIdNextVal((conn != null)?conn:conn1);
			}
			
			strSql = "insert into tn_product ";
			strSql += "(product_id, billing_id, product_code, referral_notes, ";
			strSql += "affiliate_id, price, refund_fee, ppu_limit,";
			strSql += "quantity, pre_period, paid_period, post_period, ";
			strSql += "product_group, period_units, refundable_ind, is_refunded, ";
			strSql += "expiration_date, create_time, update_time ) ";
			strSql += "values ( ";
			strSql += productId + ", ";
			strSql += billId + ", ";
			strSql += "?, ";
			strSql += "?, ";
			strSql += "?, ";
			strSql += prod.getPrice() + ", ";
			strSql += prod.getRefundFee() + ", ";
			strSql += prod.getPPULimit() + ", ";
			strSql += prod.getQuantity() + ", "; 
			strSql += prod.getPrePeriod() + ", ";
			strSql += prod.getPaidPeriod() + ", ";
			strSql += prod.getPostPeriod() + ", ";
			strSql += prod.getProductGroup() + ", ";
			strSql += prod.getPeriodUnits() + ", ";
			strSql += (prod.getIsRefundable()?1:0) + ", ";
			strSql += (prod.getIsRefunded()?1:0) + ", ";
			strSql += formatDate(prod.getExpirationDate()) + ", ";
			strSql += "sysdate, sysdate )";

			cli.addData("Query", strSql);
			
			stmt = ((conn != null)?conn:conn1).prepareStatement(strSql);
			stmt.setString(1, prod.getProductCode());
			stmt.setString(2, prod.getReferralNotes());
			stmt.setString(3, prod.getAffiliateId());

			if(1 == stmt.executeUpdate())
			{
				// Only a private connection is committed; inside addBillingTransaction the
				// caller's connection is used.
				if(conn1 != null)
				{
					conn1.commit();
				}

				prod.setProductID(productId);
				cli.setState("2");
				return productId;
			}

			cli.addData("Result", "No row inserted");
			cli.setStatus("1");
			return 0; // nothing inserted
		}
		catch ( SQLException ex )
		{

			if(conn1 != null)
			{
				conn1.rollback();
			}

			DbUtil.logError("BillingManager::addProduct, " + ex);
			DbUtil.logError(strSql);
			cli.setStatus(ex);
			throw ex;
		}	

		finally
		{
			DbUtil.cleanUp(conn1, stmt, null);
			cli.complete();
		}
	}
	

	public void updateCachedTLNInfo(Connection pnaConn, Vector products, long userId)
		throws java.sql.SQLException
		{
		
		// Refreshes the tln_ status and dates of tn_login after a purchase: it reads the current
		// cache, then applies the first product that qualifies and returns.
		Connection conn1 = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateCachedTLNInfo");
		try {

			if(pnaConn == null)
			{
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}

			Connection conn = (pnaConn != null)?pnaConn:conn1;
			// An empty product list returns before any query; the finally block still releases a
			// private connection.
			if(products == null || products.size() == 0)
			{
				return;
			}

			Statement stmt = null;
			ResultSet rs = null;
			String strSql="";
			// decode gives -1 for a null status, which leaves the default below in place.
			strSql = "select decode (tln_status, null, -1, tln_status) tln_status, ";
			strSql += "tln_start_date, tln_expiration_date, ";
			strSql += "tln_curr_expiration_date ";
			strSql += "from tn_login ";
			strSql += "where user_id = " + userId;
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			
			cli.addData("Query", strSql);
			
			Date startDate = null;
			Date expirationDate = null; 
			// Defaults when there is no row or no cached status: status 4 and null dates.
			int accountStatus = 4;
			Service s = new Service(0);
			// strCode is the Service index-12 code, which updateExpirationDate also uses for its
			// extension product.
			String strCode = s.getProductCode(12);
			
			if (rs.next())
			{
				int status = rs.getInt("tln_status");
				if(status != -1)
				{
					accountStatus = status;
				}

				startDate = rs.getDate("tln_start_date");
				expirationDate = rs.getDate("tln_curr_expiration_date");
			}

			stmt.close();
			rs.close();
			cli.setState("2");


			for(int i = 0; i < products.size(); i++) 
			{
				boolean update = true; // this is for Track product to update TLN accouont only when combined with Navigation product
				Product prod = (Product)products.elementAt(i);
				ItemInfo item = Products.getInstance().getItemByCode(prod.getProductCode());
				// A group-2 csr010 product expires the matching user product and writes status -1
				// with that product's expiration. Since decode also gives -1 for null, the next
				// loginUserForTNServer then takes the checkUser fallback.
				if (prod.getProductGroup() == 2L
					&& prod.getProductCode().equalsIgnoreCase("csr010"))
				{
					accountStatus = -1;
					expirationDate = prod.getExpirationDate();
					this.expireUserProduct(userId, prod.getProductID(), conn);
					this.updateTLNCache(conn, accountStatus, startDate, expirationDate, userId);
					return;
				}
				else if (prod.getProductGroup() == 1L && item != null
						&& (item.getProductFamily().equals("TELENAV")
								|| item.getProductFamily().equals("TNFLEET")) )
				{ 


					// mask is the bitmap to cache: the current status for the index-12 code, 2 for
					// FREE TVB items, 1 for other TVB items and unknown sources, 4 for NXB.
					int mask = 1;
					if(item != null)
					{
						// this is for Track product to update TLN accouont only when combined with Navigation product
						if(item.getProductCategory().equals("TELENAVTRACK")
							&& !item.getProductFamily().equals("TELENAV"))
						{
							update = false;
						}

						// An extension keeps whatever status is cached, so with an empty cache it
						// writes the default 4.
						if(prod.getProductCode().equals(strCode))
						{
							mask = accountStatus;
						 } 
						else if(item.getBillingSource().equals("TVB"))
						{
							// TVB products choose between the two lowest bits by product type.
							if(item.getProductType().equals("FREE")) {
								mask = 2;
							} else {
								mask = 1;
							}
						 }
						 else if(item.getBillingSource().equals("NXB"))
						 {
							mask = 4;
						 }
						 else 
						 {
							mask = 1;
						 }
					}
					
					// TELENAVTRACK items outside the TELENAV family skip the update and the loop
					// moves on to the next product.
					if(update)
					{
						accountStatus = mask;

						// Dates only widen: the start moves earlier and the expiration later.
						// Example: a cache of 1 May to 1 June and a product from 15 May to 15 July
						// give 1 May to 15 July.
						if(startDate == null 
							|| startDate.after(prod.getStartDate()))
						{
							startDate = prod.getStartDate();
						}
					
						if(expirationDate == null 
							|| expirationDate.before(prod.getExpirationDate()))
						{
							expirationDate = prod.getExpirationDate();
						}
						// A TN_USER_PRODUCT row is added on the same connection before the cache
						// write.
						this.addUserProduct(userId, prod, conn);
						this.updateTLNCache(conn, accountStatus, startDate, expirationDate, userId);
						if(conn1 != null)
						{
							conn1.commit();
						}

						// Only the first product that passes these tests is applied; the rest of
						// the list is ignored.
						return;
					}	
				}
			} // for loop


			} // try
  			catch ( SQLException ex )
			{
				if(conn1 != null) {
					DbUtil.logError("BillManager rollback " + ex);
					conn1.rollback();
				}

				DbUtil.logError("updateTLNcache " + ex);
				cli.setStatus(ex);
				throw ex;
			}	

		finally
		{
			if(conn1 != null) {
				DbUtil.cleanUp(conn1);
			}

			cli.complete();
		}
	}


	public void updateTLNCache(java.sql.Connection conn, int accountStatus,
								Date startDate, Date expirationDate, long userId) throws SQLException {
		// Overwrites status and all three tln_ date columns of one user on the caller's
		// connection. Null dates become SQL null, and both expiration columns get the same value.
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateTLNCache");
		String strSql = "update tn_login set ";
		// Status and dates are concatenated, with formatDate producing TO_DATE expressions.
		strSql = strSql + "tln_status = " + accountStatus + ", ";
		strSql = strSql + "tln_start_date = " + formatDate( startDate ) + ", ";
		strSql = strSql + "tln_expiration_date = " + formatDate( expirationDate ) + ", ";
		strSql = strSql + "tln_curr_expiration_date = " + formatDate( expirationDate ) + " ";
		strSql = strSql + "where user_id = " + userId;
		cli.addData("Query",strSql);
		DbUtil.execSql(conn, strSql);	
		cli.complete();
	}
		
	
	public boolean updateTLNCache (int accountStatus, java.util.Date startDate,
			java.util.Date expirationDate, String phone, String eqpin,int family) throws SQLException {
		// Writes the same cache keyed by login name on a private connection and also refreshes
		// last_login_time; true when exactly one row changed.
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateTLNCache");		
		try{	
			// 1. get connection
			conn = getConnection();
			
			strSql ="update tn_login set ";
			strSql += "tln_status = " + accountStatus + ", ";
			strSql += "tln_start_date = " + formatDate( startDate ) + ", ";
			strSql += "tln_expiration_date = " + formatDate( expirationDate ) + ", ";
			strSql += "tln_curr_expiration_date = " + formatDate( expirationDate )  + " ";
			
			
			// The EQ pin and user family are written only for a non-empty pin, and are then bound
			// before the login name. Example: pin 1234 and family 3 bind 1234, then the family
			// name mapped from 3, then the phone.
			boolean hasEqpin = eqpin != null && !"".equals(eqpin);
			if(hasEqpin){
				strSql += ", eq_password = ? ";
				strSql += ", tln_user_family = ? ";
			}
			
			strSql += ", last_login_time = sysdate ";
			
			// The login name is bound last, after any pin and family values.
			strSql += "where login_name = ?";

			cli.addData("Query",strSql);
			stmt = conn.prepareStatement(strSql);
			int i = 1;
			if(hasEqpin){
				stmt.setString(i++, eqpin);
				stmt.setString(i++, (String)TeleNavMessage.idToNameMapping.get(family + ""));
			}
			stmt.setString(i++, phone);
			return 1 == stmt.executeUpdate();
			
		}  catch (SQLException e) {
			DbUtil.logError("BillingManager::updateTLNCache, " +  e );
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		}finally {
			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
	}
	
	// Updates only the given fields: a negative accountStatus or a null date is skipped.
	// Returns false without touching the db if nothing is given.
	public boolean updateTLNCacheSafe( int accountStatus, Date startDate,
			Date expirationDate, long userId) throws SQLException {
		
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateTLNCacheSafe");
		
		// Quickly check the parameters.
	  	if( accountStatus < 0 && startDate == null && expirationDate == null  ){
		    // All three arguments unset returns false without borrowing a connection.
		    cli.addData("None Param"," At least one of Param is invalid");
		    cli.complete();
		    return false;
		}
		
		Connection conn = null;
		String strSql = "";
		strSql ="update tn_login set ";
		
		// Each fragment ends in " ," so a trailing comma can be cut off later; the expiration
		// fragment ends with a space instead.
		if (accountStatus>=0) {
		    	strSql += "tln_status = " + accountStatus + " ," ;
		}
		if( startDate != null){
		    	strSql += "tln_start_date = " + formatDate( startDate ) + " ," ;
		}
		if( expirationDate != null){
		    	strSql += "tln_expiration_date = " + formatDate( expirationDate ) + " ," ;
		    	strSql += "tln_curr_expiration_date = " + formatDate( expirationDate ) + " " ;
		}
		
		// Example: only a status of 1 builds "update tn_login set tln_status = 1 ," and the cut
		// leaves "tln_status = 1 " before the where clause.
		if( strSql.charAt( strSql.length()-1 ) == ',' ){
		        strSql = strSql.substring( 0, strSql.length() -1 );
		}
		strSql += "where user_id = " + userId;
		cli.addData("Query",strSql);
		
		try {		
			conn = getConnection();
			DbUtil.logSelect("BillingManager::updateTLNCacheSafe: "+strSql);
			return 1L == DbUtil.execSql(conn, strSql);		
		}  catch (SQLException e) {
			DbUtil.logError("BillingManager::updateTLNCacheSafe, " +  e );
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		}finally {
			DbUtil.cleanUp(conn);
			cli.complete();
		}
	}
	
	
	public long addCSRNote (long lUserId, String strNote, long csrId ) throws SQLException {

		// Inserts a CSR note with an id from the note_id sequence and returns that id, or 0 when
		// no row was inserted. The note text is bound and the ids concatenated.
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
	
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addCSRNote");		
		try{	
             
			// 1. get connection
			conn = getConnection();
			// 2. get next noteID
			long noteId = noteIdNextVal( conn );
			// 3. insert note into db
			strSql = "insert into tn_csr_note " ;
			// Created, update and last-access times are all set from the database clock.
			strSql = strSql + "( note_id, user_id, note, created_time, update_time, last_access_time, noted_by ) " ;
			strSql = strSql + "values ( " ;
			strSql = strSql + noteId + ", " ;
			strSql = strSql + lUserId + ", " ;
			strSql = strSql + "?, " ;
            strSql = strSql + "sysdate, sysdate, sysdate, " ;
            strSql = strSql + csrId + ")" ;
			cli.addData("Query",strSql);
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, strNote);
			// The id is returned only after exactly one row went in.
			if( 1 == stmt.executeUpdate() ){
				cli.setState("2");
				return noteId;
			}
			else
			{
				cli.addData("Result","No row inserted");
				cli.setStatus("1");
				return 0L;
			}
		}  catch (SQLException e) {
			DbUtil.logError("BillingManager::addNote, " +  e );
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		}finally {
			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
	}	
	

	public long addDestination (long lUserId, String strFirstLine, String strLastLine ) throws SQLException {

		// Inserts a saved destination with an id from the dest_id sequence and returns it, or 0
		// when no row was inserted; both address lines are bound.
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
	
		try{	
             
			// 1. get connection
			conn = getConnection();
			// 2. get next destID
			long destId = destIdNextVal( conn );
			long result;
			// 3. insert address into db
			strSql = "insert into tn_csr_destination " ;
			strSql = strSql + "( dest_id, user_id, first_line, last_line, created_time, update_time, last_access_time ) " ;
			strSql = strSql + "values ( " ;
			strSql = strSql + destId + ", " ;
			strSql = strSql + lUserId + ", " ;
			strSql = strSql + "?, " ;  //firstline
			strSql = strSql + "?, " ;   //lastline
            strSql = strSql + "sysdate, sysdate, sysdate)" ;
            
			DbUtil.logSelect("BillingManager::addUserDestination, "+strSql);
			// The row count decides between the new id and 0.
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, strFirstLine);
			stmt.setString(2, strLastLine);
			if( 1 == stmt.executeUpdate() ){
				result = destId;
			}
			else
			{
				result = 0L;
			}
			return result;
		}  catch (SQLException e) {
			DbUtil.logError("BillingManager::addUserDestination, " +  e );
			DbUtil.logError(strSql);
			throw e;
		}finally {
			DbUtil.cleanUp(conn, stmt, null);
		}
	}	
	
	
	/**
	 * Update expiration date when customer wants to reset the expiration date.
	 * If expiration date is null, it will immediately return false. 
	 * 
	 * @param user
	 * 			the user whose expiration date is extended
	 * @param days
	 * 			the number of the extra days
	 * @return true if successfully updated, false otherwise.
	 */
	public boolean updateExpirationDate(ServiceUser user, int days) throws SQLException {
		// Uses the CSR-credit order number.
		return updateExpirationDate(user, days, getOrderNumber(2));
	}

    /**
     * Update expiration date when customer wants to reset the expiration date by CSR.
     * If expiration date is null, it will immediately return false. 
     * 
     * @param user
     * 			the user whose expiration date is extended
     * @param days
     * 			the number of the extra days
     * @param orderNumber the confirmation number to be assigned to the new transaction
     * 
     * @return true if successfully updated, false otherwise.
     */
   public boolean updateExpirationDate(ServiceUser user, int days, String orderNumber) throws SQLException {
       // Extends service by inserting a zero-amount transaction whose single refundable product,
       // under the index-12 code, expires the given days after the user's current expiration.
       Service me = new Service(0);
       String strCode = me.getProductCode(12);
       java.util.Date expDate = user.getExpirationDate();
       if (expDate == null) {
		return false;
	}
	Transaction t = new Transaction();
	t.setUserID(user.getUserId());
	t.setPaymentGateway("101");
	t.setCurrencyUnit("USD");
	// The CSR-credit text is the default order number, replaced by any non-blank argument below.
	t.setCodeDesc(",,,,,0.0," + getOrderNumber(2) + ",,");
	t.setOrderNumber(getOrderNumber(2));
       // code_desc carries the order number in its seventh comma-separated field, so both are
       // replaced together.
       if(orderNumber!=null && orderNumber.trim().length()>0){
          t.setCodeDesc(",,,,,0.0," + orderNumber + ",,");
          t.setOrderNumber(orderNumber);
       }
       Product prod = new Product();
	prod.setIsRefundable(true);
	prod.setIsRefunded(false);
	prod.setProductCode(strCode);
	prod.setProductGroup(1L);
	// days is widened to long before the multiplication. Example: an expiration on 1 June plus 30
	// days gives 1 July.
	prod.setExpirationDate(new java.util.Date(expDate.getTime() + (long) days * 1000 * 60 * 60 * 24));
	prod.setPostPeriod(days);
	prod.setPeriodUnits(3L);
	t.getProducts().addElement(prod);
	// addBillingTransaction then refreshes the login cache, where the index-12 code keeps the
	// cached status and can only push the expiration later.
	long transID = addBillingTransaction(t);
       
	return (transID != 0L);
    }
    
    public boolean updateUserInfo (long userId, String firstName, 
				   String lastName, String email) throws SQLException
    {
      // Zero carrier and device ids mean they are left unchanged.
      return updateUserInfo(userId, firstName, lastName, email, 0, 0, null);
    }
    
    public boolean updateUserInfo (long userId, String firstName, 
				   String lastName, String email, long carrierId) throws SQLException
    {
    	// A zero device id means the device is left unchanged.
    	return updateUserInfo(userId, firstName, lastName, email, carrierId, 0, null);
    }
    
    public boolean updateUserInfo (long userId, String firstName, 
			   String lastName, String email, long carrierId, long deviceId) throws SQLException
	{
		// A null connection makes the full form open and manage its own.
		return updateUserInfo(userId, firstName, lastName, email, carrierId, deviceId, null);
	}
    
	public boolean updateUserInfo (long userId, String firstName, String lastName, String email, 
			long carrierId, long deviceId, Connection conn ) throws SQLException
	{		
		// Used as the prefix of every log message from this method.
		String methodName = "BillingManager::updateUserInfo:";
		
		Connection connLocal = null;
		PreparedStatement stmt = null;
		
		StringBuffer buf = new StringBuffer();
		
		CliTransaction cli = new CliTransaction( "SQL" );
		cli.setFunctionName( "updateUserInfo" );
		
		boolean isAutoCommit = true;
		
		try {
			// Without a caller connection one is opened with autocommit off and stands in for
			// conn; connLocal stays set, so commit, rollback and cleanup act only on it.
			if ( conn == null ) {					
				connLocal = getConnection();
				
				isAutoCommit = connLocal.getAutoCommit();
				connLocal.setAutoCommit( false );
				
				conn = connLocal;
			}
			
			
			boolean isUpdateUser = false;
			boolean isUpdateFirstName = false;
			boolean isUpdateLastName = false;
			boolean isUpdateEmail = false;
			boolean isUpdateCarrier = false;
			boolean isUpdateDevice = false;
			
			// prefix starts as "set " and becomes ", " after the first column, giving for example
			// "update tn_user set first_name = ?, email = ?, update_time = sysdate where user_id =
			// ? ".
			String prefix = "set ";
			
			buf.append( "update tn_user " );
			
			if ( firstName != null && firstName.trim().length() > 0 ) {
				buf.append( prefix );
				buf.append( "first_name = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateFirstName = true;
			}
			
			if ( lastName != null && lastName.trim().length() > 0 ) {
				buf.append( prefix );
				buf.append( "last_name = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateLastName = true;
			}
			
			if ( email != null && email.trim().length() > 0 ) {				
				buf.append( prefix );
				buf.append( "email = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateEmail = true;
			}
			
			// Only positive carrier and device ids are written.
			if(carrierId > 0)
			{				
				buf.append( prefix );
				buf.append( "carrier_id = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateCarrier = true;
			}
			
            if(deviceId > 0)
			{				
				buf.append( prefix );
				buf.append( "device_id = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateDevice = true;
			}
            
			int count = 0;
			
			// Nothing to change returns false and status 1 without running any SQL.
			if( ! isUpdateUser )
			{
				String msg = "all parameters are null, nothing update, return false.";
				cli.addData("Result", msg );
				cli.setStatus( "1" );
				cli.complete();
				return false;
			}
			else
			{
				// update_time is added only when some column changes.
				buf.append( prefix );
				buf.append( "update_time = sysdate " );
			}
			
			buf.append( "where user_id = ? " );
			
			cli.addData("Query", buf.toString() );
			
			stmt = conn.prepareStatement( buf.toString() );					
			
			// Values bind in the same order and under the same flags as the columns; names are
			// upper-cased, email lower-cased, and the user id goes last.
			int i = 1;
			
			if ( isUpdateFirstName ) {
				stmt.setString(i ++, firstName.toUpperCase() );
			}
			
			if ( isUpdateLastName ) {
				stmt.setString( i ++, lastName.toUpperCase() );
			}
			
			if ( isUpdateEmail ) {
				stmt.setString( i ++, email.toLowerCase() );
			}
			
			if(isUpdateCarrier)
			{
				stmt.setLong(i++, carrierId);
			}
            
            if(isUpdateDevice)
			{
				stmt.setLong(i++, deviceId);
			}
			
			stmt.setLong( i ++, userId );
	
			count = stmt.executeUpdate();
			
			cli.setState( "2" );
			
			// Zero rows means no tn_user row for this id; the private transaction is rolled back
			// and false returned.
			if ( count > 0 ) {
				// Only name or email changes require syncing the address book; a failed sync rolls
				// back the whole update.
				if ( isUpdateFirstName || isUpdateLastName || isUpdateEmail  ) {
					
					AbManagerImpBase abManagerImpBase = new AbManagerImpBase();
					boolean flag = abManagerImpBase.syncUserAddrInfo( conn, userId );
					
					if ( flag ) {
						// commit and rollback do nothing for a caller's connection, leaving that
						// choice to the caller.
						commit( connLocal );		
						return true;
					}
					else {
						DbUtil.logError( methodName + "synchronize user reg main info failed." );						
						rollback( connLocal );
						
						cli.addData("Result", methodName + "synchronize user reg main info failed." );
						cli.setStatus( "1" );
						cli.complete();
						
						return false;
					}
				}	
				else {
					commit( connLocal );		
					return true;				
				}
			}
			else {
				// The message is both logged and stored on the trace.
				DbUtil.logError( methodName + "update user failed, user[" + userId + "] maybe not exist." );						
				rollback( connLocal );
				
				cli.addData("Result", methodName + "update user failed, user[" + userId + "] maybe not exist." );
				cli.setStatus( "1" );
				cli.complete();
				
				return false;								
			}
			
		}  
		catch ( SQLException e ) {
			DbUtil.logError( methodName + e );
			DbUtil.logError(buf.toString() );						
			// Rolls back only a private connection; a caller's connection keeps its uncommitted
			// work.
			rollback( connLocal );
			
			cli.setStatus( e );
			
			throw e;
		}
		catch ( AddrbookException e ) {
			DbUtil.logError( methodName + e );
			DbUtil.logError( buf.toString() );						
			rollback( connLocal );
			
			cli.setStatus( e );
			
			// AddrbookException is rolled back and rethrown as an SQLException with the same
			// message.
			throw new SQLException( e.getMessage() );
		}
		finally {			
			if ( connLocal != null ) {
				// Autocommit is restored before the private connection goes back to the pool.
				connLocal.setAutoCommit( isAutoCommit );		
			}
			
			DbUtil.cleanUp( connLocal, stmt, null );
			cli.complete();
		}
	}    
 	
	/**
	 * Commits only a non-null connection. Callers pass their private connection, which is null
	 * when the caller supplied one.
	 */
	private static void commit( Connection conn ) throws SQLException {
		if ( conn != null )
			conn.commit();
	}

	/**
	 * Rolls back only a non-null connection, on the same terms as commit.
	 */
	private static void rollback( Connection conn ) throws SQLException {
		if ( conn != null )
			conn.rollback();
	}

	private CSRNote getCSRNote(ResultSet rs) throws SQLException {
		
		if (rs == null) {
			DbUtil.logError("BillingManager::getCSRNote, null parameter");
			return null;
		}

		try {			
			// created_time is read once as a date and once as a time; their parts are merged below
			// into a single creation time.
			CSRNote note = new CSRNote();			
			Time time = rs.getTime("created_time");		
			java.sql.Date date = rs.getDate("created_time");
			long noteId = rs.getLong("NOTE_ID");
			long csrId = rs.getLong( "noted_by" );			
			
			// The calendar starts from the date part, then takes hours and minutes from the time
			// part.
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.set(Calendar.HOUR, time.getHours());
			c.set(Calendar.MINUTE, time.getMinutes());
			note.setCreateTime(c.getTime());	
			note.setNote(rs.getString("note"));    
			note.setCsrId(csrId);     			    
			note.setNoteID(noteId);    
			return note;
		} catch (SQLException e) {
			DbUtil.logError("BillingManager::setNotes, " + e);
			return null;
		}
	}	
	
	private CSRDestination getCSRDestination(ResultSet rs) throws SQLException {
		
		if (rs == null) {
			DbUtil.logError("BillingManager::setNotes, null parameter");
			return null;
		}

		try {			
			// Destinations merge created_time the same way notes do; a read failure gives null and
			// the row is skipped.
			CSRDestination dest = new CSRDestination();			
			Time time = rs.getTime("created_time");		
			java.sql.Date date = rs.getDate("created_time");
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.set(Calendar.HOUR, time.getHours());
			c.set(Calendar.MINUTE, time.getMinutes());
			dest.setCreateTime(c.getTime());	
			dest.setFirstLine(rs.getString("first_line"));
			dest.setLastLine(rs.getString("last_line"));
    
			return dest;
		}  catch (SQLException e) {
			DbUtil.logError("DBManager::setNotes, " + e);
			return null;
		}
	}	
	
	/**
	 * Next value of billing_id_seq; a null connection fails at once with an SQLException.
	 */
	public long billIdNextVal( Connection conn ) throws SQLException {
		if (conn == null) {
			throw new SQLException("Null connection in BillingId.nextVal()");
		}
		try {			
			return DbUtil.sqlLong(conn, "select billing_id_seq.NextVal from dual");
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * Next value of product_id_seq on the connection given, so inside addBillingTransaction it
	 * shares that transaction.
	 */
	public long productIdNextVal( Connection conn ) throws SQLException {
		if (conn == null) {
			throw new SQLException("Null connection in ProductId.nextVal()");
		}
		try {
			return DbUtil.sqlLong(conn, "select product_id_seq.NextVal from dual");
		} catch (SQLException e) {
			throw e;
		}
	
	}	
	/**
	 * Next value of the note_id sequence.
	 */
	public long noteIdNextVal( Connection conn ) throws SQLException {
		if (conn == null) {
			throw new SQLException("Null connection in noteIdNextVal()");
		}
		try {
			return DbUtil.sqlLong(conn, "select note_id.NextVal from dual");
		} catch (SQLException e) {
			throw e;
		}
	
	}	
	
	public boolean deleteUser( long lUserId) throws SQLException {
		// Delegates to UserManagerImp.deleteUser.
		UserManagerImp mgr = new UserManagerImp();
		return mgr.deleteUser(lUserId);
	}
	
	///generate id for tn_csr_destination
	public long destIdNextVal( Connection conn ) throws SQLException {
		// Next value of the dest_id sequence.
		if (conn == null) {
			throw new SQLException("Null connection in destIdNextVal()");
		}
		try {
			return DbUtil.sqlLong(conn, "select dest_id.NextVal from dual");
		} catch (SQLException e) {
			throw e;
		}
	}

	
	// Get a connection from Connection Pool named mypna
	protected Connection getConnection() throws SQLException {
		// Every method here borrows its connections from the pool named mypna through this call,
		// with a Timer display around the borrow.
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(1,"conn to pna"); 
		return conn;
	}

	/**
	 * Decode the string using Base64Decoder. Note that exceptions are absorbed here.
	 * 
	 * @param strInput
	 *            the Base64 encoded input string
	 * @return the results string after decoding it. Empty if null input or exception happens.
	 */
	public static String decodeString(String strInput) {
		// A null input gives an empty string, and a Base64FormatException is absorbed into an
		// empty string as well.
		if (strInput == null)
			return "";

		try {
			Base64Decoder b = new Base64Decoder(strInput);
			return b.processString();
		} catch (Base64FormatException ex) {
			return "";
		}
	}
  
	/**
	 * Encode the string using Base64Encoder.
	 * 
	 * @param strInput
	 *            the input string which is not encoded yet
	 * @return the results string after encoding it. Empty if null input.
	 */
	public static String encodeString(String strInput) {
		// A null input gives an empty string, never null.
		if (strInput == null)
			return "";
        
		Base64Encoder b = new Base64Encoder(strInput);
		return b.processString();    
    }
    
	/**
	 * Transform the data to string format that can be used by DB.
	 * 
	 * @param d Date to represent date and time
	 * @return String format. Null if invalid input. Use TO_DATE to represent this value.
	 */
	public static String formatDate(java.util.Date d){
		// Formats the date with a 24-hour clock and wraps it as TO_DATE('…', 'YYYY-MM-DD
		// HH24:MI:SS') so the database parses it the same way; a time of 2:07:09 pm appears as
		// 14:07:09. A null date returns null, which concatenation turns into SQL null.
		if(d != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String str = sdf.format(d);
	        
			String strOut = "TO_DATE('";
			strOut += str;
			strOut += "', 'YYYY-MM-DD HH24:MI:SS')";
			return strOut;
		}else{
			return null;
		}
	}
	
	public boolean addAffiliate( AffiliateInfo info ){
		// Inserts an affiliate with every field bound. Errors are logged and give false.
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		boolean status = false;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addAffiliate");
		try {
			// 1. get connection
			conn = getConnection();
			// 2. insert affiliate into db
			strSql = "insert into tn_affiliates " ;
			strSql += "( affiliate_id, affiliate_name, affiliate_passwd," ;
			strSql += " affiliate_email, affiliate_phone, affiliate_taxid," ;
			strSql += " street_addr, city, province, zip ) " ;
			strSql += "values ( " ;
			strSql += "?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" ;
			cli.addData("Query",strSql);
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, info.id);
			stmt.setString(2, info.name);
			stmt.setString(3, info.pass);
			stmt.setString(4, info.email);
			stmt.setString(5, info.phone);
			stmt.setString(6, info.taxid);
			stmt.setString(7, info.street);
			stmt.setString(8, info.city);
			stmt.setString(9, info.state);
			stmt.setString(10, info.zip);
			if( 1 == stmt.executeUpdate() ){
				cli.setState("2");
			}
			// true is returned whenever no SQLException occurred, even if the row count was not 1.
			status = true;
		}  catch (SQLException e) {
			DbUtil.logError("NextelWebsiteManager:addAffiliate, " +  e );
			DbUtil.logError(strSql);
			cli.setStatus(e);
		}finally {
			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
		return status;
	}


	public boolean isAffiliateIdAvailable (String id) {
		// Case-insensitive: both sides are upper-cased, so an id differing only in letter case
		// counts as taken. A database error gives false.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		boolean isAvailable = false;

        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("isAffiliateIdAvailable");

		try {
			conn = getConnection();
			// The id is upper-cased before toValue, so it must be non-null.
			strSql = "select count(affiliate_id) from tn_affiliates where upper(affiliate_id)=";
			strSql += DbUtil.toValue(id.toUpperCase());			
            
            cli.addData("Query", strSql);
			isAvailable = (DbUtil.sqlCount (conn, strSql) == 0);
            cli.setState("2");
            
		} catch ( SQLException e) {
			DbUtil.logError("NextelWebsiteManager:isAffiliateIdAvailable, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
		} finally {
			DbUtil.cleanUp (conn);
            cli.complete();
		}
		return isAvailable;
	}

	public AffiliateInfo fetchAffInfo( AffiliateInfo info ) {
		// Fills the given info in place when id and password both match, then counts its
		// references in tn_product. Errors are logged and the info is returned as it stands.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";		            
		CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("fetchAffInfo");

		try {
			conn = getConnection();
			strSql = "select *";
			strSql += " from tn_affiliates" ;
			strSql += " where affiliate_id=" + DbUtil.toValue(info.id);
			// The id goes in through toValue while the password is bound.
			strSql += " and affiliate_passwd=?";
            
            cli.addData("Query", strSql);
            
			PreparedStatement pstmt = conn.prepareStatement(strSql);
			// stmt points at the prepared statement so cleanUp closes it.
			stmt = pstmt;
			pstmt.setString(1, info.pass);
			rs = pstmt.executeQuery();			
			if( rs.next() ) {				
				info.name = rs.getString("AFFILIATE_NAME");
				info.email = rs.getString("AFFILIATE_EMAIL");
				info.phone = rs.getString("AFFILIATE_PHONE");
				info.taxid = rs.getString("AFFILIATE_TAXID");
				info.street = rs.getString("STREET_ADDR");
				info.city = rs.getString("CITY");
				info.state = rs.getString("PROVINCE");
				info.zip = rs.getString("ZIP");			
			}
            cli.setState("2");
			
			// The reference count runs only when a row set the name, so a failed login leaves
			// numReferences untouched.
			if( info.name != null ) {
				strSql = "select count(affiliate_id) from tn_product where affiliate_id=";
				strSql += DbUtil.toValue(info.id);
                
                cli.addData("Query", strSql);
                
				info.numReferences = DbUtil.sqlCount (conn, strSql);
				
                cli.setState("2");
			}

		} catch ( SQLException e) {
			DbUtil.logError("NextelWebsiteManager:fetchAffiliate, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
		} finally {
			DbUtil.cleanUp (conn, stmt, rs);
            cli.complete();
		}
		return info;
	}

	
	/**
	 * Fetches dealer information
	 */
	public Dealer fetchDealerInfo( Dealer info ) {
		// Fills a Dealer from an active affiliate row matching id and password, with store info
		// from an outer join; errors are logged and the dealer is returned as it stands.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("fetchDealerInfo");

		try {
			conn = getConnection();
			strSql = "select a.*, b.store_num, b.nextel_phone_sold";
			strSql += " from tn_affiliates a, tn_affiliate_storeinfo b ";
			// The (+) join keeps dealers with no store-info row; their store number and phone-sold
			// fields come back null.
			strSql += " where a.affiliate_id = b.affiliate_id(+) ";
			strSql += " and a.affiliate_id=" + DbUtil.toValue( info.getDealerId() )  ;
			strSql += " and a.affiliate_passwd=?";
			strSql += " and a.active_ind=1 ";
            
            cli.addData("Query", strSql);
            
			PreparedStatement pstmt = conn.prepareStatement(strSql);
			stmt = pstmt;
			pstmt.setString(1, info.getPass());
			rs = pstmt.executeQuery();

			if( rs.next() ) {				
				info.setName( rs.getString("AFFILIATE_NAME") );
				// The stored password replaces the one the caller supplied.
				info.setPass( rs.getString("AFFILIATE_PASSWD") );
				info.setEmail( rs.getString("AFFILIATE_EMAIL") );
				info.setPhone( rs.getString("AFFILIATE_PHONE") );
				info.setTaxid( rs.getString("AFFILIATE_TAXID") );
				info.setStreet( rs.getString("STREET_ADDR") );
				info.setCity( rs.getString("CITY") );
				info.setState( rs.getString("PROVINCE") );
				info.setZip( rs.getString("ZIP") );				
				info.setBankCity( rs.getString("BANK_CITY") );
				info.setBankContact( rs.getString("AFF_BANK_CONTACT") );
				info.setBankName( rs.getString("AFF_BANK_NAME") );
				info.setBankPhone( rs.getString("AFF_BANK_PHONE") );
				info.setBankState( rs.getString("BANK_PROVINCE") );
				info.setBankStreet( rs.getString("BANK_STREET_ADDR") );
				info.setBankZip( rs.getString("BANK_ZIP") );
				info.setContact( rs.getString("AFF_CONTACT") );
				info.setTypeId( rs.getInt("affiliate_type_id") );
				info.setDealerId( rs.getString("affiliate_id") );
				info.setReferral( rs.getString("aff_ref") );
				info.setFreeset( rs.getInt("aff_free_set") );
				info.setManagerName( rs.getString("nextel_dealer_manager_name") );
				info.setManagerPhone( rs.getString("nextel_dealer_manager_phone") );
				info.setManagerFax( rs.getString("nextel_dealer_manager_fax") );
				info.setManagerEmail( rs.getString("nextel_dealer_manager_email") );
				
				info.setStoreNum(rs.getString("store_num"));
				info.setNextelPhoneSold(rs.getString("nextel_phone_sold"));
			}
			
            cli.setState("2");
			
			// A dealer counts as master when at least one affiliate names it in aff_ref.
			if( info.getName() != null ) {
				strSql = "select count(affiliate_id) from tn_affiliates where aff_ref=";
				strSql += DbUtil.toValue( info.getDealerId() );
                
                cli.addData("Query", strSql);
                
				info.setIsMaster( DbUtil.sqlCount (conn, strSql) > 0 );
				
                cli.setState("2");
			}

		} catch ( SQLException e) {
			DbUtil.logError("NextelWebsiteManager:fetchAffiliate, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
		} finally {
			DbUtil.cleanUp (conn, stmt, rs);
            cli.complete();
		}

		return info;
	}
	
	/**
	 * Fetches, for each month from January up to the current month, the number of
	 * orders per product group
	 */
	public Vector getNumberReferences (AffiliateInfo info ) {
		// Returns one array of six counts per month, from January up to the current month, each
		// counting this affiliate's unrefunded tn_product rows created that month, grouped by
		// product codes.
		Vector v = new Vector();
		long[] numbers = new long[6];
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		Calendar cal = Calendar.getInstance();
		Calendar monthCal = Calendar.getInstance();
		Calendar nextMonthCal = Calendar.getInstance();		
		// Both calendars start at midnight on 1 January of the current year.
		monthCal.set(cal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
		nextMonthCal.set(cal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
		
		// The loop bound is the current month index, so in March three arrays are returned.
		for( int i = 0; i <= cal.get( Calendar.MONTH ); i++ ) {
		try {
			monthCal.set( Calendar.MONTH, i );
			// For month 11 the next-month bound is set to month 12, which the lenient Calendar
			// rolls over to January of the next year.
			nextMonthCal.set( Calendar.MONTH, i+1 );
			conn = getConnection();
			strSql = "select count(affiliate_id) from tn_product where affiliate_id=";
			strSql += DbUtil.toValue( info.id );
			// The base query is shared; each count below appends its own product_code list.
			strSql += " and is_refunded=0 ";
			
			strSql += " and create_time >= " + BillingManager.formatDate(monthCal.getTime());
			strSql += " and create_time < " + BillingManager.formatDate(nextMonthCal.getTime());
			
			// numbers slots 0 to 5 follow the order of the six queries below.
			String tempStrSql = "";
			tempStrSql += strSql;
			tempStrSql += " and product_code in (";
			tempStrSql += DbUtil.toValue( "tn0011" ) + ", ";
			tempStrSql += DbUtil.toValue( "tn0031") + " )";
			numbers[0] = DbUtil.sqlCount (conn, tempStrSql);
			
			tempStrSql = "";
			tempStrSql += strSql;
			tempStrSql += " and product_code in (";
			tempStrSql += DbUtil.toValue( "tn0012" ) + ", ";
			tempStrSql += DbUtil.toValue( "tn0032") + " )";
			numbers[1] = DbUtil.sqlCount (conn, tempStrSql);

			tempStrSql = "";
			tempStrSql += strSql;
			tempStrSql += " and product_code in (";
			tempStrSql += DbUtil.toValue( "tn0014" ) + ", ";
			tempStrSql += DbUtil.toValue( "tn0034") + " )";
			numbers[2] = DbUtil.sqlCount (conn, tempStrSql);

			tempStrSql = "";
			tempStrSql += strSql;
			tempStrSql += " and product_code in (";
			tempStrSql += DbUtil.toValue( "tn0001" ) + " )";
			numbers[3] = DbUtil.sqlCount (conn, tempStrSql);			
			tempStrSql = "";
			tempStrSql += strSql;
			tempStrSql += " and product_code in (";
			tempStrSql += DbUtil.toValue( "tn0002" ) + " )";
			numbers[4] = DbUtil.sqlCount (conn, tempStrSql);			
			tempStrSql = "";
			tempStrSql += strSql;
			tempStrSql += " and product_code in (";
			tempStrSql += DbUtil.toValue( "tn0003" ) + " )";
			numbers[5] = DbUtil.sqlCount (conn, tempStrSql);

		} catch ( SQLException e) {
				// An error skips the rest of that month's queries; the array still holds the
				// previous month's values, or zeros in January, and is still added.
				DbUtil.logError("NextelWebsiteManager:fetchAffiliate, " + e);
				DbUtil.logError(strSql);
		} finally {
				DbUtil.cleanUp (conn, stmt, rs);
		}
		
		// each month gets its own copy of the counts
		v.add(numbers.clone());
		}
		
		return v;
	}
	

	/**
	 * Determines if an affiliate code is valid or not
	 */
	public boolean isValidAffiliate (String refCode) {
		
		// Valid only when exactly one affiliate row has this id; zero, several, or a database
		// error all give false.
		boolean isValid = false;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("isValidAffiliate");
        
		try {
			conn = getConnection();
			strSql = "select count(affiliate_id) from tn_affiliates where affiliate_id=";
			strSql += DbUtil.toValue( refCode );			
            
            cli.addData("Query", strSql);
            
			int count = DbUtil.sqlCount (conn, strSql);
			
            cli.setState("2");
			
			// Exactly one matching row is required.
			isValid = (count == 1);
			
		} catch ( SQLException e) {
			DbUtil.logError("BillingManager:isValidAffiliate, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
		} finally {
			DbUtil.cleanUp (conn, stmt, rs);
			cli.complete();
		}
		return isValid;
	}


	/**
	 * Determines if an affiliate code is valid or not
	 */
	public boolean isValidAffiliate (String refCode, Connection conn) {
		
		// Uses the caller's connection when given, else opens and releases its own; only the
		// private one is released.
		boolean isValid = false;
		Connection conn1 = null;
		Statement stmt = null;
		ResultSet rs = null;		
		String strSql = "";
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("isValidAffiliate");
        
		try {
            
			// No autocommit change is needed, since this only reads.
			if (conn == null) conn1 = getConnection();
            
			strSql = "select count(affiliate_id) from tn_affiliates where affiliate_id=";
			strSql += DbUtil.toValue( refCode );
            
            cli.addData("Query", strSql);
            
			int count = DbUtil.sqlCount (conn != null ? conn : conn1, strSql);
			
            cli.setState("2");
			isValid = (count == 1);
			
		} catch ( SQLException e) {
			DbUtil.logError("BillingManager:isValidAffiliate, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
		} finally {
			DbUtil.cleanUp (conn1);
			cli.complete();
		}
		return isValid;
	}

	
	/**
	 * Fetches the number of trial days (post period) for a dealer
	 */
	public int getDealerTrialDays (String id) throws SQLException {

		// Returns the post period of the first row from the dealer's free codes joined to product
		// definitions; 0 when nothing matches or on an error, which is logged rather than thrown.
		int days = 0;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();
			strSql = "select a.post_period ";
			strSql += " from tn_product_def a, tn_aff_freecode b ";
			// The (+) join keeps free codes with no product definition; their post period reads as
			// 0.
			strSql += " where a.product_code(+) = b.prodcode";
			strSql += " and b.affiliate_id =" + DbUtil.toValue( id );

            DbUtil.logSelect("NextelWebsiteManager:fetchDealerTrialDays, " + strSql);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery (strSql);			
			if( rs.next() ) {
				days = rs.getInt( "post_period" );
			}
		} catch ( SQLException e) {
			DbUtil.logError("NextelWebsiteManager:fetchDealerTrailDays, " + e);
			DbUtil.logError(strSql);
		} finally {
			DbUtil.cleanUp (conn, stmt, rs);
		}
		
		// Errors never reach the caller despite the declared SQLException.
		return days;
	}
	
	/**
	 * Determines if a dealer is master or not. If it is, it has child nodes underneath
	 */
	public boolean isMasterDealer (String refCode) {
		
		// Master only when the parent has more than one child row; a single child gives false.
		boolean isValid = false;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;		
		String strSql = "";        
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("isMasterDealer");
        
		try {
			conn = getConnection();
			strSql = "select count(child) from tn_affiliate_nodes where parent=";
			strSql += DbUtil.toValue( refCode );
            
            cli.addData("Query", strSql);
            
			int count = DbUtil.sqlCount (conn, strSql);
            
            cli.setState("2");
			
			// The count must exceed one.
			isValid = (count > 1);
			
		} catch ( SQLException e) {
			DbUtil.logError("NextelWebsiteManager:isMasterDealer, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
		} finally {
			DbUtil.cleanUp (conn, stmt, rs);
            cli.complete();
		}
		return isValid;
	}
	
	
	/**
	 * Add a new shipping record
	 */
	public boolean addShippingLog (Transaction bill, String shippingMethod) throws SQLException {
		// Inserts a shipping log row with an id from shipping_id_seq and status OPEN; true when
		// exactly one row went in.
		Connection conn = null;
		
		String strSql = "";
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("addShippingLog");
        
		try {
			conn = getConnection();
			strSql = "insert into tn_shipping_log ";
			strSql += "(shipping_id, user_id, billing_id, date_ordered,  shipping_address_id, ";
			strSql += "shipping_method, STATUS ) ";

			strSql += "values ( ";
			// The shipping id comes from the sequence inside the insert, so the caller never
			// learns it here.
			strSql += "shipping_id_seq.nextVal, ";			
			strSql += bill.getUserID() + ", ";
			strSql += bill.getBillingID() + ", ";			
			strSql += "sysdate, ";
			strSql += bill.getSAddressID() + ", ";
			strSql += DbUtil.toValue( shippingMethod ) + ", ";
			strSql += DbUtil.toValue( "OPEN" ) + " )" ;
			
            
            cli.addData("Query", strSql);
			// if there is a row inserted
			if (1 == DbUtil.execSql (conn, strSql)) {
                cli.setState("2");
				return true;
			} else {
                cli.addData("Result", "No row inserted");
                cli.setStatus("1");
				return false;
			}

		} catch (SQLException e) {
			DbUtil.logError("BillingManager::addShippingLog, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
			throw e;
		} finally {
			DbUtil.cleanUp (conn);
            cli.complete();
		}
		
	}	


	/**
	 * Updates records in shipping log for shipping id 
	 * @param shipping id (mandatory), tracking num, status, (comments)
	 */
	public boolean updateShippingLog (long shippingId, String trackingNum, String comment, String status) throws SQLException {
		// Overwrites tracking number and status of one shipping row, appending to comments only
		// when a comment is given; true when exactly one row changed.
		Connection conn = null;
		
		String strSql = "";
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("updateShippingLog");
        
		try {
			conn = getConnection();
			strSql = "update tn_shipping_log set tracking_num = ";
			strSql += DbUtil.toValue( trackingNum ) + ", ";
			// Comments are joined onto the stored text with ||, without a separator.
			if (comment != null && comment.length() > 0 )
			strSql += " comments = comments ||" + DbUtil.toValue( comment ) + ",";
			strSql += " status = ";  
			strSql += DbUtil.toValue( status );
			strSql += " where shipping_id=" + shippingId;


            cli.addData("Query", strSql);
            
            // if there is only one row updated
			if (1 ==  DbUtil.execSql (conn, strSql)) {
                cli.setState("2");
				return true;
			} else {
                cli.addData("Result", "No row or multiple rows updated");
                cli.setStatus("1");
				return false;
			}

		} catch (SQLException e) {
			DbUtil.logError("BillingManager::addShippingLog, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
			throw e;
		} finally {
			DbUtil.cleanUp (conn);
            cli.complete();
		}
	}
	

	/** 
	 * Insert a CSR representative into database
	 */ 
	public boolean addCSRRep (CsrRepInfo info) {
		// Inserts a CSR rep with an id from CSR_REP_ID_seq and if_deleted 0; the password is bound
		// and other values go in through toValue. Errors give false.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strSql = "";
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("addCSRRep");
		boolean status = false;
		
        try {
			conn = getConnection();
			strSql = "insert into tn_csr_rep ";
			strSql += "( csr_rep_id, login_name, password,";
			strSql += " first_name, last_name, email,";
			strSql += " create_time, if_deleted, user_type) ";
			strSql += "values ( ";
			// The sequence value is taken inside the insert, so the new id is not returned.
			strSql += "CSR_REP_ID_seq.NextVal, ";
			strSql += DbUtil.toValue(info.getLoginName()) + ", ";
			strSql += "?, ";
			strSql += DbUtil.toValue(info.getFirstName()) + ", ";
			strSql += DbUtil.toValue(info.getLastName()) + ", ";
			strSql += DbUtil.toValue(info.getEmail()) + ", ";			
			strSql += "sysdate,  ";
			strSql += "0, ";
			strSql += info.getCsrType() + " )" ;
	
            cli.addData("Query", strSql);
            
			pstmt = conn.prepareStatement(strSql);
			pstmt.setString(1, info.getPassword());
			if (1 == pstmt.executeUpdate()) {
                cli.setState("2");
				status = true;
			}
			
			
		} catch ( SQLException e) {
			DbUtil.logError("BillingManager:addCsrRep, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
		} finally {
			DbUtil.cleanUp (conn, pstmt, rs);
			cli.complete();
		}
		
		return status;
	}
	
	
	/**
	 * Inactives a csr rep
	 */	 
	public boolean inactiveCsrRep (long csrId){
	
		// Soft-deletes a CSR rep by setting if_deleted to 1, which both fetchCSRRep queries
		// exclude.
		Connection conn = null;
		String strSql = "";    
		boolean isInactived = false;		
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("inactiveCsrRep");
        
		try {
			conn = getConnection();
			// The rep id is concatenated into the update.
			strSql = "update tn_csr_rep set if_deleted=1 where csr_rep_id=";
			strSql += csrId;
            
            cli.addData("Query", strSql);

			// One or more rows changed counts as success.
			if (DbUtil.execSql (conn, strSql) >= 1) {
                cli.setState("2");
			    isInactived=true;
			}
				
		} catch ( SQLException e) {
			DbUtil.logError("BillingManager::inactiveDealer, " + e);
			DbUtil.logError(strSql);
            cli.setStatus(e);
		} finally {
			DbUtil.cleanUp (conn);
			cli.complete();
		}
		return isInactived;
	}

        public long addRXMA(RXMAInfo info) {
            // Inserts a return record with an id from RAMAIdNextVal and returns it, or 0 when no
            // row went in or on error.
            long rmaId = 0;
            Connection conn = null;
            String strSql = "";
            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("addRXMA");

            try {
                conn = getConnection();
                // The id is drawn first so it can be returned after the insert.
                rmaId = RAMAIdNextVal(conn);

                strSql = "insert into tn_rma ";
                strSql += "( rma_id, user_id, issued_time,";
                strSql += " product_id, quantity, product_code, issued_by, return_type, comments) ";
                strSql += "values ( ";
                strSql += rmaId + ", ";
                strSql += info.getUserId() + ", ";
                strSql += "sysdate, ";
                strSql += info.getProdId() + ", ";
                strSql += info.getQuantity() + ", ";
                strSql += DbUtil.toValue(info.getProdCode()) + ", ";
                strSql += info.getIssuedBy() + ", ";
                strSql += info.getReturnType() + ", ";
                strSql += DbUtil.toValue(info.getComments()) + " )";

                cli.addData("Query", strSql);
                if ((long) 1 == DbUtil.execSql(conn, strSql)) {
                    cli.setState("2"); // success
                    return rmaId;
                }
                else {
                    cli.addData("Result", "No row inserted");
                    cli.setState("1"); // failure
                    rmaId = 0;
                }
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager:addRXMAInfo, " + e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn);
                cli.complete();
            }

            return rmaId;
        }

        public Vector fetchRXMAInfos(long userId) {
            // Loads a user's return records; errors are logged and give whatever was read so far.
            Vector rmas = new Vector();
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            String strSql = "";

            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("fetchRXMAInfos");

            try {
                conn = getConnection();
                strSql = "select * from tn_rma where user_id=";
                strSql += userId;

                cli.addData("Query", strSql);
                stmt = conn.createStatement();
                rs = stmt.executeQuery(strSql);

                while (rs.next()) {
                    RXMAInfo info = new RXMAInfo();
                    info.setRXMAid(rs.getLong("rma_id"));
                    info.setUserId(rs.getLong("user_id"));
                    info.setProdId(rs.getLong("product_id"));
                    info.setQuantity(rs.getInt("quantity"));
                    info.setIssuedTime(rs.getDate("issued_time"));
                    info.setReceivedTime(rs.getDate("received_time"));
                    info.setRefundedTime(rs.getDate("refunded_time"));
                    info.setExchangedTime(rs.getDate("exchanged_time"));
                    info.setAmount(rs.getFloat("amount"));
                    info.setProdCode(rs.getString("product_code"));
                    info.setReturnCondition(rs.getString("return_condition"));
                    // shipping_id is read into the billing id field, the column updateRXMAInfo
                    // fills from the billing id.
                    info.setBillingId(rs.getLong("shipping_id"));
                    info.setIssuedBy(rs.getLong("issued_by"));
                    info.setReturnType(rs.getInt("return_type"));
                    info.setComments(rs.getString("comments"));
                    // Rows with a non-positive rma id are dropped.
                    if (info.getRXMAid() > 0) {
                        rmas.add(info);
                    }
                }
                cli.setState("2"); //success
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager:fetchRMAs, " + e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn, stmt, rs);
                cli.complete();
            }

            return rmas;
        }

        public CsrRepInfo fetchCSRRep(String loginName, String passwd) {
            // Returns a CsrRepInfo even when nothing matched, so callers check its id. The login
            // name is compared case-insensitively and the password exactly; with several matches
            // the last row wins.
            CsrRepInfo info = new CsrRepInfo();
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            String strSql = "";
            // query text for logging, with the password masked
            String strLogSql = "";
            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("fetchCSRRep");

            try {
                conn = getConnection();
                // The login name is upper-cased before toValue, so it must be non-null.
                strSql = "select * from tn_csr_rep where if_deleted=0 and upper(login_name)=";
                strSql += DbUtil.toValue(loginName.toUpperCase()) + " and ";
                strSql += " password=";
                strLogSql = strSql + "'****'";
                strSql += DbUtil.toValue(passwd);

                cli.addData("Query", strLogSql);
                stmt = conn.createStatement();
                rs = stmt.executeQuery(strSql);

                // Each matching row overwrites the same info object.
                while (rs.next()) {
                    info.setCsrId(rs.getLong("csr_rep_id"));
                    info.setLoginName(rs.getString("login_name"));
                    info.setPassword(rs.getString("password"));
                    info.setCsrType(rs.getInt("user_type"));
                    info.setEmail(rs.getString("email"));
                    info.setFirstName(rs.getString("first_name"));
                    info.setLastName(rs.getString("last_name"));
                }
                cli.setState("2"); //success
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager:fetchRMAs, " + e);
                DbUtil.logError(strLogSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn, stmt, rs);
                cli.complete();
            }

            return info;
        }

		public CsrRepInfo fetchCSRRep(long repId) {
			// Returns null when no active rep has this id.
			CsrRepInfo info = null;
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			String strSql = "";
			CliTransaction cli = new CliTransaction("SQL");
			cli.setFunctionName("fetchCSRRep");

			try {
			  conn = getConnection();
			  strSql = "select * from tn_csr_rep where if_deleted=0 and csr_rep_id=";
			  strSql += repId;

			  cli.addData("Query", strSql);
			  stmt = conn.createStatement();
			  rs = stmt.executeQuery(strSql);

					 if (rs.next()) {
							 info = new  CsrRepInfo();
							 info.setCsrId(rs.getLong("csr_rep_id"));
							 info.setLoginName(rs.getString("login_name"));
							 info.setPassword(rs.getString("password"));
							 info.setCsrType(rs.getInt("user_type"));
							 info.setEmail(rs.getString("email"));
							 info.setFirstName(rs.getString("first_name"));
							 info.setLastName(rs.getString("last_name"));
					 }
					 cli.setState("2"); //success
			}
			catch (SQLException e) {
				DbUtil.logError("BillingManager:fetchCSRRep, " + e);
				DbUtil.logError(strSql);
				cli.setStatus(e);
			}
			finally {
				DbUtil.cleanUp(conn, stmt, rs);
				cli.complete();
			}

			return info;
		}

        public Vector getGPSKitForRXMA(long userId) {
            // Returns the user's unrefunded tn0001 products from v_phone_model_summary, ordered by
            // product id; errors give the list read so far.
            Connection conn = null;
            Statement stmt = null;
            String strSql = "";
            ResultSet rs = null;
            Vector gpsKits = new Vector();

            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("getGPSKitForRXMA");

            try {
                conn = getConnection();
                strSql = "select product_id, product_code, quantity,";
                strSql += " create_time from v_phone_model_summary ";
                strSql += "where is_refunded = 0 and product_code='tn0001' and user_id=" +
                          userId + " order by product_id";
                cli.addData("Query", strSql);
                stmt = conn.createStatement();
                rs = stmt.executeQuery(strSql);

                while (rs.next()) {
                    Product info = new Product();
                    info.setProductID(rs.getLong("product_id"));
                    info.setProductCode(rs.getString("product_code"));
                    info.setCreateTime(rs.getDate("create_time"));
                    info.setQuantity(rs.getInt("quantity"));

                    if (info.getProductID() > 0) {
                        gpsKits.addElement(info);
                    }
                }
                cli.setState("2"); //success
            }
            catch (SQLException e) {
                DbUtil.logError("NextelWebsiteManager:isAffiliateIdAvailable, " +
                                e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn, stmt, rs);
                cli.complete();
            }

            return gpsKits;

        }

        public boolean hasGPSKit(long userId) {
            // Counts tn0001 rows whatever their refund state, unlike getGPSKitForRXMA; errors give
            // false.
            Connection conn = null;
            Statement stmt = null;
            String strSql = "";
            boolean isAvailable = false;

            try {
                conn = getConnection();
                strSql = "select count(user_id) from v_phone_model_summary ";
                strSql +=
                        "where product_code='tn0001' and user_id=" +
                        userId;

                isAvailable = DbUtil.sqlCount(conn, strSql) > 0;
            }
            catch (SQLException e) {
                DbUtil.logError("NextelWebsiteManager:isAffiliateIdAvailable, " +
                                e);
                DbUtil.logError(strSql);
            }
            finally {
                DbUtil.cleanUp(conn);
            }

            return isAvailable;
        }

        /**
         * Next value of RMA_ID_seq; a null connection fails at once.
         */
        public long RAMAIdNextVal(Connection conn) throws SQLException {
            if (conn == null) {
                throw new SQLException("Null connection in RXMAId.nextVal()");
            }
            try {
                return DbUtil.sqlLong(conn,
                                      "select RMA_ID_seq.NextVal from dual");
            }
            catch (SQLException e) {
                throw e;
            }
        }

        public boolean updateRXMAInfo(RXMAInfo info) {
            // Updates one return record's comments plus columns picked by update type; true when
            // exactly one row changed.
            boolean updated = false;
            Connection conn = null;
            String strSql = "";
            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("updateRXMAInfo");

            try {
                conn = getConnection();

                strSql = "update tn_rma set comments = ";
                strSql += DbUtil.toValue(info.getComments());

                // Type 0 records receipt time and condition, type 1 refund time, amount and
                // shipping id, type 2 refund and exchange times, condition and shipping id; any
                // other type updates comments only.
                if (info.getUpdateType() == 0) {
                    strSql += ",  received_time=sysdate, return_condition=";
                    strSql += DbUtil.toValue(info.getReturnCondition());
                } else if (info.getUpdateType() == 1) {
                    strSql += ",  refunded_time=sysdate, amount=";
                    strSql +=
                            info.getAmount() + ", shipping_id =" +
                            info.getBillingId();
                } else if (info.getUpdateType() == 2) {
                    // when type == 2 (exchange) set both refunded_time and exchanged_time
                    // to same value which is sysdate here
                    strSql +=
                            ",  refunded_time=sysdate, exchanged_time=sysdate, return_condition=";
                    strSql += DbUtil.toValue(info.getReturnCondition());
                    strSql += ", shipping_id=" + info.getBillingId();
                }
                strSql += " where rma_id=" + info.getRXMAid();

                cli.addData("Query", strSql);
                if ((long) 1 == DbUtil.execSql(conn, strSql)) {
                    cli.setState("2");
                    return true;
                }
                else {
                    cli.addData("Result", "No row updated");
                    cli.setStatus("1");
                    return false;
                }
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager::updateRXMAInfo, " + e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn);
                cli.complete();
            }

            // Reached only after an SQLException, so it returns false.
            return updated;

        }

        public long addAddress(Address addr) {
            // Adds an address through AbManagerImp and returns its id, or 0 on a database error.
            long id = 0;
            Connection conn = null;
            try {
                conn = getConnection();
                AbManager mgr = new AbManagerImp();
                id = mgr.addAddress(conn, addr);
            }
            catch (SQLException e) {
                DbUtil.logError("Caught Exception " + e);
            }
            finally {
                DbUtil.cleanUp(conn);
            }
            return id;
        }

        public Vector fetchAllDealerInfo(String criteria) throws  SQLException {
            // Loads every active dealer with outer-joined store info, then appends the criteria
            // text unchanged.
            Vector dealers = new Vector();
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            String strSql = "";
            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("fetchAllDealerInfo");
            try {
                conn = getConnection();
                strSql = "select aff.*, affstore.*";
				strSql += " from tn_affiliates aff, tn_affiliate_storeinfo affstore ";
				strSql += " where aff.affiliate_id = affstore.affiliate_id(+) ";
				strSql += " and aff.active_ind=1 ";
				// criteria is appended verbatim after the fixed filters, so it must begin with a
				// space and a conjunction or an order by clause.
				strSql += criteria;
                cli.addData("Query", strSql);
                stmt = conn.createStatement();
                rs = stmt.executeQuery(strSql);
                while (rs.next()) {
                    Dealer dealer = getDealerInfo(rs);
                    if (dealer != null) {
                        dealers.addElement(dealer);
                    }
                }
                cli.setState("2"); //success
                return dealers;
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager::fetchAllDealerInfo, " + e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
                throw e;
            }
            finally {
                DbUtil.cleanUp(conn, stmt, rs);
                cli.complete();
            }
        }

        public Dealer getDealerInfo(ResultSet rs) throws SQLException{
            // Maps one affiliate and store-info row to a Dealer; a read failure is logged and
            // gives null.
            if (rs == null) {
                DbUtil.logError("BillingManager::getProduct, null parameter");
                return null;
            }
            try {
              Dealer info = new Dealer();

              info.setName(rs.getString("AFFILIATE_NAME"));
              info.setPass(rs.getString("AFFILIATE_PASSWD"));
              info.setEmail(rs.getString("AFFILIATE_EMAIL"));
              info.setPhone(rs.getString("AFFILIATE_PHONE"));
              info.setTaxid(rs.getString("AFFILIATE_TAXID"));
              info.setStreet(rs.getString("STREET_ADDR"));
              info.setCity(rs.getString("CITY"));
              info.setState(rs.getString("PROVINCE"));
              info.setZip(rs.getString("ZIP"));
              info.setBankCity(rs.getString("BANK_CITY"));
              info.setBankContact(rs.getString("AFF_BANK_CONTACT"));
              info.setBankName(rs.getString("AFF_BANK_NAME"));
              info.setBankPhone(rs.getString("AFF_BANK_PHONE"));
              info.setBankState(rs.getString("BANK_PROVINCE"));
              info.setBankStreet(rs.getString("BANK_STREET_ADDR"));
              info.setBankZip(rs.getString("BANK_ZIP"));
              info.setContact(rs.getString("AFF_CONTACT"));
              info.setReferral(rs.getString("AFF_REF"));
              info.setTypeId(rs.getInt("affiliate_type_id"));
              info.setDealerId(rs.getString("affiliate_id"));
              info.setFreeset(rs.getInt("aff_free_set"));
              info.setManagerName(rs.getString("nextel_dealer_manager_name"));
              info.setManagerPhone(rs.getString("nextel_dealer_manager_phone"));
              info.setManagerFax(rs.getString("nextel_dealer_manager_fax"));
              info.setManagerEmail(rs.getString("nextel_dealer_manager_email"));
              info.setNextelPhoneSold(rs.getString("nextel_phone_sold"));
              info.setStoreNum(rs.getString("store_num"));
              info.setNonNextelPhoneSold(rs.getString("non_nextel_phone_sold"));
              info.setPromoChannel(rs.getString("promo_channel"));
              info.setClientIndustry(rs.getString("client_industry"));
              info.setCarriers(rs.getString("carriers"));
              info.setAuthorized(rs.getString("authorized_nextel_dealer"));

              return info;
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager::getDealerInfo, " + e);
                return null;
            }

        }
        
    	public long addTntCsrTicket(TntCsrTicket ticket, Connection pnaConn)
        throws SQLException {
			// Inserts a CSR ticket with an id from ticket_id_seq on the caller's or a private
			// connection, and returns that id.
			long ticketID = 0;
			Calendar Cal = Calendar.getInstance();
			java.sql.Date today = new java.sql.Date(Cal.getTime().getTime());
			int statusType = 1;
			Statement stmt = null;
			String strSql = "";
			Connection conn1 = null;
			// A null ticket returns 0 before any connection is borrowed.
			if (ticket == null) {
			return ticketID;
			}
        	try {
        		if(pnaConn == null){
			  		conn1 = getConnection();
					conn1.setAutoCommit(false);
				}
				Connection conn = (pnaConn != null) ? pnaConn : conn1;
				
			  // The id is drawn on the same connection as the insert.
			  ticketID = nextVal(conn, "ticket_id_seq");
			  strSql = "insert into tnt_csr_tickets (ticket_id, user_id, company_id, create_time,";
			  strSql += "priority, action_type_id, status_type_id, requester, assigned_to, comments, reason) values (";
			  strSql += ticketID + ",";
			  strSql += ticket.getUserID() + ",";
			  strSql += ticket.getCompanyID() + ",sysdate,";
			  strSql += DbUtil.toValue(ticket.getPriority()) + ",";
			  strSql += ticket.getActionType() + ",";
			  strSql += ticket.getStatusTypeId() + ",";
			  strSql += DbUtil.toValue(ticket.getRequester()) + ",";
			  strSql += DbUtil.toValue(ticket.getAssignedTo()) + ",";
			  strSql += DbUtil.toValue(ticket.getComments()) + ",";
			  strSql += DbUtil.toValue(ticket.getCause());
			  strSql += ")";

			  stmt = conn.createStatement();
			  stmt.execute(strSql);
			  	if(conn1 != null){
					conn1.commit();
				}
          }
          catch (SQLException e) {
          	 if(conn1 != null){
			  	DbUtil.logError("BillManager rollback " + e);
				  conn1.rollback();
				}
            DbUtil.logError("BillManagerManager::insertTntCsrTicket, " + e);
            throw e;
          }
          finally {
            if(stmt != null){
			  	try{stmt.close();}catch(Exception e){}
			  }
			  if(conn1 != null){
			  	DbUtil.cleanUp(conn1);
			  }
          }
                  return ticketID;
              }
        
        protected static long nextVal(Connection conn,
            String strDbSequenceName) throws SQLException {
        // Generic sequence helper: the name is inserted into the SQL as given, and a null
        // connection fails at once.
        if (conn == null) {
            throw new SQLException("Null connection in " + strDbSequenceName +
                                   ".nextVal()");
        }
        // Example: ticket_id_seq gives "select ticket_id_seq.NextVal from dual".
        return DbUtil.sqlLong(conn,
                              "select " + strDbSequenceName +
                              ".NextVal from dual");
    }
    public boolean insertTntCsrPhoneAddDetails(TntPhoneTicketDetails addPhone, Connection pnaConn)
        throws SQLException {
			// Records a phone added to a ticket; a null detail returns false, and a private
			// connection is committed.
			Statement stmt = null;
			String strSql = "";
			boolean ifInserted = false;
			Connection conn1 = null;
			if (addPhone == null) {
			return false;
			}
        	try {
        		if(pnaConn == null){
			  		conn1 = getConnection();
					conn1.setAutoCommit(false);
				}
				Connection conn = (pnaConn != null) ? pnaConn : conn1;
			  strSql = "insert into TNT_CSR_PHONE_ADD_DEL (ticket_id, PHONE_NUMBER, PAYMENT_TYPE_ID, CHANGE_TIME, PLAN)";
			  strSql += "values (";
			  strSql += addPhone.getTicketID() + ",";
			  strSql += DbUtil.toValue(addPhone.getPhoneNumber()) + ",";
			  strSql += DbUtil.toValue(addPhone.getPaymentType()) + ",";	  
			  // A null change time becomes SQL null through formatDate.
			  strSql += formatDate(addPhone.getChangeTime()) + ",";			  
			  strSql += DbUtil.toValue(addPhone.getPlan());
			  strSql += ")";

			  System.out.println("insertTntCsrPhoneAddDetails: " + strSql);
			  stmt = conn.createStatement();
			  ifInserted = stmt.executeUpdate(strSql) > 0;
			  stmt.close();
			  	if(conn1 != null){
					conn1.commit();
				}
          }
          catch (SQLException e) {
          	 if(conn1 != null){
			  	DbUtil.logError("BillManager rollback " + e);
				  conn1.rollback();
				}
            DbUtil.logError("BillManagerManager::insertTntCsrTicketDetail-add/delete, " + e);
            throw e;
          }
          finally {
			  if(conn1 != null){
			  	DbUtil.cleanUp(conn1);
			  }
          }
                  return ifInserted;
        }



    /**
     * Insert the information of a plan change during the CSR process
     * @param addPhone
     * @param pnaConn
     * @return boolean
     * @throws SQLException
     */
    public boolean insertTntCsrPlanChangeDetails(TntPhoneTicketDetails addPhone, Connection pnaConn) throws SQLException {
        // A null detail returns false before any connection is borrowed.
        Statement stmt = null;
        String strSql = "";
        boolean ifInserted = false;
        Connection conn1 = null;
        if (addPhone == null) {
            return false;
        }
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }
            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            // Records old and new plans together with the ticket, phone, payment type and change
            // time.
            strSql = "insert into TNT_CSR_PHONE_PLAN_CHANGE (ticket_id, PHONE_NUMBER, PAYMENT_TYPE_ID, CHANGE_TIME, NEW_PLAN, OLD_PLAN)";
            strSql += "values (";
            strSql += addPhone.getTicketID() + ",";
            strSql += DbUtil.toValue(addPhone.getPhoneNumber()) + ",";
            strSql += DbUtil.toValue(addPhone.getPaymentType()) + ",";
            strSql += formatDate(addPhone.getChangeTime()) + ",";
            strSql += DbUtil.toValue(addPhone.getPlan()) + ",";
            strSql += DbUtil.toValue(addPhone.getOldPlan());
            strSql += ")";
            stmt = conn.createStatement();
            System.out.println("insertTntCsrPlanChangeDetails: "+strSql);
            ifInserted = stmt.executeUpdate(strSql) > 0;
            stmt.close();
            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            if (conn1 != null) {
                DbUtil.logError("BillManager rollback "+ e);
                conn1.rollback();
            }
            DbUtil.logError("BillManagerManager::insertTntCsrTicketDetail-change plan, "+e);
            throw e;
        } finally {
            if (conn1 != null) {
                DbUtil.cleanUp(conn1);
            }
        }
        return ifInserted;
    }

    /**
     * Insert the information of a phone number change during the CSR process
     * @param addPhone
     * @param pnaConn
     * @return boolean
     * @throws SQLException
     */
    public boolean insertTntCsrPhoneChangeDetails(TntPhoneTicketDetails addPhone, Connection pnaConn)
            throws SQLException {
        // Records old and new phone numbers for a ticket; a null detail returns false.
        Statement stmt = null;
        String strSql = "";
        boolean ifInserted = false;
        Connection conn1 = null;
        if (addPhone == null) {
            return false;
        }
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }
            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            // Only the ticket and the two numbers are stored.
            strSql = "insert into TNT_CSR_PHONE_NUMBER_CHANGE (ticket_id, NEW_PHONE_NUMBER, OLD_PHONE_NUMBER)";
            strSql += "values (";
            strSql += addPhone.getTicketID() + ",";
            strSql += DbUtil.toValue(addPhone.getPhoneNumber()) + ",";
            strSql += DbUtil.toValue(addPhone.getOldPhoneNumber());
            strSql += ")";
            stmt = conn.createStatement();
            System.out.println("insertTntCsrPhoneChangeDetails: "+strSql);
            ifInserted = stmt.executeUpdate(strSql) > 0;
            stmt.close();
            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            if (conn1 != null) {
                DbUtil.logError("BillManager rollback "+ e);
                conn1.rollback();
            }
            DbUtil.logError("BillManagerManager::insertTntCsrTicketDetail - change phone, "+e);
            throw e;
        } finally {
            if (conn1 != null) {
                DbUtil.cleanUp(conn1);
            }
        }
        return ifInserted;
    }

    /**
     * Insert the information of change the company name during the CSR
     * process
     * @param ticketId
     * @param oldCompanyName
     * @param newCompanyName
     * @param pnaConn
     * @return boolean
     * @throws SQLException
     */
    public boolean insertTntCompNameChangeDetails(long ticketId,
                                                  String oldCompanyName,
                                                  String newCompanyName,
                                                  Connection pnaConn
    ) throws SQLException {
        // Records old and new company names for a ticket.
        Statement stmt = null;
        String strSql = "";
        boolean ifInserted = false;
        Connection conn1 = null;
        // A ticket id of 0 returns false without a connection.
        if (ticketId == 0) {
            return false; //Ticket Id is needed
        }
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }
            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "insert into TNT_CSR_COMPANY_NAME_CHANGE (ticket_id, NEW_COMPANY_NAME, OLD_COMPANY_NAME)";
            strSql += "values (";
            strSql += ticketId + ",";
            strSql += DbUtil.toValue(newCompanyName) + ",";
            strSql += DbUtil.toValue(oldCompanyName);
            strSql += ")";
            stmt = conn.createStatement();
            System.out.println("insertTntCompNameChangeDetails: "+strSql);
            ifInserted = stmt.executeUpdate(strSql) > 0;
            stmt.close();
            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            if (conn1 != null) {
                DbUtil.logError("BillManager rollback "+ e);
                conn1.rollback();
            }
            DbUtil.logError("BillManagerManager::insertTntCsrTicketDetail - change company name, "+e);
            throw e;
        } finally {
            if (conn1 != null) {
                DbUtil.cleanUp(conn1);
            }
        }
        return ifInserted;
    }

    /**
     * Update the company name in purchase order table during csr process
     * @param oldCompanyName
     * @param newCompanyName
     * @param pnaConn
     * @return boolean
     * @throws SQLException
     */
    public boolean updatePOCompanyName(String oldCompanyName, String newCompanyName,
				       Connection pnaConn) throws SQLException {
      // Renames every purchase order carrying the old company name; true when any row changed.
      Statement stmt = null;
      String strSql = "";
      boolean ifUpdated = false;
      Connection conn1 = null;
      try {
	if (pnaConn==null){
	  conn1 = getConnection();
	  conn1.setAutoCommit(false);
	}
	Connection conn = (pnaConn != null) ? pnaConn : conn1;
	// Both names go in through toValue and every matching row is rewritten.
	strSql = "update tn_purchase_order set COMPANY_NAME=";
	strSql += DbUtil.toValue(newCompanyName);
	strSql += " where company_name=";
	strSql += DbUtil.toValue(oldCompanyName);
	stmt = conn.createStatement();
	System.out.println("updatePOCompanyName: "+strSql);
	ifUpdated = stmt.executeUpdate(strSql) > 0;
	stmt.close();
	if (conn1 != null)
	  conn1.commit();
      } catch (SQLException e) {
	if (conn1 != null) {
	  DbUtil.logError("BillManager rollback "+ e);
	  conn1.rollback();
	}
	DbUtil.logError("BillManagerManager::insertTntCsrTicketDetail - change company name, "+e);
	throw e;
      } finally {
	if (conn1 != null)
	  DbUtil.cleanUp(conn1);
      }
      return ifUpdated;
    }

    /**
     * Update the expiration date of a product
     * @param prod
     * @param conn
     * @return true if a row was updated
     * @throws SQLException
     */
    public boolean updateCurrentService(Product prod, Connection conn) throws SQLException {
        // Sets the expiration of one product matched by billing id and product id; a null product
        // returns false.
        Connection conn1 = null;
        Statement stmt = null;
        String strSql = "";
        boolean isUpdated=false;
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("updateCurrentService");
        if (prod == null) {
            return false;
        }
        try {
            if (conn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }
            // A null expiration becomes SQL null through formatDate.
            strSql = "update tn_product set expiration_date= ";
            strSql += formatDate(prod.getExpirationDate());
            strSql += " where billing_id=";
            strSql += prod.getBillingID();
            strSql += " and product_id=";
            strSql += prod.getProductID();
            cli.addData("Query",strSql);
            if (conn != null) {
                stmt = conn.createStatement();
            } else {
                stmt = conn1.createStatement();
            }
            int result = 0;
            result = stmt.executeUpdate(strSql);
            isUpdated = (result > 0);
            cli.setState("2");
            if (conn1 != null) conn1.commit();
        } catch (SQLException e) {
            DbUtil.logError("BillManager rollback updateCurrentService" + e);
            if (conn1 != null) conn1.rollback();
            cli.setStatus(e);
            throw e;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e){}
            }
            DbUtil.cleanUp(conn1);
            cli.complete();
        }
        return isUpdated;
    }

    /**
     * Check whether the user has an active tracked phone
     * @param userId
     * @param pnaConn
     * @return true if there is an active phone
     * @throws SQLException
     */
    public boolean ifTNTActive(long userId, Connection pnaConn) throws SQLException {
        // true when the user has at least one undeleted tnp_trackable row; the status logic turns
        // that into 12.
        boolean isTNTActive = false;
        Connection conn = null;
        Statement stmt = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("ifTNTActive");
        Connection conn1 = null;
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
            }
            conn = (pnaConn != null) ? pnaConn : conn1;
            // deleted=0 keeps only phones not yet removed.
            strSql = "select count(user_id) from tnp_trackable where deleted=0 and user_id=";
            strSql += userId;
            cli.addData("Query", strSql);
            int count = DbUtil.sqlCount(conn, strSql);
            isTNTActive = count > 0; /* means there is active phone number under the user */
            cli.setState("2");
        } catch (SQLException e) {
            DbUtil.logError("BillingManager:ifTNTActive, " + e);
            DbUtil.logError(strSql);
            cli.setStatus(e);
            throw e;
        } finally {
            if (conn1 != null) {
                DbUtil.cleanUp(conn1);
            }
            cli.complete();
        }
        return isTNTActive;
    }

    public boolean ifFamilyFinderActive(long userId, Connection pnaConn) throws SQLException {
        boolean ifFamilyFinderActive = false;
        return ifFamilyFinderActive;
    }

    /**
     * Expire the TNT products of the company's active phones
     * @param companyId
     * @param terminateDate
     * @param pnaConn
     * @return true if any product was expired
     * @throws SQLException
     */
    public boolean expireBillingforPhones(long companyId, Date terminateDate, Connection pnaConn) throws SQLException {
        // Marks every unrefunded tnt_ plan product refunded and sets its expiration to
        // terminateDate, for transactions of users with undeleted trackable rows in the company.
        Statement stmt = null;
        String strSql = "";
        boolean isCancelled = false;
        Connection conn1 = null;
        Connection conn = null;
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("expireBillingforPhones");
        // A negative company id returns false before any connection is borrowed; 0 is accepted.
        if (companyId < 0) {
            return false;
        }
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }
            conn = (pnaConn != null) ? pnaConn : conn1;
            // A null terminateDate sets the expiration to SQL null.
            strSql = "update tn_product set is_refunded=1, expiration_date= ";
            strSql += (formatDate(terminateDate) + ", ");
            strSql += "update_time=sysdate";
            strSql += " where is_refunded=0 and product_code in ";
            strSql += "('tnt_3011', 'tnt_2011', 'tnt_1011', 'tnt_3101', 'tnt_2101', 'tnt_1101', 'tnt_4011', 'tnt_4101')";
            // Nested selects pick transactions of every user still trackable under this company.
            strSql += " and billing_id in (select billing_id from tn_transaction where user_id in";
            strSql += " (select user_id from tnp_trackable where deleted=0 and company_id=";
            strSql += companyId;
            strSql += "))";
            cli.addData("Query", strSql);
            stmt = conn.createStatement();
            // Commits or rolls back only a connection opened here; a caller's connection is left
            // to the caller. When no row matched, false is returned.
            if (stmt.executeUpdate(strSql) > 0) {
                isCancelled = true;
                stmt.close();
                commit(conn1);
            } else {
                isCancelled = false; //no products to cancel or already removed!
                stmt.close();
                rollback(conn1);
            }
            cli.setState("2");
        } catch (SQLException e) {
            DbUtil.logError("BillManager rollback cancell billingforTNTphone" + e);
            rollback(conn1);
            cli.setStatus(e);
            throw e;
        } finally {
            DbUtil.cleanUp(null, stmt, null);

            if (conn1 != null) {
                DbUtil.cleanUp(conn1);
            }
            cli.complete();
        }
        return isCancelled;
    }

    /**
     * Fetch all phones of the company
     * @param companyId
     * @param terminateDate
     * @param pnaConn
     * @return Vector of TntPhoneInfo
     * @throws SQLException
     */
    public Vector getTntPhoneInfos(long companyId, Date terminateDate, Connection pnaConn) throws SQLException {
        // Returns every trackable phone of the company, deleted ones included, ordered by create
        // time then deleted flag; each gets terminateDate as its expiration.
        Vector phones = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        Connection conn = null;
        Connection conn1 = null;
        if (companyId < 0) {
            return phones;
        }
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
            }
            conn = (pnaConn != null) ? pnaConn : conn1;
            // Joins tn_login for the phone number, which is the login name.
            strSql = "select l.login_name, t.user_id, t.create_time, t.deleted, t.product_type_id, t.delete_time from tn_login l, ";
            strSql += "tnp_trackable t where l.user_id=t.user_id and t.company_id=";
            strSql += companyId;
            strSql += " order by create_time,deleted";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            while (rs.next()) {
                TntPhoneInfo phoneInfo = new TntPhoneInfo();
                phoneInfo.setCompanyId(companyId);
                phoneInfo.setTntPhoneNum(rs.getString("login_name"));
                phoneInfo.setSignupDate(rs.getDate("create_time"));
                phoneInfo.setIsDeleted((rs.getInt("deleted") == 1));
                phoneInfo.setTntProductType(rs.getLong("product_type_id"));
                phoneInfo.setUserId(rs.getLong("user_id"));
                phoneInfo.setDeleteTime(rs.getDate("delete_time"));
                // Every phone gets the same expiration, the date the caller passed in.
                phoneInfo.setExpirationDate(terminateDate);
                phones.add(phoneInfo);
            }

        } catch (SQLException e) {
            DbUtil.logError("BillingManager::fetchPhoneInfos, " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(null, stmt, rs);
            if (conn1 != null) {
                DbUtil.cleanUp(conn1);
            }
        }
        return phones;
    }

    /**
     * Fetch the company profile by user id or company id
     * @param userId
     * @param companyId
     * @param pnaConn
     * @return the profile, or null if none found
     * @throws SQLException
     */
    public TNTBillingProfile getTntBillingProfile(long userId, long companyId, Connection pnaConn) throws SQLException {
        // Fetches the company profile matching either id; only the first row is used, and null
        // comes back when nothing matches.
        TNTBillingProfile profile = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        Connection conn = null;
        Connection conn1 = null;
        // Both ids negative returns null at once; a negative id on one side simply matches nothing
        // there.
        if ( (userId < 0L) && (companyId < 0L)) {
            return profile;
        }
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
            }
            conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "select  COMPANY_ID, ";
            strSql += "	USER_ID,";
            strSql += "	COMPANY_NAME,";
            strSql += "	BILLCUTOFF_DATE,";
            strSql += "	B_ADDRESS_ID,";
            strSql += "	S_ADDRESS_ID,";
            strSql += "	CREATE_TIME ,";
            strSql += "	CONTACT_FIRST_NAME,";
            strSql += "	CONTACT_LAST_NAME,";
            strSql += "	CONTACT_EMAIL,";
            strSql += "	CONTACT_PHONE,";
            strSql += "	CONTACT_FAX ,";
            strSql += "	COMPANY_WEBSITE,";
            strSql += "	NOTES ,";
            strSql += "	CONTACT_TITLE,";
            strSql += "	CONTACT_PREFIX,";
            strSql += "	UPDATE_TIME,";
            strSql += "	COMPANY_TYPE, ";
            strSql += "	BILLING_PARTY_ID, ";
            strSql += "	LAST_BILLING_ID, ";
            strSql += "	INVOICE_SENDING_OPTION ";
            // The or lets callers pass -1 for one id and select by the other.
            strSql += " from tnp_company_profile where user_id =";
            strSql += userId;
            strSql += " or company_id=";
            strSql += companyId;
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            if (rs.next()) {
                profile = new TNTBillingProfile();
                profile.setCompanyId(rs.getLong("COMPANY_ID"));
                profile.setDummyUserId(rs.getLong("USER_ID"));
                profile.setCompanyName(rs.getString("COMPANY_NAME"));
                profile.setBillCutoffDate(rs.getDate("BILLCUTOFF_DATE"));
                profile.setBAddrId(rs.getLong("B_ADDRESS_ID"));
                profile.setSAddrId(rs.getLong("S_ADDRESS_ID"));
                profile.setCreateTime(rs.getDate("CREATE_TIME"));
                profile.setContactfName(rs.getString("CONTACT_FIRST_NAME"));
                profile.setContactlName(rs.getString("CONTACT_LAST_NAME"));
                profile.setContactEmail(rs.getString("CONTACT_EMAIL"));
                profile.setContactPhone(rs.getString("CONTACT_PHONE"));
                profile.setContactFax(rs.getString("CONTACT_FAX"));
                profile.setCompanyWebsite(rs.getString("COMPANY_WEBSITE"));
                profile.setNotes(rs.getString("NOTES"));
                profile.setContactTitle(rs.getString("CONTACT_TITLE"));
                profile.setContactPrefix(rs.getString("CONTACT_PREFIX"));
                profile.setUpdateTime(rs.getDate("UPDATE_TIME"));
                profile.setCompanyType(rs.getString("COMPANY_TYPE"));
                profile.setBillingPartyId(rs.getString("BILLING_PARTY_ID"));
                profile.setLastBillingId(rs.getLong("last_billing_id"));
                profile.setInvoiceSendingOption(rs.getString("INVOICE_SENDING_OPTION"));
            }

        } catch (SQLException e) {
            DbUtil.logError("BillingManager::getTntBillingProfile, " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(null, stmt, rs);
            if (conn1 != null) {
                DbUtil.cleanUp(conn1);
            }
        }
        return profile;
    }

    /**
     * Fetch the company profile with its transactions and phones
     * @param userId
     * @param companyId
     * @param checkDate
     * @return the profile, or null if none found or on error
     */
    public TNTBillingProfile fetchTNTBillingProfile(long userId, long companyId, Date checkDate) {
        // Loads the profile, then its transactions and its phones; errors are logged and whatever
        // was built so far is returned.
        TNTBillingProfile profile = null;
        Connection pnaConn = null;
        if ( (userId < 0L) && (companyId < 0L)) {
            return profile;
        }
        try {
            pnaConn = getConnection();
            // The profile and phone queries share this connection.
            profile = getTntBillingProfile(userId, companyId, pnaConn);
            if (profile != null) {
                // fetchTntTransaction opens its own connection and keys on the user id stored in
                // the profile.
                profile.setTransactions(fetchTntTransaction(profile.getDummyUserId() + ""));
                profile.setAllPhones(getTntPhoneInfos(profile.getCompanyId(), checkDate, pnaConn));
            }
        } catch (SQLException dbE) {
            // Errors are absorbed here, so callers see only a null or partly filled profile.
            DbUtil.logError("BillingManager::fetchTNTBillingProfile, " + dbE);
        }
        finally {
            DbUtil.cleanUp(pnaConn);
        }
        return profile;
    }

/**
 * Class for managing the billing task like posting or inserting transaction...
 * 
 *
 */


	public boolean updatePOStatus(long billingId, int status, Connection pnaConn) throws SQLException {

		// Sets the status of the purchase order for a billing id; true when any row changed.
		Connection conn = null;
		Statement stmt = null;

		String strSql = "";
		boolean isUpdated = false;
		// for auto commit
		Connection conn1 = null;

		// A negative billing id returns false before any connection is borrowed.
		if (billingId < 0) {
			return false;
		}

		try {
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			// The status and billing id are concatenated into the update.
			strSql = "update tn_purchase_order set status_type_id= ";
			strSql += status + ",  update_time=sysdate ";
			strSql += " where billing_id=";
			strSql += billingId;

			stmt = conn.createStatement();

			isUpdated = stmt.executeUpdate(strSql) > 0;
			if (conn1 != null) {
				conn1.commit();
			}

		} catch (SQLException e) {
			if (conn1 != null) {
				DbUtil.logError("BillManager updatePOStatus rollback " + e);
				conn1.rollback();
			}
			DbUtil.logError("BillManagerManager::updatePOStatus, " + e);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			}
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isUpdated;
	}

	public boolean updateTransactionAmount(long billingId, double amount, Connection pnaConn) throws SQLException {
		// Replaces a transaction's amount and stamps update_time; true when any row changed.
		Connection conn = null;
		Statement stmt = null;

		String strSql = "";
		boolean isUpdated = false;
		// for auto commit
		Connection conn1 = null;

		if (billingId < 0) {
			return false;
		}

		try {
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			// The amount is concatenated using Java's double text form.
			strSql = "update tn_transaction set amount= ";
			strSql += amount + ",  update_time=sysdate ";
			strSql += " where billing_id=";
			strSql += billingId;

			stmt = conn.createStatement();

			isUpdated = stmt.executeUpdate(strSql) > 0;
			if (conn1 != null) {
				conn1.commit();
			}

		} catch (SQLException e) {
			if (conn1 != null) {
				DbUtil.logError("BillManager updateTransactionAmount rollback " + e);
				conn1.rollback();
			}
			DbUtil.logError("BillManagerManager::updateTransactionAmount, " + e);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			}
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isUpdated;
	}
	
	public boolean updateTntCompanyType(long companyId, String type, Connection pnaConn) throws SQLException {

		// Sets a company's type, bound through setParam so a null type is stored as SQL null.
		Connection conn = null;
		PreparedStatement stmt = null;

		String strSql = "";
		boolean isUpdated = false;
		// for auto commit
		Connection conn1 = null;

		if (companyId < 0) {
			return false;
		}

		try {
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			strSql = "update tnp_company_profile set company_type= ";
			strSql += "?,  update_time=sysdate ";
			strSql += " where company_id=";
			strSql += companyId;

			stmt = conn.prepareStatement(strSql);
			// setParam binds a null as a VARCHAR null.
			setParam(stmt, 1, type);

			isUpdated = stmt.executeUpdate() > 0;
			if (conn1 != null) {
				conn1.commit();
			}

		} catch (SQLException e) {
			if (conn1 != null) {
				DbUtil.logError("BillManager updateTntCompanyType rollback " + e);
				conn1.rollback();
			}
			DbUtil.logError("BillManagerManager::updateTntCompanyType, " + e);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			}
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isUpdated;
	}

	public boolean updateTntBillingProfile(TNTBillingProfile profile, Connection pnaConn) throws SQLException {
		// Rewrites the editable fields of a company profile; a null profile returns false.
		Connection conn = null;
		PreparedStatement stmt = null;

		String strSql = "";
		boolean isUpdated = false;
		// for auto commit
		Connection conn1 = null;

		if (profile == null) {
			return false;
		}

		try {
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			strSql = "update tnp_company_profile set  ";
			strSql += "COMPANY_NAME= ?, ";
			strSql += "CONTACT_TITLE= ?, ";
			strSql += "CONTACT_PREFIX= ?, ";
			strSql += "CONTACT_FIRST_NAME= ?, ";
			strSql += "CONTACT_LAST_NAME= ?, ";
			strSql += "CONTACT_EMAIL= ?, ";
			strSql += "CONTACT_PHONE= ?, ";
			strSql += "CONTACT_FAX= ?, ";
			strSql += "BILLING_PARTY_ID= ?, ";
			strSql += "COMPANY_TYPE = ?, ";
			strSql += "COMPANY_WEBSITE= ?, ";
			strSql += "NOTES = ?, ";
			strSql += "UPDATE_TIME=sysdate, ";
			strSql += "INVOICE_SENDING_OPTION= ?";
			strSql += " where company_id=";
			strSql += profile.getCompanyId();

			stmt = conn.prepareStatement(strSql);
			setParam(stmt, 1, profile.getCompanyName());
			// Null title, prefix and website are stored as empty strings; other null fields become
			// SQL null through setParam.
			setParam(stmt, 2, (profile.getContactTitle() == null) ? "" : profile.getContactTitle());
			setParam(stmt, 3, (profile.getContactPrefix() == null) ? "" : profile.getContactPrefix());
			setParam(stmt, 4, profile.getContactfName());
			setParam(stmt, 5, profile.getContactlName());
			setParam(stmt, 6, profile.getContactEmail());
			setParam(stmt, 7, profile.getContactPhone());
			setParam(stmt, 8, profile.getContactFax());
			setParam(stmt, 9, profile.getBillingPartyId());
			setParam(stmt, 10, profile.getCompanyType());
			setParam(stmt, 11, (profile.getCompanyWebsite() == null) ? "" : profile.getCompanyWebsite());
			setParam(stmt, 12, profile.getNotes());
			setParam(stmt, 13, profile.getInvoiceSendingOption());

			isUpdated = stmt.executeUpdate() > 0;
			if (conn1 != null) {
				conn1.commit();
			}

		} catch (SQLException e) {
			if (conn1 != null) {
				DbUtil.logError("BillManager updateTntBillingProfile rollback " + e);
				conn1.rollback();
			}
			DbUtil.logError("BillManagerManager::updateTntBillingProfile, " + e);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			}
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isUpdated;
	}

	public boolean updateBillingCutOffDate(long companyId, long transId, Date cutOffDate, Connection pnaConn)
			throws SQLException {
		// Sets the billing cut-off date and the last billing id of a company.
		Connection conn = null;
		Statement stmt = null;

		String strSql = "";
		boolean isUpdated = false;
		// for auto commit
		Connection conn1 = null;

		if (companyId < 0) {
			return false;
		}

		try {
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			// A null cut-off date becomes SQL null.
			strSql = "update tnp_company_profile set billcutoff_date=";
			strSql += formatDate(cutOffDate);
			strSql += " , last_billing_id=" + transId;

			strSql += " where company_id=";
			strSql += companyId;

			stmt = conn.createStatement();

			isUpdated = stmt.executeUpdate(strSql) > 0;
			if (conn1 != null) {
				conn1.commit();
			}

		} catch (SQLException e) {
			if (conn1 != null) {
				DbUtil.logError("BillManager updateBillingCutOffDate rollback " + e);
				conn1.rollback();
			}
			DbUtil.logError("BillManagerManager::updateBillingCutOffDate, " + e);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			}
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isUpdated;

	}

	public boolean updateBillingCutOffDate(long companyId, long transId, Date cutOffDate, double balance,
			Connection pnaConn) throws SQLException {
		// Sets the cut-off date, the last billing id and the pending balance of a company.
		Connection conn = null;
		Statement stmt = null;

		String strSql = "";
		boolean isUpdated = false;
		// for auto commit
		Connection conn1 = null;

		if (companyId < 0) {
			return false;
		}

		try {
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			// The balance is concatenated as a double.
			strSql = "update tnp_company_profile set billcutoff_date=";
			strSql += formatDate(cutOffDate);
			strSql += " , last_billing_id=" + transId;
			strSql += " , balance_pending=" + balance;

			strSql += " where company_id=";
			strSql += companyId;

			System.out.println("updateBillingCutOffDate: " + strSql);
			stmt = conn.createStatement();

			isUpdated = stmt.executeUpdate(strSql) > 0;
			if (conn1 != null) {
				conn1.commit();
			}

		} catch (SQLException e) {
			if (conn1 != null) {
				DbUtil.logError("BillManager updateBillingCutOffDate rollback " + e);
				conn1.rollback();
			}
			DbUtil.logError("BillManagerManager::updateBillingCutOffDate, " + e);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			}
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isUpdated;

	}

	public boolean updateBillingCutOffDate(long companyId, Date cutOffDate, double balance, Connection pnaConn)
			throws SQLException {
		// Sets last_billcutoff_date and the pending balance, without a billing id.
		Connection conn = null;
		Statement stmt = null;

		String strSql = "";
		boolean isUpdated = false;
		// for auto commit
		Connection conn1 = null;

		if (companyId < 0) {
			return false;
		}

		try {
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			// Writes last_billcutoff_date, not billcutoff_date as the other two forms do.
			strSql = "update tnp_company_profile set last_billcutoff_date=";
			strSql += formatDate(cutOffDate);
			strSql += " , balance_pending=" + balance;

			strSql += " where company_id=";
			strSql += companyId;

			System.out.println("updateBillingCutOffDate: " + strSql);
			stmt = conn.createStatement();

			isUpdated = stmt.executeUpdate(strSql) > 0;
			if (conn1 != null) {
				conn1.commit();
			}

		} catch (SQLException e) {
			if (conn1 != null) {
				DbUtil.logError("BillManager updateBillingCutOffDate rollback " + e);
				conn1.rollback();
			}
			DbUtil.logError("BillManagerManager::updateBillingCutOffDate, " + e);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignore) {
				}
			}
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isUpdated;

	}

	/**
	 * Select transactions and the corresponding purchased products from the
	 * databse
	 * 
	 * @param strUserID User ID to retrieve only transactions for the specified user
	 * @return
	 * @throws SQLException
	 */
	public Vector fetchTntTransaction(String strUserID) throws SQLException {

		// Loads a user's transactions with payment status and update time from their purchase
		// orders, then each transaction's products.
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;

		String strSql = "";
		try {
			conn = getConnection();
			// The (+) outer join keeps transactions that have no purchase order. For those, getInt
			// gives 0 for the null status and the transaction keeps its own update time.
			strSql = "select t.*, nvl(po.update_time, t.update_time) po_update_time, po.status_type_id from tn_transaction t, tn_purchase_order po "
					+ "where t.billing_id=po.billing_id(+) " + "and t.user_id = ?";

			pstmt = conn.prepareStatement(strSql);
			setParam(pstmt, 1, strUserID);
			rs = pstmt.executeQuery();

			Vector v = new Vector();
			while (rs.next()) {

				Transaction t = getTransaction(rs);
				if (t != null) {
					// Get the status
					t.setPaymentStatus(rs.getInt("status_type_id"));
					t.setUpdateTime(rs.getDate("po_update_time"));
					v.addElement(t);
				}
			}
			// One product query per transaction on a second statement, as in fetchTransaction.
			stmt = conn.createStatement();
			for (int i = 0; i < v.size(); i++) {
				Transaction t = (Transaction) v.elementAt(i);

				strSql = "select * from tn_product where billing_id = " + t.getBillingID();
				rs = stmt.executeQuery(strSql);

				while (rs.next()) {
					Product p = getProduct(rs);
					if (p != null) {
						t.getProducts().addElement(p);
					}
				}

			}
			return v;
		} catch (SQLException e) {
			DbUtil.logError("BillingManager::fetchTransaction, " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception ignore) {
				}
			}
			DbUtil.cleanUp(conn, stmt, rs);
		}

	}

	/**
	 * Insert a purchase order for the given billing transaction using the
	 * company's billing profile
	 * 
	 * @param profile
	 * @param transId
	 * @return
	 * @throws SQLException
	 */
	public boolean logPurchaseOrder(com.belrebex.db.billing.TNTBillingProfile profile, long transId)
			throws SQLException {

		// Inserts a purchase order with status 1 for a transaction, taking the company and contact
		// fields from the profile.
		Connection conn = null;
		PreparedStatement pstmt = null;

		String strSql = "";
		boolean isInserted = false;
		// A null profile or a billing id below 1 returns false before any connection is borrowed.
		if (profile == null || transId < 1) {
			return isInserted;
		}

		try {

			conn = getConnection();

			strSql = "insert into TN_PURCHASE_ORDER ";
			strSql += "(PURCHASE_ORDER_ID,TAX_ID,COMPANY_NAME,REF_PO_NUMBER,BILLING_ID,CONTACT_NAME,CONTACT_EMAIL,";
			strSql += " CONTACT_PHONE,CONTACT_FAX,COMPANY_WEBSITE,STATUS_TYPE_ID,CREATE_TIME\t) ";
			strSql += "values ( ";
			strSql += "PURCHASE_ORDER_ID_seq.nextVal, ";
			// Tax id, reference number and website are stored as single spaces.
			strSql += "' ', ";
			strSql += "?, ";
			strSql += "' ', ";
			strSql += transId + ", ";

			strSql += "?, ";
			strSql += "?, ";
			strSql += "?, ";
			strSql += "?, ";
			strSql += "' ', ";

			strSql += "1, ";
			strSql += " sysdate)";

			DbUtil.logSelect("BillingManager::logPurchaseOrder, " + strSql);
			pstmt = conn.prepareStatement(strSql);
			setParam(pstmt, 1, profile.getCompanyName());
			// The contact name is first name, space, last name; a missing first name becomes the
			// text null in front of the last name.
			setParam(pstmt, 2, profile.getContactfName() + " " + profile.getContactlName());
			setParam(pstmt, 3, profile.getContactEmail());
			setParam(pstmt, 4, profile.getContactPhone());
			setParam(pstmt, 5, profile.getContactFax());
			if (1 == pstmt.executeUpdate()) {
				isInserted = true;
			}

		} catch (SQLException e) {

			DbUtil.logError("BillingManager::logPurchaseOrder, " + e);
			DbUtil.logError(strSql);
			throw e;

		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception ignore) {
				}
			}
			DbUtil.cleanUp(conn);
		}

		return isInserted;
	}

	/**
	 * Binds a null as a VARCHAR null so a null value gets an explicit SQL type, and any other
	 * value through setObject.
	 */
	private static void setParam(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setObject(index, value);
		}
	}

	/**
	 * Update the expiration date of single telephony product
	 * 
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public boolean expireBillingforSinglePhone(long userId, java.util.Date createTime, java.util.Date terminateDate,
			Connection pnaConn) throws SQLException {

		// Expires one user's unrefunded tnt_ plan products from transactions created on the same
		// calendar day as createTime; true when any row changed.
		Statement stmt = null;
		String strSql = "";

		Connection conn = null;
		// for transaction
		Connection conn1 = null;

		boolean isCancelled = false;

		// A negative user id returns false before any connection is borrowed.
		if (userId < 0) {
			return false;
		}
		try {
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			strSql = "update tn_product set is_refunded=1, expiration_date= ";
			strSql += formatDate(terminateDate) + ", ";
			strSql += "update_time=sysdate";
			strSql += " where is_refunded=0 and product_code in ";
			strSql += "('tnt_3011', 'tnt_2011', 'tnt_1011', 'tnt_3101', 'tnt_2101', 'tnt_1101', 'tnt_4011', 'tnt_4101')";
			strSql += " and billing_id in (select billing_id from tn_transaction where user_id=";
			// trunc on both sides compares whole days, so any time on that day matches.
			strSql += userId + " and trunc(create_time)=trunc(" + formatDate(createTime) + ")";
			strSql += ")";

			stmt = conn.createStatement();
			// Like the other updates, this commits or rolls back only a connection opened here.
			if (stmt.executeUpdate(strSql) > 0) {
				isCancelled = true;
				stmt.close();
				commit(conn1);
			} else {
				isCancelled = false;
				stmt.close();
				rollback(conn1);
			}
		} catch (SQLException e) {
			DbUtil.logError("BillManager rollback cancell billingforTNTphone" + e);
			rollback(conn1);
			throw e;
		} finally {
			DbUtil.cleanUp(null, stmt, null);
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isCancelled;
	}

/**********************************************************
 * BillingManager manages all billing related information
 * in the database. It is database and database connection
 * platform specific.
 ***********************************************************/

    /**
    * Add a new product to a user
    *
    * @param userId            UserID
    * @param prod              User product object
    * @param pnaConn           connection
    *
    * @return isUpdated        TRUE or FALSE
    * @exception SQLException
    */
    public boolean addUserProduct(long userId, Product prod,
                                  Connection pnaConn) throws SQLException {
        // Inserts a TN_USER_PRODUCT row with num_trips 0 on the caller's or a private connection;
        // a negative user id or a null product returns false.
        Statement stmt = null;
        String strSql = "";
        boolean isUpdated = false;
        Connection conn1 = null;
        Connection conn = null;
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("addUserProduct");

        // Checked before any connection is borrowed.
        if ((userId < 0) || (prod == null)) {
            return false;
        }

        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }

            Date startDate = prod.getStartDate();
            Date endDate = prod.getExpirationDate();
            //If this product has ppu limit, the end date is one month after the start date.
            if (prod.getPPULimit() > 0) {
                // A product with a positive PPU limit ends one calendar month after its start, and
                // needs a start date. Example: a start on 31 January ends on the last day of
                // February.
                Calendar end = Calendar.getInstance();
                end.setTime(startDate);
                end.add(Calendar.MONTH, 1);
                endDate = end.getTime();
            }

            conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "insert into TN_USER_PRODUCT (";
            strSql += "USER_PRODUCT_ID, ";
            strSql += "USER_ID, ";
            strSql += "PRODUCT_ID, ";
            strSql += "PRODUCT_CODE, ";
            strSql += "PPU_LIMIT, ";
            strSql += "START_DATE, ";
            strSql += "END_DATE, ";
            strSql += "NUM_TRIPS, ";
            strSql += "PRODUCT_END_DATE, ";
            strSql += "REFILL_IND ) values (";

            strSql += "USER_PRODUCT_ID_seq.nextVal, ";
            strSql += userId + ", ";
            strSql += prod.getProductID() + ", ";
            strSql += DbUtil.toValue(prod.getProductCode()) + ", ";
            strSql += prod.getPPULimit() + ", ";
            strSql += formatDate(startDate) + ", ";
            strSql += formatDate(endDate) + ", ";
            strSql += "0, "; // NUM_TRIPS
            // product_end_date keeps the product's own expiration even when END_DATE was shortened
            // above.
            strSql += formatDate(prod.getExpirationDate()) + ", ";
            strSql += (prod.isRefill() ? 1 : 0);
            strSql += ")";

            cli.addData("Query", strSql);

            stmt = conn.createStatement();
            isUpdated = stmt.executeUpdate(strSql) > 0;
            stmt.close();

            cli.setState("2");

            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            if (conn1 != null) {
                DbUtil.logError("BillManager addUserProduct rollback " + e);
                conn1.rollback();
            }
            DbUtil.logError("BillManagerManager::addUserProduct, " + e);
            cli.setStatus(e);
            throw e;
        } finally {
            if (conn1 != null) { DbUtil.cleanUp(conn1); }
            cli.complete();
        }

        return isUpdated;
    }

    /**
    * Remove a user product (by expire it)
    *
    * @param userId             UserId
    * @param prodId             Product id
    * @param pnaConn            connection
    *
    * @return isUpdated      TRUE or FALSE
    * @exception SQLException
    */
    public boolean expireUserProduct(long userId, long prodId,
                                     Connection pnaConn) throws SQLException {
        // Ends the user's rows for one product now, setting both end columns from the database
        // clock.
        Statement stmt = null;
        String strSql = "";
        boolean ifUpdated = false;
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("expireUserProduct");
        Connection conn1 = null;

        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }

            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            // Both end columns get sysdate.
            strSql = "update TN_USER_PRODUCT set END_DATE=sysdate, PRODUCT_END_DATE=sysdate";
            strSql += " where user_id=";
            strSql += userId + " and product_id=";
            strSql += prodId;

            stmt = conn.createStatement();
            cli.addData("Query", strSql);

            ifUpdated = stmt.executeUpdate(strSql) > 0;
            stmt.close();
            cli.setState("2");
            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            if (conn1 != null) {
                DbUtil.logError("BillManager expireUserProduct rollback " + e);
                conn1.rollback();
            }
            DbUtil.logError("BillManagerManager::expireUserProduct " + e);
            DbUtil.logError(strSql);
            cli.setStatus(e);
            throw e;
        } finally {
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception e) {}
            if (conn1 != null) { DbUtil.cleanUp(conn1); }
            cli.complete();
        }

        return ifUpdated;
    }

    /**
    * Update a user product (dates)
    *
    * @param userId             UserId
    * @param prod               User product object
    * @param pnaConn            connection
    *
    * @return isUpdated      TRUE or FALSE
    * @exception SQLException
    */
    public boolean updateUserProduct(long userId, Product prod,
                                     Connection pnaConn) throws SQLException {
        // Rewrites end, product end and start dates of the user's rows for one product; a null
        // product returns false.
        Statement stmt = null;
        String strSql = "";
        boolean ifUpdated = false;
        Connection conn1 = null;
        if (prod == null) {
            return ifUpdated;
        }
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("updateUserProduct");

        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }

            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "update TN_USER_PRODUCT set ";
            strSql += " END_DATE=" + formatDate(prod.getExpirationDate());
            strSql += ", PRODUCT_END_DATE=" +
                    formatDate(prod.getExpirationDate());
            // A null start date becomes SQL null.
            strSql += ", start_date= " + formatDate(prod.getStartDate());
            strSql += " where user_id=";
            strSql += userId + " and product_id=";
            strSql += prod.getProductID();

            stmt = conn.createStatement();
            cli.addData("Query", strSql);

            ifUpdated = stmt.executeUpdate(strSql) > 0;
            stmt.close();
            cli.setState("2");

            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            if (conn1 != null) {
                DbUtil.logError("BillManager expireUserProduct rollback " + e);
                conn1.rollback();
            }
            DbUtil.logError("BillManagerManager::expireUserProduct " + e);
            cli.setStatus(e);
            throw e;
        } finally {
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception e) {}
            if (conn1 != null) { DbUtil.cleanUp(conn1); }
            cli.complete();
        }

        return ifUpdated;
    }

    /**
    * Fetch the products of a user
    *
    * @param userId        UserId
    * @param pnaConn       connection
    *
    * @return uProds       UserProduct objects
    * @exception SQLException
    */
    public Vector fetchUserProduct(long userId,
                                   Connection pnaConn) throws SQLException {
        // Loads a user's TN_USER_PRODUCT rows as UserProduct objects; loginUserForTNServer stores
        // this list on the user and checks its current product.
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        Vector uProds = new Vector();
        Connection conn1 = null;

        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("fetchUserProduct");

        try {
            if (pnaConn == null) {
                conn1 = getConnection();
            }

            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "select USER_PRODUCT_ID,USER_ID, PRODUCT_ID, PRODUCT_CODE,PPU_LIMIT,";
            strSql += " START_DATE,END_DATE,NUM_TRIPS,PRODUCT_END_DATE, REFILL_IND FROM TN_USER_PRODUCT ";
            strSql += " where user_id=";
            strSql += userId;
            // Ordered by end date, then refill indicator.
            strSql += " order by end_date, refill_ind";

            stmt = conn.createStatement();
            cli.addData("Query", strSql);
            rs = stmt.executeQuery(strSql);
            while (rs.next()) {
                UserProduct up = new UserProduct();
                up.setUserId(rs.getLong("user_id"));
                up.setUserProductId(rs.getLong("user_product_id"));
                up.setProductId(rs.getLong("product_id"));
                up.setProductCode(rs.getString("product_code"));
                // Timestamps keep the time of day, unlike the getDate reads elsewhere.
                up.setEndDate(rs.getTimestamp("end_date"));
                up.setStartDate(rs.getTimestamp("start_date"));
                up.setPpuLimit(rs.getInt("ppu_limit"));
                up.setNumTrips(rs.getInt("num_trips"));
                up.setProductEndDate(rs.getTimestamp("product_end_date"));
                up.setIsRefill(rs.getInt("refill_ind") == 1);

                if (up != null) {
                    uProds.addElement(up);
                }
            }

            stmt.close();
            rs.close();
            cli.setState("2");
        } catch (SQLException e) {
            DbUtil.logError("BillManagerManager::fetchUserProduct " + e);
            DbUtil.logError(strSql);
            cli.setStatus(e);
            throw e;
        } finally {
            DbUtil.cleanUp(null, stmt, rs);
            if (conn1 != null) { DbUtil.cleanUp(conn1); }
            cli.complete();
        }

        return uProds;
    }

    /**
    * Fetch the products of a user, with share address data
    *
    * @param userId        UserId
    * @param pnaConn       connection
    *
    * @return uProds       NewUserProduct objects
    * @exception SQLException
    */
    public Vector fetchNewUserProduct(long userId,
                                      Connection pnaConn) throws SQLException {
        // Same rows as fetchUserProduct, plus the share-address limit and trip count, as
        // NewUserProduct objects.
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        Vector uProds = new Vector();
        Connection conn1 = null;

        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("fetchNewUserProduct");

        try {
            if (pnaConn == null) {
                conn1 = getConnection();
            }

            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "select USER_PRODUCT_ID,USER_ID, PRODUCT_ID, PRODUCT_CODE,PPU_LIMIT,";
            strSql += " START_DATE,END_DATE,NUM_TRIPS,PRODUCT_END_DATE,REFILL_IND,SHARE_ADDRESS_LIMIT,SHARE_ADDRESS_NUM_TRIPS FROM TN_USER_PRODUCT ";
            strSql += " where user_id=";
            strSql += userId;
            strSql += " order by end_date, refill_ind";

            stmt = conn.createStatement();
            cli.addData("Query", strSql);
            rs = stmt.executeQuery(strSql);
            while (rs.next()) {
                NewUserProduct up = new NewUserProduct();
                up.setUserId(rs.getLong("user_id"));
                up.setUserProductId(rs.getLong("user_product_id"));
                up.setProductId(rs.getLong("product_id"));
                up.setProductCode(rs.getString("product_code"));
                up.setEndDate(rs.getTimestamp("end_date"));
                up.setStartDate(rs.getTimestamp("start_date"));
                up.setPpuLimit(rs.getInt("ppu_limit"));
                up.setNumTrips(rs.getInt("num_trips"));
                up.setProductEndDate(rs.getTimestamp("product_end_date"));
                up.setIsRefill(rs.getInt("refill_ind") == 1);
                // The two share-address columns read 0 when null.
                up.setShareAddressLimit(rs.getInt("SHARE_ADDRESS_LIMIT"));
                up.setShareAddressNumTrips(rs.getInt("SHARE_ADDRESS_NUM_TRIPS"));
                
                if (up != null) {
                    uProds.addElement(up);
                }
            }

            stmt.close();
            rs.close();
            cli.setState("2");
        } catch (SQLException e) {
            DbUtil.logError("BillManagerManager::fetchNewUserProduct " + e);
            DbUtil.logError(strSql);
            cli.setStatus(e);
            throw e;
        } finally {
            DbUtil.cleanUp(null, stmt, rs);
            if(conn1 != null) DbUtil.cleanUp(conn1);
            cli.complete();
        }

        return uProds;
    }
    
    /**
     * Insert the payment log data into database.
     *
     * @param paymentLog   The payment log Object.
     * @param pnaConn      connection
     *
     * @return true if a row was inserted
     */
    public boolean addPaymentLog(TNTPaymentLog paymentLog,
                                 Connection pnaConn) throws SQLException {
        // Inserts a company payment log; a null log returns false, and a private connection is
        // committed.
        Statement stmt = null;
        String strSql = "";
        boolean ifInserted = false;
        Connection conn1 = null;

        if (paymentLog == null)
            return false;

        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }

            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            strSql =
                    "insert into TNP_COMPANY_PAYMENT_LOG (payment_log_id, company_id, amount, create_time, payment_method, note)";
            strSql += "values (";
            // The payment log id comes from the caller, not from a sequence.
            strSql += paymentLog.getPaymentLogId() + ",";
            strSql += paymentLog.getCompanyId() + ",";
            strSql += paymentLog.getAmount() + ",";
            strSql += "sysdate,";
            strSql += DbUtil.toValue(paymentLog.getPaymentMethod()) + ",";
            strSql += DbUtil.toValue(paymentLog.getNote());
            strSql += ")";

            stmt = conn.createStatement();
            ifInserted = stmt.executeUpdate(strSql) > 0;

            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            if (conn1 != null) {
                DbUtil.logError("BillManager rollback " + e);
                conn1.rollback();
            }
            DbUtil.logError("BillManagerManager::addPaymentLog, " + e);
            throw e;
        } finally {
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            if (conn1 != null) { DbUtil.cleanUp(conn1); }
        }

        return ifInserted;
    }

    /**
   * Fetch payment logs for a company
   *
   * @param compId            Company ID
   * @param pnaConn           connection
   *
   * @return uProds           Payment log objects
   * @exception SQLException
   */
    public Vector fetchPaymentLogs(long compId,
                                   Connection pnaConn) throws SQLException {
        // Loads a company's payment logs, oldest first.
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        Vector uProds = new Vector();
        Connection conn1 = null;

        try {
            if (pnaConn == null) {
                conn1 = getConnection();
            }

            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "select payment_log_ID,company_ID, amount, create_time,payment_method,";
            strSql += " note FROM tnp_company_payment_log ";
            strSql += " where company_id=";
            strSql += compId;
            // Ordered by create time.
            strSql += " order by create_time";

            stmt = conn.createStatement();
            System.out.println("fetchpaymentLogs: " + strSql);
            rs = stmt.executeQuery(strSql);
            while (rs.next()) {
                TNTPaymentLog up = new TNTPaymentLog();

                up.setPaymentLogId(rs.getLong("payment_log_id"));
                up.setCompanyId(rs.getLong("company_id"));
                up.setAmount(rs.getDouble("amount"));
                up.setPayDate(rs.getDate("create_time"));
                up.setPaymentMethod(rs.getString("payment_method"));
                up.setNote(rs.getString("note"));

                if (up != null) {
                    uProds.addElement(up);
                }
            }

            stmt.close();
            rs.close();
        } catch (SQLException e) {
            DbUtil.logError("BillManagerManager::fetchPaymentLogs " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(null, stmt, rs);
            if (conn1 != null) { DbUtil.cleanUp(conn1); }
        }

        return uProds;
    }

    /**
   * Testing the Bill Service functionality
   */
    public static void main(String[] args) {
        // Manual check against a live database: loads one company's billing profile, prints its
        // transactions and phone charges, and compares invoiced and computed amounts.
        System.out.println("----- Start DB Testing ------");

        BillingManager bm = new BillingManager();
        Vector phones = new Vector();
        Vector allPhones = null;
        Vector dups = null;
        ServiceUser tntUser = null;
        Vector codes = null;

        double invoicedAmount = 0.0;
        double appraisedAmount = 0.0;
        double activationFee = 0;
        TNTBillingProfile profile = null;
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

        try {

            // Both ids are passed, and the profile matches either of them.
            profile = bm.fetchTNTBillingProfile(132283, 5902,
                                                Calendar.getInstance().getTime());

            Vector trans = null;
            if (profile != null) {
                System.out.println(profile.toString());
                trans = profile.getTransactions();
                allPhones = profile.getAllPhones();
                phones = profile.getPhones();
                dups = profile.getDupPhones();
            }

            if (trans != null) {
                for (int i = 0; i < trans.size(); i++) {
                    Transaction t = (Transaction)trans.elementAt(i);
                    if (t != null) {
                        System.out.println("invoice #:    10" +
                                           t.getBillingID());
                        System.out.println("Transaction Id:  " +
                                           t.getTransID());
                        System.out.println("Amount:   $" + t.getAmount());
                        System.out.println("Transaction Date: " +
                                           df.format(t.getCreateTime()));
                        System.out.println("Transaction details:  ");
                        System.out.println("Payment Status: " +
                                           t.getPaymentStatus());
                        invoicedAmount += t.getAmount();

                        Vector prods = t.getProducts();
                        for (int j = 0; prods != null && j < prods.size();
                             j++) {
                            Product p = (Product)prods.elementAt(j);
                            System.out.println("Product Code: " +
                                               p.getProductCode() +
                                               "       " + "Period: " +
                                               df.format(p.getStartDate()) +
                                               " To " +
                                               df.format(p.getExpirationDate()) +
                                               "      " + "Price: " +
                                               p.getPrice() + "       " +
                                               "Quantity: " + p.getQuantity() +
                                               "       " + "Is Refunded: " +
                                               p.getIsRefunded() + "       " +
                                               "Affiliate: " + p.getAffiliateId());
                        }
                    }
                }
            }

            // Phones are loaded a second time with a null connection, so getTntPhoneInfos opens
            // its own.
            phones = bm.getTntPhoneInfos(5902,
                                         Calendar.getInstance().getTime(), null);
            for (int k = 0; phones != null && k < phones.size(); k++) {
                TntPhoneInfo ph = (TntPhoneInfo)phones.elementAt(k);
                if (ph != null) {
                    System.out.println(ph.getTntPhoneNum() + "     " +
                                       df.format(ph.getSignupDate()) +
                                       "     " + df.format(ph.getExpirationDate()) +
                                       "       " + ph.isDeleted() + "      $" +
                                       ph.getCharge() + "     " +
                                       ph.getTntProductCode() + " time   " +
                                       TntPhoneInfo.getTimePeriodInMonth(ph.getExpirationDate(),
                            ph.getSignupDate()));
                    appraisedAmount += ph.getCharge();
                }
            }

            System.out.println(
                    "--------------------------------------------");
            for (int k = 0; dups != null && k < dups.size(); k++) {
                TntPhoneInfo ph = (TntPhoneInfo)dups.elementAt(k);
                if (ph != null) {

                    System.out.println(ph.getTntPhoneNum() + "     " +
                                       df.format(ph.getSignupDate()) +
                                       "     " + df.format(ph.getExpirationDate()) +
                                       "       " + ph.isDeleted() + "      $" +
                                       ph.getCharge() + "     " +
                                       ph.getTntProductCode() + " time   " +
                                       TntPhoneInfo.getTimePeriodInMonth(ph.getExpirationDate(),
                            ph.getSignupDate()));
                    appraisedAmount += ph.getCharge();
                }
            }

            if (phones != null) {
                // The activation fee is 19.99 per phone in the list.
                activationFee = phones.size() * 19.99; //Always 19.99
            }
            System.out.println("Activation fee:     $" + activationFee);
            System.out.println("InvoiceAmount:   $" + invoicedAmount);
            System.out.println("appraisedAmount:     $" +
                               (appraisedAmount + activationFee));
            // The amount still due is computed charges plus activation fees minus the invoiced
            // total.
            System.out.println("Need to be charged amount: $" +
                               (appraisedAmount + activationFee -
                                invoicedAmount));

            System.out.println("Credit Issued: " + profile.getCreditIssued());
            System.out.println("AllPhone size: " +
                               profile.getAllPhones().size());
            System.out.println("dupsPhone size: " + profile.getDupPhones().size());
            System.out.println("realPhone size: " + profile.getPhones().size());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("----- Done DB Testing ------");
    }
}
