package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

public class BillingManager {

	public boolean isAffiliateIdAvailable (String id) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		boolean isAvailable = false;

        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("isAffiliateIdAvailable");

		try {
			conn = getConnection();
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
			strSql += " and affiliate_passwd=?";
            
            cli.addData("Query", strSql);
            
			PreparedStatement pstmt = conn.prepareStatement(strSql);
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
		Vector v = new Vector();
		long[] numbers = new long[6];
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		Calendar cal = Calendar.getInstance();
		Calendar monthCal = Calendar.getInstance();
		Calendar nextMonthCal = Calendar.getInstance();		
		monthCal.set(Calendar.DAY_OF_MONTH, 1);
		nextMonthCal.set(Calendar.DAY_OF_MONTH, 1);
		
		for( int i = 0; i <= cal.get( Calendar.MONTH ); i++ ) {
		try {
			monthCal.set( Calendar.MONTH, i );
			nextMonthCal.set( Calendar.MONTH, i+1 );
			conn = getConnection();
			strSql = "select count(affiliate_id) from tn_product where affiliate_id=";
			strSql += DbUtil.toValue( info.id );
			strSql += " and is_refunded=0 ";
			
			strSql += " and create_time > " + BillingManager.formatDate(monthCal.getTime());
			strSql += " and create_time < " + BillingManager.formatDate(nextMonthCal.getTime());
			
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
		
		boolean isValid = false;
		Connection conn1 = null;
		Statement stmt = null;
		ResultSet rs = null;		
		String strSql = "";
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("isValidAffiliate");
        
		try {
            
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

		int days = 0;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try {
			conn = getConnection();
			strSql = "select a.post_period ";
			strSql += " from tn_product_def a, tn_aff_freecode b ";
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
		
		return days;
	}
	
	/**
	 * Determines if a dealer is master or not. If it is, it has child nodes underneath
	 */
	public boolean isMasterDealer (String refCode) {
		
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
		Connection conn = null;
		
		String strSql = "";
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("updateShippingLog");
        
		try {
			conn = getConnection();
			strSql = "update tn_shipping_log set tracking_num = ";
			strSql += DbUtil.toValue( trackingNum ) + ", ";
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
	
		Connection conn = null;
		String strSql = "";    
		boolean isInactived = false;		
        CliTransaction cli = new CliTransaction ("SQL");
        cli.setFunctionName("inactiveCsrRep");
        
		try {
			conn = getConnection();
			strSql = "update tn_csr_rep set if_deleted=1 where csr_rep_id=";
			strSql += csrId;
            
            cli.addData("Query", strSql);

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

	
}
