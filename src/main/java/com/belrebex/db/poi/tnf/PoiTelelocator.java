/*
 * Looks up points of interest and their categories, and updates stored POI rows. The full
 * constructor puts the search parameters into one TnfProperty and hands that same instance to a
 * PoiGenerator, which builds each SQLStatementWrapper, and to a PoiExecutor, which runs it and
 * returns a Vector of rows. The other constructors and the setters only fill in or change that
 * property. Category calls skip the database and read the shared category cache by the property's
 * hierarchy id and version. Each query method builds its SQL, logs it, runs it, and on
 * SQLException logs the error and the statement and then rethrows.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;
import com.belrebex.db.poi.Category;
import com.belrebex.db.poi.DrivingDistanceFilter;
import com.belrebex.db.poi.Poi;
import com.belrebex.db.poi.ShapePointPoi;
import com.belrebex.db.poi.cache.CachedCategory;
import com.belrebex.db.poi.cache.CategoryCacheManager;
import com.belrebex.db.poi.cache.ICategoryCache;
import com.belrebex.db.sqlutil.SQLStatementWrapper;
import com.belrebex.proxycommon.ShapePts;
import com.belrebex.proxycommon.Strip;
import com.belrebex.util.Utl;

import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class PoiTelelocator {
    /**
     * Holds all search parameters for this instance. Only the last constructor sets it, together
     * with poisql and poiexe. After the no-argument constructor all three stay null, so only
     * refreshCache and the static methods can run without a NullPointerException.
     */
    TnfProperty property = null;
    /**
     * Builds the SQLStatementWrapper for each query, update and count in this class from the
     * shared property.
     */
    PoiGenerator poisql = null;
    /**
     * Runs the wrappers built by poisql. It also supplies the raw connection that
     * tlWithinDistanceCount uses.
     */
    PoiExecutor poiexe = null;

    public static final double dMILE = 0.016d;
    public static final double dKM = 0.01d;
    public static final double dMETER = 0.00001d;
    /**
     * Radius that tlClosest passes to tlWithinDistance.
     */
    public static final double dDEFAULT_SEARCHING_RADIUS = 10d;
    public static final int nDEFAULT_PAGE_SIZE = 20;
    public static final int nMAXROWSTORETURN = 30;

    public static final String MILE = "MI";
    public static final String KM   = "KM";
    public static final String METER = "M";

    public static final String NAVTECH = "NAVTECH";
    public static final String NAVTECH03 = "NAVTECH03";
    public static final String TELLME = "TELLME";
    public static final String INFOUSA = "INFOUSA";
    public static final String INFOUSA_HOT = "INFOUSA_HOT";
    public static final String INFOUSA_VOICE = "INFOUSA_VOICE";
    public static final String TELEATLAS = "TELEATLAS";

    public static final String VERSION_YP20 = "YP20";
    public static final String VERSION_YP21 = "YP21";
    public static final String VERSION_YP30 = "YP30";
    public static final String VERSION_YP31 = "YP31";
    public static final String VERSION_YP32 = "YP32";
    
    public static final int HIERARCHY_FULLLIST  = 1;
    public static final int HIERARCHY_HOTLIST   = 2;
    public static final int HIERARCHY_VOICE     = 3;
    public static final int HIERARCHY_UNKNOWN   = HIERARCHY_FULLLIST; //set HIERARCHY FULL LIST as default
    
    /**
     * Category id passed by the constructor that takes only a category tree.
     */
    public static final int DEFAULT_CATEGORY_ID = -1;
    /**
     * Brand-name matching modes, given as the brandNameMatching argument. ANY is the default that
     * the shorter constructors pass on.
     */
    public static final String ANY = "ANY";
    public static final String PREFIX = "PREFIX";
    public static final String SUFFIX = "SUFFIX";
    public static final String EXACT = "EXACT";
    public static final String PREFIX_HEAD = "PREFIX_HEAD";


    /**
     * Leaves property, poisql and poiexe null; see the note on property.
     */
    public PoiTelelocator(){
        super();
    }

    /**
     * Gives category id -1, no brand name, no anchor address and ANY matching. Hierarchy is full
     * list and version is null, so the category methods on this instance return null.
     */
    public PoiTelelocator(String strCategoryTree){
        this(DEFAULT_CATEGORY_ID, null, null, strCategoryTree, ANY);
    }

    public PoiTelelocator(long lCategoryId, String strBrandName, Address addrAnchor,
            String strCategoryTree){
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree, ANY);
    }

    /**
     * Same as the four-argument form, except the matching mode is chosen and canonical-name search
     * is off.
     */
    public PoiTelelocator(long lCategoryId, String strBrandName, Address addrAnchor,
            String strCategoryTree, String brandNameMatching){
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree, brandNameMatching, false);
    }
    
    /**
     * Canonical-name search off and gas price type 0, with the caller's hierarchy and version.
     * This is the shortest constructor that lets the category methods return data, because they
     * need a non-null version.
     */
    public PoiTelelocator(long lCategoryId, String strBrandName, Address addrAnchor,
            String strCategoryTree, String brandNameMatching, long hierarchyId, String version){
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree, brandNameMatching, false, 0, hierarchyId, version);
    }

    /**
     * Hierarchy is HIERARCHY_FULLLIST and version is null. Every category lookup on such an
     * instance therefore returns null.
     */
    public PoiTelelocator(long lCategoryId, String strBrandName, Address addrAnchor,
                          String strCategoryTree, String brandNameMatching, boolean isCanonicalName){
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree, brandNameMatching, isCanonicalName,
             0, HIERARCHY_FULLLIST, null);
    }

    /**
     * Same as the full constructor with gas price type 0.
     */
    public PoiTelelocator(long lCategoryId, String strBrandName, Address addrAnchor,
                          String strCategoryTree, String strBrandNameMatching,
                          boolean isCanonicalName, long hierarchyId, String strVersion){
        this(lCategoryId, strBrandName, addrAnchor, strCategoryTree, strBrandNameMatching,
             isCanonicalName, 0, hierarchyId, strVersion);
    }


    /**
     * The one constructor that builds state. The generator and the executor get the same property
     * reference, so setters that write into it act on the object both of them hold.
     */
    public PoiTelelocator(long lCategoryId, String strBrandName, Address addrAnchor,
                          String strCategoryTree, String brandNameMatching, boolean isCanonicalName,
                          int gasPriceType, long hierarchyId, String version){
        super();
        property = new TnfProperty(lCategoryId, strBrandName, addrAnchor, strCategoryTree,
                                   brandNameMatching, isCanonicalName, gasPriceType, hierarchyId, version);
        poisql = new PoiGenerator(property);
        poiexe = new PoiExecutor(property);
    }

    public void setExactMatching(){
        property.setExactMatching();
    }

    /**
     * Page number is kept in the shared property for the generator and executor. It isn't read
     * directly in this class.
     */
    public void setPageNo(int nParam){
        property.setPageNo(nParam);
    }

    public int getPageNo(){
        return property.getPageNo();
    }

    /**
     * tlAlongTheWay reads this to cap its result. A value of 0 or less means no cap there.
     */
    public void setPageSize(int nParam){
        property.setPageSize(nParam);
    }

    public int getPageSize(){
        return property.getPageSize();
    }

    public void setPrefixMatching(){
        property.setPrefixMatching();
    }

    public void setSearchUnit(String unit) {
        property.setSearchUnit(unit);
    }

    public void disableGeocoding() {
        property.disableGeocoding();
    }

    /**
     * fetchAllCategory - fetch a list of all categories from category cache.
     *
     * @return a list of Catgeory objects, or null if no version is set
     * @exception SQLException 
     */
    public Vector fetchAllCategory() throws SQLException{
        // The cache is fetched and the call is logged before the version check, so both happen
        // even when null is returned.
        ICategoryCache cache = CategoryCacheManager.getCategoryCache();
        DbUtil.log("TelelocatorEx::fetchAllCategory(), get all categories from cache");
        // A missing version gives null, not an empty Vector, so callers must check for null.
        if (this.property.getVersion() == null) {
            return null;
        }
        return cache.getAllCategories(property.getHierarchyId(), property.getVersion());
    }
    
    /**
     * fetchAllParentCategory - fetch a list of all the root categories from category cache.
     *
     * @return a list of Catgeory objects, or null if no version is set
     * @exception SQLException 
     */
    public Vector fetchAllParentCategory() throws SQLException{
        ICategoryCache cache = CategoryCacheManager.getCategoryCache();
        DbUtil.log("TelelocatorEx::fetchAllParentCategory(), get all root categories ");
        if (this.property.getVersion() == null) {
            return null;
        }
        return cache.getRootCategories(property.getHierarchyId(), property.getVersion());
    }
    
    /**
     * fetchCategory - fetch a list of all categories matched with the prefix
     * that are queried out from cache.
     * 
     * @param strPrefix
     * @return Query result list.
     * @throws SQLException 
     */
    public Vector fetchCategory(String strPrefix) throws SQLException {
        // Filters the full category list of this hierarchy and version through isMatch on each
        // search key. A null or empty prefix matches every entry, which returns the whole list
        // copied into a new Vector.
        ICategoryCache cache = CategoryCacheManager.getCategoryCache();
        DbUtil.log("TelelocatorEx::fetchCategory(), get category by prefix:" + strPrefix);
        if (this.property.getVersion() == null) {
            return null;
        }
        Vector vctRet = new Vector();
        Vector vct = cache.getAllCategories(property.getHierarchyId(), property.getVersion());
        for (int i = 0; i < vct.size(); i++) {
            CachedCategory category = (CachedCategory) vct.get(i);
            String searchKey = category.getSearchKey();
            if (isMatch(searchKey, strPrefix)) {
                vctRet.add(category);
            }
        }
        return vctRet;
    }
    
    /**
     * Scans the cached categories in order for the given id and returns the path of the first
     * match whose label doesn't end with "@". Entries with an "@" label are skipped, and the scan
     * goes on to later entries with the same id. The result is null when no such entry exists or
     * no version is set.
     */
    public String getCategoryHierarchyString(long lCategoryId) throws SQLException {
    	
    	ICategoryCache cache = CategoryCacheManager.getCategoryCache();
        DbUtil.log("TelelocatorEx::getCategoryHierarchyString(), get ccategory Hierarchy String from cache,category id: "
                +lCategoryId);
        if (this.property.getVersion() == null) {
            return null;
        }
        Vector vct = cache.getAllCategories(property.getHierarchyId(), property.getVersion());
        for (int i = 0; i < vct.size(); i++) {
   		 	Category category = (Category) vct.get(i);
   		 	if(lCategoryId == category.getCategoryId()) {
   		 		String str = category.getCategoryLabel();
   		 		if(str.endsWith("@"))
   		 		{
   		 			continue;
   		 		}else{
   	            return category.getPath();
   		 		}
            }
        }
        return null;
    }
    
    /**
     * fetchChildCategory - get all the children of the category matched with the specified parentId
     * @param lParentCategoryId parent Category Id
     * @param strPrefix prefix
     * @return query result
     * @throws SQLException 
     */
    public Vector fetchChildCategory(long lParentCategoryId, String strPrefix) throws SQLException {
    	
        // Only direct children of the parent are enumerated. An unknown parent id gives an empty
        // Vector, while a null version gives null.
        ICategoryCache cache = CategoryCacheManager.getCategoryCache();
        DbUtil.log("TelelocatorEx::fetchChildCategory(), get child category by category id:" + lParentCategoryId
                + " and prefix:" + strPrefix);
        if (this.property.getVersion() == null) {
            return null;
        }
        Vector vctRet = new Vector();
        CachedCategory parent = cache.getCategoryByID(property.getHierarchyId(), property.getVersion(), lParentCategoryId);
        if (null != parent) {
            Enumeration enumeration = parent.children();
            while (enumeration.hasMoreElements()) {
                CachedCategory category = (CachedCategory) enumeration.nextElement();
                String searchKey = category.getSearchKey();
                
                // Same prefix rule as fetchCategory. A null or empty strPrefix keeps every child.
                if (isMatch(searchKey, strPrefix)) {
                    vctRet.add(category);
                }
            }
        }
        return vctRet;
    }


    /**
     * fetchOneCategory - get one category by categoryId
     *
     * @return the matching category, or null if none is found or no version is set
     * @exception SQLException 
     */
    public Category fetchOneCategory(long lCategoryId) throws SQLException{
        // Direct cache lookup by id. Returns null when no version is set, otherwise whatever the
        // cache holds for that id.
        ICategoryCache cache = CategoryCacheManager.getCategoryCache();
        DbUtil.log("TelelocatorEx::fetchAllCategory(), get all category ");
        if (this.property.getVersion() == null) {
            return null;
        }
        
        return cache.getCategoryByID(property.getHierarchyId(), property.getVersion(), lCategoryId);
    }

    /**
     * refreshCache - refresh category caches.
     */
    public void refreshCache(){
        
        // Static call on CategoryCacheManager, so it doesn't touch this instance's fields. Each
        // category method fetches the cache again on every call rather than keeping it.
        CategoryCacheManager.refresh();
    }

    public boolean isGasPriceSearch() {
        return property.isGasPriceSearch();
    }
    
    /**
     * Picks the match rule from whether the property's prefix and suffix brand names are "%". Only
     * strPrefix is upper-cased, so searchKey is compared exactly as stored. Example with key "FAST
     * FOOD" and prefix "foo", which becomes "FOO": both "%" means contains, which matches; prefix
     * "%" alone means endsWith, which fails; suffix "%" alone means any space-separated word
     * starts with it, so "FOOD" matches; neither means equals, which fails.
     */
    private boolean isMatch(String searchKey, String strPrefix) {
        // Never set to true, so falling through every branch means no match.
        boolean bReturn = false;
        if (DbUtil.isNullOrEmpty(strPrefix))
            return true;
        
        strPrefix = strPrefix.toUpperCase();
        if ("%".equals(property.getPrefixBrandName()) && "%".equals(property.getSuffixBrandName())) {
           if (searchKey.indexOf(strPrefix) > -1) {
               return true;
           }
        }else if ("%".equals(property.getPrefixBrandName()) && !"%".equals(property.getSuffixBrandName())) {
           if(searchKey.endsWith(strPrefix)) {
               return true;
           }
       }
       else if (!"%".equals(property.getPrefixBrandName()) && "%".equals(property.getSuffixBrandName())) {
           // any word of the search key starting with the prefix matches
           StringTokenizer st =
               new StringTokenizer(searchKey, " ");
           while (st.hasMoreTokens()) {
               String str = st.nextToken();
               if (str.startsWith(strPrefix)) {
                   return true;
               }
           }
       }
       else {
           if(searchKey.equals(strPrefix)) {
               return true;
           }
       }
       return bReturn;
    }

  public Vector fetchCanonicalForms(String brand, long catId) throws SQLException {
      SQLStatementWrapper strSql = null;
      try {
          strSql = poisql.fetchCanonicalFormsSql(brand, catId);
          DbUtil.logSelect("TelelocatorBase::fetchCanonicalForms, SQL = " + strSql.toString());
          // Uses the overload that also takes the column label "canonical_form".
          Vector vAliases = poiexe.executeQuery(strSql, "canonical_form");
          return vAliases;
      }
      catch (SQLException e) {
          DbUtil.logError("TelelocatorBase::fetchCanonicalForms, " + e);
          DbUtil.logError(strSql.toString());
          throw e;
      }
  }

    public Vector fetchLatLonPoi(double dLat, double dLon) throws SQLException {
        // Declared outside the try so the catch block can log the statement that failed.
        SQLStatementWrapper strSql = null;
        try {
            strSql = poisql.fetchLatLonPoiSql(dLat, dLon);
            DbUtil.logSelect("TelelocatorEx::fetchLatLonPoi, SQL = " + strSql.toString());
            Vector vPoi = poiexe.executeQuery(strSql);
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("TelelocatorEx::fetchPoi, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }
    }

  /**
   * Returns the first row of the query, or null when the executor gives null or no rows.
   */
  public Poi fetchOnePoi(long lPoiId) throws SQLException {
      SQLStatementWrapper strSql = null;
      try {
          strSql = poisql.fetchOnePoiSql(lPoiId);
          DbUtil.logSelect("TelelocatorEx::fetchOnePoi, SQL = " + strSql.toString());
          Vector vPoi = poiexe.executeQuery(strSql);
          if (vPoi == null || vPoi.size() == 0)
              return null;
          else
              return (Poi)vPoi.elementAt(0);
      }
      catch (SQLException e) {
          DbUtil.logError("TelelocatorEx::fetchOnePoi, " + e);
          DbUtil.logError(strSql.toString());
          throw e;
      }
  }

    public Vector fetchPoiAirports() throws SQLException {
        SQLStatementWrapper strSql = null;
        try {
            strSql = poisql.fetchPoiAirportsSql();
            DbUtil.logSelect("TelelocatorBase::fetchPoiAirports, SQL = " + strSql);
            Vector vPoi = poiexe.executeQuery(strSql);
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("TelelocatorBase::fetchPoiAirports, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }
    }

    /**
     * Same flow as the no-argument version, with the SQL narrowed by city and state.
     */
    public Vector fetchPoiAirports(String strCity, String strState) throws SQLException {
        SQLStatementWrapper strSql = null;
        try {
            strSql = poisql.fetchPoiAirportsSql(strCity, strState);
            DbUtil.logSelect("TelelocatorBase::fetchPoiAirports, SQL = " + strSql);
            Vector vPoi = poiexe.executeQuery(strSql);
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("TelelocatorBase::fetchPoiAirports, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }
    }

    public Vector fetchPoiAirports(String market, String city, String state) throws SQLException {
        SQLStatementWrapper strSql = null;
        try {
            strSql = poisql.fetchPoiAirportsSql(market, city, state);
            DbUtil.logSelect("TelelocatorBase::fetchPoiAirports, SQL = " + strSql.toString());
            Vector vPoi = poiexe.executeQuery(strSql);
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("TelelocatorBase::fetchPoiAirports, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }
    }

  /**
   * A null or empty alias returns null before any SQL is built.
   */
  public Vector fetchPoiByAirportAlias(String alias) throws SQLException {
      SQLStatementWrapper strSql = null;
      if (Utl.isNullOrEmpty(alias))
          return null;
      try {
          strSql = poisql.fetchPoiByAirportAliasSql(alias);
          DbUtil.logSelect("TelelocatorBase::fetchPoiByAirportAlias, SQL = " + strSql.toString());
          Vector vPoi = poiexe.executeQuery(strSql);
          return vPoi;
      }
      catch (SQLException e) {
          DbUtil.logError("TelelocatorBase::fetchPoiByAirportAlias, " + e);
          DbUtil.logError(strSql.toString());
          throw e;
      }
  }

    public Vector fetchPoiByAirportCode(String strAirportCode) throws SQLException {
        SQLStatementWrapper strSql = null;
        try {
            strSql = poisql.fetchPoiByAirportCodeSql(strAirportCode);
            DbUtil.logSelect("TelelocatorBase::fetchPoiByAirportCode, SQL = " + strSql);
            Vector vPoi = poiexe.executeQuery(strSql);
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("TelelocatorBase::fetchPoiByAirportCode, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }
    }
    
  /**
   * A null or empty name returns null with no query.
   */
  public Vector fetchPoiByAirportName(String name) throws SQLException {
      SQLStatementWrapper strSql = null;
      if (Utl.isNullOrEmpty(name))
          return null;
      try {
          strSql = poisql.fetchPoiByAirportNameSql(name);
          DbUtil.logSelect("TelelocatorBase::fetchPoiByAirportName, SQL = " + strSql.toString());
          Vector vPoi = poiexe.executeQuery(strSql);
          return vPoi;
      }
      catch (SQLException e) {
          DbUtil.logError("TelelocatorBase::fetchPoiByAirportName, " + e);
          DbUtil.logError(strSql.toString());
          throw e;
      }
  }

  /**
   * The rectangles are passed unchanged to the generator. This returns the raw query rows with no
   * strip, sort, distance or page filtering.
   */
  public Vector tlAlongRoute(Vector rects) throws SQLException {
    SQLStatementWrapper strSql = null;
    try {
      strSql = poisql.alongRouteSql(rects);
      DbUtil.logSelect("TelelocatorBase::tlAlongRoute, SQL = " + strSql);
      Vector vPoi = poiexe.executeQuery(strSql);
      return vPoi;
    }
    catch (SQLException e) {
      DbUtil.logError("TelelocatorBase::fetchPoiAirports, " + e);
      DbUtil.logError(strSql.toString());
      throw e;
    }
  }

    public Vector tlAlongTheWay(ShapePts searchPts) throws SQLException {
        // Default tolerance is a quarter of the property's unit. For example, a unit of 8 gives
        // 2.0.
        return tlAlongTheWay(searchPts, 1.0d * (double)property.getDUnit() / 4.0d);
    }

    public Vector tlAlongTheWay(ShapePts searchPts, double dTolerance) throws SQLException {
        // Default drivability factor is 1.0.
        return tlAlongTheWay(searchPts, dTolerance, 1.0);
    }



    /**
     * Runs a corridor query around the shape points and keeps only rows inside a strip of the same
     * tolerance. It orders them, filters them by driving distance and cuts the list to the page
     * size. A null searchPts returns null.
     */
    public Vector tlAlongTheWay(ShapePts searchPts, double dTolerance, double dDrivability)
    throws SQLException {
      if (searchPts == null) {
          return null;
      }
      
      SQLStatementWrapper strSql = null;

      try {
          strSql = poisql.alongTheWaySql(searchPts, dTolerance);
          DbUtil.logSelect("tlAlongTheWay, SQL = " + strSql);

          Vector vPoi = poiexe.executeQuery(strSql);

          // Built with the same dTolerance as the SQL, so the in-memory test matches the query's
          // corridor. It is built before the empty check, so it's created even for an empty
          // result.
          Strip filter = searchPts.createStrip(dTolerance);

          if (vPoi.size() == 0) {
              return vPoi;
          }
          // Sized to every row returned. Only the first shapePoiCount slots get filled, and the
          // rest stay null.
          ShapePointPoi[] arrPoi = new ShapePointPoi[vPoi.size()];
          int shapePoiCount = 0;
          Enumeration e = vPoi.elements();

          // keep only POIs that fall within the strip around the shape points
          while (e.hasMoreElements()) {
              ShapePointPoi next = new ShapePointPoi((Poi) e.nextElement());
              // The point is built with latitude as x and longitude as y. Any non-empty reply
              // counts as inside the strip.
              Vector v = filter.get(new Point2D.Double(next.getLat(), next.getLon()));

              if (v != null && v.size() > 0) {
                  // The first element of the strip's reply is taken as the POI's shape point
                  // index.
                  next.setShapePtIndex( (Integer) v.firstElement());
                  arrPoi[shapePoiCount++] = next;
              }
          }
          if (shapePoiCount == 0) {
              // When no row falls in the strip, the raw query result is returned, with no distance
              // filter and no page cap.
              return vPoi;
          }
          else if (shapePoiCount > 1) {
              try {
                  // The range stops at shapePoiCount so the null tail isn't sorted. Order comes
                  // from ShapePointPoi's natural ordering.
                  Arrays.sort(arrPoi, 0, shapePoiCount);
              }
              catch (Exception e1) {
                  // A failed sort is only printed, and the unsorted strip order is kept.
                  e1.printStackTrace();
              }
          }
          // Filter POIs based on driving distance
          Vector vAllPoi = new Vector();
          Vector vFilteredPoi = null;
          try {
              for( int i = 0 ; i < shapePoiCount; i++){
                  vAllPoi.addElement(arrPoi[i]);
              }

              // First pass uses the caller's drivability.
              vFilteredPoi = DrivingDistanceFilter.filter(searchPts, vAllPoi, dDrivability);

              if (vFilteredPoi.isEmpty()) {
                  // If nothing passes, it retries once with double the factor, so 1.0 becomes 2.0.
                  // The second result is used even if it is also empty.
                  vFilteredPoi = DrivingDistanceFilter.filter(searchPts, vAllPoi, 2*dDrivability);
              }
          }
          catch (Exception px) {
              // Any failure in the distance filter falls back to every POI inside the strip,
              // unfiltered.
              vFilteredPoi = vAllPoi;
          }
          Vector rPoi = new Vector();
          // getPageSize is read on each pass. With 25 filtered POIs and page size 20, indices 0 to
          // 19 are kept; with page size 0, all 25 are.
          for (int i1 = 0;
               i1 < vFilteredPoi.size() && (getPageSize() <= 0 || getPageSize() > i1);
               i1++) {
              rPoi.addElement(vFilteredPoi.elementAt(i1));
          }

          return rPoi;
      }
      catch (SQLException e) {
          DbUtil.logError("tlAlongTheWay, " + e);
          DbUtil.logError(strSql.toString());
          throw e;
      }
    }

    public Poi tlClosest() throws Exception{
        // Returns the first row of a search at the default radius, in whatever order
        // tlWithinDistance returns. Null when there are no rows.
        Vector v = tlWithinDistance(dDEFAULT_SEARCHING_RADIUS);
        if (v != null && v.size() > 0) {
            return (Poi) v.elementAt(0);
        }
        return null;
    }

    public Poi tlClosest(Vector poiIds) throws SQLException{
        // Returns the first row of tlGetPois, or null when it returns nothing.
        Vector v = tlGetPois(poiIds);
        if (v != null && v.size() > 0) {
            return (Poi) v.elementAt(0);
        }
        return null;
    }


    /**
     * When the generator reports it can't build SQL for these ids, an empty Vector is returned and
     * no query runs. Unlike tlWithinCityState and tlWithinZipcode, it passes a null or empty id
     * list to the generator.
     */
    public Vector tlGetPois(Vector poiIds) throws SQLException{
        SQLStatementWrapper strSql = null;
        Vector vPoi = new Vector();
        try {
            strSql = poisql.getPoisSql(poiIds);
            DbUtil.logSelect("tlWithinDistance, SQL = " + strSql);
            if (strSql.isCanGenerate()) {
                vPoi = poiexe.executeQuery(strSql);
            }
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("tlWithinDistance, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }

    }

    /**
     * tlWithinAreaCode - find poi within the specified areacode
     *
     * @param strAreaCode
     * @return a list of poi candidates, or null if strAreaCode is null
     * @exception SQLException 
     */
    public Vector tlWithinAreaCode(String strAreaCode) throws SQLException{
      // Only null is rejected here. An empty string still builds and runs SQL.
      if (strAreaCode == null) {
          return null;
      }
      SQLStatementWrapper strSql = null;
      try {
          strSql = poisql.areaCodeSql(strAreaCode);
          DbUtil.logSelect("tlWithinAreaCode, SQL = " + strSql);

          Vector vPoi = poiexe.executeQuery(strSql);
          return vPoi;
      }
      catch (SQLException e) {
          DbUtil.logError("tlWithinAreaCode, " + e);
          DbUtil.logError(strSql.toString());
          throw e;
      }
    }

    /**
     * Same id lookup as tlGetPois, but a null or empty id list returns null instead of reaching
     * the generator.
     */
    public Vector tlWithinCityState(Vector poiIds) throws SQLException{
        if (poiIds == null || poiIds.size()==0) {
            return null;
        }
        Vector vPoi = new Vector();
        SQLStatementWrapper strSql = null;
        try{
            strSql = poisql.getPoisSql(poiIds);
            DbUtil.logSelect("tlWithinCityState, SQL = " + strSql);

            if (strSql.isCanGenerate()) {
                vPoi = poiexe.executeQuery(strSql);
            }
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("tlWithinCityState, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }

    }

    /**
     * tlWithinCityState - find poi within the specified city and state
     *
     * @param strCity
     * @param strState
     * @return a list of poi candidates, or null if both city and state are null
     * @exception SQLException 
     */
    public Vector tlWithinCityState(String strCity, String strState) throws SQLException{

      // Runs if either value is present. Only both being null returns null.
      if (strCity == null && strState == null) {
          return null;
      }
      SQLStatementWrapper strSql = null;
      try {
          strSql = poisql.cityStateSql(strCity, strState);
          DbUtil.logSelect("tlWithinCityState, SQL = " + strSql);

          Vector vPoi = poiexe.executeQuery(strSql);
          return vPoi;
      }
      catch (SQLException e) {
          DbUtil.logError("tlWithinCityState, " + e);
          DbUtil.logError(strSql.toString());
          throw e;
      }

    }

    /**
     * tlWithinDistance - find poi within the specied radius
     *
     * @param dSearchRadius
     * @return a list of poi candidates
     * @exception SQLException
     */
    public Vector tlWithinDistance(double dSearchRadius) throws SQLException{
        SQLStatementWrapper strSql = null;

        // This empty default is replaced by the executor's result, and the catch block rethrows
        // rather than returning it.
        Vector vPoi = new Vector();

        try{
        	strSql = poisql.withinDistanceSql(dSearchRadius);
           
            DbUtil.logSelect("tlWithinDistance, SQL = " + strSql.toString());
            vPoi = poiexe.executeQuery(strSql);
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("tlWithinDistance, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }
    }

    /**
     * Same id-list flow as tlWithinCityState(Vector). A null or empty list gives null, and SQL the
     * generator can't build gives an empty Vector.
     */
    public Vector tlWithinZipcode(Vector poiIds) throws SQLException{
        if (poiIds == null || poiIds.size()==0) {
            return null;
        }
        Vector vPoi = new Vector();
        SQLStatementWrapper strSql = null;
        try{
            strSql = poisql.getPoisSql(poiIds);
            DbUtil.logSelect("tlWithinZipcode, SQL = " + strSql);

            if (strSql.isCanGenerate()) {
                vPoi = poiexe.executeQuery(strSql);
            }
            return vPoi;
        }
        catch (SQLException e) {
            DbUtil.logError("tlWithinZipcode, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }

    }

    /**
     * tlWithinZipcode - find poi within the specified zipcode
     *
     * @param strZip
     * @return a list of poi candidates, or null if strZip is null or empty
     * @exception SQLException 
     */
    public Vector tlWithinZipcode(String strZip) throws SQLException{
      // An empty zip is refused here, unlike tlWithinAreaCode, which refuses only null.
      if (strZip == null || strZip.length() == 0) {
          return null;
      }
      SQLStatementWrapper strSql = null;
      try {
          strSql = poisql.zipcodeSql(strZip);
          DbUtil.logSelect("tlWithinZipcode, SQL = " + strSql);

          Vector vPoi = poiexe.executeQuery(strSql);
          return vPoi;
      }
      catch (SQLException e) {
          DbUtil.logError("tlWithinZipcode, " + e);
          DbUtil.logError(strSql.toString());
          throw e;
      }
    }

    /**
     * Unlike the query methods, this one takes its own connection from poiexe and runs a prepared
     * statement directly. It returns the first column of the first row, or 0 if no row comes back.
     */
    public int tlWithinDistanceCount(double dSearchRadius) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Built before the try, so a failure here propagates without the error log, and no
        // connection has been opened yet.
        SQLStatementWrapper strSql = poisql.withinDistanceCountSql(dSearchRadius);
        try {
          conn = poiexe.getConnection();
          DbUtil.logSelect("TelelocatorEx::tlWithinDistanceCount, SQL = " + strSql.toString());

          // the statement has '?' placeholders: bound through a prepared statement
          stmt = strSql.setPreparedStatementParam(conn.prepareStatement(strSql.getSql()));
          rs = stmt.executeQuery();
          // Returns 0 when the count query yields no row at all.
          return rs.next() ? rs.getInt(1) : 0;

        }
        catch (SQLException e) {
            DbUtil.logError("TelelocatorEx::tlWithinDistanceCount, " + e);
            DbUtil.logError(strSql.toString());
            throw e;
        }
        finally {
            // Runs on both success and failure, so the connection, statement and result set are
            // released on both paths.
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    /**
     * Static and uses the caller's connection. The values are written straight into the SQL text,
     * and update_date uses the database's sysdate.
     */
    public static boolean updatePoi(Connection conn, Poi poi) throws SQLException {
      String strSql = "";
      try {
        strSql = "update tn_poi set ";
        strSql += "latitude = " + poi.getLat() + ", ";
        strSql += "longtitude = " + poi.getLon() + ", ";
        strSql += "geo_coding_source = " + DbUtil.toValue(poi.getGeoCodingSource()) + ", ";
        strSql += "update_date = sysdate ";
        strSql += "where poi_id = " + poi.getPoiId();

        long lAffectedRows = 0;
        lAffectedRows = DbUtil.execSql(conn, strSql);
        // True only when exactly one row changed. Zero rows, meaning an unknown poi_id, or several
        // rows both give false.
        return (1 == lAffectedRows) ? true : false;
      }
      catch (SQLException e) {
        DbUtil.logError("DBGeocoder::updatePoi " + e);
        DbUtil.logError(strSql);
        throw e;
      }
    }

    /**
     * Returns silently when there are no POIs or no geo source. The generator may split the work
     * into several wrappers, and each one runs as a batch in array order.
     */
    public void updatePois(Poi[] pois, String geoSource) throws SQLException {
        if (pois == null || pois.length == 0 || geoSource == null) {
            return;
        }
      SQLStatementWrapper[] strSqls= poisql.updatePoisSql(pois, geoSource);
      // Declared outside the loop so the catch block can log the very wrapper that failed. Batches
      // that ran before it aren't rolled back by this method.
      int i = 0;
      try {
        for (i = 0; i < strSqls.length; i++) {
          DbUtil.logChange("PoiTelelocator::updatePois, SQL = " + strSqls[i].toString());
          poiexe.executeBatchUpdate(strSqls[i]);
        }
      }
      catch (SQLException e) {
        DbUtil.logError("PoiTelelocator::updatePois " + e);
        DbUtil.logError(strSqls[i].toString());
        throw e;
      }
    }

    /**
     * Same batch-by-batch flow as updatePois, keyed by POI id only. A missing id array or geo
     * source makes this a no-op.
     */
    public void updatePoiGeoSource(long[] poiids, String geoSource) throws SQLException {
        if (poiids == null || poiids.length == 0 || geoSource == null) {
            return;
        }
      SQLStatementWrapper[] strSqls= poisql.updatePoiGeoSourceSql(poiids, geoSource);
      int i = 0;
      try {
        for (i = 0; i < strSqls.length; i++) {
          DbUtil.logChange("PoiTelelocator::updatePoiGeoSource, SQL = " + strSqls[i].toString());
          poiexe.executeBatchUpdate(strSqls[i]);
        }
      }
      catch (SQLException e) {
        DbUtil.logError("PoiTelelocator::updatePoiGeoSource " + e);
        DbUtil.logError(strSqls[i].toString());
        throw e;
      }
    }

    /**
     * Only the id array is checked. A null geoSource is passed on to the generator, unlike in the
     * two update methods above.
     */
    public void disablePois(long[] poiIds, String geoSource) throws SQLException {
        if (poiIds == null || poiIds.length == 0) {
            return;
        }
      SQLStatementWrapper[] strSqls= poisql.disablePoisSql(poiIds, geoSource);
      int i = 0;
      try {
        for (i = 0; i < strSqls.length; i++) {
          DbUtil.logChange("PoiTelelocator::disablePois, SQL = " + strSqls[i].toString());
          poiexe.executeBatchUpdate(strSqls[i]);
        }
      }
      catch (SQLException e) {
        DbUtil.logError("PoiTelelocator::disablePois " + e);
        DbUtil.logError(strSqls[i].toString());
        throw e;
      }
    }

    /**
     * Returns an empty array without touching the database when ids or success flags are missing.
     * status is passed on unchecked. Otherwise it returns the executor's batch result for one
     * wrapper.
     */
    public int[] logPoiUpdate(long[] poiIds, int[] status, int[] isSuccess) throws SQLException {
        if (poiIds == null || poiIds.length == 0 || isSuccess == null || isSuccess.length == 0) {
            return new int[0];
        }
      SQLStatementWrapper strSql= poisql.logPoiUpdateSql(poiIds, status, isSuccess);
      try {
        DbUtil.logChange("PoiTelelocator::logPoiUpdate, SQL = " + strSql.toString());
        return poiexe.executeBatchUpdate(strSql);
      }
      catch (SQLException e) {
        DbUtil.logError("PoiTelelocator::logPoiUpdate " + e);
        DbUtil.logError(strSql.toString());
        throw e;
      }
    }

    public static void main(String[] args) throws SQLException {
    }
}
