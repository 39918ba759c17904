package com.belrebex.db.billing;
import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

/**
 * Class for managing the billing task like posting or inserting transaction...
 * 
 *
 */
public class BillingManager {

	public boolean updatePOStatus(long billingId, int status, Connection pnaConn) throws SQLException {

		Connection conn = null;
		Statement stmt = null;

		String strSql = "";
		boolean isUpdated = false;
		// for auto commit
		Connection conn1 = null;

		// A negative id returns false without touching the database. Zero is passed through to the
		// update.
		if (billingId < 0) {
			return false;
		}

		try {
			// When no connection is passed in, this method opens its own with auto-commit off and
			// alone commits, rolls back and releases it. A caller-supplied connection is used as
			// is and is never committed, rolled back or closed here, so several updates can share
			// one caller transaction.
			if (pnaConn == null) {
				conn1 = this.getConnection();
				conn1.setAutoCommit(false);
			}
			conn = (pnaConn != null) ? pnaConn : conn1;

			strSql = "update tn_purchase_order set status_type_id= ";
			strSql += status + ",  update_time=sysdate ";
			strSql += " where billing_id=";
			strSql += billingId;

			stmt = conn.createStatement();

			// Returns true when at least one row changed. A missing row gives false, not an
			// exception.
			isUpdated = stmt.executeUpdate(strSql) > 0;
			if (conn1 != null) {
				conn1.commit();
			}

		} catch (SQLException e) {
			// Only the connection opened here is rolled back. The exception is always rethrown
			// after logging.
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
			// A null type is stored as NULL.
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
			// UPDATE_TIME takes no placeholder, so INVOICE_SENDING_OPTION is parameter 13. Adding
			// a column means renumbering the setParam calls.
			strSql += "INVOICE_SENDING_OPTION= ?";
			strSql += " where company_id=";
			strSql += profile.getCompanyId();

			stmt = conn.prepareStatement(strSql);
			setParam(stmt, 1, profile.getCompanyName());
			// Title, prefix and website are stored as empty strings when missing. All other null
			// fields are written as NULL.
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

			strSql = "update tnp_company_profile set billcutoff_date=";
			// The text from formatDate is placed directly into the SQL, so it must be a complete
			// date expression.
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

			strSql = "update tnp_company_profile set billcutoff_date=";
			strSql += formatDate(cutOffDate);
			strSql += " , last_billing_id=" + transId;
			strSql += " , balance_pending=" + balance;

			strSql += " where company_id=";
			strSql += companyId;

			// The full SQL, including the balance, is written to standard output on every call.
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

			// This overload writes last_billcutoff_date instead of billcutoff_date and leaves
			// last_billing_id unchanged.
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

		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;

		String strSql = "";
		try {
			conn = getConnection();
			// The (+) outer join keeps transactions that have no purchase order. For those, getInt
			// gives 0 for the null status and getDate gives null.
			strSql = "select t.*, po.update_time, po.status_type_id from tn_transaction t, tn_purchase_order po "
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
					t.setUpdateTime(rs.getDate("update_time"));
					v.addElement(t);
				}
			}
			// Products are loaded only after the transaction result set has been read to the end,
			// with one query per transaction on a second statement.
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

		Connection conn = null;
		PreparedStatement pstmt = null;

		String strSql = "";
		boolean isInserted = false;
		// Unlike the update methods, a transaction id of 0 is also rejected here.
		if (profile == null || transId < 1) {
			return isInserted;
		}

		try {

			conn = getConnection();

			strSql = "insert into TN_PURCHASE_ORDER ";
			strSql += "(PURCHASE_ORDER_ID,TAX_ID,COMPANY_NAME,REF_PO_NUMBER,BILLING_ID,CONTACT_NAME,CONTACT_EMAIL,";
			strSql += " CONTACT_PHONE,CONTACT_FAX,COMPANY_WEBSITE,STATUS_TYPE_ID,CREATE_TIME\t) ";
			strSql += "values ( ";
			// Tax id, reference number and website are stored as a single blank, and every new
			// order starts with status 1.
			strSql += "PURCHASE_ORDER_ID_seq.nextVal, ";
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
			// String concatenation turns a missing first or last name into the text "null", and
			// always inserts a space, so both missing gives "null null".
			setParam(pstmt, 2, profile.getContactfName() + " " + profile.getContactlName());
			setParam(pstmt, 3, profile.getContactEmail());
			setParam(pstmt, 4, profile.getContactPhone());
			setParam(pstmt, 5, profile.getContactFax());
			// Success means exactly one row was inserted.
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

	private static void setParam(PreparedStatement ps, int index, Object value) throws SQLException {
		// A null is bound as a typed VARCHAR null, since setObject cannot infer a type from null.
		// Every other value goes through setObject with its own Java type.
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

		Statement stmt = null;
		String strSql = "";

		Connection conn = null;
		// for transaction
		Connection conn1 = null;

		boolean isCancelled = false;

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
			// Only rows not yet refunded match, so a second call for the same user and day changes
			// nothing, rolls back and returns false.
			strSql += " where is_refunded=0 and product_code in ";
			strSql += "('tnt_3011', 'tnt_2011', 'tnt_1011', 'tnt_3101', 'tnt_2101', 'tnt_1101', 'tnt_4011', 'tnt_4101')";
			strSql += " and billing_id in (select billing_id from tn_transaction where user_id=";
			// Both dates are truncated, so any transaction created on the same calendar day as
			// createTime matches, whatever its time of day.
			strSql += userId + " and trunc(create_time)=trunc(" + formatDate(createTime) + ")";
			strSql += ")";

			stmt = conn.createStatement();
			// Unlike the other updates, this commits or rolls back whichever connection is in use,
			// including one passed in by the caller, so that caller's earlier pending work is
			// finished here too.
			if (stmt.executeUpdate(strSql) > 0) {
				isCancelled = true;
				// The statement is closed before the commit or rollback. The finally block cleans
				// it up again.
				stmt.close();
				conn.commit();
			} else {
				isCancelled = false;
				stmt.close();
				conn.rollback();
			}
		} catch (SQLException e) {
			DbUtil.logError("BillManager rollback cancell billingforTNTphone" + e);
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			DbUtil.cleanUp(null, stmt, null);
			if (conn1 != null) {
				DbUtil.cleanUp(conn1);
			}
		}

		return isCancelled;
	}

}
