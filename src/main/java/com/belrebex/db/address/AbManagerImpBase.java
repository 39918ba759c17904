/*
 * Stores and reads address book entries in Oracle tables: each entry is a tn_address_info row with
 * up to two tn_address rows (home and work) and any number of tn_phone rows, while a user's own
 * registration entry lives in tn_user and is mirrored into tn_address_info. Every operation builds
 * its SQL, runs it through DbUtil and records the query and outcome on a CliTransaction that is
 * completed in a finally block. Most write methods accept an optional Connection: when it is null
 * they open a pooled connection and commit or roll back themselves, otherwise they work inside the
 * caller's transaction and leave commit to it. The user id held by the instance filters every
 * list, count and user-scoped fetch, and when above 0 it replaces the user_id of each written
 * entry. Entries flagged as user registration info are routed to addOrUpdateUserAddrInfo, which
 * updates tn_user and then calls syncUserAddrInfo to rewrite the matching tn_address_info rows in
 * the same transaction.
 */
package com.belrebex.db.address;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.sequence.AddrInfoId;
import com.belrebex.db.sequence.AddressId;
import com.belrebex.db.sequence.PhoneId;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Implements AbManager with plain JDBC; the only instance state is the user id, so one instance
 * should not be shared by callers working for different users while syncUserAddrInfo may switch
 * that id.
 */
public class AbManagerImpBase implements AbManager {
	/**
	 * User whose rows the fetch and count queries select; 0 means no user was set, in which case
	 * writes fall back to each entry's own user id and user-scoped queries match only user_id 0.
	 */
	long m_lUserId = 0;

    public AbManagerImpBase(long lUserId) {
        m_lUserId = lUserId;
    }

    /**
     * Leaves the user id at 0, so setUserId must be called before any user-scoped query is
     * expected to return that user's rows.
     */
    public AbManagerImpBase() {
    }

