/*
 * Reads and writes rows of the tn_billing_address table, mapping them to and from Address objects,
 * and compares a shipping address with a billing address. Each public database method also has an
 * overload without a Connection, which passes null. On null, the two-argument form borrows a
 * pooled connection and releases it itself, and the writing methods also turn off auto-commit and
 * commit or roll back. A connection supplied by the caller is neither committed nor released, so
 * the caller owns that transaction. The single-row methods record their SQL and outcome on a
 * CliTransaction that is completed in finally.
 */
package com.belrebex.db.address;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

public class BillShipAddrManager
{
    public BillShipAddrManager()
    {
    }

    public Address fetchAddress(long lAddressId)
    	throws SQLException
    {
        return fetchAddress(null, lAddressId);
    }
	
    public Address fetchAddress(Connection conn, long lAddressId)
        throws SQLException
    {
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("fetchAddress");

        Connection connLocal = null;
        Statement stmt = null;
        ResultSet rs = null;

        String strSql = "";
        
        try
        {   
            // Only a connection opened here is kept in connLocal, so cleanUp in finally releases
            // it and leaves a caller's connection open.
            if(conn == null)
            {
                connLocal = getConnection();
                conn = connLocal;
            }

            strSql = "select address_id, lat, lon, geo_coding_source, street, street2, suite, pobox, ";
            strSql += "city, province, postal_code, country, valid_ind ";
			strSql += "from tn_billing_address ";
			strSql += "where address_id = " + lAddressId;

            cli.addData("Query", strSql);
            stmt = conn.createStatement();
            rs = stmt.executeQuery( strSql );
            
            DbUtil.logSelect("BillShipAddrManager::fetchAddress query: " + strSql);
            Address addr = null;
            // Only the first row is mapped; when no row has this id the method returns null rather
            // than throwing.
            if ( rs.next() )
            {
                addr = this.getAddress(rs);
            }

            // State "2" is set only after the query and the row mapping have both succeeded.
            cli.setState("2");

            return addr;
        }
        catch (SQLException e)
        {
            DbUtil.logError("BillShipAddrManager::fetchAddress, " + e);
            DbUtil.logError(strSql);
            cli.setStatus(e);
            // The original SQLException is rethrown after logging and status recording, and
            // finally still releases resources.
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(connLocal, stmt, rs);
            cli.complete();
        }
    }
	
    public long addAddress(Address address)
        throws SQLException
    {
        return addAddress(null,address);
    }
    
    /**
     * Runs the null-connection insert but reports failure as 0 after logging it, instead of
     * throwing.
     */
    public long addAddressNoException(Address address)
    {
        try
        {   
            return this.addAddress(address);
        } 
        catch (SQLException e)
        {
        	String msg = "BillShipAddrManager::addAddressNoException Caught Exception: " + e;
        	DbUtil.logError(msg);
        }
        
        return 0L;
    }
    
