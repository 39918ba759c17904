/*
 * Stores and reads two tables, tn_lg_def with gateway definitions and tn_min_lg with
 * min-to-gateway mappings, through JDBC prepared statements. Each public method gets its own
 * connection from getConnection and hands it, the statement and any result set to DbUtil.cleanUp
 * in finally. That cleanup runs on success and on failure. A SQLException is passed to DbUtil.log
 * and then rethrown, so a false return only means the input failed the checks in isRawDataValid or
 * the lookup done first. Rows become MinLgData or LgData objects through setMinLgData and
 * setLgData, which read columns by name.
 */
package com.belrebex.db.rts;

import com.belrebex.db.DbUtil;
import com.belrebex.db.sequence.LgId;
import com.belrebex.util.Global;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class LocGwyMgrImpl implements LocGwyMgr {

    /**
     * Column order here must match the positional placeholders in insertLg: nine bound values
     * followed by sysdate for update_time. setLgData also needs every name here, because it reads
     * by column name from selects built on this list.
     */
    private static final String lgColumnList = "lg_id, lg_name, lg_type, lg_ip, lg_port, carrier_id, identity_name, identity_pwd, default_ind, update_time";

    /**
     * Inserts bind the first three columns and fill both create_time and update_time with sysdate,
     * so a new mapping starts with equal timestamps.
     */
    private static final String minLgColumnList = "min_id, mapped_min, lg_id, create_time, update_time";

    // Operations methods for minlg define

    public boolean insertMinLg(MinLgData minLgData) throws SQLException
    {
        // Requires a non-empty min id and a non-zero lg id; a mapped min of null is still bound
        // and inserted.
        if (!isRawDataValid(minLgData)) {
            return false;
        }

        Connection conn         = null;
        PreparedStatement pstmt = null;

        try {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("insert into tn_min_lg(" + minLgColumnList + ") values (?,?,?,sysdate,sysdate)");
            pstmt = conn.prepareStatement(sbSql.toString());
            pstmt.setString(1, minLgData.getMinId());
            pstmt.setString(2, minLgData.getMappedMin());
            pstmt.setLong(3, minLgData.getLgId());
            pstmt.executeUpdate();
            return true;
        }
        catch(SQLException e) {
            DbUtil.log("LocGwyMgrImpl::insertMinLg(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, null);
        }

    }


    /**
     * Unlike insertMinLg, any lg id in minLgData is ignored; the gateway comes from the carrier's
     * default gateway, found from the min id prefix.
     */
    public boolean insertMinLgDefault(MinLgData minLgData) throws SQLException
    {
        if (minLgData == null) {
            return false;
        }

        String minId = minLgData.getMinId();

        if (minId == null || minId.length() == 0) {
            return false;
        }

        // The lookup uses its own connection and releases it before the insert below takes
        // another, so the two steps do not share a transaction.
        long lgId = getDefaultLgIdByCarrier(minId);

        // Zero covers three cases: a min id without an underscore, no carrier row with default_ind
        // Y, or a stored lg_id of zero.
        if (lgId == 0) {
            return false;
        }

        Connection conn         = null;
        PreparedStatement pstmt = null;

        try {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("insert into tn_min_lg(" + minLgColumnList + ") values (?,?,?,sysdate,sysdate)");
            pstmt = conn.prepareStatement(sbSql.toString());
            pstmt.setString(1, minId);
            pstmt.setString(2, minLgData.getMappedMin());
            pstmt.setLong(3, lgId);
            pstmt.executeUpdate();
            return true;
        }
        catch(SQLException e) {
            DbUtil.log("LocGwyMgrImpl::insertMinLgDefault(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, null);
        }
    }


    public boolean updateMinLg(MinLgData minLgData) throws SQLException
    {
        // Validation demands a non-zero lg id even though only min_id selects the row; lg_id and
        // mapped_min are both overwritten from minLgData.
        if (!isRawDataValid(minLgData)) {
            return false;
        }

        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
             conn = getConnection();
             StringBuffer sbSql = new StringBuffer();
             sbSql.append("update tn_min_lg set lg_id=?, mapped_min=?, update_time=sysdate where min_id=?");
             pstmt = conn.prepareStatement(sbSql.toString());
             pstmt.setLong(1, minLgData.getLgId());
             pstmt.setString(2, minLgData.getMappedMin());
             pstmt.setString(3, minLgData.getMinId());
             // The affected row count is ignored, so true means the statement ran, not that a
             // mapping with this min_id existed.
             pstmt.executeUpdate();
             return true;
        }
        catch(SQLException e){
            DbUtil.log("LocGwyMgrImpl::updateMinLg(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, null);
        }
    }


    public boolean deleteMinLg(MinLgData minLgData) throws SQLException
    {
        // The full MinLgData check applies here, including a non-zero lg id, though the delete
        // only matches on min_id.
        if (!isRawDataValid(minLgData)) {
            return false;
        }

        Connection conn         = null;
        PreparedStatement pstmt = null;

        try
        {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("delete from tn_min_lg where min_id=?");
            pstmt = conn.prepareStatement(sbSql.toString());
            pstmt.setString(1, minLgData.getMinId());
            pstmt.executeUpdate();
            return true;
        }
        catch(SQLException e)
        {
            DbUtil.log("LocGwyMgrImpl::deleteMinLg(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, null);
        }
    }


    public Vector getMinLgById(String strMin, boolean isWildcard) throws SQLException
    {
        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rs             = null;

        try
        {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            // With the wildcard the match is on any substring: "123" becomes "%123%" and matches
            // min ids such as "VZ_51234".
            if (isWildcard) {
                sbSql.append("select " + minLgColumnList + " from tn_min_lg where min_id like ?");
                strMin = "%" + strMin + "%";
            } else {
                sbSql.append("select " + minLgColumnList + " from tn_min_lg where min_id=?");
            }
            Global.P(sbSql.toString());
            pstmt = conn.prepareStatement(sbSql.toString());
            pstmt.setString(1, strMin);
            rs = pstmt.executeQuery();

            Vector minLgVec = new Vector();
            while(rs.next())
            {
                MinLgData minLgData = new MinLgData();
                setMinLgData(minLgData, rs);
                minLgVec.addElement(minLgData);
            }

            return minLgVec;
        }
        catch(SQLException e)
        {
            DbUtil.log("LocGwyMgrImpl::getMinLgById(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, rs);
        }

    }


    public Vector getMinLgList() throws SQLException
    {
        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rs             = null;

        try
        {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            // Sorted by min_id and then lg_id, so all mappings for one min id come out together.
            sbSql.append("select " + minLgColumnList + " from tn_min_lg order by min_id, lg_id");
            pstmt = conn.prepareStatement(sbSql.toString());
            rs = pstmt.executeQuery();

            Vector minLgVec = new Vector();
            while(rs.next())
            {
                MinLgData minLgData = new MinLgData();
                setMinLgData(minLgData, rs);
                minLgVec.addElement(minLgData);
            }

            return minLgVec;
        }
        catch(SQLException e)
        {
            DbUtil.log("LocGwyMgrImpl::getMinLgList(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, rs);
        }

    }



    // Operations methods for lg defination

    public boolean insertLg(LgData lgData) throws SQLException
    {
        // Only null is rejected here; isRawDataValid is not applied because it would fail on the
        // lg id, which is still unset before the insert.
        if (lgData == null) {
            return false;
        }

        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();

            sbSql.append("insert into tn_lg_def(" + lgColumnList + ") ");
            sbSql.append("values (?,?,?,?,?,?,?,?,?,sysdate)");
            pstmt = conn.prepareStatement(sbSql.toString());

            // fetch lg_id
            pstmt.setLong(1, LgId.nextVal(conn));

            // bind other columns
            pstmt.setString(2, lgData.getLgName());
            // Indexes 2 to 9 follow lgColumnList order: name, type, ip, port, carrier, identity
            // name, identity password, default indicator.
            pstmt.setString(3, lgData.getLgType());
            pstmt.setString(4, lgData.getLgIp());
            pstmt.setInt(5, lgData.getLgPort());
            pstmt.setString(6, lgData.getCarrierId());
            pstmt.setString(7, lgData.getIdentityName());
            pstmt.setString(8, lgData.getIdentityPwd());
            pstmt.setString(9, lgData.getDefaultInd());
            pstmt.executeUpdate();

            return true;
        }
        catch(SQLException e)
        {
            DbUtil.log("LocGwyMgrImpl::insertLg(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, null);
        }

    }


    /**
     * carrier_id is not in the set list, so an update never changes a gateway's carrier; lgData
     * must still carry a non-empty carrier id to pass validation.
     */
    public boolean updateLg(LgData lgData) throws SQLException
    {
        if (!isRawDataValid(lgData)) {
            return false;
        }

        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("update tn_lg_def ");
            sbSql.append("set lg_name=?, lg_type=?, lg_ip=?, lg_port=?, ");
            sbSql.append("identity_name=?, identity_pwd=?, default_ind=? , update_time=sysdate ");
            sbSql.append("where lg_id=?");
            Global.P(sbSql.toString());
            pstmt = conn.prepareStatement(sbSql.toString());
            pstmt.setString(1, lgData.getLgName());
            pstmt.setString(2, lgData.getLgType());
            pstmt.setString(3, lgData.getLgIp());
            pstmt.setInt(4, lgData.getLgPort());
            pstmt.setString(5, lgData.getIdentityName());
            pstmt.setString(6, lgData.getIdentityPwd());
            pstmt.setString(7, lgData.getDefaultInd());
            pstmt.setLong(8, lgData.getLgId());

            // As with updateMinLg, true does not mean that a row with this lg_id was found.
            pstmt.executeUpdate();
            return true;
        }
        catch(SQLException e){
            DbUtil.log("LocGwyMgrImpl::updateLg(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, null);
        }
    }


    public boolean deleteLg(LgData lgData) throws SQLException
    {
        // The whole LgData check applies, so a delete needs name, carrier and a Y or N indicator
        // besides the lg id used in the where clause.
        if (!isRawDataValid(lgData)) {
            return false;
        }

        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("delete from tn_lg_def where lg_id=?");
            pstmt = conn.prepareStatement(sbSql.toString());
            pstmt.setLong(1, lgData.getLgId());
            pstmt.executeUpdate();
            return true;
        }
        catch(SQLException e)
        {
            DbUtil.log("LocGwyMgrImpl::deleteLg(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, null);
        }
    }


    public LgData getLgById(long lgId) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // The object is built before the query, so when no row matches, this empty LgData is
        // returned rather than null.
        LgData lgData = new LgData();

        try
        {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("select " + lgColumnList + " from tn_lg_def where lg_id=?");
            pstmt = conn.prepareStatement(sbSql.toString());
            pstmt.setLong(1, lgId);
            rs = pstmt.executeQuery();

            // lg_id is the key, so at most the first row is copied.
            if (rs.next())
            {
                setLgData(lgData, rs);
            }
            return lgData;
        }
        catch (SQLException e)
        {
            DbUtil.log("LocGwyMgrImpl::getLgById(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, rs);
        }

    }


    public Vector getLgList() throws SQLException
    {
        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rs             = null;

        try
        {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("select " + lgColumnList + " from tn_lg_def order by lg_id");
            pstmt = conn.prepareStatement(sbSql.toString());
            rs = pstmt.executeQuery();

            Vector lgVec = new Vector();
            while(rs.next())
            {
                LgData lgData = new LgData();
                setLgData(lgData, rs);
                lgVec.addElement(lgData);
            }

            return lgVec;
        }
        catch(SQLException e)
        {
            DbUtil.log("LocGwyMgrImpl::getLgList(), " + e);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, pstmt, rs);
        }

    }




    /**
     * Measures how long getting a pooled connection takes and passes the elapsed milliseconds to
     * Global.P with a first argument of 2.
     */
    private Connection getConnection() throws SQLException {
        long lStart = System.currentTimeMillis();
        Connection conn = DbUtil.getConnectionFromPool("mypna");
        Global.P(2, "conn to db: " + (System.currentTimeMillis() - lStart) + " ms");
        return conn;
    }


    /**
     * Returns false for null. For LgData the lg id must be non-zero, name and carrier id
     * non-empty, and the default indicator Y or N in any case. For MinLgData the min id must be
     * non-empty and the lg id non-zero. Any other type passes.
     */
    private boolean isRawDataValid(Object obj) throws SQLException {

        if (obj == null) {
            return false;
        }

        if (obj instanceof LgData) {
            LgData lgData = (LgData) obj;
            if (lgData.getLgId() == 0 ||
                lgData.getLgName() == null || lgData.getLgName().length() == 0 ||
                lgData.getCarrierId() == null || lgData.getCarrierId().length() == 0 || 
                (!lgData.getDefaultInd().equalsIgnoreCase("Y") && !lgData.getDefaultInd().equalsIgnoreCase("N")) ) {
                return false;
            }
        } else if (obj instanceof MinLgData) {
            MinLgData minLgData = (MinLgData) obj;
            if (minLgData.getMinId() == null || minLgData.getMinId().length() == 0 || minLgData.getLgId() == 0) {
                return false;
            }
        }

        return true;
    }


    private long getDefaultLgIdByCarrier(String strMinId) throws SQLException {
        // A min id with no underscore has no carrier prefix, so 0 is returned before any
        // connection is taken.
        if (strMinId == null || strMinId.length() == 0 || strMinId.indexOf("_") == -1)
        {
            return 0;
        }

        Connection conn          = null;
        PreparedStatement pstmt  = null;
        ResultSet rs             = null;
        long lgId                = 0;

        try {
            conn = getConnection();
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("select lg_id from tn_lg_def where carrier_id = ? and default_ind = ?");
            pstmt = conn.prepareStatement(sbSql.toString());
            // the carrier id is the part of the min id before the first underscore
            pstmt.setString(1, strMinId.substring(0, strMinId.indexOf("_")));
            pstmt.setString(2, "Y");
            rs = pstmt.executeQuery();

            // Only the first matching row is read. If a carrier has several gateways marked Y,
            // which one wins depends on the row order the database returns.
            if (rs.next()) {
                lgId = rs.getLong("lg_id");
            }

            return lgId;
        } catch (SQLException e) {
            DbUtil.log("LocGwyMgrImpl::getDefaultLgIdByCarrier(), " + e);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, pstmt, rs);
        }
    }


    /**
     * Needs a result set whose select includes all five min-lg columns, as every select built from
     * minLgColumnList does.
     */
    private void setMinLgData(MinLgData minLgData, ResultSet rs) throws SQLException {
        minLgData.setMinId(rs.getString("min_id"));
        minLgData.setMappedMin(rs.getString("mapped_min"));
        minLgData.setLgId(rs.getLong("lg_id"));
        minLgData.setCreateTime(rs.getTimestamp("create_time"));
        minLgData.setUpdateTime(rs.getTimestamp("update_time"));
    }


    /**
     * Copies all ten lgColumnList columns; setting carrier_id last has no effect on the result
     * because each setter writes its own field.
     */
    private void setLgData(LgData lgData, ResultSet rs) throws SQLException {
        lgData.setLgId(rs.getLong("lg_id"));
        lgData.setLgName(rs.getString("lg_name"));
        lgData.setLgType(rs.getString("lg_type"));
        lgData.setLgIp(rs.getString("lg_ip"));
        lgData.setLgPort(rs.getInt("lg_port"));
        lgData.setIdentityName(rs.getString("identity_name"));
        lgData.setIdentityPwd(rs.getString("identity_pwd"));
        lgData.setDefaultInd(rs.getString("default_ind"));
        lgData.setCarrierId(rs.getString("carrier_id"));
        lgData.setUpdateTime(rs.getTimestamp("update_time"));
    }

    /**
     * Reads and prints every mapping, inserts one sample gateway row through insertLg, then prints
     * every gateway, so running it writes to the database.
     */
    public static void main(String[] args) throws SQLException, ClassNotFoundException{
        LocGwyMgrImpl lgmi = new LocGwyMgrImpl();
        boolean debug = true;

        Vector minLgVec = lgmi.getMinLgList();
        System.out.println("size is " + minLgVec.size());
        for (int i = 0; i < minLgVec.size(); i++) {
            MinLgData minLgData = new MinLgData();
            minLgData = (MinLgData) minLgVec.elementAt(i);
            Global.P(minLgData.toString());
        }

        LgData lgData = new LgData();
        lgData.setCarrierId("VZ");
        lgData.setDefaultInd("Y");
        lgData.setIdentityName("VZIdentityName");
        lgData.setIdentityPwd("VZIdentityPwd");
        lgData.setLgIp("192.168.100.105");
        lgData.setLgPort(10006);
        lgData.setLgName("VerizonAdapter");
        lgData.setLgType("VerizonAdapter");
        Global.P(lgData.toString());
        lgmi.insertLg(lgData);

        Vector lgVec = lgmi.getLgList();
        System.out.println("size is " + lgVec.size());
        for (int i = 0; i < lgVec.size(); i++) {
            LgData lgData1 = new LgData();
            lgData1 = (LgData) lgVec.elementAt(i);
            Global.P(lgData1.toString());
        }

    }


}
