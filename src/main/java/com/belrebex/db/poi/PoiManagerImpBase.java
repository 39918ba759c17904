package com.belrebex.db.poi;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;
import com.belrebex.util.Timer;
import com.belrebex.util.Utl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

public class PoiManagerImpBase implements PoiManager {

    // used in mile calculation
    public final static double dMILE = 0.016;
    // used in km calculation
    public final static double dKM = 0.010;
    // used in meters calculation
    public final static double dMETER = 0.00001;

    public final static double dDEFAULT_SEARCHING_RADIUS = 5.0;
    public static final int nDEFAULT_PAGE_SIZE = 20;
    public final static String MILE = "MI";
    public final static String KM = "KM";
    public final static String METER = "M";
    // generate sql
    protected PoiManagerGenerator poisql = null;

    /**
     * the default constructor
     */
    public PoiManagerImpBase() {
        poisql = new PoiManagerGenerator();
    }

    /**
     * set page size, category, brand, and anchor point if applicable
     * @param nPageSize
     * @param lCategoryId
     * @param strBrandName
     * @param addrAnchor
     */
    public PoiManagerImpBase(int nPageSize, long lCategoryId, String strBrandName, Address addrAnchor) {
        poisql = new PoiManagerGenerator(nPageSize, lCategoryId, strBrandName, addrAnchor);
    }

    /**
     * to check the unit of searching radius.
     * @return
     */
    public String getUnitName() {
        return poisql.getUnitName();
    }

    /**
     * fetch all categories, entire vector of categories.
     * @return
     * @throws java.sql.SQLException
     */
    public Vector fetchAllCategories() throws SQLException {
        return fetchCategory(-1);
    }

    /**
     * fetch all categories, entire vector of categories, exclusive Restaurants and gas stations
     * @return
     * @throws java.sql.SQLException
     */
    public Vector fetchAllWebCategories() throws SQLException {
        Vector vTemp = fetchCategory(-1);
        Category cat;
        Vector vReturn = new Vector();
        for (int i = 0; i < vTemp.size(); i++) {
            cat = (Category) vTemp.elementAt(i);
            if (! ("Restaurants".equals(cat.getCategoryLabel()) || "Gas".equals(cat.getCategoryLabel()))) {
                vReturn.addElement(cat);
            }
        }
        return vReturn;
    }

