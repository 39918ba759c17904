package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.user.Login;
import com.belrebex.db.user.UserManagerImp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Implements billing services using the billing database.
 */

public class BillingManager
{
	public ServiceUser fetchUser(long lUserId, Vector vServiceCodes) throws SQLException
	{
		UserManagerImp userMgr = new UserManagerImp();
		
		ServiceUser user = ServiceUser.createUser(userMgr.fetchUser(lUserId));
		// A null from createUser is returned as is, without loading transactions or login.
		if(null==user)
			return user;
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
				
					// Only group-1 products whose code is in vServiceCodes count toward the
					// amount, the dates and the refund rule; everything else is ignored.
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
							// The total is the sum of price times quantity, e.g. 9.99 x 2 plus
							// 4.99 x 1 gives 24.97.
							dAmount += product.getPrice() * product.getQuantity();
						
							// Only an unrefunded refundable product clears allFullyRefunded, so
							// unrefunded non-refundable products alone still leave the account at
							// status 2.
							if (product.getIsRefundable())
								allFullyRefunded = false;
						
							Date dtProductEndDate = product.getStartDate();

							Date dtProductStartDate = product.getExpirationDate();
						
							// dtStartDate ends as the earliest start date and dtEndDate as the
							// latest expiration date across the counted unrefunded products,
							// despite the local variable names.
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
				// With no most recent service, this branch returns early with status 2, or 12 or
				// 14 for TNT or Family Finder, and skips the date logic below.
				if(user.getMostRecentService() == null)
				{
					System.out.println("+++++++++++++++++++  no most recent service ++++++++++++++");
					user.setAccountStatus(2);
					if (ifTNTActive(user.getUserId(),null)==true)
						user.setAccountStatus(12);
					else if (ifFamilyFinderActive(user.getUserId(),null)==true)
						user.setAccountStatus(14);
					// The early return above still needs the login attached, as the normal path
					// does at the end.
					Login tblLogin = userMgr.fetchLogin(lUserId);
					user.setLogin(tblLogin);
					return user;
				}

				// determine the state from the most recent service
				ItemInfo itemInfo = Products.getInstance().getItemByCode(user.getMostRecentService().getProductCode());
				System.out.println("Item: --" + (itemInfo != null ? itemInfo.getProductType() : null));
				
				if (dtStartDate == null || dtEndDate == null)
					user.setAccountStatus(2);
				else
				{
					user.setStartDate(dtStartDate);
					user.setExpirationDate(dtEndDate);
					// Past the latest expiration: 9 if retireable, checked first, then 7 for a
					// FREE item, else 1.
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
			if (ifTNTActive(user.getUserId(),null)==true)
				user.setAccountStatus(12);
			else if (ifFamilyFinderActive(user.getUserId(),null)==true)
				user.setAccountStatus(14);
		}
		Login tblLogin = userMgr.fetchLogin(lUserId);
		user.setLogin(tblLogin);
		return user;
	}
	
	public ServiceUser fetchTn22User(long lUserId, Vector vServiceCodes) throws SQLException
	{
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
		
			user.setTotalAmount(dAmount);
			// The caller's codes only filter products; the stored service codes become the codes
			// entitled right now, or an empty vector.
			user.setServiceCodes(vEntitledCodes);
		
			// if there are only refundable products, and all of them have been fully refunded
			// set the status as inactive because there are no nonrefundable products
		
			if (allFullyRefunded && nRefundableProductCount > 0)
				user.setAccountStatus(2);
			else
			{
				if (dtStartDate == null || dtEndDate == null)
					user.setAccountStatus(2);
				else
				{
					user.setStartDate(dtStartDate);
					user.setExpirationDate(dtEndDate);
					// Unlike fetchUser, this path has no TNT or Family Finder override and uses
					// catalog membership instead of the FREE type to pick 7 or 5.
					if(dtCurrentDate.after(dtEndDate))
					{
						Product mostRecentProduct = user.getMostRecentService();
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
						user.setAccountStatus(4);
					}
					else
					{
						// current date is between the Start Date and End Date
						if( Products.getInstance().hasItemByCode(user.getMostRecentService().getProductCode()) )
						{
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
			// Status 3 here also leaves the service codes unset, since they are only replaced when
			// transactions exist.
			user.setAccountStatus(3);
		}
		
		Login tblLogin = userMgr.fetchLogin(lUserId);
		user.setLogin(tblLogin);
		return user;
	}
	
	/**
	 * Fetch a Transaction given its billing ID
	 */
	public Transaction fetchTransactionById(long lTxnID) throws SQLException
	{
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
			
				// If several rows match, the last row read wins; no match returns null.
				while (rs.next())
				{
					transaction = getTransaction(rs);
				} // while transactions

				// State "2" is recorded only after the query succeeds; complete() runs in every
				// case from the finally block.
				cliTrans.setState( "2" );
			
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
				// Joins on user_id so that transactions are found by the login name instead of the
				// user ID.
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
			// pstmt is closed on its own because rs ends up pointing at the last product query,
			// not at the transaction query.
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
			// The prepared statement is closed before the connection, which the second cleanUp
			// closes with the reused Statement and rs.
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
			
			// Returns an empty list, never null, when no transaction has the order number.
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
			// Highest note_id first, so the most recent notes lead the vector.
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
	
	/**
	 * Returns the user's CSR destinations newest first by created_time; unlike the other fetches,
	 * this one records no CLI transaction.
	 */
	public Vector fetchCSRDestinations( long lUserID ) throws SQLException
	{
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
			
			String strCCDigits = rs.getString("CC_LAST4_DIGITS");
			// The stored digits are decoded only when present; a null column leaves the field
			// unset.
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
			DbUtil.logError("BillingManager::getTransaction, " + sqle);
			return null;
		}
	}
	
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
			// Only the value 1 counts as true; 0, null (read as 0) or any other value is false.
			product.setIsRefundable(rs.getLong("REFUNDABLE_IND") == 1);
			product.setIsRefunded(rs.getLong("IS_REFUNDED") == 1);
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
		UserManagerImp uM = new UserManagerImp();
		return uM.isLoginNameAvailable(strLoginName);
	}
	
	public Login validateUser(Login login) throws SQLException
	{
		// A null login returns null without calling the user manager.
		if(null==login)
			return null;
		long uId = validateUser(login.getLoginName(), login.getPassword());
		// A zero ID means validation failed, and the login is then returned unchanged rather than
		// as null.
		if(0!=uId)
			login.setUserId(uId);
		return login;
	}
	
	public long validateUser(String strLoginName, String strPassword) throws SQLException
	{
		UserManagerImp uM = new UserManagerImp();
		return uM.validate(strLoginName, strPassword);
	}
	
	public boolean validatePromoCode(String strCode) throws SQLException
	{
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
			strSql += "where promo_key = ? " ;
			// Both bounds are strict, so a code is not valid at the exact start or end instant.
			strSql += "and start_date < sysdate ";
			strSql += "and end_date > sysdate";
			
			cliTrans.addData( "Query", strSql );
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, strCode);
			rs = stmt.executeQuery();
			// No row or a zero count both mean the code is not valid.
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
		UserManagerImp uM = new UserManagerImp();
		return uM.getPasswordFor(lUserId);
	}
}
