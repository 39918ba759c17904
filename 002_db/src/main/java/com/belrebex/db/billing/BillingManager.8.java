package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * Reads and writes billing and CSR change records. Each method accepts an optional connection:
 * when it is null the method opens its own with auto-commit off, commits on success, rolls back on
 * SQLException and cleans it up; when given, the caller's connection is used and commit and
 * rollback of the inserts and updates stay with the caller.
 */
public class BillingManager {

    /**
     * Insert the information of a plan change during the CSR process
     * @param addPhone
     * @param pnaConn
     * @return boolean
     * @throws SQLException
     */
    public boolean insertTntCsrPlanChangeDetails(TntPhoneTicketDetails addPhone, Connection pnaConn) throws SQLException {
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
            // Statement.execute returns true only when the first result is a ResultSet; for an
            // insert it yields false, and that value is what the caller receives.
            ifInserted = stmt.execute(strSql);
            stmt.close();
            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            // Rollback happens only on a connection this method opened; with the caller's
            // connection the exception is rethrown and the caller decides.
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
            strSql = "insert into TNT_CSR_PHONE_NUMBER_CHANGE (ticket_id, NEW_PHONE_NUMBER, OLD_PHONE_NUMBER)";
            strSql += "values (";
            strSql += addPhone.getTicketID() + ",";
            strSql += DbUtil.toValue(addPhone.getPhoneNumber()) + ",";
            strSql += DbUtil.toValue(addPhone.getOldPhoneNumber());
            strSql += ")";
            stmt = conn.createStatement();
            System.out.println("insertTntCsrPhoneChangeDetails: "+strSql);
            ifInserted = stmt.execute(strSql);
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
        Statement stmt = null;
        String strSql = "";
        boolean ifInserted = false;
        Connection conn1 = null;
        // A ticket id of 0 returns false without inserting; negative ids are still inserted.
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
            ifInserted = stmt.execute(strSql);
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
	// Every purchase order row carrying the old name is renamed, not just one.
	strSql = "update tn_purchase_order set COMPANY_NAME=";
	strSql += DbUtil.toValue(newCompanyName);
	strSql += " where company_name=";
	strSql += DbUtil.toValue(oldCompanyName);
	stmt = conn.createStatement();
	System.out.println("updatePOCompanyName: "+strSql);
	ifUpdated = stmt.execute(strSql);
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
            // Uses the row count, so true means at least one product row with that billing id and
            // product id was changed.
            isUpdated = (result > 0);
            // State "2" is set only after the update succeeds; on SQLException setStatus records
            // the error, and complete runs in either case.
            cli.setState("2");
            if (conn1 != null) conn1.commit();
        } catch (SQLException e) {
            DbUtil.logError("BillManager rollback updateCurrentService" + e);
            if (conn1 != null) conn1.rollback();
            cli.setStatus(e);
            throw e;
        } finally {
            // The statement is closed here rather than after executing, so it is released on both
            // success and failure; a close failure is ignored.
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
        boolean isTNTActive = false;
        Connection conn = null;
        Statement stmt = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("ifTNTActive");
        Connection conn1 = null;
        try {
            // Read only, so the owned connection is left in its default auto-commit mode.
            if (pnaConn == null) {
                conn1 = getConnection();
            }
            conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "select count(user_id) from tnp_trackable where deleted=0 and user_id=";
            strSql += userId;
            cli.addData("Query", strSql);
            int count = DbUtil.sqlCount(conn, strSql);
            // Only trackables with deleted=0 count as active.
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

    /**
     * Always returns false; both parameters are ignored.
     */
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
        Statement stmt = null;
        String strSql = "";
        boolean isCancelled = false;
        Connection conn1 = null;
        Connection conn = null;
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("expireBillingforPhones");
        // A negative company id returns false without a query; 0 is queried like any other id.
        if (companyId < 0) {
            return false;
        }
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }
            conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "update tn_product set is_refunded=1, expiration_date= ";
            strSql += (formatDate(terminateDate) + ", ");
            strSql += "update_time=sysdate";
            // Only rows with is_refunded=0 are touched, so a second call for the same company
            // matches nothing and returns false.
            strSql += " where is_refunded=0 and product_code in ";
            strSql += "('tnt_3011', 'tnt_2011', 'tnt_1011', 'tnt_3101', 'tnt_2101', 'tnt_1101', 'tnt_4011', 'tnt_4101')";
            // A product is expired when its billing id belongs to a transaction of any user who
            // still has an undeleted trackable in the company.
            strSql += " and billing_id in (select billing_id from tn_transaction where user_id in";
            strSql += " (select user_id from tnp_trackable where deleted=0 and company_id=";
            strSql += companyId;
            strSql += "))";
            cli.addData("Query", strSql);
            stmt = conn.createStatement();
            // Commits or rolls back on conn, which is the caller's connection when one is passed,
            // so any pending work of the caller is committed or undone along with this update.
            // When no row matched, the whole transaction is rolled back and false is returned.
            if (stmt.executeUpdate(strSql) > 0) {
                isCancelled = true;
                stmt.close();
                conn.commit();
            } else {
                isCancelled = false; //no products to cancel or already removed!
                stmt.close();
                conn.rollback();
            }
            cli.setState("2");
        } catch (SQLException e) {
            DbUtil.logError("BillManager rollback cancell billingforTNTphone" + e);
            if (conn != null) {
                conn.rollback();
            }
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
        Vector phones = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        Connection conn = null;
        Connection conn1 = null;
        // A negative company id returns an empty Vector, never null.
        if (companyId < 0) {
            return phones;
        }
        try {
            if (pnaConn == null) {
                conn1 = getConnection();
            }
            conn = (pnaConn != null) ? pnaConn : conn1;
            // Returns every phone of the company, deleted ones included, ordered by creation time
            // and then by the deleted flag.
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
                // Every phone gets the same expiration date, the one passed in, whether deleted or
                // not.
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
        TNTBillingProfile profile = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        Connection conn = null;
        Connection conn1 = null;
        // Null is returned without a query only when both ids are negative; one negative id still
        // queries by the other.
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
            // Matches on user_id or company_id, so one id can be a value that matches no row. Only
            // the first row is read, and with no ordering it is unspecified which row wins when
            // both ids match different profiles.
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
        TNTBillingProfile profile = null;
        Connection pnaConn = null;
        if ( (userId < 0L) && (companyId < 0L)) {
            return profile;
        }
        try {
            // Opened here and passed down, so the profile and phone queries share one connection,
            // which is released in finally.
            pnaConn = getConnection();
            // The profile is assigned before transactions and phones are added, so if a later
            // fetch throws, the exception is only logged and a partly filled profile is returned.
            profile = getTntBillingProfile(userId, companyId, pnaConn);
            if (profile != null) {
                // Transactions are fetched by the profile's USER_ID column, passed as a string.
                profile.setTransactions(fetchTntTransaction(profile.getDummyUserId() + ""));
                profile.setAllPhones(getTntPhoneInfos(profile.getCompanyId(), checkDate, pnaConn));
            }
        } catch (SQLException dbE) {
            DbUtil.logError("BillingManager::fetchTNTBillingProfile, " + dbE);
        }
        finally {
            DbUtil.cleanUp(pnaConn);
        }
        return profile;
    }
}
