package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManagerImpBase;
import com.belrebex.db.address.AddrbookException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * Data access for billing records: user email and login, transactions, products, refund flags and
 * the cached account state kept in tn_login.
 */
public class BillingManager {

	
	/**
	 * The email is lowercased before it is stored. When the update does not touch exactly one row,
	 * an insert with user type 2 is tried instead.
	 */
	public boolean updateUserEmail(long userId, String email)
		throws java.sql.SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		boolean autoCommit = true;

		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateUserEmail");

		try  
		{ 
			conn = this.getConnection();
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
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

			if(count != 1)
			{
				strSql = "insert into tn_user (user_id, email, create_time, user_type_id) values ";
				strSql += userId + ", ?, sysdate, 2 )";
				cli.addData("Query", strSql);

				stmt.close();
				stmt = conn.prepareStatement(strSql);
				stmt.setString(1, email);
				count = stmt.executeUpdate();
				cli.setState("2");
			}

			if(count == 1)
			{
				// sync up address book
				AbManagerImpBase abManagerImpBase = new AbManagerImpBase();
				// The address book sync runs on the same connection before the commit. A failure
				// in it also rolls back the email change.
				abManagerImpBase.syncUserAddrInfo(conn, userId);
				
				conn.commit();
				return true;

			}
			else
			{
				String msg = "update email[" + email + "] in tn_user with userId[" + userId + "]failed."; 
				DbUtil.logError(msg);
				cli.addData("Result", msg);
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
			// The address book error is rethrown as an SQLException, so callers only handle one
			// exception type.
			throw new SQLException(ex.getMessage());
		}	
		finally
		{
			if(conn != null) {
				// The caller's auto-commit setting is put back whether the method committed,
				// rolled back or threw.
				conn.setAutoCommit(autoCommit);
			}

			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
	}
	
	
	/**
	 * Every tn_login row of the user gets the new login name. Returns true when at least one row
	 * changed.
	 */
	public boolean updateUserAccountNumber(long lUserID, String strAccountNumber)
		throws java.sql.SQLException
	{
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
	
	
	/**
	 * Limited to the product under one billing id. Returns false when no row matched.
	 */
	public boolean updateIsRefunded(long lBillingID, long lProdID)
		throws java.sql.SQLException
	{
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


	/**
	 * Marks every tn_product row with this product id as refunded, whatever its billing id.
	 */
	public boolean updateIsRefunded(long lProdID)
		throws java.sql.SQLException
	{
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
		return this.addBillingTransaction(bill, null);
	}

	/**
	 * When the caller passes a connection, this method never commits, rolls back or closes it, so
	 * the caller owns the transaction. With null, it opens its own connection with auto-commit
	 * off. The header, products and cache update then commit or roll back as one unit.
	 */
	public long addBillingTransaction(Transaction bill, Connection conn)
		throws java.sql.SQLException
	{
		Connection conn1 = null;
		PreparedStatement stmt = null;
		String strSql = "";
		boolean autoCommitFlag = true;
		long billingId = 0l;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addBillingTransaction");

		// keep only the last four digits of the card number
		String cardnum = bill.getCcLastFour();
		if(cardnum != null)
		{
			if(cardnum.length() > 4)
			{
				// Only the last four characters are stored. For example, "1234567812345678"
				// becomes "5678", and a value of four characters or fewer is kept whole.
				cardnum = cardnum.substring(cardnum.length() - 4);
			}
			else
			{
				cardnum = cardnum.substring(0);
			}
		}

		if(conn == null)
		{
			conn1 = this.getConnection();
			autoCommitFlag = conn1.getAutoCommit();
			conn1.setAutoCommit(false);
		}

		Connection conTemp = (conn != null)?conn:conn1;
		
		try
		{ 	
			billingId = this.billIdNextVal((conn != null)?conn:conn1);
			// The id is set on the bill before the insert, so it stays set even when the insert
			// throws.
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
			stmt.setString(count++, encodeString(cardnum));
			stmt.setString(count++, bill.getCodeDesc());
			stmt.setLong(count++, bill.getChargeTypeID());
			stmt.setLong(count++, bill.getBillingTypeID());
			stmt.setString(count++, bill.getPaymentGateway());
			stmt.setString(count++, bill.getOrderNumber());
			stmt.setString(count++, bill.getCurrencyUnit());

			// Products and the cache are written only when the header inserts exactly one row. The
			// billing id is returned either way.
			if(1 == stmt.executeUpdate())
			{
				cli.setState("2");
				Vector products = bill.getProducts();
				if(products != null)
				{
					for(int i = 0; i < products.size(); i++)
					{
						this.addProduct((Product)products.elementAt(i), billingId, (conn != null)?conn:conn1);
					}

					this.updateCachedTLNInfo((conn != null)?conn:conn1, products, bill.getUserID());
				}
			}
			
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
				// Auto-commit is restored before cleanUp, so the connection goes back in the state
				// it was taken in.
				conn1.setAutoCommit(autoCommitFlag);
			}

			DbUtil.cleanUp(conn1, stmt, null);
			cli.complete();

		}

		return billingId;
	}

			
	/**
	 * Runs on its own connection with its default commit mode. A product id of 0 means a new id is
	 * drawn from the sequence.
	 */
	public long addProduct(Product prod, long billId)
		throws java.sql.SQLException
	{
		String strSql="";
		long productId = prod.getProductID();
		Connection conn = null;
		PreparedStatement stmt = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addProduct");
		
		
		try 
		{ 

			conn = this.getConnection();
			if(!isValidAffiliate(prod.getAffiliateId(), conn))
			{
				prod.setAffiliateId("mypna"); // default mypna
			}

			if(productId == 0)
			{
				productId = this.productIdNextVal(conn);
			}
			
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
			strSql += formatDate(prod.getExpirationDate()) + ", ";
			strSql += "sysdate, sysdate )";

			cli.addData("Query", strSql);
			
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, prod.getProductCode());
			stmt.setString(2, prod.getReferralNotes());
			stmt.setString(3, prod.getAffiliateId());

			if(1 == stmt.executeUpdate())
			{
				// The id is written back to the product only on success. Returning 0 means no row
				// was inserted.
				prod.setProductID(productId);
				cli.setState("2");
				return productId;
			}

			cli.addData("Result", "no row inserted");
			cli.setState("1");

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


	/**
	 * A connection passed by the caller is used as is and never committed or closed here. Only a
	 * connection opened by this method is committed or rolled back.
	 */
	public long addProduct(Product prod, long billId, Connection conn)
		throws java.sql.SQLException
	{
		String strSql="";
		long productId = prod.getProductID();
		Connection conn1 = null;
		PreparedStatement stmt = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addProduct");

		if(!isValidAffiliate(prod.getAffiliateId()))
		{
			prod.setAffiliateId("mypna"); // default mypna
		}

		try 
		{ 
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
			if(products == null || products.size() == 0)
			{
				return;
			}

			Statement stmt = null;
			ResultSet rs = null;
			String strSql="";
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
			// Status 4 is the default when tn_login has no row for the user, or when its status is
			// null. The decode in the query returns -1 for null so it can be told apart.
			int accountStatus = 4;
			Service s = new Service(0);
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
				// Only the first product that qualifies changes the cache, because both branches
				// return. Later products in the vector are not looked at.
				if (prod.getProductGroup() == 2L
					&& prod.getProductCode().equalsIgnoreCase("csr010"))
				{
					// Status -1 is stored for this product, and the expiration date comes from the
					// product itself rather than from the cached date.
					accountStatus = -1;
					expirationDate = prod.getExpirationDate();
					this.expireUserProduct(userId, prod.getProductID(), conn);
					this.updateTLNCache(conn, accountStatus, startDate, expirationDate, userId);
					return;
				}
				else if (prod.getProductGroup() == 1L
						&& (item.getProductFamily().equals("TELENAV")
								|| item.getProductFamily().equals("TNFLEET")) )
				{ 


					int mask = 1;
					if(item != null)
					{
						// this is for Track product to update TLN accouont only when combined with Navigation product
						if(item.getProductCategory().equals("TELENAVTRACK")
							&& !item.getProductFamily().equals("TELENAV"))
						{
							update = false;
						}

						// For the product code tied to Service type 12, the mask is the current
						// status, so the cached status stays as it is. Otherwise TVB gives 2 when
						// the product is FREE and 1 when it is not, NXB gives 4, and any other
						// source gives 1.
						if(prod.getProductCode().equals(strCode))
						{
							mask = accountStatus;
						 } 
						else if(item.getBillingSource().equals("TVB"))
						{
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
					
					if(update)
					{
						accountStatus = mask;

						// The cached window only grows. The earliest start date wins and the
						// latest expiration date wins. For example, with a cached expiration
						// before the product's, the product's date is stored.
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
						// The user product row and the cache are written on the same connection.
						// When this method opened that connection, it commits both together.
						this.addUserProduct(userId, prod, conn);
						this.updateTLNCache(conn, accountStatus, startDate, expirationDate, userId);
						if(conn1 != null)
						{
							conn1.commit();
						}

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


}
