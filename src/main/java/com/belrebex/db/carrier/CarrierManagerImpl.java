/*
 * Answers the carrier lookups by querying one schema-qualified table over a pooled connection.
 * Every public method calls the private getConnection, builds a select over all columns, and maps
 * each returned row through parseCarrierResult. The list methods all go through one private
 * fetchCarriers, which adds optional validity and country filters. The single-row lookups read
 * only the first matching row. In every method, cleanup runs in a finally block, so the
 * connection, statement and result set are released on each exit path, the early returns included.
 */
package com.belrebex.db.carrier;

import com.belrebex.db.DbUtil;
import com.belrebex.log.TVCategory;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * The implementation class of interface <code>CarrierManager</code>,
 * please see comments of the interface
 * 
 */
public class CarrierManagerImpl implements CarrierManager {

    /**
     * A static logger shared by all instances, used only for debug output of query text and
     * connection failures.
     */
    private static TVCategory logger = 
        TVCategory.getTVInstance(CarrierManagerImpl.class.getName());

    /**
     * Every query selects all columns from this table, and parseCarrierResult depends on that
     * because it reads columns by name.
     */
    private static String TN_CARRIER = "tncon_admin.tn_carrier";

    public List fetchCarriers() throws SQLException {
        return fetchCarriers(false, null);
    }
    
    /**
     * Keeps only rows where is_valid=1 and status=1, from every country.
     */
    public List fetchValidCarriers() throws SQLException {
        return fetchCarriers(true, null);
    }
    
    public List fetchValidCarriers(String country) throws SQLException {
        // Returning an empty list here matters: a blank country would otherwise reach the private
        // overload with no country filter and return valid carriers from all countries.
        if (country == null || country.trim().length() == 0) {
            return new ArrayList(0);
        }
        
        return fetchCarriers(true, country);
    }
    
    public List fetchCarriers(String country) throws SQLException {
        // Same guard as in fetchValidCarriers(String), so a blank country yields no rows rather
        // than the whole table.
        if (country == null || country.trim().length() == 0) {
            return new ArrayList(0);
        }
        
        return fetchCarriers(false, country);
    }
    
    /**
     * Builds the SQL from two optional filters. For example, isValid true and country " US " give
     * "select * from tncon_admin.tn_carrier where is_valid=1 and status=1 and country =?" with the
     * bound value "US". Passing false and null selects the whole table.
     */
    private List fetchCarriers(boolean isValid, String country) 
            throws SQLException {
        List carriers = new ArrayList();
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            
            // A null connection produces an empty list and only a debug log entry, so callers
            // cannot tell a pool failure apart from having no rows.
            if (conn == null) {
                logger.debug("get connection error!");
                return carriers;
            }
            
            StringBuffer sb = new StringBuffer();
            // Records whether a WHERE clause has been started, so the country filter is joined
            // with "and" or opens with "where".
            boolean hasWhere = false;
            sb.append("select * from ").append(TN_CARRIER);
            
            if (isValid) {
                sb.append(" where is_valid=1 and status=1");
                hasWhere = true;
            }
            
            boolean hasCountry = country != null && country.trim().length() != 0;
            if (hasCountry) {
                if (hasWhere) {
                    sb.append(" and country =?");
                }
                else {
                    sb.append(" where country =?");
                }
                
                hasWhere = true;
            }
            
            logger.debug("Excute carrier query sql:  " + sb.toString());
            
            stmt = conn.prepareStatement(sb.toString());
            // The parameter is bound only when the placeholder was appended, which keeps index 1
            // in step with the SQL text.
            if (hasCountry) {
                stmt.setString(1, country.trim());
            }
            rs = stmt.executeQuery();
            
            Carrier carrier = null;
            // There is no ORDER BY, so rows arrive in an order the database chooses. Rows that
            // parse to null are skipped.
            while (rs.next()) {
                carrier = parseCarrierResult(rs);
                
                if (carrier != null) {
                    carriers.add(carrier);
                }
            }
        } finally {
            // Also runs on the early null-connection return. Objects not yet created are passed as
            // null.
            DbUtil.cleanUp(conn, stmt, rs);
        }
        
