/*
 * Keeps a database cache of billing lookups in table tn_last_nxtl_visit, with one row per device
 * keyed by phone number or BAN plus product class. udpateCache replaces entries by first deleting
 * the rows for the key and then inserting one row per Device. fetchCachedResponse rebuilds an
 * NxtlBillingResponse from the rows, and getLastVisitTime reads only the timestamp. Each public
 * call borrows its own pooled connection, but fetchCachedResponse can also run on a connection the
 * caller passes in.
 */
package com.belrebex.db.billingproxy;

import com.belrebex.db.DbUtil;
import com.belrebex.log.TVCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class NxtlBillingCacheManager {
	public static TVCategory logger = (TVCategory) TVCategory.getInstance("com.belrebex.db.billing.NxtlBillingCacheManager");
	private static final int PC_TN = 0;	

	/**
	 * Every query here takes its connection from the DbUtil pool named "mypna" and hands it back
	 * through DbUtil.cleanUp.
	 */
	protected Connection getConnection() throws SQLException {
		Connection conn = null;
		conn = DbUtil.getConnectionFromPool("mypna");
		
		return conn;
	}
		
	/**
	* Update caches with the new NxtlBillingResponse information.
	@return 	a specific error code defined in NxtlBillingError if failed, otherwise, 
				it returns NxtlBillingError.NO_ERROR.
	*/
	public int udpateCache(String param, boolean isParamPtn, Vector vDevices, int productClass) throws SQLException  {	
		//insertLastVisitEntry() handles the caching of NxtlBillingResponse in DB		
		if (!removeLastVisitEntry(param, isParamPtn, productClass)) {
			return NxtlBillingError.FAILED_TO_DELETE_CACHE;
		}
		
		// The delete and the insert run on separate connections with separate commits, so an
		// exception from the insert leaves the delete already committed. The ban argument is null
		// because each row takes its BAN from its Device.
		if (!insertLastVisitEntry(null, vDevices, productClass)) {
			return NxtlBillingError.FAILED_TO_INSERT_CACHE;
		}
		
		return NxtlBillingError.NO_ERROR;
	}
	
	
	/**
	* Save the query result into DB, always perfom a commit!!
	*/
	private boolean insertLastVisitEntry(String ban, Vector vDevices, int productClass) throws SQLException {
		// A null vector is the only case that returns false; an empty vector commits no rows and
		// returns true.
		if (vDevices == null) return false;
		Connection conn = null;
		StringBuffer sb = null;
		
		try {
			conn = getConnection();
			// Autocommit is off so all device rows commit or roll back together; with three
			// devices, three INSERTs run and then one commit.
			conn.setAutoCommit(false);
			
			//based on vDevices contents, but not the BAN parameter
			for (int i = 0; vDevices != null && i < vDevices.size(); i++) {
				Device dev = (Device)vDevices.elementAt(i);
				sb = new StringBuffer();
				
				sb.append("insert into tn_last_nxtl_visit ");
				sb.append("( ban,phone_number,soc_code,ipaddress,direct_connect,product_class,"); 
				sb.append("last_visit_time,create_time ) ");
				sb.append("values ( ");
				sb.append(DbUtil.toValue(dev.getBan()));
				sb.append(", ");
				sb.append(DbUtil.toValue(dev.getPtn()));
				sb.append(", ");
				// The column order is fixed: fc goes to soc_code and dc goes to direct_connect,
				// and setDevice reads them back the same way.
				sb.append(DbUtil.toValue(dev.getFc()));
				sb.append(", ");
				sb.append(DbUtil.toValue(dev.getIp()));
				sb.append(", ");
				sb.append(DbUtil.toValue(dev.getDc()));
				sb.append(", ");
				sb.append(productClass);
				sb.append(", ");
				sb.append("sysdate, sysdate )");		 		
		 					 		
				DbUtil.execSql(conn, sb.toString());	
			}
			
			conn.commit();
		}
		catch (SQLException e) {
			// On failure the whole batch is rolled back, the last statement built is logged, and
			// the exception is rethrown.
			if(conn != null) conn.rollback();
			if (sb != null) {
				logger.fatal("NxtlBillingCacheManager::insertLastVisitEntry() - " + sb.toString());
			}
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn);
		}		
		return true;	
	}

	/**
	* Remove the cached entries for the given PTN or BAN
	*/
	public boolean removeLastVisitEntry(String param, boolean isParamPtn, int productClass) throws SQLException {
		Connection conn = null;
		StringBuffer sb = null;
		PreparedStatement stmt = null;			
			
		try {
			conn = getConnection();
			conn.setAutoCommit(false);

			// The lookup runs on this same connection. When no row matches, the response's device
			// vector stays null, and the method returns true without deleting; the finally block
			// still releases the connection.
			NxtlBillingResponse res = fetchCachedResponse (conn, param, isParamPtn, productClass);
			if (res.getDevices() == null || res.getDevices().size() < 1) {
				logger.debug("no previous record to be removed");
				return true;
			}
			
			sb = new StringBuffer();				
			
			sb.append("delete tn_last_nxtl_visit ");	

			if (isParamPtn)
				sb.append("where phone_number = ? ");
			else
				sb.append("where ban = ? ");
			
			sb.append("and product_class = " + productClass + " ");
								
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, param);
			stmt.executeUpdate();
			conn.commit();
		}
		catch (SQLException e) {
			if(conn != null) conn.rollback();
			if (sb != null) {
				logger.fatal("NxtlBillingCacheManager::removeLastVisitEntry() - " + sb.toString());
			}
			throw e;
		}
		finally {
			DbUtil.cleanUp(conn, stmt, null);
		}	
		return true;
	}
	
	
	/**
	* Method   fetchCachedResponse
	* Retrieve the matching cache entries for given parameters
	*/
	public NxtlBillingResponse fetchCachedResponse (Connection conn, String param, boolean isParamPtn, int productClass) throws SQLException {
		// Builds one Device per row and sets lastVisitTime from each row in turn, so the response
		// ends with the last row's time, in whatever order the unsorted query returns.
		NxtlBillingResponse response = new NxtlBillingResponse();
		Connection conn1 = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;			
		
		try {
			// A connection supplied by the caller is used but not closed; only conn1, opened here,
			// is released in finally.
			if (conn == null)
				conn1 = getConnection();
					
			sb.append("select ban, phone_number, soc_code, "); 
			sb.append("ipaddress, direct_connect, last_visit_time, create_time ");
			sb.append("from tn_last_nxtl_visit ");

			if (isParamPtn)
				sb.append("where phone_number = ? ");
			else
				sb.append("where ban = ? ");
			
			sb.append("and product_class = " + productClass + " ");	
		
			if (conn != null)
				stmt = conn.prepareStatement(sb.toString());
			else
				stmt = conn1.prepareStatement(sb.toString());

			stmt.setString(1, param);
			rs = stmt.executeQuery();
			logger.debug("NxtlBillingCacheManager::getCachedResponse " + sb.toString());
			
			while (rs.next()) {
				Device device = new Device();
				setDevice(rs, device);
				response.addDevice(device);
				response.setLastVisitTime(rs.getTimestamp("last_visit_time"));			    
			}
			// addDevice creates the vector on first use, so a null vector means zero rows and the
			// code becomes NO_CACHE_RECORD; otherwise it stays NO_ERROR.
			if (response.getDevices() == null) {
				response.setErrorCode(NxtlBillingError.NO_CACHE_RECORD);
		    }
							
		} 
		catch (SQLException e) {
			if (sb != null) {
				logger.fatal("NxtlBillingCacheManager::fetchCachedResponse() - " + sb.toString());
			}
			throw e;
		} 
		finally {
			DbUtil.cleanUp(conn1, stmt, rs);
		}	

		return response;
	}


	/**
	* Get the last_visit_time field of a cached entry for the given param.
	*/
	public Date getLastVisitTime(String param, boolean isParamPtn, int productClass) throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		PreparedStatement stmt = null;
		
		try {
			conn = getConnection();
			sb.append("select last_visit_time ");
			sb.append("from tn_last_nxtl_visit ");		

			if (isParamPtn)
				sb.append("where phone_number = ? ");
			else
				sb.append("where ban = ? ");
			
			sb.append("and product_class = " + productClass + " ");	
			
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, param);

			rs = stmt.executeQuery();
		
			// Only the first row is read, and with several matching rows the first one is
			// unspecified; the method returns null when no row matches.
			if (rs.next()) {
				return rs.getTimestamp("last_visit_time");
			}
		} 
		catch (SQLException e) {
			logger.fatal("Failed to get last visit time - " + sb.toString());
			logger.fatal(e);
			throw e;
		} 
		finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
		return null;
	}


    private void setDevice(ResultSet rs, Device device) throws SQLException {
        if (rs == null || device == null) {
			DbUtil.logError("NxtlBillingCacheManager::setDevice, null parameter");	
			return;		
		}

		// A read error is logged and swallowed, which can leave the device only partly filled; ban
		// is never set here.
		try {
	        device.setPtn(rs.getString("phone_number"));
    	    device.setFc(rs.getString("soc_code"));
        	device.setIp(rs.getString("ipaddress"));
        	device.setDc(rs.getString("direct_connect"));
		}
		catch (SQLException e) {
			logger.fatal("NxtlBillingCacheManager::setDevice() -- exceptions setting device data");
		}	
    }



	public static void main (String[] args) {
		
		NxtlBillingCacheManager mgr = new NxtlBillingCacheManager();
		
		Vector vDevices = new Vector();
		Device dev1 = new Device();
		
		dev1.setFc("AAAAA");
		dev1.setIp("192.168.100.100");
		dev1.setPtn("4089990001");
		vDevices.addElement(dev1);

		Device dev2 = new Device();
		dev2.setFc("BBBBB");
		dev2.setIp("192.168.100.101");
		dev2.setPtn("4089990002");
		vDevices.addElement(dev2);

		Device dev3 = new Device();
		dev3.setFc("CCCCC");
		dev3.setIp("192.168.100.102");
		dev3.setPtn("4089990003");
		vDevices.addElement(dev3);
		
		// Removes the cached rows for one phone number under product class PC_TN (0); any
		// exception is only printed.
		try {
			mgr.removeLastVisitEntry("4089990001", true, PC_TN);

		} 
		catch (SQLException e) {
			e.printStackTrace();		
		}
		
		
	}
	
}