    public long addAddress (Connection conn, Address addr)
        throws SQLException
    {
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("addAddress");

        Connection connLocal = null;
        StringBuffer buf = new StringBuffer();

        try
        {  
            if(conn == null)
            {
                connLocal = getConnection();
                // Auto-commit is turned off so the insert is committed explicitly below, and only
                // on a connection this method owns.
                connLocal.setAutoCommit(false);
                conn = connLocal;
            }    
            
            // The id is drawn from the sequence before the insert and written into the caller's
            // Address, so it stays set even if the insert then fails; each call consumes one
            // sequence value.
            addr.setAddressId( getBillShipNextAddressId(conn) );
            
            buf.append("insert into tn_billing_address ");
            buf.append("( address_id,street,street2,suite,pobox,city, ");
            buf.append("province,postal_code,country,geo_coding_source,time_zone_id, ");
            buf.append("lat,lon,valid_ind,update_time,create_time ) ");

            buf.append("values ( ");
            buf.append( addr.getAddressId() ).append( ", " );
            buf.append( DbUtil.toValue( addr.getStreet() ) ).append( ", " );
            buf.append( DbUtil.toValue( addr.getStreet2() ) ).append( ", " );
            buf.append( DbUtil.toValue( addr.getSuite() ) ).append( ", " );
            buf.append( DbUtil.toValue( addr.getPobox() ) ).append( ", " );
            buf.append( DbUtil.toValue( addr.getCity() ) ).append( ", " );
            buf.append( DbUtil.toValue( addr.getProvince() ) ).append( ", " );
            buf.append( DbUtil.toValue( addr.getPostalCode() ) ).append( ", " );
            buf.append( DbUtil.toValue( addr.getCountry() ) ).append( ", " );
            buf.append( DbUtil.toValue( addr.getGeoCodingSource() ) ).append( ", " );
            // time_zone_id, valid_ind and update_time are inserted as null and create_time as the
            // database's sysdate, while lat and lon go in as plain numbers.
            buf.append( "null, " );
            buf.append( addr.getLat() ).append( ", " );
            buf.append( addr.getLon() ).append( ", " );
            buf.append( "null, " );
            buf.append( "null, sysdate )");            
            
            cli.addData("Query", buf.toString());
            
            DbUtil.execSql(conn, buf.toString());
            // commit does nothing for a null connLocal, so with a caller-supplied connection the
            // row stays uncommitted until the caller commits.
            commit(connLocal);

            cli.setState("2");
        } 
        catch (SQLException e)
        {
            DbUtil.logError("BillShipAddrManager::addAddress " + e);
            DbUtil.logError(buf.toString());

            // As with commit, only a connection opened here is rolled back; a caller's transaction
            // is left for the caller to handle.
            rollback(connLocal);

            cli.setStatus(e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(connLocal);
            cli.complete();
        }

        // Reached only when no exception escaped, returning the sequence id assigned above.
        return addr.getAddressId();
    }
	    
    public boolean addAddresses (List addressList)
        throws SQLException
    {
        return addAddresses(null, addressList);
    }
    
    public boolean addAddresses (Connection conn, List addressList)
        throws SQLException
    {
        // A null or empty list returns true without opening a connection.
        if (addressList == null || addressList.size() == 0)
        {
            return true;
        }

        Connection connLocal = null;

        try
        {
            if(conn == null)
            {
                connLocal = getConnection();
                connLocal.setAutoCommit(false);
                conn = connLocal;
            }

            // All inserts share one connection, and each nested addAddress receives it non-null
            // and so never commits. When the connection is local, the whole list is therefore
            // committed or rolled back together here.
            Iterator iter = addressList.iterator();
			
            while (iter.hasNext())
            {
            	// Elements are cast to Address, so another element type throws ClassCastException,
            	// which this catch does not handle but finally still runs for.
            	Address addr = (Address)iter.next();
				
                this.addAddress(conn, addr);
            }
            commit(connLocal);
            
            return true;
        }
        catch (SQLException e)
        {
            DbUtil.logError("BillShipAddrManager::addAddresses " + e);
            rollback(connLocal);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(connLocal);
        }
    }

    public boolean updateAddress(Address address)
   	 	throws SQLException 
    {
        return updateAddress(null, address);
    }
        
    public boolean updateAddress(Connection conn,Address addr)
   		throws SQLException 
    {
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("updateAddress");

        // A null address returns false with status "1", and complete is called here because this
        // path returns before the try whose finally would call it.
        if (null == addr )
        {
            cli.addData("Result", "Address is null");
            cli.setStatus("1");
            cli.complete();
            return false ;
        }
        
        Connection connLocal = null;
        StringBuffer buf = new StringBuffer();

        try
        {
            if(conn == null)
            {
                connLocal = getConnection();
                connLocal.setAutoCommit(false);
                conn = connLocal;
            }

            buf.append( "update tn_billing_address set " );

            // Every listed column is rewritten from the Address, not only changed ones;
            // time_zone_id and valid_ind are reset to null and update_time to sysdate.
            buf.append( DbUtil.toSetValue( "street", addr.getStreet() ) ).append( ", " );
            buf.append( DbUtil.toSetValue( "street2", addr.getStreet2() ) ).append( ", " );
            buf.append( DbUtil.toSetValue( "suite", addr.getSuite() ) ).append( ", " );
            buf.append( DbUtil.toSetValue( "pobox", addr.getPobox() ) ).append( ", " );
            buf.append( DbUtil.toSetValue( "city", addr.getCity() ) ).append( ", " );
            buf.append( DbUtil.toSetValue( "province", addr.getProvince() ) ).append( ", " );
            buf.append( DbUtil.toSetValue( "postal_code", addr.getPostalCode() ) ).append( ", " );
            buf.append( DbUtil.toSetValue( "country", addr.getCountry() ) ).append( ", " );
            buf.append( DbUtil.toSetValue( "geo_coding_source", addr.getGeoCodingSource() ) ).append( ", " );
            buf.append( "time_zone_id = null, " );
            buf.append( "lat = ").append( addr.getLat() ).append( ", " );
            buf.append( "lon = ").append( addr.getLon() ).append( ", " );
            buf.append( "valid_ind = null, ");
            buf.append( "update_time = sysdate " );

            buf.append( "where address_id = " ).append( addr.getAddressId() );

            cli.addData("Query", buf.toString());
            long lAffectedRows = DbUtil.execSql(conn, buf.toString()); 
            commit(connLocal);

            cli.setState("2");

            // True only when exactly one row matched. An unknown address_id updates 0 rows and
            // yields false without an exception, and the commit still runs.
            return (1L == lAffectedRows);
        } 
        catch (SQLException e)
        {
            DbUtil.logError("BillShipAddrManager::updateAddress " + e);
            DbUtil.logError(buf.toString());
            rollback(connLocal);

            cli.setStatus(e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(connLocal);
            cli.complete();
        }
    }
				
    public boolean deleteAddress (long addressId)
        throws SQLException
    {
        return deleteAddress(null, addressId);
    }

    public boolean deleteAddress(Connection conn, long addressId)
   		throws SQLException
    {   
        Connection connLocal = null;
        
        String strSql = null;

        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName("deleteAddress");

        try
        {
            if(conn == null)
            {
                connLocal = getConnection();
                connLocal.setAutoCommit(false);
                conn = connLocal;
            }

            strSql = "delete from tn_billing_address where address_id =" + addressId;
            cli.addData("Query", strSql);
            
            long resultCount = DbUtil.execSql(conn, strSql);
            commit(connLocal);

            cli.setState("2");

            // As in updateAddress, true only for exactly one deleted row; an id with no row gives
            // false.
            return (1L == resultCount);
        } 
        catch (SQLException e)
        {
            DbUtil.logError("BillShipAddrManager::deleteAddress, " + e);
            DbUtil.logError(strSql);
            rollback(connLocal);

            cli.setStatus(e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(connLocal);
            cli.complete();
        }
    }
    
    /**
     * Both null gives true and exactly one null gives false. Otherwise province, city and street
     * must be non-null on both sides and equal ignoring case; street2, suite, pobox, postal code
     * and country are not compared. Example: "Main St" against "MAIN ST", with the same city and
     * province, matches, while a null city on either side gives false.
     */
    public static boolean isShippingSameContentWithBilling(Address sAddr, 											Address bAddr)
    {
    	if(sAddr == null)
    	{
    		if(bAddr == null)
    			return true;
    		else
    			return false;
    	}
    	else
    	{
    		if(bAddr == null)
    			return false;
    		else
    		{
    			if(bAddr.getProvince() != null && sAddr.getProvince() != null
    			   && bAddr.getProvince().equalsIgnoreCase(sAddr.getProvince())
    			   && bAddr.getCity() != null && sAddr.getCity() != null
    			   && bAddr.getCity().equalsIgnoreCase(sAddr.getCity())
    			   && bAddr.getStreet() != null && sAddr.getStreet() != null
    			   && bAddr.getStreet().equalsIgnoreCase(sAddr.getStreet()))
    			{
    				return true;
    			}
    			else
    				return false;
    		}
    	}
    }
    
    /**
     * Turns null into an empty string, so the text fields that getAddress sets are never null.
     */
    private static String notNull(String str)
    {
        if (str == null)
        {
            return "";
        }
        return str;
    }        
    
    /**
     * Maps the current row, so the caller must already have positioned the cursor with next(). A
     * null ResultSet is logged and yields null, and lat or lon read as 0 when the column is SQL
     * NULL, as JDBC getDouble does.
     */
    protected Address getAddress(ResultSet rs)
    	throws SQLException
    {
        if (rs == null)
        {
            DbUtil.logError("BillShipAddrManager::getAddress, null parameter");
            return null;
        }

        Address addr = new Address();

        try
        {
            addr.setAddressId(rs.getLong("address_id"));
            addr.setLat(rs.getDouble("lat"));
            addr.setLon(rs.getDouble("lon"));
            addr.setFromId(3);
            
            addr.setStreet(notNull(rs.getString("street")));
            addr.setStreet2(notNull(rs.getString("street2")));
            addr.setSuite(notNull(rs.getString("suite")));
            addr.setPobox(notNull(rs.getString("pobox")));
            addr.setCity(notNull(rs.getString("city")));
            addr.setProvince(notNull(rs.getString("province")));
            addr.setPostalCode(notNull(rs.getString("postal_code")));
            addr.setGeoCodingSource(notNull(rs.getString("geo_coding_source")));
        
            addr.setCountry(notNull(rs.getString("country")));

            return addr;
        }
        catch (SQLException e)
        {
            DbUtil.logError("BillShipAddrManager::getAddress, " + e);
            throw e;
        }
    }
	
	 /**
	  * Null-safe, so passing connLocal commits only connections this class opened.
	  */
	 protected void commit(Connection conn)
        throws SQLException
    {
        if( conn != null )
        {
            conn.commit();
        }
    }
    
    /**
     * Follows the same null rule as commit, rolling back only a connection this class opened.
     */
    protected void rollback(Connection conn)
        throws SQLException
    {
        if( conn != null )
        {
            conn.rollback();
        }
    }
    
	/**
	 * Borrows from the pool named "mypna", and the caller must release it, which the methods here
	 * do through DbUtil.cleanUp. Auto-commit is left as the pool supplies it, and the writing
	 * methods turn it off themselves.
	 */
	protected Connection getConnection()
		throws SQLException
	{
		Timer timer = new Timer();

        Connection conn = DbUtil.getConnectionFromPool("mypna"); 
        timer.display(2, "conn to pna");
        
        return conn;
	}

    /**
     * Selects the next value of TN_BILLING_ADDRESS_ID_SEQ from dual in Oracle style. Each call
     * consumes a value whether or not the later insert succeeds, and a null connection is rejected
     * with SQLException.
     */
    protected static long getBillShipNextAddressId(Connection conn) throws SQLException
    {
        if (conn == null)
        {
            throw new SQLException("Null connection in getBillShipNextAddressId." + "nextVal()");
        }
        final String strSql = "select TN_BILLING_ADDRESS_ID_SEQ.NextVal from dual";

        try
        {
            return DbUtil.sqlLong(conn, strSql);
        }
        catch (SQLException e)
        {
            throw e;
        }
    }    
}
