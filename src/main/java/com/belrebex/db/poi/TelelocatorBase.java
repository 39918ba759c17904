/*
 * Runs point-of-interest searches against a relational POI database and turns each result row into
 * a Poi. A constructor fixes most of a search: category tree, category, brand pattern, anchor
 * address, gas price mode, hierarchy and version; page size, page number, unit and match mode can
 * be changed afterwards through setters. Each public search picks a connection pool by category
 * tree, builds SQL from the *Sql and name-rule helpers, binds placeholders in the order the
 * helpers emitted them, maps rows through setPoi and releases resources through DbUtil.cleanUp.
 * Paged searches number rows with row_number() in an inner query and keep only the current page's
 * window, while route searches add a corridor filter, route ordering and a driving-distance filter
 * in Java.
 */
package com.belrebex.db.poi;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;
import com.belrebex.db.poi.cache.CategoryCacheManager;
import com.belrebex.db.poi.cache.CategoryTableNameCache;
import com.belrebex.db.poi.cache.ICategoryCache;
import com.belrebex.proxycommon.ShapePts;
import com.belrebex.proxycommon.Strip;
import com.belrebex.util.Timer;
import com.belrebex.util.Utl;

import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Search methods read only instance fields, so each result depends on the configuration in place
 * at the time of the call; the static updatePoi methods are the only members that write to the
 * database.
 */
public class TelelocatorBase {

    /**
     * Coordinate span per unit of distance: distances built from latitude/longitude differences
     * are divided by this value and search boxes are the radius times it, so a 10-mile radius
     * becomes a box of 0.16 on each side of the anchor.
     */
    public static final double dMILE = .016;
    public static final double dKM = .01;
    public static final double dMETER = .00001;
    public static final double dDEFAULT_SEARCHING_RADIUS = 10;
    public static final int nDEFAULT_PAGE_SIZE = 20;
    /**
     * Upper bound on rows read from the corridor query in tlAlongTheWay before the route-based
     * filters run in Java.
     */
    public static final int nMAXROWSTORETURN = 30;
    /**
     * Unit codes accepted by setSearchUnit; each selects one of the span constants above.
     */
    public static final String MILE="MI";
    public static final String KM="KM";
    public static final String METER="M";

    /**
     * Category tree names, compared case-insensitively by the constructor and by getConnection to
     * choose hierarchy, gas price ranges, query hint and connection pool.
     */
    public static final String NAVTECH="NAVTECH";
    public static final String NAVTECH03="NAVTECH03";
    public static final String TELLME="TELLME";
    public static final String INFOUSA="INFOUSA";
    public static final String INFOUSA_HOT="INFOUSA_HOT";
    public static final String INFOUSA_VOICE="INFOUSA_VOICE";
    public static final String TELEATLAS="TELEATLAS";

    /**
     * Version codes; YP30, YP31 and YP32 let brand searches enter gas price mode and let the gas
     * price root category narrow brand results to the gas price range.
     */
    public static final String VERSION_YP20="YP20";
    public static final String VERSION_YP21="YP21";
    public static final String VERSION_YP30="YP30";
    public static final String VERSION_YP31="YP31";
    public static final String VERSION_YP32="YP32";

    /**
     * Hierarchy ids; any positive hierarchy becomes an s.hierarchy_id condition in the category
     * subqueries of the name rules.
     */
    public static final int HIERARCHY_FULLLIST=1;
    public static final int HIERARCHY_HOTLIST=2;
    public static final int HIERARCHY_VOICE=3;
    public static final int HIERARCHY_UNKNOWN = 1;

    /**
     * A category of -1 means no category: the name rules then add no category subquery and the
     * constructor skips gas price detection.
     */
    private static final int DEFAULT_CATEGORY_ID=-1;
    /**
     * Brand matching modes read by the constructor; ANY, null or any other value keeps the default
     * contains match with % on both sides.
     */
    public static final String ANY="ANY";
    public static final String PREFIX="PREFIX";
    public static final String SUFFIX="SUFFIX";
    public static final String EXACT="EXACT";
    public static final String PREFIX_HEAD="PREFIX_HEAD"; //match prefix of brand name

    /**
     * Airport category ids copied into lAirportCatId by the constructor for the NAVTECH03 and
     * TELEATLAS trees.
     */
    private static final long NAVTECH03_AIRPORT_CATID=121L;
    private static final long TELEATLAS_AIRPORT_CATID=588L;

    /**
     * Inclusive bounds of the gas price category range; they stay 0 for trees other than NAVTECH03
     * and TELEATLAS, so a brand search there excludes only categories that are neither below nor
     * above 0.
     */
    private  long minGPCatId=0;
    private long maxGPCatId =0;
    
    /**
     * Set only for PREFIX_HEAD; every brand filter then tests two patterns and the callers bind
     * two placeholders instead of one.
     */
    protected boolean m_bIsPrefixHeadSearch = false;

    /**
     * Category ids that switch a NAVTECH03 search into gas price mode; the constructor scans the
     * array linearly and stops at the first match.
     */
    private static final long[] NAVTECH03_GASPRICE_CATID =  new long[]
        { 0, 300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312, 313, 314,
        315, 316, 317, 318, 319, 320, 321, 322, 323, 324, 325 };

    /**
     * Category ids that switch a TELEATLAS search into gas price mode; the list includes the value
     * of YP30_GAS_PRICE_ROOT.
     */
    private static final long[] TELEATLAS_GASPRICE_CATID =  new long[]
        {0, 50500, 30000, 30001, 30002, 30003, 30004, 30005, 30006, 30007, 30008, 30009, 30010, 30011, 30012, 30013,
        30014, 30015, 30016, 30017, 30018, 30019, 30020, 30021, 30022, 30023, 30024, 30025 };
    
    /**
     * Category for which brand searches add no category subquery, so brands are matched across all
     * categories.
     */
    private static final long YP30_BUSINESS_ROOT=50000;
    
    /**
     * With version YP30, YP31 or YP32 and a brand search, choosing this category limits results to
     * the gas price range instead of excluding that range.
     */
    private static final long YP30_GAS_PRICE_ROOT=50500;
    
    /**
     * Set from a clone of the constructor's address; its latitude, longitude, postal code, city
     * and province drive the location filters in withinDistanceSql and getPoisSql.
     */
    protected Address m_addrAnchor=null;
    protected String m_strCategoryTree=INFOUSA;
    /**
     * m_dUnit and m_strUnit are changed together by setSearchUnit; m_dUnit scales distances,
     * search boxes, corridor tolerances and the default route tolerance.
     */
    protected double m_dUnit = dMILE;
    protected String m_strUnit=MILE;
    /**
     * The no-argument constructor leaves this at 0, which makes every paged query's window (0, 0]
     * empty; tlAlongTheWay treats a size of 0 or less as no limit.
     */
    protected int m_nPageSize=0;
    protected int m_nPageNo=0;
    protected boolean bIsBrandNameSearch = false;
    /**
     * Gas price mode joins tn_gas_price, groups rows per POI, ranks by the selected fuel price and
     * adds price columns that setPoi reads.
     */
    protected boolean bIsGasPriceSearch = false;
    /**
     * Name of the price column that orders gas results; it also picks the gas type ranked in
     * getGasPriceSRow.
     */
    protected String gasPriceSearchKey = "basic_price";
    protected long lAirportCatId=-1;
    protected long m_lCategoryId=-1;
    /**
     * Hierarchy used for the category-leaf subqueries and for the category table name cache
     * lookup.
     */
    protected long m_lHierarchyId=HIERARCHY_FULLLIST;
    protected String m_strBrandName="";
    protected int matchingType = 0;

    /**
     * Null unless the TELEATLAS branch of the constructor sets it; when non-null, setPoi also
     * reads the navigable and layout_id columns.
     */
    protected String m_strVersion=null;
    /**
     * Optimizer hint handed to getPoiColumnList in withinDistanceSql; the TELEATLAS branch
     * replaces it with an index hint.
     */
    private String m_withinDistRule = " /*+ Rule */ ";
    
    protected boolean m_bIsCanonicalName=false; // search from tn_poi_canonical when set true

    /**
     * Wrappers put around the upper-cased brand name to form LIKE patterns; with the defaults a
     * brand of shell becomes %SHELL%, a contains match.
     */
    protected String prefixBrandName = "%";
    protected String suffixBrandName = "%";
    protected String prefixHeadBrandName = "% ";
    
    /**
     * Makes later brand patterns plain equality through LIKE; it leaves m_bIsPrefixHeadSearch
     * unchanged, so a PREFIX_HEAD search still binds the second pattern.
     */
    public void setExactMatching() {
        prefixBrandName = "";
        suffixBrandName = "";
    }

    /**
     * Brand patterns become starts-with matches, for example SHELL%.
     */
    public void setPrefixMatching() {
        prefixBrandName = "";
        suffixBrandName = "%";
    }

    // allows changing the page size at runtime
    public void setPageSize(int nParam)
    {
        // Zero or negative sizes are ignored and the current size stays in place.
        if(nParam > 0)
        {
            m_nPageSize=nParam;
        }
    }

    public int getPageSize(){
        return m_nPageSize;
    }

    public void setPageNo(int nParam)
    {
        // Negative page numbers are ignored; page 0 is the first page.
        if(nParam >= 0)
        {
            m_nPageNo=nParam;
        }
    }
    
    public int getPageNo(){
        return m_nPageNo;
    }
    public void setSearchUnit(String unit) {
        // A null or unknown code leaves both the unit span and the unit code unchanged.
        if (MILE.equals(unit)) {
            m_dUnit = dMILE;
            m_strUnit = MILE;
        } else if (KM.equals(unit)) {
            m_dUnit = dKM;
            m_strUnit = KM;
        } else if (METER.equals(unit)) {
            m_dUnit = dMETER;
            m_strUnit = METER;
        }
    }

    /**
     * Leaves every field at its declared default, including a page size of 0.
     */
    public TelelocatorBase() {}

