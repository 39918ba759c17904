package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**********************************************************
 * BillingManager manages all billing related information
 * in the database. It is database and database connection
 * platform specific.
 ***********************************************************/

public class BillingManager {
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
        Statement stmt = null;
        String strSql = "";
        boolean isUpdated = false;
        Connection conn1 = null;
        Connection conn = null;
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("addUserProduct");

        // A negative user id or a null product returns false before any connection is opened. A
        // user id of 0 passes.
        if ((userId < 0) || (prod == null)) {
            return false;
        }

        try {
            // When no connection is passed in, this method owns one. Auto-commit is turned off so
            // the insert commits or rolls back on its own, and the connection is released in
            // finally. A caller's connection is never committed, rolled back or closed here; that
            // is left to the caller.
            if (pnaConn == null) {
                conn1 = getConnection();
                conn1.setAutoCommit(false);
            }

            Date startDate = prod.getStartDate();
            Date endDate = prod.getExpirationDate();
            //If this product has ppu limit, the end date is one month after the start date.
            if (prod.getPPULimit() > 0) {
                // Calendar keeps the date inside the shorter month, so a start of Jan 31 plus one
                // month gives the last day of February, while Mar 15 gives Apr 15. Only END_DATE
                // takes this value. On this path the start date must be non-null.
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

            // The row key comes from the database sequence, not from the product. Calling this
            // twice for the same user and product adds two rows.
            strSql += "USER_PRODUCT_ID_seq.nextVal, ";
            strSql += userId + ", ";
            strSql += prod.getProductID() + ", ";
            strSql += DbUtil.toValue(prod.getProductCode()) + ", ";
            strSql += prod.getPPULimit() + ", ";
            strSql += formatDate(startDate) + ", ";
            strSql += formatDate(endDate) + ", ";
            // A new product starts with no trips recorded.
            strSql += "0, "; // NUM_TRIPS
            // PRODUCT_END_DATE always takes the product's expiration date, even when END_DATE was
            // moved to one month after the start for a PPU product.
            strSql += formatDate(prod.getExpirationDate()) + ", ";
            // Refill is stored as 1 or 0. The fetch methods treat only 1 as a refill.
            strSql += (prod.isRefill() ? 1 : 0);
            strSql += ")";

            cli.addData("Query", strSql);

            stmt = conn.createStatement();
            // True when at least one row was inserted.
            isUpdated = stmt.executeUpdate(strSql) > 0;
            stmt.close();

            // The state is set only after the statement ran without error. The catch records the
            // exception instead, and complete() runs on every path.
            cli.setState("2");

            if (conn1 != null) {
                conn1.commit();
            }
        } catch (SQLException e) {
            // Only an owned connection is rolled back. With a caller's connection the exception is
            // rethrown, and the caller must roll back.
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
            // Both end dates take the database's current time. Every row for this user and product
            // pair is ended, not just one.
            strSql = "update TN_USER_PRODUCT set END_DATE=sysdate, PRODUCT_END_DATE=sysdate";
            strSql += " where user_id=";
            strSql += userId + " and product_id=";
            strSql += prodId;

            stmt = conn.createStatement();
            cli.addData("Query", strSql);

            ifUpdated = stmt.execute(strSql);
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
            // The statement is closed again here for the path where execute threw. Closing a JDBC
            // Statement that is already closed has no effect.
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
        Statement stmt = null;
        String strSql = "";
        boolean ifUpdated = false;
        Connection conn1 = null;
        // A null product returns false before any connection or transaction record is created.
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
            // END_DATE and PRODUCT_END_DATE both take the expiration date. The one-month PPU rule
            // used when adding a product is not applied here. Every row matching the user and
            // product id is changed.
            strSql += " END_DATE=" + formatDate(prod.getExpirationDate());
            strSql += ", PRODUCT_END_DATE=" +
                    formatDate(prod.getExpirationDate());
            strSql += ", start_date= " + formatDate(prod.getStartDate());
            strSql += " where user_id=";
            strSql += userId + " and product_id=";
            strSql += prod.getProductID();

            stmt = conn.createStatement();
            cli.addData("Query", strSql);

            ifUpdated = stmt.execute(strSql);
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
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        // With no matching rows the result is an empty Vector, never null.
        Vector uProds = new Vector();
        Connection conn1 = null;

        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("fetchUserProduct");

        try {
            // A read needs no transaction, so an owned connection keeps its default auto-commit
            // and is never committed.
            if (pnaConn == null) {
                conn1 = getConnection();
            }

            Connection conn = (pnaConn != null) ? pnaConn : conn1;
            strSql = "select USER_PRODUCT_ID,USER_ID, PRODUCT_ID, PRODUCT_CODE,PPU_LIMIT,";
            strSql += " START_DATE,END_DATE,NUM_TRIPS,PRODUCT_END_DATE, REFILL_IND FROM TN_USER_PRODUCT ";
            strSql += " where user_id=";
            strSql += userId;
            // Rows come back with the earliest end date first. On equal end dates, non-refill rows
            // (0) come before refill rows (1).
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
                up.setEndDate(rs.getTimestamp("end_date"));
                up.setStartDate(rs.getTimestamp("start_date"));
                // getInt returns 0 for a SQL NULL, so a missing PPU limit or trip count reads as
                // 0.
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
            // The connection argument is null here. Only an owned connection is passed to cleanUp
            // on the next line, so a caller's connection stays open.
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
                // Same rows and order as fetchUserProduct, plus the two share-address counts. A
                // NULL count reads as 0.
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
     * @return The result of Statement.execute for the insert.
     */
    public boolean addPaymentLog(TNTPaymentLog paymentLog,
                                 Connection pnaConn) throws SQLException {
        Statement stmt = null;
        String strSql = "";
        boolean ifInserted = false;
        Connection conn1 = null;

        // A null log returns false with no connection opened.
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
            // The log id comes from the object rather than a sequence, so the caller must supply
            // one that is not already used. create_time is the database's current time, not a
            // value from the object.
            strSql += paymentLog.getPaymentLogId() + ",";
            strSql += paymentLog.getCompanyId() + ",";
            strSql += paymentLog.getAmount() + ",";
            strSql += "sysdate,";
            strSql += DbUtil.toValue(paymentLog.getPaymentMethod()) + ",";
            strSql += DbUtil.toValue(paymentLog.getNote());
            strSql += ")";

            stmt = conn.createStatement();
            ifInserted = stmt.execute(strSql);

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
            // Oldest payments come first.
            strSql += " order by create_time";

            stmt = conn.createStatement();
            System.out.println("fetchpaymentLogs: " + strSql);
            rs = stmt.executeQuery(strSql);
            while (rs.next()) {
                TNTPaymentLog up = new TNTPaymentLog();

                up.setPaymentLogId(rs.getLong("payment_log_id"));
                up.setCompanyId(rs.getLong("company_id"));
                up.setAmount(rs.getLong("amount"));
                // Read with getDate, where the product fetches use getTimestamp.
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

            // A null profile leaves the transaction and duplicate lists null, so their loops below
            // are skipped.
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
                        // "10" is joined to the billing id as text, so id 57 prints as 1057.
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

            // The phone list is replaced by a fresh query, so the totals below use these phones,
            // not the ones read from the profile. The duplicate list still comes from the profile.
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
                    // Duplicate phones add their charges to the same appraised total as the phones
                    // above.
                    appraisedAmount += ph.getCharge();
                }
            }

            if (phones != null) {
                // A flat 19.99 per phone, so three phones give about 59.97.
                activationFee = phones.size() * 19.99; //Always 19.99
            }
            System.out.println("Activation fee:     $" + activationFee);
            System.out.println("InvoiceAmount:   $" + invoicedAmount);
            System.out.println("appraisedAmount:     $" +
                               (appraisedAmount + activationFee));
            // The amount still owed is appraised charges plus activation fee minus what was
            // invoiced. For example, 100 + 39.98 - 120 = 19.98.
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