    /**
     * Besides callers, syncUserAddrInfo uses this to switch the id temporarily to the entry's user
     * and restores the previous value in its finally block.
     */
    public void setUserId( long lUserId ) {
    	m_lUserId = lUserId;
    }
    public long getUserId() {
    	return m_lUserId;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Address Info methods
    ////////////////////////////////////////////////////////////////////////////
    /**
     *
     * @param vAddrInfo entries would be changed to add address info id, address id's.
     */
    public int addAddressInfo(Vector vAddrInfo, int total_records_to_add)
        throws SQLException {
    	
    	
		// Inserts the first total_records_to_add entries of vAddrInfo in one transaction: per
		// entry it drops phones without a number, inserts the home and work addresses, takes a new
		// address info id, inserts the tn_address_info row and then the phones. Any SQLException
		// rolls back every entry of the batch, so either all are stored or none are; on success
		// the number processed is returned, which equals total_records_to_add.
		CliTransaction cli = new CliTransaction("SQL"); 

    	cli.setFunctionName("addAddressInfo");
	
	
        // Only an empty vector ends here with 0 and a completed record; a null vector passes this
        // check and reaches the loop.
        if (null != vAddrInfo && 0 == vAddrInfo.size()) {
        	cli.addData("Result", "No address to add");
        	cli.setStatus("1"); 
        	cli.complete();
            return 0;
        }
        Connection conn = null;
        String strSql = "";
        int i = 0;
        try {
            conn = getConnection();
            // Autocommit is turned off so that all addresses, entry rows and phones of the batch
            // belong to one transaction committed after the loop.
            conn.setAutoCommit(false);
            // The loop runs to total_records_to_add, not to the vector's size, so later elements
            // are left untouched, and a count larger than the size makes elementAt throw.
            for( ; i < total_records_to_add ; i ++ ) {
                AddressInfo addrInfo = (AddressInfo)vAddrInfo.elementAt(i);
                // Store only phones that have a phone number
                Vector vecPhone = addrInfo.getPhones();
                // A phone whose number is null or "" is skipped; for phones with numbers
                // "5551234", "" and null only the first is kept.
                Vector vNewPhone = new Vector(); // phones those with valid phone number
                for( int nIndex = 0; null != vecPhone && nIndex < vecPhone.size(); nIndex++ ) {
                	Phone phone = (Phone)vecPhone.elementAt(nIndex);
                    if( null == phone.getPhoneNumber() || phone.getPhoneNumber().length() <= 0 ) {
                        continue;	// Don't store phone into DB
                    }
                    vNewPhone.addElement( phone );
                }
                // The entry's own phone vector is replaced, so after the call the caller sees only
                // the phones that were stored.
                addrInfo.setPhones( vNewPhone );  // Use new vector of Phones
                
                // Add address
                if (null != addrInfo.getHomeAddress()) {
                    // Addresses are inserted before the entry row so that the ids addAddress sets
                    // on the Address objects are in place when home_address_id and work_address_id
                    // are read below.
                    addAddress(conn, addrInfo.getHomeAddress());
                }
                if (null != addrInfo.getWorkAddress()) {
                    addAddress(conn, addrInfo.getWorkAddress());
                }
                // Add addr info
                long lAddressInfoId = AddrInfoId.nextVal(conn);
                addrInfo.setAddressInfoId(lAddressInfoId);
                strSql = "insert into tn_address_info ";
                strSql += "( address_info_id,appellation_id,first_name,last_name,middle_name,title,company,email,email2, ";
                strSql += "url,home_address_id,work_address_id,user_id,category_id,user_ind,create_time ) ";
                strSql += "values ( ";
                strSql += addrInfo.getAddressInfoId() + ", ";
                // An appellation id of 0 or less is written as SQL null rather than as a number.
                if( addrInfo.getAppellationId() > 0 ) {
                    strSql += addrInfo.getAppellationId() + ", ";
                } else {
                    strSql += "null, ";
                }
                // Names and company are stored upper-cased; the search methods compare these
                // columns without upper(), relying on this.
                strSql += DbUtil.toValue(toUpperCase(addrInfo.getFirstName())) + ", ";
                strSql += DbUtil.toValue(toUpperCase(addrInfo.getLastName())) + ", ";
                strSql += DbUtil.toValue(toUpperCase(addrInfo.getMiddleName())) + ", ";
                strSql += DbUtil.toValue(addrInfo.getTitle()) + ", ";
                strSql += DbUtil.toValue(toUpperCase(addrInfo.getCompany())) + ", ";
                // Both e-mail addresses are stored lower-cased, whatever case the entry carries.
                strSql += DbUtil.toValue(toLowerCase(addrInfo.getEmail())) + ", ";
                strSql += DbUtil.toValue(toLowerCase(addrInfo.getEmail2())) + ", ";
                strSql += DbUtil.toValue(addrInfo.getUrl()) + ", ";
                if( null != addrInfo.getHomeAddress() ) {
                    strSql += addrInfo.getHomeAddressId() + ", ";
                } else {
                    strSql += "null, ";
                }
                if( null != addrInfo.getWorkAddress() ) {
                    strSql += addrInfo.getWorkAddressId() + ", ";
                } else {
                    strSql += "null, ";
                }
                // A manager built for user 42 writes 42 even if the entry says 7; with the
                // instance id at 0 the entry's own 7 is used.
                strSql += ((m_lUserId > 0) ? m_lUserId : addrInfo.getUserId()) + ", ";
                strSql += addrInfo.getCategoryId() + ", ";
                // Concatenating a null String gives the text "null", so a non-user entry yields
                // "null, " and the column gets SQL null, while a user entry yields "'Y', ".
                strSql += (addrInfo.getUserInd() ? "'Y'" : null ) + ", ";
                strSql += "sysdate ) ";
                
                // The full statement is recorded on the transaction record before it runs, so a
                // failing statement is still visible there.
                cli.addData("Query", strSql);
                
                DbUtil.execSql(conn, strSql);
                
                // Add phones
                Vector vPhone = addrInfo.getPhones();
                // Each phone receives the id of the row just inserted before it is stored, linking
                // it to this entry.
                for (int nIndex = 0;null != vPhone && nIndex < vPhone.size(); nIndex++) {
                    Phone phone = (Phone)vPhone.elementAt(nIndex);
                    phone.setAddressInfoId(addrInfo.getAddressInfoId());
                    addPhone(conn, phone);
                }
            }
            // Commits the whole batch at once; nothing was visible to other sessions before this
            // point.
            conn.commit();
            
        	cli.setState("2"); 

        } catch (SQLException e) {
            // conn is null only when getConnection itself failed, in which case there is nothing
            // to roll back.
            if (null != conn) {
                conn.rollback();
            }
            DbUtil.logError("AbManagerImpBase::rollback, " + e);
            // strSql holds the last statement this method built, so the log shows the entry insert
            // that was current when the failure happened, not the address or phone statement.
            DbUtil.logError(strSql);
            
            cli.setStatus(e); 

            throw e;
        } finally {
            DbUtil.cleanUp(conn);
            cli.complete(); 
        }
        // Reached only after the commit, so i equals total_records_to_add here.
        return i;
    }

    /**
     * Passes no connection, so the insert either opens and commits its own or, for a user entry,
     * goes through addOrUpdateUserAddrInfo's own connection.
     */
    public long addAddressInfo(AddressInfo addrInfo) throws SQLException {
    	return addAddressInfo(null, addrInfo);
    }
    /**
     * A user registration entry goes to tn_user and returns Long.MAX_VALUE on success, the same id
     * fetchUserAddrInfo gives the entry it builds from tn_user, or 0 on failure; any other entry
     * is inserted into tn_address_info and its new id is returned.
     */
    public long addAddressInfo(Connection pnaConn, AddressInfo addrInfo) throws SQLException {
    	
    	// A null entry returns 0, the same value a failed user update gives.
    	if(null == addrInfo) return 0;
    	
    	if( addrInfo.getUserInd()) // user registration info goes to tn_user
    	{
    		boolean flag = addOrUpdateUserAddrInfo(pnaConn, addrInfo);
    		if(flag)
    			return Long.MAX_VALUE;
    		return 0;
    	}
    	else //else store into tn_address_info
    		return addTnAddressInfo( pnaConn, addrInfo );
    }
    
    /**
     * Inserts one entry with its addresses and phones; unlike the batch method it keeps phones
     * without numbers, and it commits only when it opened its own connection.
     */
    private long addTnAddressInfo(Connection pnaConn, AddressInfo addrInfo)
        throws SQLException {
    
    	
		CliTransaction cli = new CliTransaction("SQL"); 

    	cli.setFunctionName("addTnAddressInfo");
	
	
        if (null == addrInfo) {
        	cli.addData("Result", "No address to add");
        	cli.setStatus("1"); 
        	cli.complete();
            return 0;
        }
        Connection conn1 = null;
        String strSql = "";
        // The pooled connection's autocommit setting is saved so it can be put back before the
        // connection is released.
        boolean autoCommit = true;
        try {
        	if(pnaConn == null)
        	{
        		conn1 = getConnection();
				autoCommit = conn1.getAutoCommit();
				conn1.setAutoCommit(false);
        	}
        	
        	// From here on every statement uses the caller's connection when given, which keeps
        	// them inside the caller's transaction.
        	Connection conn = (pnaConn != null) ? pnaConn : conn1;
        	
            // Add address
            if (null != addrInfo.getHomeAddress()) {
                addAddress(conn, addrInfo.getHomeAddress());
            }
            if (null != addrInfo.getWorkAddress()) {
                addAddress(conn, addrInfo.getWorkAddress());
            }
            // Add addr info
            long lAddressInfoId = AddrInfoId.nextVal(conn);
            addrInfo.setAddressInfoId(lAddressInfoId);
            strSql = "insert into tn_address_info ";
            strSql += "( address_info_id,appellation_id,first_name,last_name,middle_name,title,company,email,email2, ";
            strSql += "url,home_address_id,work_address_id,user_id,category_id,user_ind,create_time ) ";
            strSql += "values ( ";
            strSql += addrInfo.getAddressInfoId() + ", ";
            if( addrInfo.getAppellationId() > 0 ) {
                strSql += addrInfo.getAppellationId() + ", ";
            } else {
                strSql += "null, ";
            }
            strSql += DbUtil.toValue(toUpperCase(addrInfo.getFirstName())) + ", ";
            strSql += DbUtil.toValue(toUpperCase(addrInfo.getLastName())) + ", ";
            strSql += DbUtil.toValue(toUpperCase(addrInfo.getMiddleName())) + ", ";
            strSql += DbUtil.toValue(addrInfo.getTitle()) + ", ";
            strSql += DbUtil.toValue(toUpperCase(addrInfo.getCompany())) + ", ";
            strSql += DbUtil.toValue(toLowerCase(addrInfo.getEmail())) + ", ";
            strSql += DbUtil.toValue(toLowerCase(addrInfo.getEmail2())) + ", ";
            strSql += DbUtil.toValue(addrInfo.getUrl()) + ", ";
            if( null != addrInfo.getHomeAddress() ) {
                strSql += addrInfo.getHomeAddressId() + ", ";
            } else {
                strSql += "null, ";
            }
            if( null != addrInfo.getWorkAddress() ) {
                strSql += addrInfo.getWorkAddressId() + ", ";
            } else {
                strSql += "null, ";
            }
            strSql += ((m_lUserId > 0) ? m_lUserId : addrInfo.getUserId()) + ", ";
            strSql += addrInfo.getCategoryId() + ", ";
            strSql += (addrInfo.getUserInd() ? "'Y'" : null ) + ", ";
            strSql += "sysdate ) ";
                
            cli.addData("Query", strSql);
            
            DbUtil.execSql(conn, strSql);
                
            // Add phones
            Vector vPhone = addrInfo.getPhones();
            for (int nIndex = 0;null != vPhone && nIndex < vPhone.size(); nIndex++)
            {
                Phone phone = (Phone)vPhone.elementAt(nIndex);
                phone.setAddressInfoId(addrInfo.getAddressInfoId());
                addPhone(conn, phone);
            }
            // Commits only a connection this method opened; with a caller's connection the rows
            // stay uncommitted until the caller decides.
            if(conn1 != null)
            	conn1.commit();
            cli.setState("2"); 

            // Returns the id assigned above, which is also left on the entry for the caller.
            return addrInfo.getAddressInfoId();
        } catch (SQLException e) {
            // A caller's connection is never rolled back here; the exception is rethrown so the
            // caller can roll back its own transaction.
            if(conn1 != null)
            	conn1.rollback();
            
            DbUtil.logError("AbManagerImpBase::addTnAddressInfo, " + e);
            DbUtil.logError(strSql);
            
            cli.setStatus(e); 

            throw e;
        } finally {
        	// The saved autocommit value is restored before cleanUp so the pooled connection is
        	// released in the state it was obtained in.
        	if(conn1 != null)
        		conn1.setAutoCommit(autoCommit);
        	
            DbUtil.cleanUp(conn1);
            cli.complete(); 
        }
    }

    // Inserts the user's reg info into tn_address_info; addresses with an id are updated, others added.
    private long addTnAddressInfo4RegInfoSync(Connection pnaConn, AddressInfo addrInfo)
        throws SQLException {
    
    // A null entry returns 0 before any connection or transaction record is opened.
    if (null == addrInfo) {
                return 0;
        }
        Connection conn1 = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
				cli.setFunctionName("addTnAddressInfo4RegInfoSync");
				 boolean autoCommit = true;
        try {
            // Called from syncUserAddrInfo with its connection, so in that flow no new connection
            // is opened and no commit happens here.
            if(pnaConn == null)
            {
                conn1 = getConnection();
				autoCommit = conn1.getAutoCommit();
				conn1.setAutoCommit(false);
            }

            	Connection conn = (pnaConn != null) ? pnaConn : conn1;
 
        	
            // Add address
            if (null != addrInfo.getHomeAddress()) {
				// Unlike addTnAddressInfo, an address that already has an id is updated in place
				// instead of inserted again, so the registration addresses keep their ids.
				if(addrInfo.getHomeAddressId() > 0)
					updateAddress(conn, addrInfo.getHomeAddress());
				else
					addAddress(conn, addrInfo.getHomeAddress());
            }
            if (null != addrInfo.getWorkAddress()) {
				if(addrInfo.getWorkAddressId() > 0)
					updateAddress(conn, addrInfo.getWorkAddress());
				else
					addAddress(conn, addrInfo.getWorkAddress());
            }
            // Add addr info
            long lAddressInfoId = AddrInfoId.nextVal(conn);
            // A new tn_address_info row is always created, even when both addresses were updated
            // rather than inserted.
            addrInfo.setAddressInfoId(lAddressInfoId);
            strSql = "insert into tn_address_info ";
            strSql += "( address_info_id,appellation_id,first_name,last_name,middle_name,title,company,email,email2, ";
            strSql += "url,home_address_id,work_address_id,user_id,category_id,user_ind,create_time ) ";
            strSql += "values ( ";
            strSql += addrInfo.getAddressInfoId() + ", ";
            if( addrInfo.getAppellationId() > 0 ) {
                strSql += addrInfo.getAppellationId() + ", ";
            } else {
                strSql += "null, ";
            }
            strSql += DbUtil.toValue(toUpperCase(addrInfo.getFirstName())) + ", ";
            strSql += DbUtil.toValue(toUpperCase(addrInfo.getLastName())) + ", ";
            strSql += DbUtil.toValue(toUpperCase(addrInfo.getMiddleName())) + ", ";
            strSql += DbUtil.toValue(addrInfo.getTitle()) + ", ";
            strSql += DbUtil.toValue(toUpperCase(addrInfo.getCompany())) + ", ";
            strSql += DbUtil.toValue(toLowerCase(addrInfo.getEmail())) + ", ";
            strSql += DbUtil.toValue(toLowerCase(addrInfo.getEmail2())) + ", ";
            strSql += DbUtil.toValue(addrInfo.getUrl()) + ", ";
            if( null != addrInfo.getHomeAddress() ) {
                strSql += addrInfo.getHomeAddressId() + ", ";
            } else {
                strSql += "null, ";
            }
            if( null != addrInfo.getWorkAddress() ) {
                strSql += addrInfo.getWorkAddressId() + ", ";
            } else {
                strSql += "null, ";
            }
            // During syncUserAddrInfo the instance id has been set to the entry's user, so this
            // writes the registration owner's id.
            strSql += ((m_lUserId > 0) ? m_lUserId : addrInfo.getUserId()) + ", ";
            strSql += addrInfo.getCategoryId() + ", ";
            strSql += (addrInfo.getUserInd() ? "'Y'" : null ) + ", ";
            strSql += "sysdate ) ";
                
            cli.addData("Query", strSql);
            
            DbUtil.execSql(conn, strSql);

            cli.setState("2"); 
			// Add phones
            Vector vPhone = addrInfo.getPhones();
            for (int nIndex = 0;null != vPhone && nIndex < vPhone.size(); nIndex++)
            {
                Phone phone = (Phone)vPhone.elementAt(nIndex);
                phone.setAddressInfoId(addrInfo.getAddressInfoId());
                addPhone(conn, phone);
            }
            // Commits only when this method opened its own connection.
            if(conn1 != null)
            	conn1.commit();
            return addrInfo.getAddressInfoId();
        } catch (SQLException e) {
            if(conn1 != null)
        	conn1.rollback();
            
            DbUtil.logError("AbManagerImpBase::addTnAddressInfo, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
			 throw e;
        } finally {
        	// Restores the saved autocommit on the method's own connection before it goes back to
        	// the pool.
        	if(conn1 != null)
        		conn1.setAutoCommit(autoCommit);

            DbUtil.cleanUp(conn1);
            cli.complete(); 
        }
    }
    
    /**
     * Passes no connection, so the update opens and commits its own.
     */
    public boolean updateAddressInfo(AddressInfo addrInfo) throws SQLException {
    	return updateAddressInfo(null, addrInfo);
    }
    /**
     * User registration entries are written to tn_user, which also resyncs tn_address_info; others
     * update their tn_address_info row directly, both returning true on success.
     */
    public boolean updateAddressInfo(Connection conn, AddressInfo addrInfo)
        throws SQLException {

    	if(null == addrInfo) return false;
    	
    	// getUserInd decides the route, so an entry fetched through fetchUserAddrInfo, which sets
    	// it, always goes to tn_user.
    	if(addrInfo.getUserInd()) // user registration info goes to tn_user
    	{
    		boolean flag = addOrUpdateUserAddrInfo(conn, addrInfo);
    		return flag;
    	}
    	else
    		return updateTnAddressInfo(conn, addrInfo);
    }

    /**
     * Updates one tn_address_info row by id together with its addresses and phones; new addresses
     * and phones without ids are inserted, existing ones are rewritten.
     */
    private boolean updateTnAddressInfo(Connection conn, AddressInfo addrInfo)
        throws SQLException {
		CliTransaction cli = new CliTransaction("SQL"); 

    	cli.setFunctionName("updateTnAddressInfo");
	
        if (null == addrInfo) {
        	cli.addData("Result", "No address to update");
        	cli.setStatus("1"); 
        	cli.complete();
            return false;
        }
        Connection connLocal = null;
        String strSql = "";
        try {
        	// Without a caller's connection a local one is opened with autocommit off, so the
        	// address, entry and phone statements are committed together by commit(connLocal).
        	if(conn == null)
        	{
        		connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
        	}
        	
        	// Update
            if (null != addrInfo.getHomeAddress()) {
                // An address id above 0 means the row already exists and is updated; 0 or less
                // means it is new and is inserted, which also gives it an id.
                if( addrInfo.getHomeAddressId() > 0 ) {
                    updateAddress(conn, addrInfo.getHomeAddress());
                } else {
                    addAddress(conn, addrInfo.getHomeAddress());
                }
            }
            if (null != addrInfo.getWorkAddress()) {
                if( addrInfo.getWorkAddressId() > 0 ) {
                    updateAddress(conn, addrInfo.getWorkAddress());
                } else {
                    addAddress(conn, addrInfo.getWorkAddress());
                }
            }
            // Every column is rewritten from the entry, not just the fields that changed, so the
            // entry must be fully populated before calling.
            strSql = "update tn_address_info set ";
            if( addrInfo.getAppellationId() > 0 ) {
                strSql += "appellation_id = " + addrInfo.getAppellationId() + ", ";
            } else {
                strSql += "appellation_id = null, ";
            }
            strSql += DbUtil.toSetValue("first_name", toUpperCase(addrInfo.getFirstName()) ) + ", ";
            strSql += DbUtil.toSetValue("last_name", toUpperCase(addrInfo.getLastName()) ) + ", ";
            strSql += DbUtil.toSetValue("middle_name", toUpperCase(addrInfo.getMiddleName()) ) + ", ";
            strSql += DbUtil.toSetValue("title", addrInfo.getTitle()) + ", ";
            strSql += DbUtil.toSetValue("company", toUpperCase(addrInfo.getCompany()) ) + ", ";
            strSql += DbUtil.toSetValue("email", toLowerCase(addrInfo.getEmail())) + ", ";
            strSql += DbUtil.toSetValue("email2", toLowerCase(addrInfo.getEmail2())) + ", ";
            strSql += DbUtil.toSetValue("url", addrInfo.getUrl()) + ", ";
            // A missing address only clears the link; the tn_address row it pointed to is not
            // deleted here.
            if( null == addrInfo.getHomeAddress() ) {
                strSql += "home_address_id = null, ";
            } else {
                strSql += "home_address_id = " + addrInfo.getHomeAddressId() + ", ";
            }
            if( null == addrInfo.getWorkAddress() ) {
                strSql += "work_address_id = null, ";
            } else {
                strSql += "work_address_id = " + addrInfo.getWorkAddressId() + ", ";
            }
            strSql += "user_id = " + ((m_lUserId > 0) ? m_lUserId : addrInfo.getUserId()) +", ";
            strSql += "category_id = " + addrInfo.getCategoryId() + ", ";
            // Here the null is quoted text, so a non-user entry writes user_ind = null, matching
            // what the insert path produces.
            strSql += "user_ind = " + ( addrInfo.getUserInd() ? "'Y'" : "null") + ", ";
            strSql += "update_time = sysdate ";
            // If no row has this id nothing is updated, yet the method still goes on to the phones
            // and returns true.
            strSql += "where address_info_id = " + addrInfo.getAddressInfoId();
                
            cli.addData("Query", strSql);
            
            DbUtil.execSql(conn, strSql);

        	cli.setState("2"); 

            //
            // update phones
            //
            Vector vPhone = addrInfo.getPhones();
            // Only the phones in the vector are touched; phones stored earlier but absent from the
            // vector remain in tn_phone.
            for (int nIndex = 0;null != vPhone && nIndex < vPhone.size(); nIndex++) {
                Phone phone = (Phone)vPhone.elementAt(nIndex);
                if (phone.getPhoneId() > 0) {
                    updatePhone(conn, phone);
                } else {
                    phone.setAddressInfoId(addrInfo.getAddressInfoId());
                    addPhone(conn, phone);
                }
            }
            // commit and rollback do nothing for a null connection, so with a caller's connection
            // the transaction is left to the caller.
            commit(connLocal);
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::updateTnAddressInfo, " + e);
            DbUtil.logError(strSql);
            // Rolls back only a local connection; on a caller's connection the pending changes
            // remain until the caller rolls back.
            rollback(connLocal);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(connLocal);
            cli.complete(); 
        }
        // True is returned whenever no SQLException occurred, regardless of how many rows matched.
        return true;
    }

    /**
     * Deletes an entry by calling the database procedure mypna.delete_address_info in an anonymous
     * PL/SQL block; the result is true only when DbUtil.execSql reports exactly 1.
     */
    public boolean deleteAddressInfo(long lId) throws SQLException {
        Connection conn = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("deleteAddressInfo");
        try {
            conn = getConnection();
            strSql = "BEGIN mypna.delete_address_info(" + lId + "); END;";
            
            cli.addData("Query", strSql);
            
            return (1L == DbUtil.execSql(conn, strSql));
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::deleteAddressInfo, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn);
            cli.complete(); 
        }
    }

    // Count no. of records of current user in Address Info
    public int count() throws SQLException {
        // Counts all tn_address_info rows of the instance's user, including the user's own
        // registration rows.
        Connection conn = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("count");
        try {
            conn = getConnection();
            strSql = "select count(*) ";
            strSql += "from tn_address_info ";
            strSql += "where user_id = " + m_lUserId;
            
            cli.addData("Query", strSql);
            
            return DbUtil.sqlCount(conn, strSql);
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::count " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn);
            cli.complete(); 
        }
    }
    
    
    // counts no. of different categories of current user in Address Info
    public int countCategory() throws SQLException {
        // Counts distinct category ids of the user's rows; SQL count(distinct) ignores nulls, so
        // rows without a category add nothing.
        Connection conn = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("countCategory");
        try {
            conn = getConnection();
            strSql = "select count( distinct category_id ) ";
            strSql += "from tn_address_info ";
            strSql += "where user_id = " + m_lUserId;
            
            cli.addData("Query", strSql);
            
            return DbUtil.sqlCount(conn, strSql);
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::countCategory, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn);
            cli.complete(); 
        }
    }
    /**
     * Returns all of the user's entries ordered by id, with home and work addresses filled in when
     * present; an empty vector, not null, when there are none.
     */
    public Vector fetchAll() throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchAll");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            // The Oracle (+) outer joins keep entries that have no home or work address; the
            // select turns their missing ids into -1, which setAddressInfo uses to skip the
            // address.
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";
            strSql += "order by address_info_id";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAll query: " + strSql);
            Vector vAddrInfo = new Vector();
            // Each row becomes one AddressInfo; setAddressInfo reads the aliased columns produced
            // by getAddressInfoSelect.
            while (rs.next()) {
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAll, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }

    /**
     * Lists the user's entries, optionally in one category, in one of three name orders.
     */
    public Vector fetchAllOrder(int nSortBy, int nCategoryKey) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchAllOrder");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";

            // Category key 1 means all categories; any other value restricts to that category id.
            if (nCategoryKey != 1 )
                strSql += "and i.category_id = "+ nCategoryKey + " ";

            // nSortBy 1 sorts by first name, 2 by last name, 3 by company, each with the other two
            // fields as tie-breakers; any other value sorts by entry id.
            if ( nSortBy == 1 ) // order by first name field
                strSql += "order by i.first_name, i.last_name, i.company";
            else if ( nSortBy == 2 )
                strSql += "order by i.last_name, i.first_name, i.company";
            else if ( nSortBy == 3 )
                strSql += "order by i.company, i.first_name, i.last_name";
            else
                strSql += "order by address_info_id";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllOrder query: " + strSql);
            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllOrder, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    } 

    /**
     * Same query as the unpaged fetchAllOrder but returns only one page of rows, counted on the
     * client while reading the result set.
     */
    public Vector fetchAllOrder(int nSortBy, int nCategoryKey, int nPageSize, int nPageNo)
        throws SQLException {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchAllOrder");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";

            if (nCategoryKey != 1 )
                strSql += "and i.category_id = "+ nCategoryKey + " ";

            if ( nSortBy == 1 ) // order by first name field
                strSql += "order by i.first_name, i.last_name, i.company";
            else if ( nSortBy == 2 )
                strSql += "order by i.last_name, i.first_name, i.company";
            else if ( nSortBy == 3 )
                strSql += "order by i.company, i.first_name, i.last_name";
            else
                strSql += "order by address_info_id";
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllOrder query: " + strSql);
            // Rows are numbered from 1; with page size 10 and page 3, rows 1 to 20 are skipped and
            // rows 21 to 30 are returned.
            int nRow = 0;
            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                nRow ++;
                // For page 1 or any page number below 1 the threshold is 0 or negative, so nothing
                // is skipped.
                if (nRow <= (nPageNo-1) * nPageSize)
                    continue;
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
                
                // A negative page number never stops the loop, so the whole list from the first
                // row is returned; a page size of 0 also never matches after an add, giving every
                // row.
                if (nPageNo >= 0 && vAddrInfo.size() == nPageSize)
                    break;
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllOrder, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }
    
    /**
     * Lists the user's entries whose sort column starts with one of a group of letters, in the
     * chosen order.
     */
    public Vector fetchInitialOrder(int nSortBy, int nSearchInitialKey, int nCategoryKey) throws SQLException {
    	
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchInitialOrder");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";

            if (nCategoryKey != 1 )
                strSql += "and i.category_id = "+ nCategoryKey + " ";

            // The filtered column follows nSortBy: first_name for 1, last_name for 2, company for
            // 3.
            String strFLName = new String();
            if ( nSortBy == 1 ) // order by first name field
            	strFLName = "first_name";
            else if ( nSortBy == 2 )
              	strFLName = "last_name";
            else if ( nSortBy == 3 )
               	strFLName = "company";
             
            // Key 3 selects A to C, 4 D to F, and so on in threes up to 10 for V to X, with 11
            // covering Y and Z; any other key adds no letter filter. The patterns are upper-case,
            // matching how names and company are stored.
            switch ( nSearchInitialKey ) {
            	// order by initial key
            	case 3:
            	    strSql += "and ( i." + strFLName  + " like 'A%' ";
            	    strSql += "or i." + strFLName + " like 'B%' ";
            	    strSql += "or i." + strFLName  + " like 'C%') ";
            	    break;
            	case 4:
            	    strSql += "and ( i." + strFLName + " like 'D%' ";
            	    strSql += "or i." + strFLName + " like 'E%' ";
            	    strSql += "or i." + strFLName + " like 'F%') ";
            	    break;
            	case 5:
             	    strSql += "and ( i." + strFLName + " like 'G%' ";
            	    strSql += "or i." + strFLName + " like 'H%' ";
            	    strSql += "or i." + strFLName + " like 'I%') ";
            	    break;
            	case 6:
                   strSql += "and ( i." + strFLName + " like 'J%' ";
             	   strSql += "or i." + strFLName + " like 'K%' ";
            	   strSql += "or i." + strFLName + " like 'L%') ";
                   break;
            	case 7:
                   strSql += "and ( i." + strFLName + " like 'M%' ";
             	   strSql += "or i." + strFLName + " like 'N%' ";
            	   strSql += "or i." + strFLName + " like 'O%') ";
                   break;
            	case 8:
                   strSql += "and ( i." + strFLName + " like 'P%' ";
             	   strSql += "or i." + strFLName + " like 'Q%' ";
            	   strSql += "or i." + strFLName + " like 'R%') ";
                   break;
            	case 9:
                   strSql += "and ( i." + strFLName + " like 'S%' ";
             	   strSql += "or i." + strFLName + " like 'T%' ";
            	   strSql += "or i." + strFLName + " like 'U%') ";
                   break;
            	case 10:
                   strSql += "and ( i." + strFLName + " like 'V%' ";
             	   strSql += "or i." + strFLName + " like 'W%' ";
            	   strSql += "or i." + strFLName + " like 'X%') ";
                   break;
            	case 11:
                   strSql += "and ( i." + strFLName + " like 'Y%' ";
            	   strSql += "or i." + strFLName + " like 'Z%') ";
                   break;
            }
                   
            // The order is chosen independently of the letter filter, using the same nSortBy
            // mapping as fetchAllOrder.
            if ( nSortBy == 1 ) // order by first name field
                strSql += "order by i.first_name, i.last_name, i.company";
            else if ( nSortBy == 2 )
                strSql += "order by i.last_name, i.first_name, i.company";
            else if ( nSortBy == 3 )
                strSql += "order by i.company, i.first_name, i.last_name";
            else
                strSql += "order by address_info_id";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllOrder query: " + strSql);
            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllOrder, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }
    
    // order by InitialKey with Pagination
    public Vector fetchInitialOrder(int nSortBy, int nSearchInitialKey, int nCategoryKey, int nPageSize, int nPageNo)
        throws SQLException {

        // Letter-group listing with client-side paging; the page rules are the same as in the
        // paged fetchAllOrder.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchInitialOrder");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";

            if (nCategoryKey != 1 )
                strSql += "and i.category_id = "+ nCategoryKey + " ";

            String strFLName = new String();
            if ( nSortBy == 1 ) // order by first name field
            	strFLName = "first_name";
            else if ( nSortBy == 2 )
              	strFLName = "last_name";
            else if ( nSortBy == 3 )
               	strFLName = "company";
             
            // Same key-to-letters mapping as the unpaged fetchInitialOrder, 3 for A to C through
            // 11 for Y and Z.
            switch ( nSearchInitialKey ) {
            	// order by initial key
            	case 3:
            	    strSql += "and ( i." + strFLName  + " like 'A%' ";
            	    strSql += "or i." + strFLName + " like 'B%' ";
            	    strSql += "or i." + strFLName  + " like 'C%') ";
            	    break;
            	case 4:
            	    strSql += "and ( i." + strFLName + " like 'D%' ";
            	    strSql += "or i." + strFLName + " like 'E%' ";
            	    strSql += "or i." + strFLName + " like 'F%') ";
            	    break;
            	case 5:
             	    strSql += "and ( i." + strFLName + " like 'G%' ";
            	    strSql += "or i." + strFLName + " like 'H%' ";
            	    strSql += "or i." + strFLName + " like 'I%') ";
            	    break;
            	case 6:
                   strSql += "and ( i." + strFLName + " like 'J%' ";
             	   strSql += "or i." + strFLName + " like 'K%' ";
            	   strSql += "or i." + strFLName + " like 'L%') ";
                   break;
            	case 7:
                   strSql += "and ( i." + strFLName + " like 'M%' ";
             	   strSql += "or i." + strFLName + " like 'N%' ";
            	   strSql += "or i." + strFLName + " like 'O%') ";
                   break;
            	case 8:
                   strSql += "and ( i." + strFLName + " like 'P%' ";
             	   strSql += "or i." + strFLName + " like 'Q%' ";
            	   strSql += "or i." + strFLName + " like 'R%') ";
                   break;
            	case 9:
                   strSql += "and ( i." + strFLName + " like 'S%' ";
             	   strSql += "or i." + strFLName + " like 'T%' ";
            	   strSql += "or i." + strFLName + " like 'U%') ";
                   break;
            	case 10:
                   strSql += "and ( i." + strFLName + " like 'V%' ";
             	   strSql += "or i." + strFLName + " like 'W%' ";
            	   strSql += "or i." + strFLName + " like 'X%') ";
                   break;
            	case 11:
                   strSql += "and ( i." + strFLName + " like 'Y%' ";
            	   strSql += "or i." + strFLName + " like 'Z%') ";
                   break;
            }
                   
            if ( nSortBy == 1 ) // order by first name field
                strSql += "order by i.first_name, i.last_name, i.company";
            else if ( nSortBy == 2 )
                strSql += "order by i.last_name, i.first_name, i.company";
            else if ( nSortBy == 3 )
                strSql += "order by i.company, i.first_name, i.last_name";
            else
                strSql += "order by address_info_id";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllOrder query: " + strSql);
            // Skips (nPageNo - 1) * nPageSize rows and stops once a page is full; page 2 of size 5
            // returns rows 6 to 10.
            int nRow = 0;
            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                nRow ++;
                if (nRow <= (nPageNo-1) * nPageSize)
                    continue;
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
                
                if (nPageNo >= 0 && vAddrInfo.size() == nPageSize)
                    break;
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllOrder, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }
    
    // For Unusual ( other than Alphabet A - Z) order
    public Vector fetchUnUsualOrder(int nSortBy, int nCategoryKey, int nPageSize, int nPageNo)
        throws SQLException {

        // Paged listing of the entries whose sort column does not start with a letter A to Z, such
        // as a company "3M", or is empty.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchUnUsualOrder");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";

            if (nCategoryKey != 1 )
                strSql += "and i.category_id = "+ nCategoryKey + " ";

            // The filtered column comes from nSortBy exactly as in fetchInitialOrder.
            String strFLName = new String();
            if ( nSortBy == 1 ) // order by first name field
            	strFLName = "first_name";
            else if ( nSortBy == 2 )
              	strFLName = "last_name";
            else if ( nSortBy == 3 )
               	strFLName = "company";
             
           // order by Unusual ( other than Alphabet A - Z) order
            strSql += "and ( not ( i." + strFLName  + " like 'A%' ";
            strSql += "or i." + strFLName + " like 'B%' ";
            strSql += "or i." + strFLName  + " like 'C%' ";
            strSql += "or i." + strFLName  + " like 'D%' ";
            strSql += "or i." + strFLName  + " like 'E%' ";
            strSql += "or i." + strFLName + " like 'F%' ";
            strSql += "or i." + strFLName  + " like 'G%' ";
            strSql += "or i." + strFLName  + " like 'H%' ";
            strSql += "or i." + strFLName  + " like 'I%' ";
            strSql += "or i." + strFLName  + " like 'J%' ";
            strSql += "or i." + strFLName  + " like 'K%' ";
            strSql += "or i." + strFLName  + " like 'L%' ";
            strSql += "or i." + strFLName  + " like 'M%' ";
            strSql += "or i." + strFLName  + " like 'N%' ";
            strSql += "or i." + strFLName  + " like 'O%' ";
            strSql += "or i." + strFLName  + " like 'P%' ";
            strSql += "or i." + strFLName  + " like 'Q%' ";
            strSql += "or i." + strFLName  + " like 'R%' ";
            strSql += "or i." + strFLName  + " like 'S%' ";
            strSql += "or i." + strFLName  + " like 'T%' ";
            strSql += "or i." + strFLName  + " like 'U%' ";
            strSql += "or i." + strFLName  + " like 'V%' ";
            strSql += "or i." + strFLName  + " like 'W%' ";
            strSql += "or i." + strFLName  + " like 'X%' ";
            strSql += "or i." + strFLName  + " like 'Y%' ";
            strSql += "or i." + strFLName  + " like 'Z%' ) ";
            
            // In SQL, NOT applied to a LIKE on a null column is unknown rather than true, so
            // entries without a value would be dropped without this explicit IS NULL branch.
            strSql += "or  i." + strFLName  + " IS NULL )";
                    
            if ( nSortBy == 1 ) // order by first name field
                strSql += "order by i.first_name, i.last_name, i.company";
            else if ( nSortBy == 2 )
                strSql += "order by i.last_name, i.first_name, i.company";
            else if ( nSortBy == 3 )
                strSql += "order by i.company, i.first_name, i.last_name";
            else
                strSql += "order by address_info_id";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllOrder query: " + strSql);
            // Paging is done while reading, with the same skip and stop rules as the other paged
            // listings.
            int nRow = 0;
            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                nRow ++;
                if (nRow <= (nPageNo-1) * nPageSize)
                    continue;
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
                
                if (nPageNo >= 0 && vAddrInfo.size() == nPageSize)
                    break;
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllOrder, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }
    
    /**
     * Unpaged form of the listing of entries whose sort column lacks a leading letter A to Z or is
     * null.
     */
    public Vector fetchUnUsualOrder(int nSortBy, int nCategoryKey) 
        throws SQLException {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchUnUsualOrder");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";

            if (nCategoryKey != 1 )
                strSql += "and i.category_id = "+ nCategoryKey + " ";

            String strFLName = new String();
            if ( nSortBy == 1 ) // order by first name field
            	strFLName = "first_name";
            else if ( nSortBy == 2 )
              	strFLName = "last_name";
            else if ( nSortBy == 3 )
               	strFLName = "company";
             
           // order by Unusual ( other than Alphabet A - Z) order
            strSql += "and ( not ( i." + strFLName  + " like 'A%' ";
            strSql += "or i." + strFLName + " like 'B%' ";
            strSql += "or i." + strFLName  + " like 'C%' ";
            strSql += "or i." + strFLName  + " like 'D%' ";
            strSql += "or i." + strFLName  + " like 'E%' ";
            strSql += "or i." + strFLName + " like 'F%' ";
            strSql += "or i." + strFLName  + " like 'G%' ";
            strSql += "or i." + strFLName  + " like 'H%' ";
            strSql += "or i." + strFLName  + " like 'I%' ";
            strSql += "or i." + strFLName  + " like 'J%' ";
            strSql += "or i." + strFLName  + " like 'K%' ";
            strSql += "or i." + strFLName  + " like 'L%' ";
            strSql += "or i." + strFLName  + " like 'M%' ";
            strSql += "or i." + strFLName  + " like 'N%' ";
            strSql += "or i." + strFLName  + " like 'O%' ";
            strSql += "or i." + strFLName  + " like 'P%' ";
            strSql += "or i." + strFLName  + " like 'Q%' ";
            strSql += "or i." + strFLName  + " like 'R%' ";
            strSql += "or i." + strFLName  + " like 'S%' ";
            strSql += "or i." + strFLName  + " like 'T%' ";
            strSql += "or i." + strFLName  + " like 'U%' ";
            strSql += "or i." + strFLName  + " like 'V%' ";
            strSql += "or i." + strFLName  + " like 'W%' ";
            strSql += "or i." + strFLName  + " like 'X%' ";
            strSql += "or i." + strFLName  + " like 'Y%' ";
            strSql += "or i." + strFLName  + " like 'Z%' ) ";
            
            // The IS NULL branch sits inside the outer parentheses so it is ORed only with the
            // letter test and the user and category filters still apply.
            strSql += "or  i." + strFLName  + " IS NULL )";
                    
            if ( nSortBy == 1 ) // order by first name field
                strSql += "order by i.first_name, i.last_name, i.company";
            else if ( nSortBy == 2 )
                strSql += "order by i.last_name, i.first_name, i.company";
            else if ( nSortBy == 3 )
                strSql += "order by i.company, i.first_name, i.last_name";
            else
                strSql += "order by address_info_id";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllOrder query: " + strSql);

            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllOrder, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }
    
    /**
     * Lists the user's entries where the search key appears anywhere in a name, the company or any
     * part of either address; an empty or null key lists everything.
     */
    public Vector fetchAllSearch(int nSortBy, String strSearchKey, int nCategoryKey)
        throws SQLException {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchAllSearch");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";

            // The key is upper-cased and its single quotes doubled, so "o'neil" becomes the
            // pattern '%O''NEIL%'.
            if (!DbUtil.isNullOrEmpty(strSearchKey)) {
                strSql += "and ( i.first_name like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or i.last_name like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or i.company like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                // Address fields are wrapped in upper() because addAddress stores them as given,
                // whereas names and company are already stored upper-cased.
                strSql += "or upper(a.street) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a.city) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a.province) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a.postal_code) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a2.street) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a2.city) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a2.province) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a2.postal_code) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ) ";
            }

            if (nCategoryKey != 1 )
                strSql += "and i.category_id = "+ nCategoryKey + " ";

            if ( nSortBy == 1 ) // order by first name field
                strSql += "order by i.first_name, i.last_name, i.company";
            else if ( nSortBy == 2 )
                strSql += "order by i.last_name, i.first_name, i.company";
            else if ( nSortBy == 3 )
                strSql += "order by i.company, i.first_name, i.last_name";
            else
                strSql += "order by address_info_id";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllSearch query: " + strSql);
            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllSearch, " + e);
            DbUtil.log(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    } 

   /**
    * Paged form of the search; filtering is the same, and the page is cut while reading rows.
    */
   public Vector fetchAllSearch(int nSortBy, String strSearchKey, int nCategoryKey, int nPageSize, int nPageNo)
        throws SQLException {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchAllSearch");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";

            // With a null or empty key no text filter is added and every entry of the user and
            // category qualifies.
            if (!DbUtil.isNullOrEmpty(strSearchKey)) {
                strSql += "and ( i.first_name like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or i.last_name like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or i.company like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a.street) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a.city) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a.province) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a.postal_code) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a2.street) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a2.city) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a2.province) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ";
                strSql += "or upper(a2.postal_code) like '%" + escapeQuotes(strSearchKey.toUpperCase()) + "%' ) ";
            }

            if (nCategoryKey != 1 )
                strSql += "and i.category_id = "+ nCategoryKey + " ";

            if ( nSortBy == 1 ) // order by first name field
                strSql += "order by i.first_name, i.last_name, i.company";
            else if ( nSortBy == 2 )
                strSql += "order by i.last_name, i.first_name, i.company";
            else if ( nSortBy == 3 )
                strSql += "order by i.company, i.first_name, i.last_name";
            else
                strSql += "order by address_info_id";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllSearch query: " + strSql);
            // Page 1 of size 20 returns the first 20 matches; a negative page number returns all
            // matches.
            int nRow = 0;
            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                nRow ++;
                if (nRow <= (nPageNo-1) * nPageSize)
                    continue;
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
                
                if (nPageNo >= 0 && vAddrInfo.size() == nPageSize)
                   break;
           
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllSearch, " + e);
            DbUtil.log(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    } 

    // each htValue entry (column -> value) adds a case-insensitive "contains" filter
    public Vector fetchAll(Hashtable htValue, String strCategory, String strOrderBy)
        throws SQLException {

        // Builds a filter from caller-supplied column names, category list and order clause,
        // checking each piece before it enters the SQL.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchAll");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            strSql += "where user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";
            // Hashtable rejects null keys and values, so strVal is never null when it is
            // upper-cased below.
            Enumeration en = htValue.keys();
            while (null != en && en.hasMoreElements()) {
                String strCol = (String) en.nextElement();
                String strVal = (String) htValue.get(strCol);
                // A key that is not a plain identifier, for example "first_name)" or "1x", stops
                // the query with an SQLException.
                if (!isSqlName(strCol)) {
                    throw new SQLException("Invalid column name: " + strCol);
                }
                // Both sides are upper-cased, so {"city" : "ston"} on the i alias matches "Boston"
                // and "STONEY" alike; several entries are joined with AND.
                strSql += "and ( upper(i." + strCol + ") like '%" + escapeQuotes(strVal.toUpperCase()) + "%' ) ";
            }

            // The category string is parsed by toIdList, so "2, 5" becomes "in ( 2, 5 )" and a
            // non-numeric item raises SQLException.
            if (null != strCategory) {
                strSql += "and i.category_id in ( " + toIdList(strCategory) + " ) ";
            }

            // Without an order clause no ORDER BY is added and the row order is whatever the
            // database returns.
            if (null != strOrderBy) {
                if (!isOrderByList(strOrderBy)) {
                    throw new SQLException("Invalid order by clause: " + strOrderBy);
                }
                strSql += "order by " + strOrderBy;
            }

            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllOrder query: " + strSql);

            Vector vAddrInfo = new Vector();
            while (rs.next()) {
                AddressInfo addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
                vAddrInfo.addElement(addrInfo);
            }
        	cli.setState("2"); 

            return vAddrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAll, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }

    /**
     * Fetches an entry by id regardless of which user owns it.
     */
    public AddressInfo fetchOne(long laddrInfoId) throws SQLException {
        return fetchOne0(laddrInfoId, false);
    }

    /**
     * Fetches an entry by id only if it belongs to the instance's user; otherwise null.
     */
    public AddressInfo fetchOneForUser(long laddrInfoId) throws SQLException {
        return fetchOne0(laddrInfoId, true);
    }

	// checkUser restricts the lookup to the current user's records
    private AddressInfo fetchOne0(long lId, boolean checkUser)
        throws SQLException {
        // Reads one entry with its addresses; returns null when no row matches the id or, with
        // checkUser, the user.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchOne0");
        try {
            conn = getConnection();
            strSql = getAddressInfoSelect() + " ";
            strSql += "from tn_address_info i, tn_address a, tn_address a2 ";
            // Entries are identified by address_info_id alone, so at most one row is expected and
            // only the first is read.
            strSql += "where address_info_id = " + lId + " ";
            if (checkUser)
                strSql += "and i.user_id = " + m_lUserId + " ";
            strSql += "and a.address_id(+) = i.home_address_id ";
            strSql += "and a2.address_id(+) = i.work_address_id ";
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchOne query: " + strSql);
            AddressInfo addrInfo = null;
            if (rs.next()) {
                addrInfo = new AddressInfo();
                setAddressInfo(rs, addrInfo);
            }
        	cli.setState("2"); 

            return addrInfo;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchOne, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }
    
    /**
     * Opens its own connection for the lookup.
     */
    public AddressInfo fetchUserAddrInfo(long userId) throws SQLException {
    	return fetchUserAddrInfo(null, userId);
    }
    /**
     * Builds an AddressInfo from the user's tn_user row and its addresses, or returns null when
     * the user does not exist; uses the caller's connection when given so it sees that
     * transaction's uncommitted changes.
     */
    public AddressInfo fetchUserAddrInfo(Connection conn, long userId) throws SQLException {
    	Connection connLocal = null;
    	PreparedStatement pstmt = null;
        ResultSet rs=null;
        String strSql=null;
        
    	CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchUserAddrInfo");
    	
        try {

			if(conn == null) {
				connLocal = getConnection();
				conn = connLocal;
			}
     
         
          // Names come back in initcap form, matching the tn_address_info listings, while stored
          // values are upper-case.
          strSql = "select initcap(first_name) first_name,initcap(last_name) last_name,initcap(middle_name) middle_name,"+
          			"email,home_address_id,work_address_id "
          		+ "from tn_user where user_id = ?";
		  
	      cli.addData("Query", strSql);
	      
	      pstmt = conn.prepareStatement(strSql);
          pstmt.setLong(1, userId);
          rs = pstmt.executeQuery();
          
		  AddressInfo addressInfo = null;
		  long homeAddressId = 0;
		  long workAddressId = 0;	
		  String email = null;
		  if(rs.next())
		  {
		  	addressInfo = new AddressInfo();
		  	// Long.MAX_VALUE marks an entry built from tn_user rather than read from
		  	// tn_address_info; addAddressInfo returns the same value for a stored user entry.
		  	addressInfo.setAddressInfoId(Long.MAX_VALUE);
		  	addressInfo.setUserId(userId);
		  	addressInfo.setUserInd(true);
			// The registration entry is assigned category 1, the key the listings treat as all
			// categories.
			addressInfo.setCategoryId(1);
			
		  	addressInfo.setFirstName(rs.getString("first_name"));
		  	addressInfo.setLastName(rs.getString("last_name"));
		  	addressInfo.setMiddleName(rs.getString("middle_name"));
		  	// JDBC getLong returns 0 for SQL NULL, so a user without a home or work address gets 0
		  	// and no address is fetched.
		  	homeAddressId = rs.getLong("home_address_id");
		  	workAddressId = rs.getLong("work_address_id");		  	
		  	email = rs.getString("email");
		  }

		  if(addressInfo != null)
		  {
		  	// tn_user has a single e-mail, so it is copied into both e-mail fields.
		  	addressInfo.setEmail(email);
		  	addressInfo.setEmail2(email);
		  			  	
		  	// get home, work address.
		  	if(homeAddressId > 0 && workAddressId > 0)
		  	{
        		// fetch both addresses with one query
        		List resultList = fetch2Address(conn, homeAddressId, workAddressId);
				// The two addresses come back in no fixed order, so each one is assigned by
				// comparing its id with the home id.
				if(resultList != null)
				{
        			int size = resultList.size();
        			for(int i = 0; i < size; i++)
		        	{
		        		Address address = (Address) resultList.get(i);
		        		
		        		// If home and work ids are equal only one row returns and it becomes the
		        		// home address, leaving the work address unset.
		        		if(address.getAddressId() == homeAddressId)
		        			addressInfo.setHomeAddress(address);
		        		else
		        			addressInfo.setWorkAddress(address);
		        	}				
				}
		  	}
		  	else if(homeAddressId > 0)
		  	{
		  		// With only one address id set, a single-address lookup on the same connection is
		  		// used.
		  		Address homeAddress = fetchAddress(conn, homeAddressId);
		  		addressInfo.setHomeAddress(homeAddress);
		  	}
		  	else if(workAddressId > 0)
		  	{
		  		Address workAddress = fetchAddress(conn, workAddressId);
		  		addressInfo.setWorkAddress(workAddress);
		  	}
		  }

		cli.setState("2"); 
		
		return addressInfo;
		
      }
      catch(SQLException e)
      {
         DbUtil.logError("AbManagerImpBase::fetchUserAddressInfo, " + e);
         DbUtil.logError(strSql);
         
         cli.setStatus(e); 
		 throw e;
 
      }
      finally
      {
         DbUtil.cleanUp(connLocal, pstmt, rs);
         cli.complete(); 
      }
    }
    
    
    // addrInfo MUST contain userId for identify the user
    private boolean addOrUpdateUserAddrInfo(Connection conn, AddressInfo addrInfo) throws SQLException {
        // Writes a user registration entry to tn_user: validates the user, reconciles home and
        // work addresses against those stored, updates the tn_user row and then syncs
        // tn_address_info, committing everything together or rolling it back. Returns true only
        // when both the update and the sync succeed.
        if (null == addrInfo) return false;
        Connection connLocal = null;
        PreparedStatement pstmt = null;
        String strSql = null;
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("addOrUpdateUserAddrInfo");
    	
    	boolean flag = false;
    	
        try {
        	// With no caller's connection a local one is opened with autocommit off; the commit
        	// and rollback calls below act only on that local connection.
        	if(null == conn) {
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}
			
      		// A user id of 0 or less cannot identify a tn_user row, so the method returns false
      		// without writing.
      		long uid = addrInfo.getUserId();
			if(uid <= 0) {
				String msg = "userId[" + uid + "]in AddressInfo is not valid.";
				DbUtil.logError(msg);
				return false;
			}
			// An entry not flagged as user info is rejected, so tn_user is only written for
			// registration entries.
			if(!addrInfo.getUserInd()) {
				String msg = "AddressInfo[" + addrInfo + "]is not user's reg info.";
				DbUtil.logError(msg);
				return false;
			}
			//validate user.
			AddressInfo oldAddrInfo = fetchUserAddrInfo(conn, uid);
			// The stored state is read first, on the same connection, both to confirm the user
			// exists and to know which addresses it has now.
			if(oldAddrInfo == null) {
				String msg = "user[" + uid + "] not existing in system.";
				DbUtil.logError(msg);
				return false;
			}
			//update Home address.
			Address oldHomeAddr = oldAddrInfo.getHomeAddress();
			Address newHomeAddr = addrInfo.getHomeAddress();
			// Four cases per address: stored only, delete it; new only, insert it; both, update
			// the stored row under its existing id; neither, do nothing.
			if(oldHomeAddr !=null || newHomeAddr != null) {
				// Uses the connection-taking deleteAddress, which with a non-null connection does
				// not commit, so the delete stays in this transaction.
				if(oldHomeAddr != null && newHomeAddr == null) {
					deleteAddress(conn, oldHomeAddr.getAddressId());
				} 
				else if(oldHomeAddr == null && newHomeAddr != null) {
					// The new id is set on the Address so later steps can link it.
					long homeAddrId = addAddress(conn, newHomeAddr);
					newHomeAddr.setAddressId(homeAddrId);
				} 
				else {
					// The stored id is copied onto the new address so the update rewrites the
					// existing tn_address row rather than one named by whatever id the caller's
					// object carried.
					newHomeAddr.setAddressId(oldHomeAddr.getAddressId());
					updateAddress(conn, newHomeAddr);
				}
			}
			//update Work address.
			Address oldWorkAddr = oldAddrInfo.getWorkAddress();
			Address newWorkAddr = addrInfo.getWorkAddress();
			// Work address follows the same four cases as the home address.
			if(oldWorkAddr != null || newWorkAddr != null) {
				if(oldWorkAddr != null && newWorkAddr == null) {
					deleteAddress(conn, oldWorkAddr.getAddressId());
				} 
				else if(oldWorkAddr == null && newWorkAddr != null) {
					long workAddrId = addAddress(conn, newWorkAddr);
					newWorkAddr.setAddressId(workAddrId);
				} 
				else {
					newWorkAddr.setAddressId(oldWorkAddr.getAddressId());
					updateAddress(conn, newWorkAddr);
				}
			}
			
			//update user
			String email = addrInfo.getEmail();
			if(email == null || email.trim().length() <= 0)
				email = addrInfo.getEmail2();
			// A prepared statement binds the values, so names and e-mail need no quoting here.
			strSql = "update tn_user set first_name=?,last_name=?,middle_name=?,email=?,home_address_id=?,work_address_id=?,update_time=sysdate where user_id=?";
			cli.addData("Query", strSql);
			pstmt = conn.prepareStatement(strSql);
			int i = 1;
			pstmt.setString(i++, toUpperCase(addrInfo.getFirstName()));
			pstmt.setString(i++, toUpperCase(addrInfo.getLastName()));
			pstmt.setString(i++, toUpperCase(addrInfo.getMiddleName()));
			pstmt.setString(i++, toLowerCase(email));
			// An id of 0 or less is bound as SQL NULL, clearing the link in tn_user.
			if(addrInfo.getHomeAddressId() <= 0)
				pstmt.setNull(i++, java.sql.Types.BIGINT);
			else
				pstmt.setLong(i++, addrInfo.getHomeAddressId());
			if(addrInfo.getWorkAddressId() <= 0)
				pstmt.setNull(i++, java.sql.Types.BIGINT);
			else
				pstmt.setLong(i++, addrInfo.getWorkAddressId());
			pstmt.setLong(i++, uid);
			// Exactly one row must change; 0 means the user row vanished since the check above.
			long count = pstmt.executeUpdate();
			if(count != 1) {
				cli.addData("Result", "No row updated");
				cli.setStatus("1");
				flag = false;
				// A count other than 1 undoes the address changes made above on a local connection
				// and reports false.
				rollback(connLocal);
			}
			else {
				cli.setState("2");
				flag = true;
				
				// syncUserAddrInfo runs on the same connection, so its tn_address_info changes
				// commit or roll back together with the tn_user update.
				flag = syncUserAddrInfo(conn, addrInfo);
				if(flag)
					commit(connLocal);
				else
					rollback(connLocal);
			}
		
        } catch(SQLException e) {
            DbUtil.logError("AbManagerImpBase::addOrUpdateUserAddrInfo, " + e);
      		DbUtil.logError(strSql);
			rollback(connLocal);
            cli.setStatus(e); 
            throw e;
        }
		// AddrbookException is rethrown as SQLException
		catch(AddrbookException e) {
			// Failures from the sync's address book manager are logged, rolled back and rethrown
			// as SQLException carrying only the message, matching this method's signature.
			DbUtil.logError("AbManagerImpBase::addOrUpdateUserAddrInfo, AddrbookException:" + e);
			rollback(connLocal);
  			cli.setStatus(e); 
			throw new SQLException(e.getMessage());
		}
		finally {
            DbUtil.cleanUp(connLocal, pstmt, null);
            cli.complete(); 
        }
      // False also results from the early validation returns, which leave a local connection
      // without an explicit rollback.
      return flag;
    }    

    /**
     * Reloads the registration entry from tn_user and syncs it; a missing user gives a null entry
     * and therefore false.
     */
    public boolean syncUserAddrInfo(Connection conn, long userId) throws SQLException, AddrbookException {
    	AddressInfo addressInfo = fetchUserAddrInfo(conn, userId);
    	return syncUserAddrInfo(conn, addressInfo);
    }

	// Sync user-entered reg info with tn_address_info table.
    public boolean syncUserAddrInfo(Connection conn, AddressInfo addrInfo) throws SQLException, AddrbookException {

    	// A null entry returns false without touching the database.
    	if(addrInfo == null)
    		return false;
    		
        Connection connLocal = null;
        boolean flag = false;
		// The entry's id and the instance's user id are both overwritten during the sync; these
		// saved values are restored in finally so the caller sees neither change.
		long oldAddrInfoId = addrInfo.getAddressInfoId();
		long oldUserId = getUserId();
        try {
			if(null == conn) {
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}
		
			// The UserAddrbookManager step runs first on the same connection; if it reports false,
			// nothing of the sync is kept on a local connection.
			UserAddrbookManager uabManager = new UserAddrbookManager();
			/// call UserAddrbook to do the sync;
			flag = uabManager.addOrUpdateUserRegInfo(conn, addrInfo);
			if(!flag) {
				rollback(connLocal);
				return flag;
			}
			
			// updateTnAddressInfo and addTnAddressInfo4RegInfoSync write user_id from m_lUserId
			// when it is above 0, so it is switched to the entry's user for these writes and put
			// back in finally.
			setUserId(addrInfo.getUserId());
			// All of the user's tn_address_info rows flagged user_ind 'Y' are fetched; when there
			// are none a new row is inserted instead.
			List idList = fetchUserAddressInfoId(conn, addrInfo.getUserId());
			// If exist the addressinfoid, update the tn_addressinfo;
			if(idList != null && !idList.isEmpty()) {
				Iterator iter = idList.iterator();
				while(iter.hasNext()) {
					Long userAddressInfoId = (Long) iter.next();
					// The entry's id is overwritten for each row so that each update targets that
					// row; the original id is restored in finally.
					addrInfo.setAddressInfoId(userAddressInfoId.longValue());
				
					flag = updateTnAddressInfo(conn, addrInfo);
					// if update fail, break the loop, exit.
					if(!flag) {
						rollback(connLocal);
						return flag;
					}
				}
			}
			// else, add the data into tn_addressinfo;
			else {
				// Inserts the mirror row; a result of 0 or less counts as failure and rolls back a
				// local connection.
				long userAddressInfoId = addTnAddressInfo4RegInfoSync(conn, addrInfo);
				if(userAddressInfoId <= 0) {
					flag = false;
					rollback(connLocal);
					return flag;
				}
			}
			// Commits only a connection opened here; in the addOrUpdateUserAddrInfo flow the
			// caller's commit covers this work.
			commit(connLocal);
        }
		catch (SQLException e) {
			DbUtil.logError("AbManagerImpBase::syncUserAddrInfo:" + e);
			rollback(connLocal);
			throw e;
		}
		catch(AddrbookException e) {
			DbUtil.logError("AbManagerImpBase::syncUserAddrInfo:" + e);
			rollback(connLocal);
			throw e;
		}
		finally {
			// Runs on every exit path, including early returns and exceptions, so the instance and
			// the entry are always restored.
			setUserId(oldUserId);
			addrInfo.setAddressInfoId(oldAddrInfoId);
			DbUtil.cleanUp(connLocal);
		}
		return flag;
    }
    ////////////////////////////////////////////////////////////////////////////
    // utility methods
    ////////////////////////////////////////////////////////////////////////////
    public Vector fetch(String strKeyword, String strOrder) throws SQLException {
        return null;
    }

    public int batchInsert(Vector vAddrInfo) throws SQLException {
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Address methods
    ////////////////////////////////////////////////////////////////////////////
    public long addAddress(Connection conn, Address addr) throws SQLException {
        // Inserts one address and returns its new id, which is also set on the Address; with a
        // null connection it uses its own connection for both the sequence read and the insert.
        Connection conn1 = null;
        String strSql = "";
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("addAddress");
    	
        try {
            if (null == conn) 
                conn1 = getConnection();
            // The id is assigned before the SQL is built, so it stays on the Address even if the
            // insert then fails.
            addr.setAddressId(AddressId.nextVal
                              ( (null == conn) ? conn1 : conn ));
            //
            // time zone is always written as null
            //
            strSql = "insert into tn_address ";
            strSql += "( address_id,street,street2,suite,pobox,city, ";
            strSql += "province,postal_code,country,geo_coding_source,time_zone_id, ";
            strSql += "lat,lon,valid_ind,update_time,create_time ) ";
            strSql += "values ( ";
            strSql += addr.getAddressId() + ", ";
            strSql += DbUtil.toValue(addr.getStreet()) + ", ";
            strSql += DbUtil.toValue(addr.getStreet2()) + ", ";
            strSql += DbUtil.toValue(addr.getSuite()) + ", ";
            strSql += DbUtil.toValue(addr.getPobox()) + ", ";
            strSql += DbUtil.toValue(addr.getCity()) + ", ";
            strSql += DbUtil.toValue(addr.getProvince()) + ", ";
            strSql += DbUtil.toValue(addr.getPostalCode()) + ", ";
            strSql += DbUtil.toValue(addr.getCountry()) + ", ";
            strSql += DbUtil.toValue(addr.getGeoCodingSource()) + ", ";
            strSql += "null, ";
            // Latitude and longitude are appended as Java double text, for example 43.65 and
            // -79.38.
            strSql += addr.getLat() + ", ";
            strSql += addr.getLon() + ", ";
            // valid_ind is always null on insert, and update_time stays null until updateAddress
            // sets it.
            strSql += "null, ";
            strSql += "null, sysdate ";
            strSql += ")";
            
            cli.addData("Query", strSql);
            
            long lAffectedRows = 0;
            lAffectedRows = DbUtil.execSql((null == conn) ? conn1 : conn, strSql);
        	cli.setState("2"); 

        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::addAddress " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            // Only the locally opened connection is released; a caller's connection stays open.
            DbUtil.cleanUp(conn1);
            cli.complete(); 
        }
        // Reached only when the insert did not throw.
        return addr.getAddressId();
    }

    //--------------------------------------------------------------------
    // it does not throw any exception at all, it logs it and returns 0.
    //--------------------------------------------------------------------
    public long addAddressNoException(Address addr) {
        // Opens a connection and inserts through a new AbManagerImp; any SQLException is logged
        // and reported as 0 instead of being thrown.
        Connection conn = null;
        try {
            conn = getConnection();
            AbManager mgr = new AbManagerImp();
            return mgr.addAddress(conn, addr);
        }
        catch(SQLException e) {
            DbUtil.logError("Caught Exception " + e);
            return 0;
        }
        finally {
            DbUtil.cleanUp(conn);
        }
    }

    /**
     * Rewrites every column of one address by id; returns true only when exactly one row changed,
     * so an address whose id is 0 or unknown gives false.
     */
    public boolean updateAddress(Connection conn, Address addr)
        throws SQLException {
    	
		CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("updateAddress");
	
        if (null == addr)
            return false;
        Connection conn1 = null;
        String strSql = "";
        try {
            //
            // time zone is always written as null
            //
            strSql = "update tn_address set ";
            strSql += DbUtil.toSetValue("street", addr.getStreet()) + ", ";
            strSql += DbUtil.toSetValue("street2", addr.getStreet2()) + ", ";
            strSql += DbUtil.toSetValue("suite", addr.getSuite()) + ", ";
            strSql += DbUtil.toSetValue("pobox", addr.getPobox()) + ", ";
            strSql += DbUtil.toSetValue("city", addr.getCity()) + ", ";
            strSql += DbUtil.toSetValue("province", addr.getProvince()) + ", ";
            strSql += DbUtil.toSetValue("postal_code", addr.getPostalCode()) + ", ";
            strSql += DbUtil.toSetValue("country", addr.getCountry()) + ", ";
            strSql += DbUtil.toSetValue("geo_coding_source", addr.getGeoCodingSource()) + ", ";
            strSql += "time_zone_id = null, ";
            strSql += "lat = " + addr.getLat() + ", ";
            strSql += "lon = " + addr.getLon() + ", ";
            strSql += "valid_ind = null, ";
            strSql += "update_time = sysdate ";
            // The address id must already be set on the object; callers such as
            // addOrUpdateUserAddrInfo copy it from the stored address first.
            strSql += "where address_id = " + addr.getAddressId();
            
            cli.addData("Query", strSql);
            
            long lAffectedRows = 0;
            if (null != conn) {
                lAffectedRows = DbUtil.execSql(conn, strSql);
            } else {
                conn1 = getConnection();
                lAffectedRows = DbUtil.execSql(conn1, strSql);
            }
         	cli.setState("2"); 

            // Any count other than exactly 1 gives false.
            return (1L == lAffectedRows);
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::updateAddress " + e);
            DbUtil.logError(strSql);


            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn1);
            cli.complete(); 
        }

    }

    /**
     * Deletes one address on its own pooled connection and returns true only if exactly one row
     * went away.
     */
    public boolean deleteAddress(long lId) throws SQLException {
        Connection conn = null;
        String strSql = "";
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("deleteAddress");
    	
        try {
            conn = getConnection();
            strSql = "delete from tn_address where address_id =" + lId;
            
            cli.addData("Query", strSql);
            
            return (1L == DbUtil.execSql(conn, strSql));
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::deleteAddress, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn);
            cli.complete(); 
        }
    }

    /**
     * Deletes an address inside the caller's transaction when a connection is given; otherwise
     * opens one, disables autocommit and commits the delete itself.
     */
    public boolean deleteAddress(Connection conn, long addressId) throws SQLException {
        Connection connLocal = null;
        String strSql = "";
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("deleteAddress");
    	
        try {
			if(conn == null) {
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}
        
            strSql = "delete from tn_address where address_id =" + addressId;
            
            cli.addData("Query", strSql);
            
            long count = DbUtil.execSql(conn, strSql);
			cli.setState("2"); 
			// A no-op for a caller's connection, so the delete only becomes permanent when the
			// caller commits.
			commit(connLocal);
            return (1L == count);
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::deleteAddress, " + e);
            DbUtil.logError(strSql);
			rollback(connLocal);
            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(connLocal);
            cli.complete(); 
        }
    }
    /**
     * Opens its own connection for the lookup.
     */
    public Address fetchAddress(long addressId) throws SQLException {
		return fetchAddress(null, addressId);
    }
	/**
	 * Reads one address by id with a prepared statement; returns null when no row matches.
	 */
	public Address fetchAddress(Connection conn, long addressId) throws SQLException {
		Connection connLocal = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strSql = null;

		CliTransaction cli = new CliTransaction("SQL"); 
        cli.setFunctionName("fetchAddress");
		try {
			if(conn == null) {
				connLocal = getConnection();
				conn = connLocal;
			}
			strSql = "select address_id, lat, lon, street, street2, suite, pobox, city, province, postal_code, geo_coding_source, country, valid_ind from tn_address where address_id = ?";
			cli.addData("Query", strSql);

			pstmt = conn.prepareStatement(strSql);
			pstmt.setLong(1, addressId);
			rs = pstmt.executeQuery();
			Address addr = null;
			if(rs.next()) {
				addr = new Address();
				setAddress(rs, addr);
			}
			cli.setState("2"); 
			return addr;
		}
		catch(SQLException e) {
			DbUtil.logError("AbManagerImpBase::fetchAddress, " + e);
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		}
		finally {
			DbUtil.cleanUp(connLocal, pstmt, rs);
			cli.complete();
		}
	}
	/**
	 * Reads two addresses in one query; the list holds 0, 1 or 2 addresses in no fixed order, and
	 * just one when both ids are the same.
	 */
	public List fetch2Address(Connection conn, long addressId1, long addressId2) throws SQLException {
    	Connection connLocal = null;
    	PreparedStatement pstmt = null;
        ResultSet rs=null;
        String strSql=null;
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetch2Address");
		
        try {
			if(conn == null) {
				connLocal = getConnection();
				conn = connLocal;
			}
			strSql = "select address_id, lat, lon, street, street2, suite, pobox, city, province, postal_code, geo_coding_source, country, valid_ind from tn_address where address_id = ? or address_id = ?";
			cli.addData("Query", strSql);
			
			pstmt = conn.prepareStatement(strSql);
			pstmt.setLong(1, addressId1);
			pstmt.setLong(2, addressId2);
			rs = pstmt.executeQuery();
			List resultList = new ArrayList();
			while(rs.next()) {
				Address addr = new Address();
				setAddress(rs, addr);
				resultList.add(addr);
			}
		cli.setState("2"); 

         return resultList;
      }
      catch(SQLException e)
      {
         DbUtil.logError("AbManagerImpBase::fetch2Address, " + e);
         DbUtil.logError(strSql);
         
         cli.setStatus(e); 
		 throw e;
 
      }
      finally
      {
         DbUtil.cleanUp(connLocal, pstmt, rs);
         cli.complete(); 
      }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Phone methods
    ////////////////////////////////////////////////////////////////////////////
    public long addPhone(Connection conn, Phone phone) throws SQLException {
        // Inserts a phone and returns its id; a phone already carrying a non-zero id keeps it, so
        // a caller can supply its own.
        Connection conn1 = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("addPhone");
    	
        try {
            // A missing connection is replaced by a new one held in both variables, so every later
            // statement uses it and cleanUp releases it.
            if (null == conn)
                conn = conn1 = getConnection();
            // Only an id of exactly 0 draws a new value from the sequence.
            if( 0 == phone.getPhoneId() ) {
                phone.setPhoneId(PhoneId.nextVal(conn));
            }
            strSql = "insert into tn_phone ";
            strSql += "( phone_id,country_code,area_code,phone_number,extension, ";
            strSql += "category_id,address_info_id,update_time,create_time ) ";
            strSql += "values ( ";
            strSql += phone.getPhoneId() + ", ";
            strSql += DbUtil.toValue(phone.getCountryCode()) + ", ";
            // Area code and number go through DbUtil.getDigitsOnly here and in updatePhone, so
            // inserts and updates store them in the same form.
            strSql += DbUtil.toValue(DbUtil.getDigitsOnly(phone.getAreaCode())) + ", ";
            strSql += DbUtil.toValue(DbUtil.getDigitsOnly(phone.getPhoneNumber())) + ", ";
            strSql += DbUtil.toValue(phone.getExtension()) + ", ";
            strSql += phone.getCategoryId() + ", ";
            strSql += phone.getAddressInfoId() + ", ";
            // update_time stays null on insert; updatePhone sets it later.
            strSql += "null, sysdate ";
            strSql += ")";
            
            cli.addData("Query", strSql);
            
            long lAffectedRows = 0;
            if (null != conn) {
                lAffectedRows = DbUtil.execSql(conn, strSql);
            } else {
                conn1 = getConnection();
                lAffectedRows = DbUtil.execSql(conn1, strSql);
            }

        	cli.setState("2"); 
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::addPhone: " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn1);
            cli.complete(); 
        }
        return phone.getPhoneId();
    }
    /**
     * Rewrites a phone by id and logs the affected row count; it returns true whenever no
     * exception occurs, even if no row matched.
     */
    public boolean updatePhone(Connection conn, Phone phone) throws SQLException {
    	
		CliTransaction cli = new CliTransaction("SQL");
    	cli.setFunctionName("updatePhone");
    	
        if (null == phone) {
            return false;
        }
        Connection conn1 = null;
        String strSql = "";
        try {
            strSql = "update tn_phone set ";
            strSql += DbUtil.toSetValue("country_code", phone.getCountryCode()) + ", ";
            strSql += DbUtil.toSetValue("area_code", DbUtil.getDigitsOnly(phone.getAreaCode())) + ", ";
            strSql += DbUtil.toSetValue("phone_number", DbUtil.getDigitsOnly(phone.getPhoneNumber())) + ", ";
            strSql += DbUtil.toSetValue("extension", phone.getExtension()) + ", ";
            strSql += "category_id = " + phone.getCategoryId() + ", ";
            strSql += "address_info_id = " + phone.getAddressInfoId() + ", ";
            strSql += "update_time = sysdate ";
            strSql += "where phone_id = " + phone.getPhoneId();
            
            cli.addData("Query", strSql);
            
            long lAffectedRows = 0;
            if (null != conn) {
                lAffectedRows = DbUtil.execSql(conn, strSql);
            } else {
                conn1 = getConnection();
                lAffectedRows = DbUtil.execSql(conn1, strSql);
            }
            // The row count is only logged, not checked, so callers cannot tell from the result
            // whether the phone existed.
            DbUtil.logChange("AbManagerImpBase::updatePhone query: " + strSql
                + "\n" + lAffectedRows + " rows affected");
        	cli.setState("2"); 

        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::updatePhone query: " + e);
            DbUtil.logError(strSql);
            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn1);
            cli.complete(); 
        }
        return true;
    }
    /**
     * Deletes a phone by id and returns true only when exactly one row went away.
     */
    public boolean deletePhone(long phoneId) throws SQLException {
        Connection conn = null;
        String strSql = "";
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("deletePhone");
    	
        try {
            conn = getConnection();
            strSql = "delete from tn_phone where phone_id =" + phoneId;
            
            cli.addData("Query", strSql);
            
            return (1L == DbUtil.execSql(conn, strSql));
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::deletePhone, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn);
            cli.complete(); 
        }
    }
    // delete all phones of an address info of certain category id
    public boolean deletePhone(long lAddrInfoId, int nCategoryId) throws SQLException {
        // Deletes every phone of one entry in one category; two deleted rows give false because
        // only a count of exactly 1 returns true.
        Connection conn = null;
        String strSql = "";
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("deletePhone");
    	
        try {
            conn = getConnection();
            strSql = "delete from tn_phone where address_info_id =" + lAddrInfoId;
            strSql += " and category_id = " + nCategoryId;
            
            cli.addData("Query", strSql);
            
            return (1L == DbUtil.execSql(conn, strSql));
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::deletePhone, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn);
            cli.complete(); 
        }
    }

    // Fetch individual phone based on user ID and phone type
    public Phone fetchPhone(long lUserId, long lPhoneTypeId) throws SQLException {
        // Returns a phone of the given category from the user's own registration entries (user_ind
        // 'Y'); with several matches the first returned row is used, and null when there is none.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchPhone");
    	
        try {
            conn = getConnection();
            strSql = "select ";
            strSql += "p.phone_id, ";
            strSql += "p.country_code, ";
            strSql += "p.area_code, ";
            strSql += "p.phone_number, ";
            strSql += "p.extension, ";
            strSql += "p.category_id, ";
            strSql += "p.address_info_id ";
            strSql += "from tn_phone p, tn_address_info a ";
            strSql += "where a.user_id = " + lUserId + " ";
            strSql += "and a.address_info_id = p.address_info_id ";
            // Only the user's own rows qualify, not contact entries the user stored for others.
            strSql += "and a.user_ind = 'Y' ";
            strSql += "and p.category_id = " + lPhoneTypeId;

            cli.addData("Query", strSql);

            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchPhone query: " + strSql);

            Phone phone = null;
            // No ORDER BY is given, so when several phones match, which one is returned is up to
            // the database.
            if (rs.next()) {
                phone = new Phone();
                setPhone(rs, phone);
            }
			cli.setState("2"); 

            return phone;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchPhone, " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }

    /**
     * Reads one phone by id, or null when none exists.
     */
    public Phone fetchPhone(long phoneId) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchPhone");
        try {
            conn = getConnection();
            strSql = "select ";
            strSql += "phone_id, ";
            strSql += "country_code, ";
            strSql += "area_code, ";
            strSql += "phone_number, ";
            strSql += "extension, ";
            strSql += "category_id, ";
            strSql += "address_info_id ";
            strSql += "from tn_phone ";
            strSql += "where phone_id = " + phoneId;
            
            cli.addData("Query", strSql);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchPhone query: " + strSql);
            Phone phone = null;
            if (rs.next()) {
                phone = new Phone();
                setPhone(rs, phone);
            }
            cli.setState("2"); 

            return phone;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchPhone, " + e);
            DbUtil.logError(strSql);
            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }

    // Fetch address information phones of individual
    public Vector fetchAllPhone(long lAddrInfoId) throws SQLException {
        // Returns all phones of one entry, or null rather than an empty vector when it has none.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchAllPhone");
        try {
            conn = getConnection();
            strSql = "select ";
            strSql += "phone_id, ";
            strSql += "country_code, ";
            strSql += "area_code, ";
            strSql += "phone_number, ";
            strSql += "extension, ";
            strSql += "category_id, ";
            strSql += "address_info_id ";
            strSql += "from tn_phone ";
            strSql += "where address_info_id = " + lAddrInfoId;
            
            cli.addData("Query", strSql);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchAllPhone query: " + strSql);

            // The vector is created on the first row, so a caller must check for null before
            // iterating.
            Vector vPhone = null;
            while (rs.next()) {
                if (null == vPhone) {
                    vPhone = new Vector();
                }
                Phone phone = new Phone();
                setPhone(rs, phone);
                vPhone.addElement(phone);
            }
            cli.setState("2"); 

            return vPhone;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchAllPhone, " + e);
            DbUtil.logError(strSql);
            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
            cli.complete(); 
        }
    }
    
    // Count all phones of an address info
    public int countPhone(long lAddrInfoId) throws SQLException {
        // Counts the phones of one entry; 0 when it has none.
        Connection conn = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
        cli.setFunctionName("countPhone");
        try {
            conn = getConnection();
            strSql = "select count(*) ";
            strSql += "from tn_phone ";
            strSql += "where address_info_id = " + lAddrInfoId;
            
            cli.addData("Query", strSql);
            
            return DbUtil.sqlCount(conn, strSql);
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::countPhone query: " + e);
            DbUtil.logError(strSql);

            cli.setStatus(e); 
            throw e;
        } finally {
            DbUtil.cleanUp(conn);
            cli.complete(); 
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Postal Code methods
    ////////////////////////////////////////////////////////////////////////////
    public Vector fetchPostalCode(String strPostalCode) throws SQLException {
        // Returns the city, province and country rows for one postal code ordered by city, or null
        // when the code is unknown.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        try {
            conn = getConnection();
            strSql = "select ";
            strSql += "postal_code, ";
            strSql += "city, ";
            strSql += "province, ";
            strSql += "country ";
            strSql += "from tn_postal_code ";
            strSql += "where postal_code = " + DbUtil.toValue(strPostalCode) + " ";
            strSql += "order by city";
    
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchPostalCode, query: " + strSql);
            // Like fetchAllPhone, no match gives null rather than an empty vector.
            Vector vPostalCode = null;
            while (rs.next()) {
                if (null == vPostalCode) {
                    vPostalCode = new Vector();
                }
                PostalCode postalCode = new PostalCode();
                setPostalCode(rs, postalCode);
                vPostalCode.addElement(postalCode);
            }
            return vPostalCode;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchPostalCode, " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    // cities of a province starting with the given prefix
    public Vector fetchCity(String strProvince, String strCityPrefix)
        throws SQLException {
        // Returns distinct upper-case city names of a province that start with the prefix,
        // ordered, or null when none match.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        try {
            conn = getConnection();
            strSql = "select ";
            strSql += "distinct city ";
            strSql += "from tn_postal_code ";
            strSql += "where province = " + DbUtil.toValue(strProvince.toUpperCase()) + " ";
            // Both inputs are upper-cased and the prefix gets a trailing %, so province "on" and
            // prefix "tor" query province 'ON' and city like 'TOR%'.
            strSql += "and city like " + DbUtil.toValue(strCityPrefix.toUpperCase() + "%") + " ";
            strSql += "order by city";
    
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchCity, query: " + strSql);
            Vector vCity = null;
            while (rs.next()) {
                if (null == vCity) {
                    vCity = new Vector();
                }
                vCity.addElement(rs.getString("city"));
            }
            return vCity;
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchCity, " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Protected methods
    ////////////////////////////////////////////////////////////////////////////
    // set address info from result set
    void setAddressInfo(ResultSet rs, AddressInfo addrInfo) throws SQLException {
        // Copies one row of the getAddressInfoSelect query into the entry, adding home and work
        // addresses only when the row has them; a null argument is logged and ignored.
        if (null == rs || null == addrInfo)
        {
            DbUtil.logError("AbManagerImpBase::setAddressInfo, null parameter");
            return;
        }
        try {
            // Each setter returns the entry itself, which is why the calls chain; getInt and
            // getLong turn SQL NULL into 0, so a missing appellation or category reads as 0.
            addrInfo.setAddressInfoId(rs.getLong("address_info_id"))
                .setAppellationId(rs.getInt("appellation_id"))
                .setFirstName(rs.getString("first_name"))
                .setLastName(rs.getString("last_name"))
                .setMiddleName(rs.getString("middle_name"))
                .setTitle(rs.getString("title"))
                .setCompany(rs.getString("company"))
                .setEmail(rs.getString("email"))
                .setEmail2(rs.getString("email2"))
                .setUrl(rs.getString("url"))
                .setCategoryId(rs.getInt("category_id"))
                .setUserId(rs.getLong("user_id"));
            // A null user_ind leaves the entry's flag as it was; only "Y" in any case sets it
            // true.
            String strUserInd = rs.getString("user_ind");
            if (null != strUserInd) {
                addrInfo.setUserInd(strUserInd.equalsIgnoreCase("Y"));
            }
            // get address
            // missing addresses come back as -1 through nvl in the select
            long lHomeAddressId = rs.getLong("home_addr_id");
            // Both ids are read before either address is built, and -1 from nvl means that address
            // is absent.
            long lWorkAddressId = rs.getLong("work_addr_id");
            // Only a -1 id skips the address, so a row whose id points to a deleted tn_address row
            // still yields an address with empty fields.
            if (lHomeAddressId != -1) {
                Address addr = new Address();
                setHomeAddress(rs, addr);
                addrInfo.setHomeAddress(addr);
            }
            if (lWorkAddressId != -1) {
                Address addr = new Address();
                setWorkAddress(rs, addr);
                addrInfo.setWorkAddress(addr);
            }
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::setAddressInfo, " + e);
            throw e;
        }
    }

    /**
     * Fills an Address from the a1-prefixed columns of the entry query; null text columns become
     * "" so the derived first and last lines never contain "null".
     */
    protected void setHomeAddress(ResultSet rs, Address addr) throws SQLException {
        if (null == rs || null == addr) {
            DbUtil.logError("AbManagerImpBase::setHomeAddress, null parameter");
            return;
        }
        try {
            // Geo coding source is the only text field here that keeps a null as null.
            addr.setAddressId(rs.getLong("home_addr_id"))
                .setFromId(1)
                .setLat(rs.getDouble("a1lat"))
                .setLon(rs.getDouble("a1lon"))
                .setStreet( (null == rs.getString("a1street")) ? "" : rs.getString("a1street") )
                .setStreet2( (null == rs.getString("a1street2")) ? "" : rs.getString("a1street2") )
                .setSuite( (null == rs.getString("a1suite")) ? "" : rs.getString("a1suite") )
                .setPobox( (null == rs.getString("a1pobox")) ? "" : rs.getString("a1pobox") )
                .setCity( (null == rs.getString("a1city")) ? "" : rs.getString("a1city") )
                .setProvince( (null == rs.getString("a1province")) ? "" : rs.getString("a1province") )
                .setPostalCode( (null == rs.getString("a1postal_code")) ? "" : rs.getString("a1postal_code") )
                .setCountry( (null == rs.getString("a1country")) ? "" : rs.getString("a1country") )
                .setGeoCodingSource(rs.getString("a1geo_coding_source"));
            // street and street2 are joined with a space; '12 A ST' and 'APT 4' give '12 A ST APT 4'.
            addr.setFirst((addr.getStreet() + " " + addr.getStreet2()).trim());
            // City "SPRINGFIELD", province "IL" and postal code "62701" give the second line
            // "SPRINGFIELD, IL 62701"; with all three empty the line is ", " plus a space.
            addr.setLast(addr.getCity() + ", " + addr.getProvince() + " " + addr.getPostalCode());
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::setHomeAddress, " + e);
            throw e;
        }
    }

    /**
     * Same mapping as setHomeAddress, reading the a2-prefixed work address columns.
     */
    protected void setWorkAddress(ResultSet rs, Address addr) throws SQLException {
        if (null == rs || null == addr) {
            DbUtil.logError("AbManagerImpBase::setWorkAddress, null parameter");
            return;
        }
        try {
            addr.setAddressId(rs.getLong("work_addr_id"))
                .setFromId(1)
                .setLat(rs.getDouble("a2lat"))
                .setLon(rs.getDouble("a2lon"))
                .setStreet( (null == rs.getString("a2street")) ? "" : rs.getString("a2street") )
                .setStreet2( (null == rs.getString("a2street2")) ? "" : rs.getString("a2street2") )
                .setSuite( (null == rs.getString("a2suite")) ? "" : rs.getString("a2suite") )
                .setPobox( (null == rs.getString("a2pobox")) ? "" : rs.getString("a2pobox") )
                .setCity( (null == rs.getString("a2city")) ? "" : rs.getString("a2city") )
                .setProvince( (null == rs.getString("a2province")) ? "" : rs.getString("a2province") )
                .setPostalCode( (null == rs.getString("a2postal_code")) ? "" : rs.getString("a2postal_code") )
                .setCountry( (null == rs.getString("a2country")) ? "" : rs.getString("a2country") )
                .setGeoCodingSource(rs.getString("a2geo_coding_source"));
            // Builds the same two display lines as for the home address.
            addr.setFirst((addr.getStreet() + " " + addr.getStreet2()).trim());
            addr.setLast(addr.getCity() + ", " + addr.getProvince() + " " + addr.getPostalCode());
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::setWorkAddress, " + e);
            throw e;
        }
    }

    /**
     * Fills an Address from the plain tn_address columns used by fetchAddress and fetch2Address;
     * here a null geo coding source also becomes "".
     */
    protected void setAddress(ResultSet rs, Address addr) throws SQLException {
        if (null == rs || null == addr) {
            DbUtil.logError("AbManagerImpBase::setAddress, null parameter");
            return;
        }
        try {
            addr.setAddressId(rs.getLong("address_id"))
                .setLat(rs.getDouble("lat"))
                .setLon(rs.getDouble("lon"))
                .setFromId(1)
                .setStreet( (null == rs.getString("street")) ? "" : rs.getString("street") )
                .setStreet2( (null == rs.getString("street2")) ? "" : rs.getString("street2") )
                .setSuite( (null == rs.getString("suite")) ? "" : rs.getString("suite") )
                .setPobox( (null == rs.getString("pobox")) ? "" : rs.getString("pobox") )
                .setCity( (null == rs.getString("city")) ? "" : rs.getString("city") )
                .setProvince( (null == rs.getString("province")) ? "" : rs.getString("province") )
                .setPostalCode( (null == rs.getString("postal_code")) ? "" : rs.getString("postal_code") )
                .setGeoCodingSource( (null == rs.getString("geo_coding_source")) ? "" : rs.getString("geo_coding_source") )
                .setCountry( (null == rs.getString("country")) ? "" : rs.getString("country") );
            // The first line joins street and street2 with a space and trims it, so an empty
            // street2 leaves no trailing blank.
            addr.setFirst((addr.getStreet() + " " + addr.getStreet2()).trim());
            addr.setLast(addr.getCity() + ", " + addr.getProvince() + " " + addr.getPostalCode());
        } catch (SQLException e)
        {
            DbUtil.logError("AbManagerImpBase::setAddress, " + e);
            throw e;
        }
    }

    /**
     * Copies one tn_phone row into a Phone; a null argument is logged and ignored.
     */
    void setPhone(ResultSet rs, Phone phone) throws SQLException {
        if (null == rs || null == phone)
        {
            DbUtil.logError("AbManagerImpBase::setPhone, null parameter");
            return;
        }
        try
        {
            phone.setPhoneId(rs.getLong("phone_id"))
                .setAddressInfoId(rs.getLong("address_info_id"))
                .setCategoryId(rs.getInt("category_id"))
                .setCountryCode(rs.getString("country_code"))
                .setAreaCode(rs.getString("area_code"))
                .setPhoneNumber(rs.getString("phone_number"))
                .setExtension(rs.getString("extension"));
        } catch (SQLException e)
        {
            DbUtil.logError("AbManagerImpBase::setPhone, " + e);
            throw e;
        }
    }

    /**
     * Copies one tn_postal_code row into a PostalCode; a null argument is logged and ignored.
     */
    void setPostalCode(ResultSet rs, PostalCode postalCode)
        throws SQLException {
        if (null == rs || null == postalCode) {
            DbUtil.logError("AbManagerImpBase::setPostalCode, null parameter");
            return;
        }
        try {
            postalCode.setCountry(rs.getString("country"))
                .setPostalCode(rs.getString("postal_code"))
                .setProvince(rs.getString("province"))
                .setCity(rs.getString("city"));
        } catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::setPostalCode, " + e);
            throw e;
        }
    }

    /**
     * Select list shared by every entry query; it must be followed by a FROM clause aliasing
     * tn_address_info as i and the two address joins as a and a2, and its column aliases are the
     * names the setters read.
     */
    String getAddressInfoSelect() {
        String strSql = "";
        strSql += "select ";
        strSql += "i.address_info_id, ";
        strSql += "i.appellation_id, ";
        strSql += "initcap(i.first_name) first_name, ";
        strSql += "initcap(i.last_name) last_name, ";
        strSql += "initcap(i.middle_name) middle_name, ";
        strSql += "i.title, ";
        strSql += "i.company, ";
        strSql += "i.email, ";
        strSql += "i.email2, ";
        strSql += "i.url, ";
        strSql += "i.user_id, ";
        strSql += "i.category_id, ";
        strSql += "i.user_ind, ";

        // nvl turns a missing home id into -1, the marker setAddressInfo checks before building
        // the address.
        strSql += "nvl( home_address_id, -1 ) home_addr_id, ";
        strSql += "a.lat a1lat, ";
        strSql += "a.lon a1lon, ";
        strSql += "a.geo_coding_source a1geo_coding_source, ";
        strSql += "a.street a1street, ";
        strSql += "a.street2 a1street2, ";
        strSql += "a.suite a1suite, ";
        strSql += "a.pobox a1pobox, ";
        strSql += "a.city a1city, ";
        strSql += "a.province a1province, ";
        strSql += "a.postal_code a1postal_code, ";
        strSql += "a.country a1country, ";
        strSql += "a.valid_ind a1valid_ind, ";

        strSql += "nvl( work_address_id, -1 ) work_addr_id, ";
        strSql += "a2.lat a2lat, ";
        strSql += "a2.lon a2lon, ";
        strSql += "a2.geo_coding_source a2geo_coding_source, ";
        strSql += "a2.street a2street, ";
        strSql += "a2.street2 a2street2, ";
        strSql += "a2.suite a2suite, ";
        strSql += "a2.pobox a2pobox, ";
        strSql += "a2.city a2city, ";
        strSql += "a2.province a2province, ";
        strSql += "a2.postal_code a2postal_code, ";
        strSql += "a2.country a2country, ";
        strSql += "a2.valid_ind a2valid_ind ";

        return strSql;
    }
    
    // phone of category 3 on the user's own address info
    public Phone fetchCellPhone(long lUserId) throws SQLException {
        // Returns a category 3 phone from the user's own registration entries, or null; with
        // several matches the first returned row is used.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchCellPhone");
        try {
            conn = getConnection();
            strSql = "select ";
            strSql += "a.phone_id, ";
            strSql += "a.country_code, ";
            strSql += "a.area_code, ";
            strSql += "a.phone_number, ";
            strSql += "a.extension, ";
            strSql += "a.category_id, ";
            strSql += "a.address_info_id ";
            strSql += "from tn_phone a, tn_address_info b ";
			strSql += "where a.category_id = 3";
			strSql += " and a.address_info_id = b.address_info_id";
			strSql += " and b.user_id =" +lUserId;
			strSql += " and b.user_ind = 'Y'";
            
            
            cli.addData("Query", strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("AbManagerImpBase::fetchCellPhone query: " + strSql);
            
            Phone phone = null;
            // Only the first matching row is read.
            if (rs.next()) {
                phone = new Phone();
                setPhone(rs, phone);
            }
	        cli.setState("2"); 

            return phone;
        } 
        catch (SQLException e) {
            DbUtil.logError("AbManagerImpBase::fetchCellPhone, " + e);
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
     * All connections of this class come from the "mypna" pool; the time taken is reported through
     * Timer. Being protected, a subclass can supply connections another way.
     */
    protected Connection getConnection() throws SQLException
    {
        Timer timer = new Timer();
        Connection conn = DbUtil.getConnectionFromPool("mypna");
        timer.display(2, "conn to pna");
        return conn;
    }

    /**
     * Null stays null, so optional name fields reach DbUtil.toValue and setString unchanged.
     */
    private String toUpperCase(String str) {
        return str == null ? null : str.toUpperCase();
    }

    /**
     * Null-preserving lower-casing used for e-mail addresses.
     */
    private String toLowerCase(String str) {
        return str == null ? null : str.toLowerCase();
    }

    // double single quotes so the value stays inside its SQL literal
    static String escapeQuotes(String str) {
        // Doubles each single quote, so "D'Arcy" becomes "D''Arcy" and stays inside its quoted
        // literal; a null argument throws, so callers check for null or empty first.
        return str.replace("'", "''");
    }

    // unquoted SQL identifier: a letter or '_' followed by letters, digits, '_', '$' or '#'
    static boolean isSqlName(String str) {
        // "first_name", "_x" and "a1$" pass; "1a", "a-b" and "" fail. Character.isLetter also
        // accepts non-ASCII letters.
        if (str == null || str.length() == 0)
            return false;
        for (int k = 0; k < str.length(); k++) {
            char c = str.charAt(k);
            boolean ok = Character.isLetter(c) || c == '_'
                || (k > 0 && (Character.isDigit(c) || c == '$' || c == '#'));
            if (!ok)
                return false;
        }
        return true;
    }

    // comma separated list of [alias.]column [asc|desc]
    static boolean isOrderByList(String str) {
        // The -1 limit keeps empty items, so "last_name," fails on its empty second item;
        // "i.last_name desc, first_name" passes, while "a.b.c" or "last_name up" fail.
        String[] items = str.split(",", -1);
        for (int k = 0; k < items.length; k++) {
            String[] words = items[k].trim().split("\\s+");
            if (words.length < 1 || words.length > 2)
                return false;
            String[] parts = words[0].split("\\.", -1);
            if (parts.length > 2)
                return false;
            for (int p = 0; p < parts.length; p++) {
                if (!isSqlName(parts[p]))
                    return false;
            }
            if (words.length == 2 && !words[1].equalsIgnoreCase("asc")
                    && !words[1].equalsIgnoreCase("desc"))
                return false;
        }
        return true;
    }

    // comma separated list of numeric ids
    static String toIdList(String str) throws SQLException {
        // Each item is trimmed and parsed as a long, so " 2,5 " becomes "2, 5"; an empty string or
        // "2,x" throws SQLException, and the output holds only the parsed numbers.
        StringBuffer sb = new StringBuffer();
        String[] items = str.split(",", -1);
        for (int k = 0; k < items.length; k++) {
            long id;
            try {
                id = Long.parseLong(items[k].trim());
            } catch (NumberFormatException e) {
                throw new SQLException("Invalid category list: " + str);
            }
            if (k > 0)
                sb.append(", ");
            sb.append(id);
        }
        return sb.toString();
    }
    
    /**
     * Rolls back only a non-null connection; methods pass their local connection, which is null
     * when the caller supplied one, leaving the caller's transaction alone.
     */
    private static void rollback(Connection conn) throws SQLException{
	    if(conn != null)
	    	conn.rollback();
    }
	
    /**
     * Commits only a non-null connection, with the same caller-owned rule as rollback.
     */
    private static void commit(Connection conn) throws SQLException{
	    if(conn != null)
	    	conn.commit();
    }

    /**
     * Returns the ids of all of a user's tn_address_info rows flagged user_ind 'Y';
     * syncUserAddrInfo uses the list to decide between updating and inserting.
     */
    public List fetchUserAddressInfoId(Connection conn, long userId) throws SQLException {
    	Connection connLocal = null;
    	Statement stmt = null;
       	ResultSet rs=null;
       	String strSql = null;
      	List result = new ArrayList();
      	
       	CliTransaction cli = new CliTransaction("SQL"); 
    	cli.setFunctionName("fetchUserAddressInfoId");
    	
        try {

			if(conn == null) {
				connLocal = getConnection();
				conn = connLocal;
			}
			strSql = "select address_info_id from tn_address_info where user_id=" + userId + " and user_ind='Y'";
	      
	      	cli.addData("Query", strSql);
	      
	      	stmt = conn.createStatement();
          	rs = stmt.executeQuery(strSql);
          	DbUtil.logSelect("AbManagerImpBase::fetchUserAddressInfoId query: " + strSql);
		  
			while(rs.next()) {
				long addressInfoId = rs.getLong("address_info_id");
				result.add(new Long(addressInfoId));
			}

		cli.setState("2"); 
			
      }
      catch(SQLException e) {
         DbUtil.logError("AbManagerImpBase::fetchOne, " + e);
         DbUtil.logError(strSql);
         
         cli.setStatus(e); 
         throw e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal, stmt, rs);
         cli.complete(); 
      }
      // An empty list, not null, means the user has no such rows.
      return result;
    }

	/**
	 * Manual round trip: loads one entry, changes the geo coding source of both addresses, saves,
	 * reloads to print the stored values, then saves a second value; it throws if the entry or
	 * either address is missing.
	 */
	public static void main(String args[]) throws Exception 
	{
        try 
        {
		 AbManagerImp manager = new AbManagerImp(9868);
		 AddressInfo addr = manager.fetchOne(9868);
		 System.out.println("Home geocode " + addr.getHomeAddress().getGeoCodingSource());
		 System.out.println("Work geocode " + addr.getWorkAddress().getGeoCodingSource());
		 addr.getHomeAddress().setGeoCodingSource("GDT");
		 addr.getWorkAddress().setGeoCodingSource("GDT");
		 manager.updateAddressInfo(addr);
		 addr = null;
		 addr = manager.fetchOne(9868);
		 System.out.println("Home geocode " + addr.getHomeAddress().getGeoCodingSource());
		 System.out.println("Work geocode " + addr.getWorkAddress().getGeoCodingSource());
		 addr.getHomeAddress().setGeoCodingSource("NAVTECH");
		 addr.getWorkAddress().setGeoCodingSource("NAVTECH");
		 manager.updateAddressInfo(addr);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
	}
}