        return carriers;
    }
    
    /**
     * Unlike the string lookups, this one does not filter on is_valid or status, so invalid or
     * inactive carriers are returned too. It returns null when no row matches or when no
     * connection is available.
     */
    public Carrier fetchCarrier(long carrierId) throws SQLException {
        Carrier carrier = null;
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            
            if (conn == null) {
                logger.debug("get connection error!");
                return null;
            }
            
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append(TN_CARRIER);
            // The id is a long, so it is appended to the SQL as plain digits rather than bound as
            // a parameter.
            sb.append(" where carrier_id=").append(carrierId);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sb.toString());
            
            // The SQL is logged only after the query has executed, so a query that throws is never
            // logged here.
            logger.debug("Excute carrier query sql:  " + sb.toString());
            
            if (rs.next()) {
                carrier = parseCarrierResult(rs);
            }
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
        
        return carrier;
    }
    
    /**
     * A null or blank code returns null without borrowing a connection. Otherwise the trimmed code
     * must match exactly, and the carrier must be valid and have status 1.
     */
    public Carrier fetchCarrier(String carrierCode) throws SQLException {
        if (carrierCode == null || carrierCode.trim().length() == 0) {
            return null;
        }
        
        Carrier carrier = null;
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            
            if (conn == null) {
                logger.debug("get connection error!");
                return null;
            }
            
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append(TN_CARRIER);
            sb.append(" where is_valid=1 and status=1").
                append(" and carrier_code=?");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setString(1, carrierCode.trim());
            rs = stmt.executeQuery();
            
            logger.debug("Excute carrier query sql:  " + sb.toString());
            
            if (rs.next()) {
                carrier = parseCarrierResult(rs);
            }
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
        
        return carrier;
    }
    
    /**
     * Both the name and the country are required and are trimmed before binding. Only a valid
     * carrier with status 1 that matches both exactly is returned.
     */
    public Carrier fetchCarrier(String carrierName, String country) 
            throws SQLException {
        if (carrierName == null || carrierName.trim().length() == 0
                || country == null || country.trim().length() == 0) {
             return null;
        }
        
        Carrier carrier = null;
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            
            if (conn == null) {
                logger.debug("get connection error!");
                return null;
            }
            
            StringBuffer sb = new StringBuffer();
            sb.append("select * from ").append(TN_CARRIER);
            sb.append(" where is_valid=1 and status=1");
            sb.append(" and carrier_name=?");
            sb.append(" and country=?");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setString(1, carrierName.trim());
            stmt.setString(2, country.trim());
            rs = stmt.executeQuery();
            
            logger.debug("Excute carrier query sql:  " + sb.toString());
            
            if (rs.next()) {
                carrier = parseCarrierResult(rs);
            }
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
        
        return carrier;
    }
    
    /**
     * Maps the current row by column name and does not advance the cursor. Under JDBC, SQL NULL
     * numeric columns come back as 0. IS_VALID becomes true only when it equals 1. The method is
     * protected, so a subclass can change the mapping.
     */
    protected Carrier parseCarrierResult(ResultSet rs) throws SQLException {
        if (rs == null) {
            return null;
        }
        
        Carrier carrier = new Carrier();
        
        carrier.setCarrierId(rs.getLong("CARRIER_ID"));
        carrier.setCarrierCode(rs.getString("CARRIER_CODE"));
        carrier.setCarrierName(rs.getString("CARRIER_NAME"));
        carrier.setCarrierDesc(rs.getString("CARRIER_DESC"));
        carrier.setLogoImgUrl(rs.getString("LOGO_IMG_URL"));
        
        carrier.setCountry(rs.getString("COUNTRY"));
        carrier.setAddress(rs.getString("ADDRESS"));
        carrier.setFax(rs.getString("FAX"));
        carrier.setTel(rs.getString("TEL"));
        carrier.setSalesTel(rs.getString("SALES_TEL"));
        
        carrier.setDisplaySeq(rs.getInt("DISPLAY_SEQ"));
        carrier.setValid(rs.getInt("IS_VALID") == 1);
        carrier.setStatus(rs.getInt("STATUS"));
        
        carrier.setCsrRepId(rs.getLong("CSR_REP_ID"));
        
        carrier.setCreateTime(rs.getDate("CREATE_TIME"));
        carrier.setUpdateTime(rs.getDate("UPDATE_TIME"));
        
        carrier.setSmsGateway(rs.getString("SMS_GATEWAY"));
        
        return carrier;
    }
    
    /**
     * Borrows a connection from the named pool, timing the lookup with Timer and reporting it
     * under the label "conn to pna". The connection may be null, and each caller checks for that.
     */
    private Connection getConnection() throws SQLException {
    	Timer timer = new Timer();
    	Connection conn = DbUtil.getConnectionFromPool("mypna");
        timer.display(2, "conn to pna");
        return conn;
    }

}