    /**
     * fetch sub categories using the specified prefix.
     * @param   strPrefix the search prefix
     * @return
     * @throws java.sql.SQLException
     */
    public Vector fetchCategory(String strPrefix) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        try {
            strSql = poisql.fetchCategorySql(strPrefix);
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect(strSql);
            Vector vCat = new Vector();
            Category catg;
            long lCategoryId = 0;
            while (rs.next()) {
                // skip consecutive rows of the same category
                if (lCategoryId == rs.getInt("category_id"))
                    continue;
                lCategoryId = rs.getInt("category_id");
                catg = new Category(lCategoryId);
                setCategory(rs, catg);
                vCat.addElement(catg);
            }
            return vCat;
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchCategory, " + e.getMessage());
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    /**
     * fetch sub categories using the specified category id.
     * @param   lParentCategoryId the current category
     * @return
     * @throws java.sql.SQLException
     */
    public Vector fetchCategory(long lParentCategoryId) throws SQLException {
        return fetchCategory(lParentCategoryId, null);
    }
    /**
     * fetch sub tree descendent categories using the specified category id and search text prefix.
     * @param   lParentCategoryId
     * @param   strPrefix 
     * @return all poi categories
     * @throws java.sql.SQLException
     */
    public Vector fetchCategory(long lParentCategoryId, String strPrefix) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = null;
        try {
            strSql = poisql.fetchCategorySql(lParentCategoryId, strPrefix);
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect(strSql);
            Vector categories = new Vector();
            Category catg;
            catg = null;
            while (rs.next()) {
                catg = new Category(rs.getInt("category_id"));
                setCategory(rs, catg);
                categories.addElement(catg);
            }
            return categories;
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchCategory, " + e.getMessage());
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    /**
     * fetch the category by the specified category id.
     * @param   lCategoryId
     * @return the category, null if none
     * @throws java.sql.SQLException
     */
    public Category fetchOneCategory(long lCategoryId) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = null;
        try {
            conn = getConnection();
            strSql = poisql.fetchOneCategory(lCategoryId);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            DbUtil.logSelect("PoiDB::fetchCategory - strSql " + strSql);
            Category catg;
            if (rs.next()) {
                catg = new Category(rs.getInt("category_id"));
                setCategory(rs, catg);
                return catg;
            }
            return null;
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchCategory, " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    /**
     * fetch the total count with default searching radius (5.0 miles)
     * @return total records
     * @throws java.sql.SQLException
     */
    public int count() throws SQLException {
        return count(dDEFAULT_SEARCHING_RADIUS);
    }

    /**
     * fetch the total count with the specified searching radius
     * @return total records.
     * @param dSearchRadius, search radius
     * @throws java.sql.SQLException
     */
    public int count(double dSearchRadius) throws SQLException {
        int nCount = 0;
        Connection conn = null;
        String strSql = "";
        try {
            conn = getConnection();
            strSql = poisql.getCountSql(dSearchRadius);
            nCount = DbUtil.sqlCount(conn, strSql);
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::count, " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn);
        }
        return nCount;
    }

    /**
     * fetch poi with the specified page number and default searching radius (5.0 miles)
     * @param   nPageNo, the page number
     * @return  poi within the specified page
     * @throws java.sql.SQLException
     */
    public Vector fetchPoi(int nPageNo) throws SQLException {
        return fetchPoi(nPageNo, dDEFAULT_SEARCHING_RADIUS);
    }

      public Vector fetchPoi(int nPageNo, double dSearchRadius) throws SQLException {
        Connection conn = null;
        Statement stmt  = null;
        ResultSet rs    = null;
        String strSql   = "";
        try {
          conn = getConnection();
          strSql = poisql.getSql(dSearchRadius);
          strSql += poisql.orderBy();
          stmt   = conn.createStatement();
          rs     = stmt.executeQuery(strSql);
          DbUtil.logSelect("PoiDB::fetchPoi, SQL = "+strSql);

          int nRow = 0;
          Vector vPoi = new Vector();
          Poi poi;
          while (rs.next()) {
            nRow++;
            if (nRow <= nPageNo * poisql.m_nPageSize) { //in the previous pages of the specified
              continue;
            }
            poi = new Poi();
            setPoi(rs, poi);
            vPoi.addElement(poi);
            if (nPageNo >= 0 && vPoi.size() == poisql.m_nPageSize) { //if number of poi reaches page size
              break;
            }
          }
          return vPoi;
        } catch (SQLException e) {
          DbUtil.logError("PoiDB::fetchPoi, " + e);
          DbUtil.logError(strSql);
          throw e;
        } finally {
          DbUtil.cleanUp(conn, stmt, rs);
        }
      }

    public int fetchPoiByZipcode(int nPageNo, int nPageSize, long lCategoryId, String strSearchString, String strZipcode, Vector vPoi) throws SQLException {
        if (Utl.isNullOrEmpty(strZipcode) || vPoi == null)
            return 0;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        try {
            strSql = poisql.fetchPoiByZipcode(nPageNo, nPageSize, lCategoryId, strSearchString, strZipcode, vPoi);
            conn = getConnection();
            DbUtil.logSelect("PoiDB::fetchPoiByZipcode, SQL = " + strSql);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);

            int nRow = 0;

            Poi poi;
            while (rs.next()) {
                nRow++;
                if (nRow <= nPageNo * nPageSize) { //in the previous pages of the specified
                    continue;
                }
                if (nPageNo != -1 && vPoi.size() >= nPageSize) { //page is full, only keep counting rows
                    continue;
                }
                poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);

            }
            return nRow;
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchPoiByZipcode, " + e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }
    /**
     * fetch all poi.
     * @return poi
     * @throws java.sql.SQLException
     */
    public Vector fetchAllPoi() throws SQLException {
        return fetchPoi(-1, dDEFAULT_SEARCHING_RADIUS);
    }

    /**
     * fetch one poi by the specified poi id.
     * @param   lPoiId poi id
     * @return poi
     * @throws java.sql.SQLException
     */
    public Poi fetchOnePoi(long lPoiId) throws SQLException {
        Connection conn = null;
        Statement stmt  = null;
        ResultSet rs    = null;
        String strSql   = null;

        try {
            strSql = poisql.fetchOnePoi(lPoiId);
            conn   = getConnection();
            stmt   = conn.createStatement();
            rs     = stmt.executeQuery(strSql);
            DbUtil.logSelect("PoiDB::fetchOnePoi, SQL = "+strSql);

            Poi poi;
            if (rs.next()) {
                poi = new Poi();
                setPoi(rs, poi);
                return poi;
            }
            return null;
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchOnePoi, "+e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    /**
     * fetch one poi by the specified latitude and longitude.
     * @param   dLat poi latitude
     * @param   dLon poi longitude
     * @return poi
     * @throws java.sql.SQLException
     */
    public Vector fetchOnePoi(double dLat, double dLon) throws SQLException {
        Connection conn = null;
        Statement stmt  = null;
        ResultSet rs    = null;
        String strSql   = null;

        try {
            strSql = poisql.fetchOnePoi(dLat, dLon);
            conn   = getConnection();
            stmt   = conn.createStatement();
            rs     = stmt.executeQuery(strSql);
            DbUtil.logSelect("PoiDB::fetchOnePoi, SQL = "+strSql);

            Vector vPoi = new Vector();
            while (rs.next()) {
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
            }
            return vPoi;
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchOnePoi, "+e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    /**
     * fetch the address of the specified poi id.
     * @param lPoiId
     * @return poi address
     * @throws java.sql.SQLException
     */
    public Address fetchPoiAddress(long lPoiId) throws SQLException {
        try {
            Poi poi = fetchOnePoi(lPoiId);
            return poi == null ? null : poi.getAddress();
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchPoiAddress, "+e);
            throw e;
        }
    }

    /**
     * fetch the address of the specified latitude and longitude.
     * @param dLat
     * @param dLon
     * @return poi address
     * @throws java.sql.SQLException
     */
    public Vector fetchPoiAddress(double dLat, double dLon) throws SQLException {
        try {
            return (fetchOnePoi(dLat, dLon));
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchPoiAddress, "+e);
            throw e;
        }
    }

    /**
     * fetch arbitrary poi
     * @return a poi, null if none
     * @throws java.sql.SQLException
     */
    public Poi fetchAnyPoi() throws SQLException {
        Connection conn = null;
        Statement stmt  = null;
        ResultSet rs    = null;
        String strSql   = "";
        try {
            conn   = getConnection();
            strSql = poisql.getSql(0);//include current position poi;
            strSql += poisql.orderBy();
            stmt   = conn.createStatement();
            rs     = stmt.executeQuery(strSql);
            DbUtil.logSelect("PoiDB::fetchAnyPoi, SQL = " + strSql);

            Poi poi;
            poi = null;
            if (rs.next()) {
                poi = new Poi();
                setPoi(rs, poi);
            }
            return poi;
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchAnyPoi, "+e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    /**
     * fill a category object with data from rs; logs if rs or catg is null
     * @param rs
     * @param catg
     * @throws java.sql.SQLException
     */
    void setCategory(ResultSet rs, Category catg) throws SQLException {
        if (rs != null && catg != null) {
            try {
                catg.setCategoryLabel(rs.getString("category_label"));
                String strTemp = rs.getString("has_children_ind");
                catg.setHasChildrenInd((strTemp == null ? false : strTemp.equals("Y") ? true : false));
            } catch (SQLException e) {
                DbUtil.log("PoiManagerImp::setCategory, "+e.getMessage()+"\n");
                throw e;
            }
        } else {
          DbUtil.log("PoiManagerImp::setCategory, null parameter");
        }
    }

    /**
     * fill a poi object with data from rs; logs if rs or poi is null
     * @param rs result set returned from sql query
     * @param poi
     * @throws java.sql.SQLException
     */
    public void setPoi(ResultSet rs, Poi poi) throws SQLException {
        if (rs == null || poi == null) {
            DbUtil.logError("PoiManagerImp::setPoi, null parameter");
        } else {
            try {
                poi
				.setPoiId(rs.getLong("poi_id"))
				.setLat(rs.getDouble("latitude"))
                .setLon(rs.getDouble("longtitude"))
				.setStreetNo(rs.getString("street_no"))
				.setStreet(rs.getString("street"))
                .setStreet2(rs.getString("street2"))
				.setSuite(rs.getString("suite"))
				.setCity(rs.getString("city"))
                .setProvince(rs.getString("province"))
				.setCounty(rs.getString("county"))
				.setCountry(rs.getString("country"))
				.setPostalCode(rs.getString("postal_code"))
                .setDisplayPriorityId(rs.getLong("display_priority_id"))
				.setPromotionTypeId(rs.getLong("promotion_type_id"))
				.setCategoryId(rs.getLong("category_id"))
				.setBrandName(rs.getString("brand_name"))
                .setFeatureName(rs.getString("feature_name"))
				.setPhone(rs.getString("phone"))
				.setFax(rs.getString("fax"))
				.setUrl(rs.getString("url"))
                .setCategoryLabel(rs.getString("category_label"))
                .setGeoCodingSource(rs.getString("geo_coding_source"))
                .setCategoryName(rs.getString("category_name"))
                .setDistance(rs.getDouble("distance"));
            } catch (SQLException e) {
                DbUtil.logError("PoiManagerImp::setPoi, "+e);
            }
        }
    }

    /**
     * fetch all poi categories
     * @return
     * @throws java.sql.SQLException
     */
    public Vector fetchLeafCategory() throws SQLException {
        Connection conn = null;
        Statement stmt  = null;
        ResultSet rs    = null;
        String strSql   = "";

        try {
            strSql = poisql.fetchLeafCategorySql();
            conn   = getConnection();
            DbUtil.log("PoiDB::fetchLeafCategory(), query: "+strSql);
            DbUtil.logSelect("PoiDB::fetchLeafCategory(), query: "+strSql);
            stmt = conn.createStatement();
            rs   = stmt.executeQuery(strSql);

            Vector vCategory = new Vector();
            while (rs.next()) {
                long lCategoryId = rs.getLong("category_id");
                String strCategoryName = rs.getString("category_name");
                int nComma = strCategoryName.indexOf(",");
                while (nComma > 0) {
                    String strTemp = strCategoryName.substring(0, nComma);
                    vCategory.addElement(new Category(lCategoryId).setCategoryName(strTemp.trim()));
                    strCategoryName = strCategoryName.substring(nComma + 1);
                    nComma = strCategoryName.indexOf(",");
                }
                vCategory.addElement(new Category(lCategoryId).setCategoryName(strCategoryName.trim()));
            }
            return vCategory;
        } catch (SQLException e) {
            DbUtil.logError("PoiDB::fetchLeafCategory, "+e);
            DbUtil.logError(strSql);
            throw e;
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }
     /**
     * get Poi Category Hierarchy from its child id
     * @return comma separated string
     * @throws java.sql.SQLException
     */
    public String getCategoryHierarchyString(long lCategoryId) throws SQLException {
        Connection conn = null;
        CallableStatement dbStmt = null;
        Vector v_StrArr = new Vector(); //Vector of comma separated categories
        try{
           conn = getConnection();
           dbStmt = conn.prepareCall("BEGIN mypoi.get_CategoryHeirarchyString(?, ?); END;");
            dbStmt.setLong(1, lCategoryId);
            dbStmt.registerOutParameter(2, Types.VARCHAR);
            dbStmt.execute();
            String test = dbStmt.getString(2);
            StringTokenizer st = new StringTokenizer(test,",");
            int i = 0;
            while (st.hasMoreTokens()) {
				String token = st.nextToken();
                v_StrArr.addElement(token);
                i++;
            }
            String reverseCatHierarchy = new String();
            for(int j = i-1; j>=0; j--) {
                 reverseCatHierarchy += v_StrArr.elementAt(j);
                 reverseCatHierarchy += ",";
            }
            if (reverseCatHierarchy.length() > 0)
                reverseCatHierarchy = reverseCatHierarchy.substring(0,reverseCatHierarchy.length()-1);
            DbUtil.log (new StringBuffer().append("poiManagerImp::get_CategoryHeirarchyString :test  ").append(reverseCatHierarchy).append("\n").toString());
            return reverseCatHierarchy;
        } catch (SQLException e){
            DbUtil.logError("poiManagerImp::get_CategoryHeirarchyString, "+e);
            throw e;
        } finally {
         DbUtil.cleanUp(conn,dbStmt,null);
        }
    }
     /**
     * get connection
     * @return con a connection from the pool
     * @throws SQLException if a database access error occurs
     */
    protected Connection getConnection() throws SQLException
    {
	  Timer timer = new Timer();
      Connection conn = DbUtil.getConnectionFromPool("mypoi");
      timer.display(2,"conn to poi");
      return conn;
    }

    public static void main(String[] args) throws Exception {
    }
}