    public TelelocatorBase(String strCategoryTree)
    {
        // Category -1, no brand, no anchor and the ANY match mode, so only the tree and its
        // hierarchy take effect.
        this(DEFAULT_CATEGORY_ID, null, null, strCategoryTree,ANY);
    }

    public TelelocatorBase(long lCategoryId, String strBrandName, Address addrAnchor, String strCategoryTree)
    {
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree,ANY);
    }

    // add a param to let it pass brandNameMatching by each search option.
    public TelelocatorBase(long lCategoryId, String strBrandName, Address addrAnchor, String strCategoryTree, String brandNameMatching)
    {
        // Delegates with canonical-name lookup turned off.
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree, brandNameMatching, false);
    }

    //allow to specify a version to search
    public TelelocatorBase(long lCategoryId, String strBrandName, Address addrAnchor, String strCategoryTree, String brandNameMatching,
                           long hierarchyId, String version)
    {
        // Delegates with canonical-name lookup off and gas price type 0, which selects basic_price
        // if the category turns on gas price mode.
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree, brandNameMatching, false, 0, hierarchyId,version);
    }

    public TelelocatorBase(long lCategoryId, String strBrandName, Address addrAnchor, String strCategoryTree, String brandNameMatching,boolean isCanonicalName) {
        
        // Uses the full-list hierarchy and no version; these two values are applied only when the
        // tree is TELEATLAS.
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree, brandNameMatching,isCanonicalName, 0,HIERARCHY_FULLLIST,null);
    }
        
        /**
         * Derives all search state: the brand flag first, because gas price detection depends on
         * it; then page size, category and tree-specific hierarchy, hint, airport id, gas price
         * range and mode; then the anchor copy, the brand name and the brand match mode.
         */
        public TelelocatorBase(long lCategoryId, String strBrandName, Address addrAnchor, String strCategoryTree, String brandNameMatching,
                               boolean isCanonicalName, int gasPriceType,long hierarchyId, String version) {
        
        // A null or empty brand keeps bIsBrandNameSearch false, which lets NAVTECH03 gas price
        // detection run below.
        if(strBrandName != null && !"".equals(strBrandName))
        {
            bIsBrandNameSearch = true;
        }
        m_bIsCanonicalName=isCanonicalName;
        // Every delegating constructor reaches this line, so all of them start with a page size of
        // 20.
        m_nPageSize = nDEFAULT_PAGE_SIZE;
        m_lCategoryId=lCategoryId;
        // A null tree keeps the INFOUSA default name and the full-list hierarchy.
        if(strCategoryTree != null)
        {
            m_strCategoryTree=strCategoryTree;
            if(strCategoryTree.equalsIgnoreCase(TELLME))
            {
                // TELLME searches use hierarchy 1000 in the category-leaf subqueries and the
                // category table lookup.
                m_lHierarchyId=1000;
            }
            else if(strCategoryTree.equalsIgnoreCase(INFOUSA))
            {
                m_lHierarchyId=HIERARCHY_FULLLIST;
            }
            else if (strCategoryTree.equalsIgnoreCase(INFOUSA_HOT)){
                m_lHierarchyId = HIERARCHY_HOTLIST;
            }
            else if (strCategoryTree.equalsIgnoreCase(INFOUSA_VOICE)){
                m_lHierarchyId = HIERARCHY_VOICE;
            }     

            else if(strCategoryTree.equalsIgnoreCase(NAVTECH))
            {
                m_lHierarchyId=HIERARCHY_FULLLIST;
            }

            else if(strCategoryTree.equalsIgnoreCase(NAVTECH03))
            {
                m_lHierarchyId=HIERARCHY_FULLLIST;
                lAirportCatId=NAVTECH03_AIRPORT_CATID;
                minGPCatId=300;
                maxGPCatId=325;
                //check gas price
                if(!bIsBrandNameSearch)
                {
                    // Runs only when a category is set and no brand is given; for example category
                    // 322 with gasPriceType 2 matches the array, turns on gas price mode and
                    // selects premium_price.
                    for(int i=0;(m_lCategoryId!=-1)&&i<NAVTECH03_GASPRICE_CATID.length;i++)
                    {
                        if(m_lCategoryId==NAVTECH03_GASPRICE_CATID[i])
                        {
                            bIsGasPriceSearch=true;

                                // Types 1, 2 and 3 select plus, premium and diesel; every other
                                // value, including 0, selects basic price.
                                switch(gasPriceType)
                                {
                                case 1:
                                    gasPriceSearchKey="plus_price";
                                    break;
                                case 2:
                                    gasPriceSearchKey="premium_price";
                                    break;
                                case 3:
                                    gasPriceSearchKey="diesel_price";
                                    break;
                                default:
                                    gasPriceSearchKey="basic_price";
                                    break;
                                }

                            break;
                        }
                    }
                }
            }
            else if(strCategoryTree.equalsIgnoreCase(TELEATLAS))
            {
                // Only the TELEATLAS tree takes the caller's hierarchy and version; other trees
                // ignore both arguments.
                m_lHierarchyId=hierarchyId;
                m_strVersion=version;

                // Replaces the default rule hint for withinDistanceSql with an index hint on the
                // POI table.
                m_withinDistRule = " /*+ index (p, INDX_POI_LAT_LON_CATEID) */ ";
                              
                lAirportCatId=TELEATLAS_AIRPORT_CATID;
                minGPCatId=30000;
                maxGPCatId=30025;
                //check gas price
                if(!bIsBrandNameSearch || VERSION_YP30.equals(m_strVersion) || VERSION_YP31.equals(m_strVersion) || VERSION_YP32.equals(m_strVersion))
                {
                    for(int i=0;(m_lCategoryId!=-1)&&i<TELEATLAS_GASPRICE_CATID.length;i++)
                    {	
                        if(m_lCategoryId==TELEATLAS_GASPRICE_CATID[i]){
                            bIsGasPriceSearch=true;

                            switch(gasPriceType)
                            {
                            case 1:
                                gasPriceSearchKey="plus_price";
                                break;
                            case 2:
                                gasPriceSearchKey="premium_price";
                                break;
                            case 3:
                                gasPriceSearchKey="diesel_price";
                                break;
                            default:
                                gasPriceSearchKey="basic_price";
                                break;
                            }

                            break;
                        }
                    }
                }
            }
            else
            {
                m_lHierarchyId=HIERARCHY_FULLLIST;
            }
        }

        if(addrAnchor != null)
        {
            // The copy is what the SQL builders read afterwards.
            m_addrAnchor=(Address)addrAnchor.clone();
        }

        if(strBrandName != null)
        {
            m_strBrandName=strBrandName;
        }
        // For brand shell: PREFIX gives SHELL%, SUFFIX gives %SHELL, EXACT gives SHELL, and
        // PREFIX_HEAD gives SHELL% plus % SHELL%, which also matches a later word that starts with
        // SHELL.
        if (brandNameMatching != null){
            if (brandNameMatching.equalsIgnoreCase(PREFIX)){
                prefixBrandName = "";
            } else if (brandNameMatching.equalsIgnoreCase(SUFFIX)){
                suffixBrandName = "";
            } else if (brandNameMatching.equalsIgnoreCase(EXACT)){
                prefixBrandName = "";
                suffixBrandName = "";
            } else if (brandNameMatching.equalsIgnoreCase(PREFIX_HEAD)){
              // match either the prefix of the column or the head of any following word
                prefixBrandName = "";
                prefixHeadBrandName = "% ";
                m_bIsPrefixHeadSearch=true;
            }
        }
    }

    // table name depends on category id
    protected String getPoiTable(){
        // For a positive category the cache is asked for a table by hierarchy, version and
        // category; a null answer falls back to the shared table. Canonical searches map a found
        // table through PoiUtil.getCanonicalTable or use tn_poi_canonical.
        String tableName = null;
        if ( m_lCategoryId > 0 ) {
            CategoryTableNameCache nameCache = CategoryCacheManager.getCategoryTableNameCache();
            tableName = nameCache.getCategoryTableName( m_lHierarchyId, m_strVersion, m_lCategoryId);
        }
        if ( m_bIsCanonicalName ) {
        		if ( null != tableName)
        		  return PoiUtil.getCanonicalTable(tableName);
        		else
        			return "tn_poi_canonical";
        }
        
        if ( null != tableName)
            return tableName;
            else
        return "tn_poi";
    }

    // the POI columns; a canonical table also gives the stored brand name that setPoi makes an alias
    protected String getPoiColumnList(String strRule){
        // original_brand_name is added only for canonical searches outside gas price mode,
        // matching the alias step at the end of setPoi.
        return PoiUtil.getPoiColumnList(strRule) + (m_bIsCanonicalName && !bIsGasPriceSearch ? "original_brand_name," : "");
    }

    // throws instead of returning null when no connection is available
    protected Connection getConnection() throws SQLException 
    {
    	// The pool name follows the category tree; NAVTECH and any unrecognized tree use the mypoi
    	// pool, and the three INFOUSA trees share one pool.
    	try {
    		
    		Connection conn = null;
    		Timer timer = new Timer();
    		if (m_strCategoryTree.equalsIgnoreCase(NAVTECH03))
    		{
    			conn = DbUtil.getConnectionFromPool("mypoi03");
    			timer.display(2,"conn to mypoi03");
    		}
    		else if (m_strCategoryTree.equalsIgnoreCase(TELEATLAS))
    		{
    			conn = DbUtil.getConnectionFromPool("teleatlas");
    			timer.display(2,"conn to teleatlas");
    		}
    		else if (m_strCategoryTree.equalsIgnoreCase(TELLME))
    		{
    			conn = DbUtil.getConnectionFromPool("tellme");
    			timer.display(2,"conn to tellme");
    		}
    		else if (m_strCategoryTree.equalsIgnoreCase(INFOUSA) ||
    			  	 m_strCategoryTree.equalsIgnoreCase(INFOUSA_HOT) ||
    			  	 m_strCategoryTree.equalsIgnoreCase(INFOUSA_VOICE))
    		{
    			conn = DbUtil.getConnectionFromPool("infousa");
    			timer.display(2,"conn to infousa");
    		}
    		else 
    		{
    			conn = DbUtil.getConnectionFromPool("mypoi");
    			timer.display(2,"conn to mypoi");
    		}

    		// Turns a missing pooled connection into an SQLException, so callers log it and still
    		// run their cleanup in finally.
    		if (conn == null) 
    		{
    			throw new SQLException("Could not get connection");
    		}

    		return conn;
    	} 
    	catch (SQLException e) 
    	{
    		throw e;
    	}
    }
    
   

  /**
  *
  * Updates tn_poi with given latitude/longtiude
  */
    public static boolean updatePoi(Connection conn, Poi poi)  throws SQLException
    {
        // Targets the shared tn_poi table.
        return updatePoi(conn, poi, "tn_poi");
    }

  /**
  *
  * Updates the given POI table with given latitude/longtiude
  */
    public static boolean updatePoi(Connection conn, Poi poi, String strTable)  throws SQLException
    {
        // Builds a literal update of coordinates, geocoding source and update_date set to the
        // database sysdate for one poi_id. It returns true only when exactly one row changed, so
        // an unknown poi_id yields 0 rows and false. The caller's connection is used and not
        // closed here.
        String strSql = "";
        try
        {
            strSql= "update " + strTable + " set ";
            strSql += "latitude = " + poi.getLat() +", ";
            strSql += "longtitude = " + poi.getLon() +", ";
            strSql += "geo_coding_source = " + DbUtil.toValue(poi.getGeoCodingSource()) + ", ";
            strSql += "update_date = sysdate ";
            strSql += "where poi_id = " + poi.getPoiId();

            long lAffectedRows=0;
            lAffectedRows=DbUtil.execSql(conn,strSql);

            return 1==lAffectedRows;
        }
    catch (SQLException e)
        {
        // Logs the error and the SQL text, then rethrows the same exception.
        DbUtil.logError("DBGeocoder::updatePoi " + e);
        DbUtil.logError(strSql);
        throw e;
      }


  }



  /**
  *
  * Returns the closest POI by category without any name restriction
  */
    public Poi tlClosest() throws Exception
    {
        // Searches a radius of 10 in the current unit and returns the first row of the current
        // page, which is the nearest POI on that page; it returns null when nothing is found.
        Vector v = tlWithinDistance(10);

        if (v != null && v.size() > 0)
        {
            return (Poi)v.elementAt(0);
        }

        return null;
    }




    /**
    *
    * Returns a list of POIs by category and/or name like restriction within
    * the given search radius from the anchor address (if any)
    */
    public Vector tlWithinDistance(double dSearchRadius) throws SQLException
    {
        // Opens a connection, builds literal SQL through withinDistanceSql, maps every returned
        // row through setPoi and returns them in query order, which is distance order outside gas
        // price mode.
        Connection conn = null;
        Statement  stmt = null;
        ResultSet  rs   = null;
        
        String strSql = "";
        
        Vector vPoi = new Vector();

        try 
        {
            conn = getConnection();
            strSql = withinDistanceSql(dSearchRadius);
            
            DbUtil.logSelect("tlWithinDistance, SQL = " + strSql);

            stmt = conn.createStatement();
            
            rs = stmt.executeQuery(strSql);

            int nRow = 0;
            while (rs.next() )
            {
                nRow++;
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
            }

            return vPoi;
        }

        catch (SQLException e) 
        {
            // Logs the error and the SQL built so far, which is empty if getConnection failed,
            // then rethrows.
            DbUtil.logError("tlWithinDistance, " + e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            // Runs on success and on failure, so the connection goes back to the pool either way.
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }


/**
*
* Returns the first POI of the given poi ids
*
*/
    public Poi tlClosest(Vector poiIds) throws SQLException
    {
        // Looks up the given ids and returns the first POI of the current page, or null when none
        // match.
        Vector v = tlGetPois(poiIds);

        if (v != null && v.size() > 0)
        {
            return (Poi)v.elementAt(0);
        }

        return null;
    }



    /**
    *
    * Returns a list of POIs by poi ids
    *
    */
    public Vector tlGetPois(Vector poiIds) throws SQLException
    {
        // Runs getPoisSql, binds each id to its placeholder and maps the rows through setPoi;
        // results are paged and sorted by distance from the anchor.
        Connection conn = null;

        PreparedStatement  stmt = null;

        ResultSet  rs   = null;

        

        String strSql = null;

        Vector vPoi = new Vector();

        try 
        {
            conn = getConnection();

            // The SQL holds exactly one placeholder per id; for a null or empty list it holds none
            // and matches no rows.
            strSql = getPoisSql(poiIds);
            
            DbUtil.logSelect("tlWithinDistance, SQL = " + strSql);
                	
            stmt = conn.prepareStatement(strSql);

            if (poiIds != null)
            {
                for (int i = 0; i < poiIds.size(); i++)
                {
                    // Placeholders are numbered from 1, so the first id binds position 1; each
                    // element must be a String or the cast fails.
                    stmt.setString(i + 1, (String) poiIds.get(i));
                }
            }

            rs = stmt.executeQuery();

            int nRow = 0;

            while (rs.next() )
            {
                nRow++;

                Poi poi = new Poi();

                setPoi(rs, poi);

                vPoi.addElement(poi);

            }
        
            return vPoi;
        
        }
        
        catch (SQLException e) 
        {
        	DbUtil.logError("tlWithinDistance, " + e);
        	DbUtil.logError(strSql);
        	throw e;
        }
        finally
        {
        	DbUtil.cleanUp(conn, stmt, rs);
        }
      
    }



    /**
     * Finds POIs whose phone starts with the given area code; a null code returns null without
     * touching the database.
     */
    public Vector tlWithinAreaCode(String strAreaCode) throws SQLException
    {


      // prevents invalid anchor address inputs
      if (strAreaCode == null) return null;
      


        Connection conn = null;

        PreparedStatement  stmt = null;

        ResultSet  rs   = null;

        

        String strSql = "";

        try 
        {
            conn = getConnection();

            strSql = areaCodeSql();

             DbUtil.logSelect("tlWithinAreaCode, SQL = " + strSql);

              stmt = conn.prepareStatement(strSql);

              // For 408 the bound pattern is 408%; brand patterns follow at positions 2 and 3,
              // matching the order in which areaCodeSql and getNameSearchRuleForPreparedStatement
              // emit placeholders.
              stmt.setString(1, strAreaCode + "%");

                  if(bIsBrandNameSearch)

                  {
                    if (m_bIsPrefixHeadSearch){
                        // A PREFIX_HEAD search for shell binds SHELL% and % SHELL%, one pattern
                        // per placeholder emitted by the name rule.
                        stmt.setString(2, prefixBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
                        stmt.setString(3, prefixHeadBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
                    } else{
                        stmt.setString(2, prefixBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
                    }
                }


            rs = stmt.executeQuery();

            int nRow = 0;

            Vector vPoi = new Vector();

            while (rs.next() )
            {
                nRow++;
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
            }

            return vPoi;

        }
        catch (SQLException e) 
        {
        DbUtil.logError("tlWithinAreaCode, " + e);
        DbUtil.logError(strSql);
        throw e;
      }
        finally 
        {
        DbUtil.cleanUp(conn, stmt, rs);
      }
    }


    /**
     * Matches city and province exactly after upper-casing both; a null city or state returns
     * null.
     */
    public Vector tlWithinCityState(String strCity, String strState) throws SQLException
    {
      // prevents invalid anchor address inputs
      if ((strCity == null) || (strState == null)) return null;
      


      Connection conn = null;
      PreparedStatement  stmt = null;
      ResultSet  rs   = null;
      String strSql = "";
      try {
        conn = getConnection();

        strSql = cityStateSql();
        DbUtil.logSelect("tlWithinCityState, SQL = " + strSql);

          stmt = conn.prepareStatement(strSql);
          // City and state take positions 1 and 2 because cityStateSql emits those placeholders
          // before the brand placeholders.
          stmt.setString(1, strCity.toUpperCase());
          stmt.setString(2, strState.toUpperCase());
          if(bIsBrandNameSearch)
          {
            if (m_bIsPrefixHeadSearch){
                stmt.setString(3, prefixBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
                stmt.setString(4, prefixHeadBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
            } else{
                stmt.setString(3, prefixBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
            }
        }


        rs = stmt.executeQuery();

        int nRow = 0;
        Vector vPoi = new Vector();
        while (rs.next() )
        {
          nRow++;
          Poi poi = new Poi();
          setPoi(rs, poi);
          vPoi.addElement(poi);
        }

        return vPoi;
      }
      catch (SQLException e) {
        DbUtil.logError("tlWithinCityState, " + e);
        DbUtil.logError(strSql);
        throw e;
      }
      finally {
        DbUtil.cleanUp(conn, stmt, rs);
      }
    }



   // a zip code with less than five digits must be rejected by the caller
   public Vector tlWithinZipcode(String strZip) throws SQLException
   {

      // prevents invalid anchor address inputs
      if ((strZip == null) || (strZip.length() == 0)) return null;



     Connection conn = null;

     PreparedStatement  stmt = null;

     ResultSet  rs   = null;

     

     String strSql = "";

        try 
        {

            conn = getConnection();

            if (strZip != null )
            {
                strZip = strZip.trim();
            }
            else
            {
              strZip = "";
            }

            // Keeps only the first five characters after trimming, so 94085-1234 becomes 94085.
            strZip = strZip.substring(0,5);


            strSql = zipcodeSql();
            DbUtil.logSelect("tlWithinZipcode, SQL = " + strSql);

                    stmt = conn.prepareStatement(strSql);
                    // The zip code binds position 1 and any brand patterns follow at 2 and 3,
                    // matching zipcodeSql.
                    stmt.setString(1, strZip);
                    
                    if(bIsBrandNameSearch)
                    {
                        if (m_bIsPrefixHeadSearch){
                            stmt.setString(2, prefixBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
                            stmt.setString(3, prefixHeadBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
                        } else{
                            stmt.setString(2, prefixBrandName + m_strBrandName.toUpperCase() + suffixBrandName );
                        }
                    }

              rs = stmt.executeQuery();

              int nRow = 0;
              Vector vPoi = new Vector();
              while (rs.next() )
              {
                nRow++;
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
              }

              return vPoi;
        }
        catch (SQLException e) 
        {
            DbUtil.logError("tlWithinZipcode, " + e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally 
        {
            DbUtil.cleanUp(conn, stmt, rs);
        }

    }




    /**
     * Returns a MIN over decode so that only prices of the selected gas type count; rows of other
     * types decode to null and MIN ignores them. basic, plus, premium and diesel map to gas type
     * ids 0 to 3, and any other key falls back to 0.
     */
    protected String getGasPriceSRow(){

    String strSql = "";

         if("basic_price".equals(gasPriceSearchKey))
         {
             strSql += "min(decode(g.GAS_TYPE_ID,0 ,g.price ))";
         }
         else if("plus_price".equals(gasPriceSearchKey))
         {
            strSql += "min(decode(g.GAS_TYPE_ID,1 ,g.price ))";
         }
         else if("premium_price".equals(gasPriceSearchKey))
         {
             strSql += "min(decode(g.GAS_TYPE_ID,2 ,g.price ))";
         }
         else if("diesel_price".equals(gasPriceSearchKey))
         {
             strSql += "min(decode(g.GAS_TYPE_ID,3 ,g.price ))";
         }
         else
         {
             strSql += "min(decode(g.GAS_TYPE_ID,0 ,g.price ))";
         }
      return strSql;
    }



    /**
     * Builds the category and brand conditions as literal SQL for the Statement-based searches
     * (radius and route). Every piece starts with "and", so it appends after any where clause that
     * already has a condition.
     */
    protected String getNameSearchRule() {

        StringBuffer strSql = new StringBuffer();

        if(bIsBrandNameSearch)
        {
            //stop gas price search
            if (( (VERSION_YP30.equals(m_strVersion) || VERSION_YP31.equals(m_strVersion) || VERSION_YP32.equals(m_strVersion)) && (m_lCategoryId==YP30_GAS_PRICE_ROOT)))
                {
                    strSql.append("and p.category_id != 0 ");
                    strSql.append("and (p.category_id >= "+ minGPCatId);

                    strSql.append(" and p.category_id <= "+ maxGPCatId+") ");
                    
                    
                }
                    
                else  
                {
                    // Otherwise brand results exclude category 0 and the gas price range; for
                    // NAVTECH03 a category of 310 is dropped while 299 and 326 remain.
                    strSql.append("and p.category_id != 0 ");
                    strSql.append("and (p.category_id < "+ minGPCatId);

                    strSql.append(" or p.category_id > "+ maxGPCatId+") ");
                }
                
            // The leaf subquery keeps a POI only if its category is a leaf under the requested
            // category; it is skipped for no category and for the business root so that the brand
            // alone decides.
            if(m_lCategoryId > -1 && m_lCategoryId>0 && m_lCategoryId!=YP30_BUSINESS_ROOT)
		{
                    strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
                    strSql.append("where p.category_id = s.LEAF_CATEGORY_ID " );
                    strSql.append("and s.category_id = "+ m_lCategoryId +" ");

                    if (m_lHierarchyId > 0) 
                    {
                        strSql.append("and s.hierarchy_id = " + m_lHierarchyId +" ");
                    }

                    strSql.append(") ");
                }

                if (m_bIsPrefixHeadSearch){
                    // The upper-cased, trimmed brand is embedded as a literal through
                    // DbUtil.toValue, wrapped by the same match-mode affixes used for bound
                    // patterns.
                    strSql.append("and (brand_name like " + DbUtil.toValue(prefixBrandName + m_strBrandName.trim().toUpperCase() + suffixBrandName ));
                    strSql.append(" or brand_name like " + DbUtil.toValue(prefixHeadBrandName + m_strBrandName.trim().toUpperCase() + suffixBrandName ));
                    strSql.append(") ");
                } else{
                    strSql.append (" and brand_name like " + DbUtil.toValue(prefixBrandName + m_strBrandName.trim().toUpperCase() + suffixBrandName ) + " ");
                }
        }
        else if(m_lCategoryId > -1)
        {
            strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
            strSql.append("where p.category_id = s.LEAF_CATEGORY_ID " );
            strSql.append("and s.category_id = "+ m_lCategoryId +" ");
            if (m_lHierarchyId > 0){
                strSql.append("and s.hierarchy_id = " + m_lHierarchyId +" ");
        }
            strSql.append(") ");
        }

        return strSql.toString();
    }
    
    

    /**
     * Same conditions as getNameSearchRule, with placeholders in place of the brand literals; the
     * callers bind the brand patterns right after their own parameters and in this order.
     */
    protected String getNameSearchRuleForPreparedStatement() {

        StringBuffer strSql = new StringBuffer();

        if(bIsBrandNameSearch)
        {

            //stop gas price search
            if (( (VERSION_YP30.equals(m_strVersion) || VERSION_YP31.equals(m_strVersion) || VERSION_YP32.equals(m_strVersion)) && (m_lCategoryId==YP30_GAS_PRICE_ROOT)))
                {
                    strSql.append("and p.category_id != 0 ");
                    strSql.append("and (p.category_id >= "+ minGPCatId);

                    strSql.append(" and p.category_id <= "+ maxGPCatId+") ");
                }
            else
                {

                    strSql.append("and p.category_id != 0 ");
                    strSql.append("and (p.category_id < "+ minGPCatId);

                    strSql.append(" or p.category_id > "+ maxGPCatId+") ");
                }

            if(m_lCategoryId > -1 && m_lCategoryId>0 && m_lCategoryId!=YP30_BUSINESS_ROOT)
		{
                    strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
                    strSql.append("where p.category_id = s.LEAF_CATEGORY_ID " );
                    strSql.append("and s.category_id = "+ m_lCategoryId +" ");

                    if (m_lHierarchyId > 0) 
                    {
                        strSql.append("and s.hierarchy_id = " + m_lHierarchyId +" ");
                    }

                    strSql.append(") ");
                }

                if (m_bIsPrefixHeadSearch){
                    strSql.append("and (brand_name like ?");
                    strSql.append(" or brand_name like ?) ");
                } else{
                    strSql.append ("and brand_name like ? ");
                }
        }
        else if(m_lCategoryId > -1)
        {
            strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
            strSql.append("where p.category_id = s.LEAF_CATEGORY_ID " );
            strSql.append("and s.category_id = "+ m_lCategoryId +" ");
            if (m_lHierarchyId > 0){
                strSql.append("and s.hierarchy_id = " + m_lHierarchyId +" ");
        }
            strSql.append(") ");
        }
        
        return strSql.toString();
        
    }
    

    /**
     * Same category and gas range conditions as the other name rules but never a brand condition,
     * so getPoisSql's only placeholders are the poi ids.
     */
    protected String getNameSearchRuleForPoiIds() {

        StringBuffer strSql = new StringBuffer();

        if(bIsBrandNameSearch)
        {

            //stop gas price search
            if (( (VERSION_YP30.equals(m_strVersion) || VERSION_YP31.equals(m_strVersion) || VERSION_YP32.equals(m_strVersion)) && (m_lCategoryId==YP30_GAS_PRICE_ROOT)))
                {
                    strSql.append("and p.category_id != 0 ");
                    strSql.append("and (p.category_id >= "+ minGPCatId);

                    strSql.append(" and p.category_id <= "+ maxGPCatId+") ");
                }
            else
                {
                    strSql.append("and p.category_id != 0 ");
                    strSql.append("and (p.category_id < "+ minGPCatId);

                    strSql.append(" or p.category_id > "+ maxGPCatId+") ");
                }
            if(m_lCategoryId > -1 && m_lCategoryId>0 && m_lCategoryId!=YP30_BUSINESS_ROOT)
		{
                    strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
                    strSql.append("where p.category_id = s.LEAF_CATEGORY_ID " );
                    strSql.append("and s.category_id = "+ m_lCategoryId +" ");

                    if (m_lHierarchyId > 0) 
                    {
                        strSql.append("and s.hierarchy_id = " + m_lHierarchyId +" ");
                    }

                    strSql.append(") ");
                }
        
        }
        
        else if(m_lCategoryId > -1)
        {
            strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
            strSql.append("where p.category_id = s.LEAF_CATEGORY_ID " );
            strSql.append("and s.category_id = "+ m_lCategoryId +" ");
            if (m_lHierarchyId > 0){
                strSql.append("and s.hierarchy_id = " + m_lHierarchyId +" ");
        }
            strSql.append(") ");
        }

        return strSql.toString();
    }


    

    // searches within a rectangular box around the anchor, paged by srow
    protected String withinDistanceSql(double dSearchRadius)
    {
        // Builds a paged query around the anchor: an inner select ranks rows with row_number() and
        // the outer select keeps the page window. Latitude and longitude of 0 are treated as no
        // position.
        double dLat = 0;
        double dLon = 0;
        
        if (m_addrAnchor != null)
        {
            dLat = m_addrAnchor.getLat();
            dLon = m_addrAnchor.getLon();
        }

        StringBuffer strSql = new StringBuffer();
	// In gas price mode the outer select chooses PoiUtil's gas price date columns instead of every
	// inner column.
	if (bIsGasPriceSearch)
	{
            // outermost select with the poi info and all gas price dates
            strSql = strSql.append( "select " + PoiUtil.getGasPriceDateInfoColumns() + " from ( ");

	}else
        {
            strSql = strSql.append( "select * from ( ");
        }
        // start to add columns of poi i.e. p.poi_id  ..
        strSql.append( getPoiColumnList( m_withinDistRule) );

        // Distance is planar: the root of the squared coordinate differences divided by the unit
        // span, rounded to 2 places; a latitude offset of 0.016 with miles gives 1.00. Without a
        // position every row reports 0.0.
        if (dLat != 0 && dLon != 0)
        {
       	strSql.append( "round( sqrt((latitude - " + dLat + ")*(latitude - " + dLat + ")" + " + ");
       	strSql.append( "(longtitude - " + dLon + ")*(longtitude - " + dLon + "))/" + m_dUnit + ", 2 ) distance ");
        }
        else
        {
            strSql.append( "0.0 distance ") ;
        }
        strSql.append( ", ");

        // Gas price columns come after distance so that they sit between distance and srow.
        if( bIsGasPriceSearch)
        {
            strSql.append( PoiUtil.getGasPriceSearchColumns());
        }

        // then get the row_number(index)
        strSql.append( "row_number() OVER ( order by ");

        // Gas results rank by the cheapest selected fuel price; other results rank by squared
        // coordinate distance, which orders rows like the rounded distance without the square
        // root.
        if( bIsGasPriceSearch)
        {
         strSql.append( getGasPriceSRow());

        } else
        {
       	strSql.append( "(latitude - " + dLat + ")*(latitude - " + dLat + ")" + " + ");
       	strSql.append( "(longtitude - " + dLon + ")*(longtitude - " + dLon + ") ");
        }
        // nulls last puts rows without a value at the bottom
        strSql.append("asc nulls last ) as srow ");
        strSql.append("from " + getPoiTable() + " p ");

        if( bIsGasPriceSearch)
        {
            strSql.append(",tn_gas_price g ");
        }
        // The always-true condition lets every later filter start with "and".
        strSql.append("where 1=1 ");

        if(bIsGasPriceSearch){
            strSql.append("and p.feature_name is not null ");
            strSql.append("and p.feature_name = g.station_id ");
        }

        strSql.append(getNameSearchRule());
        if (m_addrAnchor != null)
        {
            // Filters in priority order: a box when a radius and a position exist, else the first
            // five characters of the anchor's postal code, else the city and province when
            // present; an anchor with none of these adds no location filter.
            if (dSearchRadius > 0 && dLat != 0 && dLon != 0)
            {
                // With the KM unit and a radius of 5 the box is 0.05 on each side of the anchor in
                // both latitude and longitude.
                double dBox = m_dUnit * dSearchRadius;

                strSql.append("and latitude between " + dLat + "-" + dBox + " and " + dLat + "+" + dBox + " ");

                strSql.append("and longtitude between " + dLon + "-" + dBox + " and " + dLon + "+" + dBox + " ");
            }
	    else if ((m_addrAnchor.getPostalCode() != null) && (!DbUtil.isNullOrEmpty(m_addrAnchor.getPostalCode())))
	    {
                strSql.append("and postal_code = '" + DbUtil.fixSingleQuote(m_addrAnchor.getPostalCode().substring(0, Math.min(5, m_addrAnchor.getPostalCode().length()))) + "' ");
            }

            else
            {
                if ((m_addrAnchor.getCity() != null) && (!DbUtil.isNullOrEmpty(m_addrAnchor.getCity())))
                {
                    // City and province are quoted by DbUtil.toValue and upper-cased, so they
                    // match upper-case stored values exactly.
                    strSql.append("and city = " + DbUtil.toValue(m_addrAnchor.getCity()).toUpperCase() + " ");
                }

                if ((m_addrAnchor.getProvince() != null) && (!DbUtil.isNullOrEmpty(m_addrAnchor.getProvince())))
                {
                    strSql.append("and province = " + DbUtil.toValue(m_addrAnchor.getProvince()).toUpperCase() + " ");
                }
            }
        }
        
        // Groups the joined price rows back to one row per POI, listing PoiUtil.getPoiColumns
        // followed by the literal 0.0 as the last group-by expression.
        if(bIsGasPriceSearch){

          strSql.append("group by " + PoiUtil.getPoiColumns() );
         strSql.append("0.0" );
        }

        strSql.append(")");
        // rows from pageNo*pageSize+1 to pageNo*pageSize+pageSize
        strSql.append(" where srow > "+ m_nPageNo*m_nPageSize +" ");
        strSql.append("and srow <= "+(m_nPageNo*m_nPageSize+m_nPageSize)+" ");

        // Gas results come back ordered by the selected price column, then by distance for equal
        // prices.
        if(bIsGasPriceSearch)
        {
         strSql.append(" order by "+gasPriceSearchKey + ", distance");
        }else
        {
         strSql.append(" order by distance");

        }
        return strSql.toString();
    }

    /**
     * Same query shape as withinDistanceSql, but restricted to the given poi ids with no hint and
     * no location filter; distance is still computed from the anchor when it has a position.
     */
    protected String getPoisSql(Vector poiIds)
    {

        double dLat = 0;
        double dLon = 0;

        if (m_addrAnchor != null)
        {
          dLat = m_addrAnchor.getLat();
          dLon = m_addrAnchor.getLon();
        }

        StringBuffer strSql = new StringBuffer();

        if (bIsGasPriceSearch)
        {
            strSql = strSql.append( "select " + PoiUtil.getGasPriceDateInfoColumns() + " from ( ");
        }
            else
        {
            strSql = strSql.append( "select * from ( ");
        }

        // start to add columns of poi i.e. p.poi_id  ..
        strSql.append( getPoiColumnList(null) );

        if (dLat != 0 && dLon != 0)
        {
                strSql.append( "round( sqrt((latitude - " + dLat + ")*(latitude - " + dLat + ")" + " + ");
                strSql.append( "(longtitude - " + dLon + ")*(longtitude - " + dLon + "))/" + m_dUnit + ", 2 ) distance ");
        }
        else
        {
          strSql.append( "0.0 distance ") ;
        }
        strSql.append( ", ");

        if( bIsGasPriceSearch)
        {
            strSql.append( PoiUtil.getGasPriceSearchColumns());
        }

        // then get the row_number(index)
        strSql.append( "row_number() OVER ( order by ");

        if( bIsGasPriceSearch)
        {
            strSql.append( getGasPriceSRow());

        }
            else
        {
                strSql.append( "(latitude - " + dLat + ")*(latitude - " + dLat + ")" + " + ");
                strSql.append( "(longtitude - " + dLon + ")*(longtitude - " + dLon + ") ");
        }
        strSql.append("asc nulls last ) as srow ");
        strSql.append("from " + getPoiTable() + " p ");

        if( bIsGasPriceSearch)
        {
            strSql.append(",tn_gas_price g ");
        }

        // The id list is always the first condition, so the gas join and name conditions after it
        // begin with "and".
        strSql.append("where ");

      if(poiIds != null && poiIds.size() > 0)
      {
            strSql.append( "poi_id in (");

            // comma separated id placeholder list
            int poiidssize = poiIds.size();
            int i;

            // Three ids give "poi_id in (?,?,?)": the loop writes every placeholder but the last
            // with a comma.
            for(i=0;i<poiidssize-1;i++)
            {
                    strSql.append( "?,");
            }
            //for the last placeholder append with ")"
            strSql.append( "?)");

        }
       else
            strSql.append( " 1=2 ");

        if(bIsGasPriceSearch){
            strSql.append("and p.feature_name is not null ");
            strSql.append("and p.feature_name = g.station_id ");
        }

        // Adds category and gas range limits only, so the number of placeholders stays equal to
        // the number of ids.
        strSql.append(getNameSearchRuleForPoiIds());

     if(bIsGasPriceSearch){
         strSql.append(" group by " + PoiUtil.getPoiColumns() );
          strSql.append(" 0.0" );
        }

        // end the outmost
        strSql.append(")");

        // The page window applies here too: with page size 20 only ranked rows 1 to 20 of page 0
        // are kept, even if more ids were given.
        strSql.append(" where srow > "+ m_nPageNo*m_nPageSize +" ");
        strSql.append(" and srow <= "+(m_nPageNo*m_nPageSize+m_nPageSize)+" ");

        // Results are ordered by distance in every mode, gas price mode included.
        strSql.append(" order by distance");

        return strSql.toString();
      }

    // returns a paged sql
    protected String areaCodeSql()
    {
        // Builds a paged phone-prefix query with no anchor, so distance is always 0.0 and rows
        // outside gas price mode rank by brand_name and then poi_id.
        StringBuffer strSql = new StringBuffer();

         if (bIsGasPriceSearch)
         {
             strSql = strSql.append( "select " + PoiUtil.getGasPriceDateInfoColumns() + " from ( ");
         }else
         {
             strSql = strSql.append( "select * from ( ");
        }
        strSql.append( getPoiColumnList("") );
        strSql.append( "0.0 distance ");
        strSql.append( ", ");

        if( bIsGasPriceSearch)
        {
            strSql.append( PoiUtil.getGasPriceSearchColumns());
        }

         // then get the row_number(index)
        strSql.append( "row_number() OVER ( order by ");

        if( bIsGasPriceSearch)
        {
            strSql.append( getGasPriceSRow());

        }else
        {
            strSql.append( "brand_name, poi_id ");
        }
        strSql.append("asc nulls last ) as srow ");
        strSql.append("from " + getPoiTable() + " p ");

        if( bIsGasPriceSearch)
        {
            strSql.append(", tn_gas_price g ");
        }

        // The phone pattern is placeholder 1; the name rule's brand placeholders follow.
        strSql.append("where  phone like ? ");
        if(bIsGasPriceSearch){
            strSql.append("and p.feature_name is not null ");
            strSql.append("and p.feature_name = g.station_id ");
        }

        strSql.append(getNameSearchRuleForPreparedStatement());

        if(bIsGasPriceSearch){
            strSql.append("group by " + PoiUtil.getPoiColumns() );
            strSql.append("0.0" );
        }

        strSql.append(")");
        strSql.append(" where srow > "+ m_nPageNo*m_nPageSize +" ");
        strSql.append("and srow <= "+(m_nPageNo*m_nPageSize+m_nPageSize)+" ");

        if(bIsGasPriceSearch)
        {
            strSql.append(" order by "+gasPriceSearchKey);
        }else
        {
            strSql.append(" order by distance");

        }

        return strSql.toString();
        
    }

    /**
     * Builds the paged city and province query; its placeholders are city, then province, then any
     * brand patterns.
     */
    protected String cityStateSql()
    {
        StringBuffer strSql = new StringBuffer();

        if (bIsGasPriceSearch)
        {
            strSql = strSql.append( "select " + PoiUtil.getGasPriceDateInfoColumns() + " from ( ");
        }else
        {
            strSql = strSql.append( "select * from ( ");
        }
        // start to add columns of poi i.e. p.poi_id  ..
        strSql.append( getPoiColumnList("") );
        strSql.append( "0.0 distance ") ;
        strSql.append( ", ");

        if( bIsGasPriceSearch)
        {
           strSql.append( PoiUtil.getGasPriceSearchColumns());
        }

         // then get the row_number(index)
        strSql.append( "row_number() OVER ( order by ");

         if( bIsGasPriceSearch)
        {
            strSql.append( getGasPriceSRow());

        } else
        {
            strSql.append( "brand_name, poi_id ");
        }
        strSql.append("asc nulls last ) as srow ");
        strSql.append("from " + getPoiTable() + " p ");

        if( bIsGasPriceSearch)
        {
            strSql.append(", tn_gas_price g ");
        }

        strSql.append("where city = ? ");
        strSql.append("and province = ? ");
        if(bIsGasPriceSearch){
            strSql.append("and p.feature_name is not null ");
            strSql.append("and p.feature_name = g.station_id ");
          }


        strSql.append(getNameSearchRuleForPreparedStatement());


        if(bIsGasPriceSearch){
             strSql.append("group by " + PoiUtil.getPoiColumns() );
              strSql.append("0.0" );
        }

        strSql.append(")");
        strSql.append(" where srow > "+ m_nPageNo*m_nPageSize +" ");
        strSql.append("and srow <= "+(m_nPageNo*m_nPageSize+m_nPageSize)+" ");

        if(bIsGasPriceSearch)
        {
            strSql.append(" order by "+gasPriceSearchKey);
        }
            else
            {
                strSql.append(" order by distance");

        }

        return strSql.toString();

    }

    /**
     * Builds the paged postal-code query; the zip code is placeholder 1 and any brand patterns
     * follow.
     */
    protected String zipcodeSql()
    {
        StringBuffer strSql = new StringBuffer();

        if (bIsGasPriceSearch)
        {
            strSql = strSql.append( "select " + PoiUtil.getGasPriceDateInfoColumns() + " from ( ");
        }else
        {
            strSql = strSql.append( "select * from ( ");
        }
        // start to add columns of poi i.e. p.poi_id  ..
        strSql.append( getPoiColumnList("") );
        strSql.append( "0.0 distance ");
        strSql.append( ", ");

        if( bIsGasPriceSearch)
        {
           strSql.append( PoiUtil.getGasPriceSearchColumns());
        }

         // then get the row_number(index)
        strSql.append( "row_number() OVER ( order by ");

        if( bIsGasPriceSearch)
        {
         strSql.append( getGasPriceSRow());

        } else
        {
          strSql.append( "brand_name, poi_id ");
        }
        strSql.append("asc nulls last ) as srow ");
        strSql.append("from " + getPoiTable() + " p ");

        if( bIsGasPriceSearch)
        {
         strSql.append(", tn_gas_price g ");
        }

        strSql.append("where postal_code = ? ");


        if(bIsGasPriceSearch){
            strSql.append("and p.feature_name is not null ");
            strSql.append("and p.feature_name = g.station_id ");
        }

        strSql.append(getNameSearchRuleForPreparedStatement());

       if(bIsGasPriceSearch){
           strSql.append("group by " + PoiUtil.getPoiColumns() );
          strSql.append("0.0" );
       }

       strSql.append(")");

       strSql.append(" where srow > "+ m_nPageNo*m_nPageSize +" ");
       strSql.append("and srow <= "+(m_nPageNo*m_nPageSize+m_nPageSize)+" ");

       if(bIsGasPriceSearch)
       {
           strSql.append(" order by "+gasPriceSearchKey);
       }
           else
       {
           strSql.append(" order by distance");

       }

       return strSql.toString();

    }

    /**
     * Copies the common POI columns into the Poi, then adds category labels, version-specific
     * fields, gas prices and the canonical alias.
     */
    public void setPoi(ResultSet rs, Poi poi) throws SQLException
    {
        // Null arguments are logged and the Poi stays unchanged; callers still add it to their
        // results.
        if ( (null == rs) || (null == poi) ) {
                DbUtil.logError("Telelocator::setPoi, null parameter");
            return;
        }
        try {
            // Every named column must be in the select list; a missing one throws SQLException,
            // which the outer catch logs, leaving the Poi filled up to that column while callers
            // still add it.
            poi.setPoiId(rs.getLong("poi_id"))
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
                    .setCategoryId2(rs.getLong("category_id2"))
                    .setCategoryId3(rs.getLong("category_id3"))
                    .setBrandName(rs.getString("brand_name"))
                    .setFeatureName(rs.getString("feature_name"))
                    .setGeoCodingSource(rs.getString("geo_coding_source"))
                    .setPhone(rs.getString("phone"))
                    .setFax(rs.getString("fax"))
                    .setUrl(rs.getString("url"))
                    .setAudioId(rs.getString("audio_id"))
                    .setDistance(rs.getDouble("distance"));

            // The category label and name come from the category cache by the row's primary
            // category id; an unknown id leaves both unset.
            ICategoryCache cache = CategoryCacheManager.getCategoryCache();
            Category category = cache.getCategoryByID(rs.getLong("category_id"));

            if ( null != category ) {
                poi.setCategoryLabel(category.getCategoryLabel());
                     poi.setCategoryName(category.getCategoryName());
            }

            // navigable and layout_id are read only when a version is set; navigable is true only
            // for the value 1, and a null or empty layout_id is skipped.
            if (m_strVersion != null)
            {
                poi.setNavigable(1 == rs.getLong("navigable"));

                if (rs.getString("layout_id") != null &&
                "".equals(rs.getString("layout_id")) == false)
                {
                    poi.setLayoutId(rs.getString("layout_id"));
                }
            }

            // Each fuel with a non-zero price adds one GasPriceInfo with gas type 0 to 3 and its
            // date column; a failure inside this block is swallowed so the rest of the Poi is
            // kept.
            if (bIsGasPriceSearch)
            {
                try
                {
                    // a missing gas price column must not fail the whole poi;
                    // getDouble returns 0.0 for null prices
                    if (rs.getDouble("basic_price") != 0.0)
                    {
                        GasPriceInfo gas = new GasPriceInfo();
                        gas.setGasPrice(rs.getDouble("basic_price"));
                        gas.setGasType(0);
                        gas.setLastUpdateTime(rs.getDate("basic_price_date"));
                        poi.addGasPrice(gas);

                    }
                    if (rs.getDouble("plus_price") != 0.0)
                    {
                        GasPriceInfo gas = new GasPriceInfo();
                        gas.setGasPrice(rs.getDouble("plus_price"));
                        gas.setGasType(1);
                        gas.setLastUpdateTime(rs.getDate("plus_price_date"));
                        poi.addGasPrice(gas);
                    }
                    if (rs.getDouble("premium_price") != 0.0)
                    {
                        GasPriceInfo gas = new GasPriceInfo();
                        gas.setGasPrice(rs.getDouble("premium_price"));
                        gas.setGasType(2);
                        gas.setLastUpdateTime(rs.getDate("premium_price_date"));
                        poi.addGasPrice(gas);
                    }
                    if (rs.getDouble("diesel_price") != 0.0)
                    {
                        GasPriceInfo gas = new GasPriceInfo();
                        gas.setGasPrice(rs.getDouble("diesel_price"));
                        gas.setGasType(3);
                        gas.setLastUpdateTime(rs.getDate("diesel_price_date"));
                        poi.addGasPrice(gas);
                    }
                  }
                  catch(SQLException ex) {
                  }
                }

                // A canonical search that returns the stored brand name attaches it as the POI's
                // only alias.
                if ( m_bIsCanonicalName && rs.getString("original_brand_name") != null ) {
                    Vector v = new Vector();
                    v.add(rs.getString("original_brand_name"));
                    poi.setAliases(v);
                }

            }
            catch (SQLException e) {
                DbUtil.logError("Telelocator::setPoi, " + e);
            }
            catch (Exception e) {
            DbUtil.logError("Telelocator::setPoi1, " + e);
        }
    }







    /**
     * Builds the paged corridor query: POIs matching the name rule and the route's where clause
     * from ShapePts, ranked by brand and poi id or by gas price, always with distance 0.0.
     */
    public String alongTheWaySql(ShapePts searchPts, double dTolerance)
    {
          StringBuffer strSql = new StringBuffer();
        if (bIsGasPriceSearch)
        {
            strSql = strSql.append( "select " + PoiUtil.getGasPriceDateInfoColumns() + " from ( ");
        }else
        {
            strSql = strSql.append( "select * from ( ");
        }

        // start to add columns of poi i.e. p.poi_id  ..
        strSql.append(getPoiColumnList("/*+ Rule */"));
        strSql.append( "0.0 distance ") ;

        strSql.append( ", ");

        if( bIsGasPriceSearch) {
            strSql.append( PoiUtil.getGasPriceSearchColumns());
        }

         // then get the row_number(index)
        strSql.append( "row_number() OVER ( order by ");

        if( bIsGasPriceSearch) {
            strSql.append( getGasPriceSRow());

        } else { 
          strSql.append( "brand_name, poi_id ");
        }

        strSql.append("asc nulls last ) as srow ");

        strSql.append("from " + getPoiTable() + " p ");

        if( bIsGasPriceSearch) {
            strSql.append(", tn_gas_price g ");
        }

        strSql.append("where 1=1 ");

        if(bIsGasPriceSearch){
            strSql.append("and p.feature_name is not null ");
            strSql.append("and p.feature_name = g.station_id ");
        }

        strSql.append(getNameSearchRule());

        // The tolerance and twice the squared unit span are passed to ShapePts, which returns the
        // corridor conditions on latitude and longtitude.
        String strTemp = searchPts.toWhereClause(dTolerance, "latitude", "longtitude", 2 * m_dUnit * m_dUnit);

        // An empty clause becomes "and (1=0)", so a route that yields no conditions returns no
        // rows.
        if (strTemp.length() > 0) {
            strSql.append("and ( " + strTemp + " ) ");
        } else {
            strSql.append(" and (1=0) ");
        }

        if(bIsGasPriceSearch){

          strSql.append("group by " + PoiUtil.getPoiColumns() );
          strSql.append("0.0" );
        }

        strSql.append(")");
        
        strSql.append(" where srow > "+ m_nPageNo*m_nPageSize +" ");
        strSql.append("and srow <= "+(m_nPageNo*m_nPageSize+m_nPageSize)+" ");

        if(bIsGasPriceSearch){
             strSql.append(" order by "+gasPriceSearchKey);
        }
         else{
        strSql.append(" order by distance");

        }


        return strSql.toString();
    }


    public Vector tlAlongTheWay(ShapePts searchPts) throws SQLException
    {
        // The default tolerance is a quarter of the unit span, 0.004 with miles.
        return tlAlongTheWay(searchPts, m_dUnit * 1d / 4);
      }

      //allow to specify tolerance
    public Vector tlAlongTheWay(ShapePts searchPts, double dTolerance) throws SQLException
    {
        // Uses a drivability factor of 1.0 for the driving-distance filter.
        return tlAlongTheWay(searchPts, dTolerance, 1.0);
    }




    /**
     * Reads the corridor query, keeps POIs that land on the route strip, sorts them by route
     * sequence, filters them by driving distance and trims the result to the page size; a null
     * route returns null.
     */
    public Vector tlAlongTheWay(ShapePts searchPts, double dTolerance, double dDrivability) throws SQLException
    {
        if (searchPts == null) return null;

        Connection conn = null;

        Statement  stmt = null;

        ResultSet  rs   = null;

        String strSql = "";
        
        Vector rPoi = null;


        try 
        {
            // The SQL is built before the connection is taken, so a failure while building it does
            // not hold a pooled connection.
            strSql = alongTheWaySql(searchPts, dTolerance);

            conn = getConnection();

            stmt = conn.createStatement();
            
            rs = stmt.executeQuery(strSql);
            
            DbUtil.logSelect("tlAlongTheWay, SQL = " + strSql);
            int nRow = 0;
            Vector vPoi = new Vector();
            // Reads at most nMAXROWSTORETURN rows, in the query's ranking order.
            while (rs.next() & nRow < nMAXROWSTORETURN)
            {


                nRow++;
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
            }

            // The strip built with the same tolerance assigns each POI the index of its nearest
            // route point.
            Strip filter = searchPts.createStrip(dTolerance);

            if (vPoi.size() == 0) return vPoi;
            ShapePointPoi[] arrPoi = new ShapePointPoi[vPoi.size()];
            int shapePoiCount = 0;
            Enumeration e = vPoi.elements();

            
        while(e.hasMoreElements()) 
          {
        	ShapePointPoi next = new ShapePointPoi((Poi)e.nextElement());
            // The lookup point is (latitude, longitude); the first index in the returned list is
            // used as the POI's position along the route.
            Vector v = filter.get(new Point2D.Double(next.getLat(), next.getLon()));
            if (v != null && v.size() > 0) 
            {
                next.setShapePtIndex((Integer)v.firstElement());
                arrPoi[shapePoiCount++] = next;
            }
        }
            


            // When no POI maps onto the strip, the raw query rows are returned without route
            // ordering or driving filter.
            if (shapePoiCount == 0) return vPoi;

            if (shapePoiCount > 1) {
                try {
                    // An exception while sorting is printed and the rows stay in query order.
                    Arrays.sort(arrPoi, 0, shapePoiCount); //sort them by route sequence

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }


            Vector vAllPoi = new Vector();
       Vector vFilteredPoi = null;

        try
        {
              for(int i = 0; i < shapePoiCount; i++)
            {
              vAllPoi.addElement(arrPoi[i]);
          }
          // A filter that keeps nothing is retried once with double the drivability, for example
          // 2.0 instead of 1.0.
          vFilteredPoi = DrivingDistanceFilter.filter(searchPts,vAllPoi,dDrivability);
          // retry with a doubled drivability when nothing passes the filter
          if (vFilteredPoi.isEmpty()) {
            vFilteredPoi = DrivingDistanceFilter.filter(searchPts,vAllPoi,dDrivability * 2);
          }
        }
        catch (Exception px)
            {
          // Any exception from the driving filter falls back to every on-strip POI in route order.
          vFilteredPoi = vAllPoi;
        }

          rPoi = new Vector();
          // Keeps the first m_nPageSize POIs, or all of them when the size is 0 or less; the page
          // number is applied only in the SQL window.
          for(int i=0; i < vFilteredPoi.size() && (m_nPageSize <= 0 || m_nPageSize > i) ; i++)

            {
               rPoi.addElement(vFilteredPoi.elementAt(i));

            }

        }

        catch (SQLException e) 
        {
        DbUtil.logError("tlAlongTheWay, " + e);
        DbUtil.logError(strSql);
        throw e;
      }
        finally 
        {
        DbUtil.cleanUp(conn, stmt, rs);
      }

       return rPoi;
    }


    // fetch a POI_AIRPORT vector by PROVINCE/CITY names.
    public Vector fetchPoiAirports(String strCity, String strState) throws SQLException
        {
            // Unpaged airport lookup by state and city prefixes, for example CA and SAN match any
            // city starting with SAN in any state starting with CA; only rows with a feature name
            // are returned.
            Connection                          conn        = null;
            PreparedStatement           stmt        = null;
            ResultSet                                   rs         = null;
            StringBuffer                            strSql  = new StringBuffer();
    
            try
            {
                        conn = getConnection();
                        strSql.append(getPoiColumnList(""));
                        strSql.append("0.0 distance");
                        strSql.append(" from ");
                    strSql.append(getPoiAirportTable());
                    strSql.append(" p ");
                    strSql.append("where province like ?");
                    strSql.append(" and city like ?");
                    strSql.append(" and feature_name is not null ");
                    strSql.append("order by brand_name, poi_id asc nulls last");
                    stmt = conn.prepareStatement(strSql.toString());
                    // The state binds position 1 because the province condition is written before
                    // the city condition.
                    stmt.setString(1, (strState.toUpperCase() + "%"));
                    stmt.setString(2, (strCity.toUpperCase() + "%"));
                            rs = stmt.executeQuery();
                        DbUtil.logSelect("TelelocatorBase::fetchPoiAirports, SQL = " + strSql);
                            
                        Vector vPoi = new Vector();
                    while (rs.next())
                    {
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
                    }
                    return vPoi;
                }
            catch (SQLException e)
                {
                    DbUtil.logError("TelelocatorBase::fetchPoiAirports, " + e);
                    DbUtil.logError(strSql.toString());
                    throw e;
            }
            finally
            {
                    DbUtil.cleanUp(conn, stmt, rs);
            }
    }
    
    /**
     * Canonical searches read the canonical airport table; all others read tn_poi_airport.
     */
    protected String getPoiAirportTable() {
    	if ( m_bIsCanonicalName ) {
    		return "tn_poi_airport_canonical";
    	} else {
    		return "tn_poi_airport";
    	}
    }
    // Fetch a POI_AIRPORT by FEATURE_NAME (airport code).
    public Vector fetchPoiByAirportCode(String strAirportCode) throws SQLException
        {
            // Returns airports whose feature name equals the upper-cased code, ordered by brand
            // name and poi id.
            Connection                          conn        = null;
            PreparedStatement           stmt        = null;
            ResultSet                                   rs         = null;
            StringBuffer                            strSql  = new StringBuffer();
    
            try
            {
                        conn = getConnection();
                        strSql.append(getPoiColumnList(""));
                        strSql.append("0.0 distance");
                        strSql.append(" from ");
                    strSql.append(getPoiAirportTable());
                    strSql.append(" p ");
                    strSql.append("where feature_name = ? ");
                    strSql.append("order by brand_name, poi_id asc nulls last");
                    stmt = conn.prepareStatement(strSql.toString());
                    stmt.setString(1, strAirportCode.toUpperCase());
                            rs = stmt.executeQuery();
                        DbUtil.logSelect("TelelocatorBase::fetchPoiByAirportCode, SQL = " + strSql);
                                
                        Vector vPoi = new Vector();
                    while (rs.next())
                    {
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
                    }
                    return vPoi;
                }
            catch (SQLException e)
                {
                    DbUtil.logError("TelelocatorBase::fetchPoiByAirportCode, " + e);
                    DbUtil.logError(strSql.toString());
                    throw e;
            }
            finally
            {
                    DbUtil.cleanUp(conn, stmt, rs);
            }
    }
    
    // fetch a POI_AIRPORT vector by BRAND_NAME (airport name or alias).
    public Vector fetchPoiByAirportName(String name)
        throws SQLException {
            // Matches airport brand names using the current match mode, applied to the given name
            // instead of the constructor's brand; the name is upper-cased but not trimmed.
            Connection   conn  = null;
            PreparedStatement stmt  = null;
            ResultSet         rs    = null;
            StringBuffer strSql = new StringBuffer();
    
            // A null or empty name returns null, so the length checks that follow always pass.
            if (Utl.isNullOrEmpty(name)) {
                    return null;
            }
            try {
                        conn = getConnection();
                        strSql.append(getPoiColumnList(""));
                        strSql.append("0.0 distance");
                        strSql.append(" from ");
                    strSql.append(getPoiAirportTable());
                    strSql.append(" p ");
                    strSql.append("where feature_name is not null ");
        
                    if(name.length() > 0) {
                        if (m_bIsPrefixHeadSearch){
                            strSql.append("and (brand_name like ?");
                            strSql.append(" or brand_name like ?) ");
                        } else{
                            strSql.append ("and brand_name like ? ");
                        }
                    }
                    strSql.append("order by brand_name, poi_id asc nulls last");
                    DbUtil.logSelect("TelelocatorBase::fetchPoiByAirportName, SQL = "
                                                     + strSql.toString());
                    stmt = conn.prepareStatement(strSql.toString());
                    if(name.length() > 0) {
                        if (m_bIsPrefixHeadSearch) {
                            stmt.setString(1, prefixBrandName + name.toUpperCase() + suffixBrandName );
                            stmt.setString(2, prefixHeadBrandName + name.toUpperCase() + suffixBrandName );
                        } else{
                            stmt.setString(1, prefixBrandName + name.toUpperCase() + suffixBrandName );
                        }
                    }
                    rs = stmt.executeQuery();
                    Vector vPoi = new Vector();
                    while (rs.next()) {
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
                    }
                    return vPoi;
                }
            catch (SQLException e) {
                    DbUtil.logError("TelelocatorBase::fetchPoiByAirportName, " + e);
                    DbUtil.logError(strSql.toString());
                    throw e;
            }
            finally {
                    DbUtil.cleanUp(conn, stmt, rs);
            }
    }
    
    // fetch a list of POI_AIRPORT by alias.
    public Vector fetchPoiByAirportAlias(String alias)
        throws SQLException {
            // Like fetchPoiByAirportName, but the select list always includes original_brand_name,
            // which setPoi turns into an alias when the search is canonical.
            Connection   conn  = null;
            PreparedStatement stmt  = null;
            ResultSet         rs    = null;
            StringBuffer strSql = new StringBuffer();
    
            if (Utl.isNullOrEmpty(alias)) {
                    return null;
            }
            try {
                        conn = getConnection();
                        strSql.append(PoiUtil.getUniquePoiColumnList());
                        strSql.append("original_brand_name, ");
                        strSql.append("0.0 distance ");
                        strSql.append(" from ");
                    strSql.append(getPoiAirportTable());
                    strSql.append(" p ");
                    strSql.append("where feature_name is not null ");
        
                    if(alias.length() > 0) {
                        if (m_bIsPrefixHeadSearch) {
                            strSql.append("and (brand_name like ?");
                            strSql.append(" or brand_name like ?) ");
                        } else{
                            strSql.append ("and brand_name like ? ");
                    }
                    }
                    strSql.append("order by brand_name, poi_id asc nulls last");
                    DbUtil.logSelect("TelelocatorBase::fetchPoiByAirportAlias, SQL = "
                                                     + strSql.toString());
                    stmt = conn.prepareStatement(strSql.toString());
                    if(alias.length() > 0) {
                        if (m_bIsPrefixHeadSearch) {
                            stmt.setString(1, prefixBrandName + alias.toUpperCase() + suffixBrandName );
                            stmt.setString(2, prefixHeadBrandName + alias.toUpperCase() + suffixBrandName );
                        } else{
                            stmt.setString(1, prefixBrandName + alias.toUpperCase()+ suffixBrandName );
                        }
                    }
                    rs = stmt.executeQuery();
                    Vector vPoi = new Vector();
                    while (rs.next()) {
                Poi poi = new Poi();
                setPoi(rs, poi);
                vPoi.addElement(poi);
                    }
                    return vPoi;
                }
            catch (SQLException e) {
                    DbUtil.logError("TelelocatorBase::fetchPoiByAirportAlias, " + e);
                    DbUtil.logError(strSql.toString());
                    throw e;
            }
            finally {
                    DbUtil.cleanUp(conn, stmt, rs);
            }
    }
    
    // Fetch a POI_AIRPORT vector by market name or PROVINCE/CITY names.
    public Vector fetchPoiAirports(String market, String city, String state) 
    throws SQLException {
            // Joins airports to TN_POI_MARKET by airport code and filters by market name prefix,
            // by state and city prefixes, or by either when both are given; with neither, every
            // matched airport is returned.
            Connection                          conn        = null;
            PreparedStatement           stmt        = null;
            ResultSet                                   rs         = null;
            StringBuffer                            strSql  = new StringBuffer();
        
            
            try {
                        conn = getConnection();
                        strSql.append(PoiUtil.getUniquePoiColumnList());
                        strSql.append(m_bIsCanonicalName ? "original_brand_name, " : "");
                        strSql.append("0.0 distance ");
                        strSql.append(" from ");
                    strSql.append(getPoiAirportTable());
                    strSql.append(" p, TN_POI_MARKET m ");
                    strSql.append("where 1=1 ");
                    // With market and city the filter reads "and (m.market_name like ? or (
                    // m.market_state like ? and m.market_city like ?) )"; with only the city it
                    // becomes "and ( m.market_state like ? and m.market_city like ?)".
                    if (!Utl.isNullOrEmpty(market)) {
                        strSql.append("and (m.market_name like ? ");
                    }
                    if (!Utl.isNullOrEmpty(city)) {
                        strSql.append(Utl.isNullOrEmpty(market) ? "and ( m.market_state like ? " : "or ( m.market_state like ? ");
                        strSql.append("and m.market_city like ?) ");
                    }
                    if (!Utl.isNullOrEmpty(market)) {
                        strSql.append(") ");
                    }
                    strSql.append("and feature_name = m.airport_code ");
                    strSql.append("order by brand_name, poi_id asc nulls last");

                    stmt = conn.prepareStatement(strSql.toString());
                    if (!Utl.isNullOrEmpty(market)) {
                        stmt.setString(1, market.toUpperCase() + "%");
                        if (!Utl.isNullOrEmpty(city)) {
                            // Bind positions follow the clauses written above: market first when
                            // present, then state, then city, each as an upper-cased prefix
                            // pattern.
                            stmt.setString(2, state.toUpperCase() + "%");
                            stmt.setString(3, city.toUpperCase() + "%");
                    }
                    } else if (!Utl.isNullOrEmpty(city)) {
                        stmt.setString(1, state.toUpperCase() + "%");
                        stmt.setString(2, city.toUpperCase() + "%");
                    }
                    rs = stmt.executeQuery();
                    DbUtil.logSelect("TelelocatorBase::fetchPoiAirports, SQL = "
                                                     + strSql.toString());

                    Vector vPoi = new Vector();
                    while (rs.next()) {
                        Poi poi = new Poi();
                        setPoi(rs, poi);
                        vPoi.addElement(poi);
                }
                    return vPoi;
                }
            catch (SQLException e) {
                    DbUtil.logError("TelelocatorBase::fetchPoiAirports, " + e);
                    DbUtil.logError(strSql.toString());
                    throw e;
            }
            finally {
                    DbUtil.cleanUp(conn, stmt, rs);
            }
    }
    // Fetch the canonical forms of a brand name within a category.
    // Use TN_CANONICALFORMS table
    public Vector fetchCanonicalForms(String brand, long catId) 
    throws SQLException {
        // Returns the canonical_form values for a category whose brand matches the current match
        // mode; an empty brand filters by category only.
        Connection                          conn        = null;
        PreparedStatement           stmt        = null;
        ResultSet                                   rs         = null;
        StringBuffer                            strSql  = new StringBuffer();
    
        
        try {
                    conn = getConnection();
                    strSql.append("select canonical_form ");
                    strSql.append("from TN_CANONICALFORMS ");
                    strSql.append("where category_id = ? ");
                if(brand.length() > 0) {
                    if (m_bIsPrefixHeadSearch){
                        strSql.append("and (brand_name like ?");
                        strSql.append(" or brand_name like ?) ");
                    } else{
                        strSql.append ("and brand_name like ? ");
                    }
                }
                    stmt = conn.prepareStatement(strSql.toString());
                    stmt.setLong(1, catId);
                    if(brand.length() > 0) {
                        if (m_bIsPrefixHeadSearch){
                            stmt.setString(2, prefixBrandName + brand.toUpperCase() + suffixBrandName );
                            stmt.setString(3, prefixHeadBrandName + brand.toUpperCase() + suffixBrandName );
                        } else{
                            stmt.setString(2, prefixBrandName + brand.toUpperCase()+ suffixBrandName );
                        }
                    }
                    rs = stmt.executeQuery();
                    DbUtil.logSelect("TelelocatorBase::fetchCanonicalForms, SQL = "
                                                     + strSql.toString());
        
                    // The vector is created on the first row, so no matches return null rather
                    // than an empty vector.
                    Vector vAliases = null;
                    while (rs.next()) {
                        if (vAliases == null) {
                            vAliases = new Vector();
                        }
                        vAliases.addElement(rs.getString("canonical_form"));
                }
                    return vAliases;
            } catch (SQLException e) {
                    DbUtil.logError("TelelocatorBase::fetchCanonicalForms, " + e);
                    DbUtil.logError(strSql.toString());
                    throw e;
            } finally {
                    DbUtil.cleanUp(conn, stmt, rs);
            }
     }


    //Test
    public static void main(String[] args) throws Exception
    {


      // Runs a city and state search for Sunnyvale, CA on the NAVTECH03 tree with category 322,
      // prints each POI and logs the elapsed milliseconds.
      long lStart = System.currentTimeMillis();

      try
      {
        Address addrAnchor = new Address();
        // Category 322 is in the NAVTECH03 gas price list and no brand is given, so this search
        // runs in gas price mode ranked by basic price, with page 0 and size 20 keeping rows 1 to
        // 20.
        Telelocator tl = new Telelocator(322, null, addrAnchor, "NAVTECH03");
        Vector v1 = tl.tlWithinCityState("SUNNYVALE","CA");

        Enumeration e = v1.elements();
        while (e.hasMoreElements())
        {
          Poi poi = (Poi)e.nextElement();
          System.out.println(poi.toString());
        }

       }
      catch (Exception e)
      {
          e.printStackTrace();
      }
      DbUtil.log("total time: " + (System.currentTimeMillis() - lStart) + " ms");
    }

}
