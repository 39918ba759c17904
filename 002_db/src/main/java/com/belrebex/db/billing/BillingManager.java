package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManagerImpBase;
import com.belrebex.db.address.AddressInfo;
import com.belrebex.db.user.UserManagerImp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Manages billing interactions, users, transactions.
 */
public class BillingManager {

	public static final int USER_PIN_LENGTH = 4;
	public static final int EQ_PIN_LENGTH = 4;

	/**
	 * Each flag is a separate bit, so flags can be combined with | and tested with &.
	 */
	public static final int  BITMAP_TELENAV 			= 0x00000001;
	public static final int  BITMAP_TELENAV_FREE_TRIAL	= 0x00000002;
	public static final int  BITMAP_TELENAV_NXB			= 0x00000004;
    
    public static final int  BITMAP_CANCELLED			= 0x08000000;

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
	
	private static int loginUserCurCount = 0;
	
	private static long loginUserTotalCount = 1;

    protected static final int FREE_TRIAL = 1;
    protected static final int CSR_CREDIT = 2;

    protected String getOrderNumber(int orderType) {
        switch (orderType) {
            case FREE_TRIAL:
                return "Free Trial";
            case CSR_CREDIT:
                return "CSR credit";
            default:
                // Any type other than FREE_TRIAL or CSR_CREDIT gives null.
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
		Connection conn = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addUserAndBillingTransaction");

		try {
			conn = getConnection();
			// Only add the billing transaction if the add user is successful.
			if(addUser(user, conn)) {
				transaction.setUserID(user.getUserId());
				// The same connection is passed down, so addUser does not commit. The user, its
				// address info and the billing transaction commit or roll back together here.
				addBillingTransaction(transaction, conn);
			}
			
			// Always commit.
			conn.commit();
			return true;
		} 
		catch (SQLException e) {
			if (conn != null) {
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
		return addUser(user, null);
	}
	/**
	 * Adds the user's demographics.
	 * 
	 * @return true if the add is successful and false otherwise.
	 * @throws SQLException if there is an error accessing the database
	 */
	public boolean addUser(ServiceUser user, Connection conn) throws SQLException {
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addUser");
		if (user == null) {
			cli.addData("Result", "user is null");
			cli.setStatus("1");
			cli.complete();
			return false;
		}
		Connection conn1 = null;
		String strSql = "";
		boolean autoCommit = true;
		// A caller-supplied connection is left to the caller to commit or roll back. Only a
		// connection opened here is committed, rolled back and restored.
		if (conn == null) {
		    conn1 = getConnection();
	        autoCommit = conn1.getAutoCommit();
	        conn1.setAutoCommit(false);
		}

		try {
			// Overwrites any user type the caller set.
			user.setUserTypeId(2);
			
			UserManagerImp mgr = new UserManagerImp();
			long newUid = mgr.addUser(user.getLogin(), "", "", 
			        user.getEmail(), user.getUserTypeId(), 
                    user.getCarrierId(), user.getDeviceId() , (conn!=null?conn:conn1));
			
			cli.addData("New UserId", newUid+"");
			// A non-positive id means no user was created. No address info is added and false is
			// returned.
			if (newUid > 0) {
				user.setUserId(newUid);
				AddressInfo addrInfo = new AddressInfo();
				addrInfo.setUserId(newUid);
				addrInfo.setUserInd(true);
				addrInfo.setFirstName(user.getFirstName());
				addrInfo.setLastName(user.getLastName());
				addrInfo.setMiddleName(user.getMiddleName());
				addrInfo.setEmail(user.getEmail());
				// The one email fills both email fields.
				addrInfo.setEmail2(user.getEmail());

				AbManagerImpBase abMgr = new AbManagerImpBase();
				long addressInfoId = abMgr.addAddressInfo(conn!=null?conn:conn1, addrInfo);
				
				cli.addData("AddressInfoId", addressInfoId+"");

				// The commit happens before addressInfoId is checked, so a user row added here
				// stays even when false is returned.
				if (conn1 != null) {
					conn1.commit();
				}
				
				cli.complete();
				return addressInfoId > 0;
			}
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
                // Puts back the auto-commit mode read before it was turned off.
                conn1.setAutoCommit(autoCommit);
            }

			DbUtil.cleanUp(conn1);
	        cli.complete();
		}
		return false;
	}
	public boolean updatePassword(long lUserId, String pwd) throws SQLException {
		UserManagerImp mgr = new UserManagerImp();
		return mgr.changePasswordFor(lUserId, pwd);
	}
	public boolean updateActiveId(long lUserId, String activeId, Connection conn) throws SQLException {
		Connection conn1 = null;
		PreparedStatement stmt = null;
		String strSql = "";
    	CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateActiveId");
		try {
			if (conn == null) {
				conn1 = getConnection();
				conn1.setAutoCommit(false);
			}
			strSql = "update tn_user ";

			strSql += "set active_ind = ?, ";
			strSql += "update_time = sysdate ";
			strSql += "where user_id = " + lUserId;

			cli.addData("Query", strSql);
			stmt = (conn!=null?conn:conn1).prepareStatement(strSql);
			stmt.setString(1, activeId);
			// True only when exactly one tn_user row matched lUserId.
			return 1 == stmt.executeUpdate();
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
			// tn_user is joined only when a name or email filter is given. Otherwise only tn_login
			// is read, and with no account either every login's user id is returned.
			if((strFirstName != null && strFirstName.trim().length() != 0)
					|| (strLastName != null && strLastName.trim().length() != 0)
					|| (strEmail != null && strEmail.trim().length() != 0)) {
			    // Get the user information and account table information associated with the account information.
				strSql += "select l.user_id ";
				strSql += "from tn_login l, tn_user u ";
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
				// Each filter adds its clause with strPrefix, so the first one starts the where
				// clause and later ones use "and". The join is always last; with only a last name
				// this gives "where u.last_name like ? and u.user_id = l.user_id".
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
			// Parameters are bound with the same tests and in the same order as the clauses were
			// added, so the placeholders line up. Changing one list without the other shifts every
			// binding.
			int i = 1;
			if(strAccount != null && strAccount.trim().length() > 0) {
			    stmt.setString(i++, strAccount + "%");
			}
			if(strFirstName != null && strFirstName.trim().length() > 0) {
			    // Names are upper-cased and email lower-cased, but the account is bound as given.
			    // Every value gets a trailing "%" for a prefix match, so "smi" becomes "SMI%".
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
				// Ids are returned as strings. The vector is empty when nothing matches.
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
		// Case-insensitive, so "FREEPIN" also matches. A null strPin throws NullPointerException.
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
		// The new login is the MIN, "_" and a new pin, so "5551234" becomes "5551234_" followed by
		// the pin. A null strMin throws before any connection is opened.
		StringBuffer min = new StringBuffer(strMin);
		min.append("_" + createNewUserPin(strMin));
		try {
			conn = getConnection();
			// A non-positive id updates nothing and returns false.
			if(lUserId > 0) {
				strSql = "update tn_login ";
				strSql += "set login_name = " + DbUtil.toValue(min.toString()) + " ";
				strSql += "where user_id = " + lUserId;
				cli.addData("Query", strSql);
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
			// A null or empty MIN updates nothing and raises no error. The update count is
			// ignored, so an unknown MIN also passes silently.
			if(strMin != null && strMin.length() > 0) {
				strSql = "update tn_login ";
				strSql += "set eq_password = " + DbUtil.toValue(eqPin) + " ";
				strSql +="where login_name = " + DbUtil.toValue(strMin);
				cli.addData("Query", strSql);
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
		// A null expiration date throws NullPointerException.
		userExpiration.setTime(user.getExpirationDate());
		// Calendar clamps to the month's end, so Dec 31 plus two months is the last day of
		// February. The account is retireable only once that moment is strictly before now.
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
		// Defaults resetEQPin to true.
		return loginUserForTNServer(strMin, strPin, serviceCodes, family, true);
	}
	/**
	 * Given the strMin and strPin authenticate the user for use with the TN server,
	 * with a PPU soft limit of 10.
	 * 
	 * @throws SQLException if there is an error accessing the database
	 */
	public ServiceUser loginUserForTNServer(String strMin, String strPin, Vector serviceCodes, long family, boolean resetEQPin) throws SQLException {
		// Passes a PPU soft limit of 10.
		return loginUserForTNServer(strMin, strPin, serviceCodes, family, resetEQPin, 10);
	}
}
