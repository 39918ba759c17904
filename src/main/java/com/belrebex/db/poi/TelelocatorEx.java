/*
 * Adds category lookups from a shared category cache, and a few direct POI queries, on top of
 * Telelocator. Each category method gets the cache from CategoryCacheManager and keys it by this
 * instance's hierarchy id and version. It returns null when no version is set, and filters by
 * prefix through isMatch, whose mode comes from the inherited prefixBrandName and suffixBrandName
 * values. The POI queries build SQL strings against getPoiTable() and run them on a connection
 * from getConnection. They pass each row through the inherited setPoi, so geocoding may run, and
 * release their resources in finally. tlWithinDistanceCount counts rows matching the brand, anchor
 * and category filters.
 */
package com.belrebex.db.poi;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;
import com.belrebex.db.poi.cache.CachedCategory;
import com.belrebex.db.poi.cache.CategoryCacheManager;
import com.belrebex.db.poi.cache.ICategoryCache;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TelelocatorEx extends Telelocator {
  /**
   * No anchor and category -1, with brand matching fixed to "ANY".
   */
  public TelelocatorEx( String strCategoryTree) {
    super(-1,
        null,
        null, // addrAnchor
        strCategoryTree,
        "ANY");
  }



  /**
   * Constructor for TelelocatorEx
   */
  public TelelocatorEx(
			      long lCategoryId,
              String strBrandName,
			      Address addrAnchor,
            String strCategoryTree
            ) {
    // Same as the four-argument Telelocator constructor, but brand matching is always "ANY".
    super(
        lCategoryId,
        strBrandName,
	    addrAnchor,
	    strCategoryTree,
        "ANY");
  }


  /**
   * Constructor for TelelocatorEx
   */
  public TelelocatorEx(
			      long lCategoryId,
              String strBrandName,
			      Address addrAnchor,
            String strCategoryTree,
            String strBrandNameMatching) {
    super(
        lCategoryId,
        strBrandName,
	    addrAnchor,
	    strCategoryTree,
        strBrandNameMatching
    		);
  }



  /**
   * Constructor for TelelocatorEx
   */
  public TelelocatorEx(
			      long lCategoryId,
              String strBrandName,
			      Address addrAnchor,
            String strCategoryTree,
            String strBrandNameMatching,
					  long hierarchyId,
					  String version) {
    super(
        lCategoryId,
        strBrandName,
		    addrAnchor,
		    strCategoryTree,
        strBrandNameMatching,
		    hierarchyId,
		    version
			    );
  }

  /**
   * Constructor for TelelocatorEx
   * takes an extra isCanonicalName flag
   */
  public TelelocatorEx(
			      long lCategoryId,
              String strBrandName,
			      Address addrAnchor,
            String strCategoryTree,
            String strBrandNameMatching,
		    boolean isCanonicalName,
					  long hierarchyId,
					  String version) {
    super(
        lCategoryId,
        strBrandName,
	    addrAnchor,
	    strCategoryTree,
        strBrandNameMatching,
		    isCanonicalName,
		    hierarchyId,
		    version
		    );
  }

  /**
   * Method fetchAllCategory
   *
   * @return Vector
   */
  public Vector fetchAllCategory() throws SQLException {
    ICategoryCache cache = CategoryCacheManager.getCategoryCache();

    DbUtil.log("TelelocatorEx::fetchAllCategory(), get all categories from cache");

    // A null version yields null rather than an empty Vector, so callers must handle both.
    if (m_strVersion == null) {
      return null;
    } else {
      return cache.getAllCategories(m_lHierarchyId, m_strVersion);
    }
  }

  
  public Vector fetchAllParentCategory() throws SQLException {
    ICategoryCache cache = CategoryCacheManager.getCategoryCache();

    DbUtil.log(
        "TelelocatorEx::fetchAllParentCategory(), get all root categories ");

    if (m_strVersion == null) {
      return null;
    } else {
      // Root categories come straight from the cache for this hierarchy id and version.
      return cache.getRootCategories(m_lHierarchyId, m_strVersion);
    }
  }

  /**
   * Method fetchOneCategory
   *
   * @return Category
   */
  public Category fetchOneCategory(long lCategoryId) throws SQLException {
    ICategoryCache cache = CategoryCacheManager.getCategoryCache();
    DbUtil.log("TelelocatorEx::fetchAllCategory(), get all category ");

    if (m_strVersion == null) {
      return null;
    } else {
      // Looks up a single category by id in the cache for this hierarchy id and version.
      return cache.getCategoryByID(m_lHierarchyId, m_strVersion,
          lCategoryId);
    }
  }

  /**
   * Method fetchCategory
   *
   * @param strPrefix
   *
   * @return Vector
   */
  public Vector fetchCategory(String strPrefix) throws SQLException {
	  ICategoryCache cache = CategoryCacheManager.getCategoryCache();
	  DbUtil.log(
			  "TelelocatorEx::fetchCategory(), get category by prefix:"
			  + strPrefix);

	  if (m_strVersion == null) {
		  return null;
	  } else {
		  // Scans every cached category in cache order and keeps those whose search key passes
		  // isMatch. A blank prefix keeps them all.
		  Vector vct = new Vector();
		  Vector vctAll = cache.getAllCategories(m_lHierarchyId, m_strVersion);
		  for(int i  = 0; i< vctAll.size(); i++) {
			  CachedCategory cat = (CachedCategory) vctAll.get(i);
			  // match search key
			  String strSearchKey = cat.getSearchKey();
			  if (isMatch(strSearchKey, strPrefix)) {
				  vct.add(cat);
			  }
		  }
		  return vct;
	  }
  }

  /**
   * @param strSearchKey
   * @param strPrefix
   */
  private boolean isMatch(String strSearchKey, String strPrefix) {
	  // Returns true for a blank prefix before any mode is chosen. The prefix is then uppercased,
	  // but the search key is compared exactly as stored.
	  if (DbUtil.isNullOrEmpty(strPrefix)) {      
		  // keyword is empty, return everything
		  return true;
	  }
	  // word search, regardless of the input case
	  strPrefix = strPrefix.toUpperCase(); 
	  // The mode depends only on whether prefixBrandName and suffixBrandName equal "%". For key
	  // "CAFE BAR" and input "ca": both "%" gives a substring test, which matches. Suffix only
	  // gives a token-prefix test, and "CAFE" starts with "CA", so it matches. Prefix only gives
	  // endsWith, which fails. Neither gives equals, which fails.
	  if ("%".equals(prefixBrandName) && "%".equals(suffixBrandName)) { // word matching, ex. CA will match candaCream and
		  // everything
		  if (strSearchKey.indexOf(strPrefix) > -1) {
			  return true;
		  }

	  } else if (!"%".equals(prefixBrandName) && "%".equals(suffixBrandName)) {//prefix only
		  // Splits the key on single spaces, so a match at the start of any word counts, not just
		  // the start of the whole key.
		  StringTokenizer st = new StringTokenizer(strSearchKey, " "); 
		  while (st.hasMoreTokens()) {
			  String str = st.nextToken();
			  if (str.startsWith(strPrefix)) {
				  return true;
			  }						    		  	    	  	
		  }
	  } else if ("%".equals(prefixBrandName) && !"%".equals(suffixBrandName)) {//suffix only
		  // The whole key must end with the uppercased input, and word boundaries are ignored.
		  return strSearchKey.endsWith(strPrefix);
	  } else {// neither is %, exact match
		  // Exact comparison against the uppercased input, so a key stored in lower case can never
		  // match.
		  return  strSearchKey.equals(strPrefix);
	  }

	  // Reached only when the substring or word-prefix test finds no hit.
	  return false;
  }



  /**
   * Method fetchChildCategory
   *
   * @param lParentCategoryId
   * @param strPrefix
   *
   * @return Vector
   */
  public Vector fetchChildCategory(long lParentCategoryId, String strPrefix)
      throws SQLException {
    ICategoryCache cache = CategoryCacheManager.getCategoryCache();
    DbUtil.log(
        "TelelocatorEx::fetchChildCategory(), get child category by category id:"
        + lParentCategoryId + " and prefix:" + strPrefix);

    if (m_strVersion == null) {
      return null;
    } else {
      Vector vct = new Vector();
      CachedCategory parent = 
        cache.getCategoryByID(m_lHierarchyId, m_strVersion,
          lParentCategoryId);
      // An unknown parent id gives an empty Vector, while a missing version gives null.
      if (null != parent) {
        // Only direct children are examined, not deeper descendants.
        Enumeration children = parent.children();
        while (children.hasMoreElements()) {
          CachedCategory cat = (CachedCategory) children.nextElement();
          String strSearchKey = cat.getSearchKey();
          
          if (isMatch(strSearchKey, strPrefix)) {
            vct.add(cat);
          }
        }
      }
      return vct;      		
    }
  }

  /**
   * Method getCategoryHierarchyString
   *
   * @return String
   */
  public String getCategoryHierarchyString(long lCategoryId)
      throws SQLException {
    ICategoryCache cache = CategoryCacheManager.getCategoryCache();

    DbUtil.log(
        "TelelocatorEx::getCategoryHierarchyString(), get ccategory Hierarchy String from cache,"
        + "category id: " + lCategoryId);

    if (m_strVersion == null) {
      return null;
    } else {
      // Linear scan over all cached categories for this hierarchy id and version.
      Vector vct = cache.getAllCategories(m_lHierarchyId, m_strVersion);
      for (int i = 0; i < vct.size(); i++) {
        Category cat = (Category) vct.get(i);
        if (lCategoryId == cat.getCategoryId()) {
          String strLabel = cat.getCategoryLabel();
          // A label ending in "@" marks a category with no parent. The scan continues, so the
          // result is null unless another entry with the same id has a usable label.
          if (strLabel.endsWith("@")) {
            //no parent category for this categoryId
            continue;
          }
          return cat.getPath();
        }
      }

    }
    return null;
  }

  public Poi fetchOnePoi(long lPoiId) throws SQLException {
    Connection conn = null;
    Statement  stmt = null;
    ResultSet  rs = null;
    StringBuffer    strSql = new StringBuffer();

    try {
      conn = getConnection();

      // The POI column list is followed by a constant 0.0 distance column, because this lookup is
      // by id rather than by distance.
      strSql.append(getPoiColumnList(""));
      strSql.append("0.0 distance ");

      strSql.append("from " + getPoiTable() + " p ");

      strSql.append("where poi_id = " + lPoiId + " ");
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql.toString());
      DbUtil.logSelect("TelelocatorEx::fetchOnePoi, SQL = " +
        strSql.toString());

      // Only the first row is read. Further rows with the same id are ignored, and no row gives
      // null.
      if (rs.next()) {
        Poi poi = new Poi();
        setPoi(rs, poi);

        return poi;
      }
    } catch (SQLException e) {
      DbUtil.logError("TelelocatorEx::fetchOnePoi, " + e);
      DbUtil.logError(strSql.toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }

    return null;
  }

  public Vector fetchLatLonPoi(double dLat, double dLon) throws SQLException {
    Connection conn = null;
    Statement  stmt = null;
    ResultSet  rs = null;
    StringBuffer    strSql = new StringBuffer();

    try {
      conn = getConnection();

      strSql.append(getPoiColumnList(""));
      strSql.append("0.0 distance ");

      strSql.append("from " + getPoiTable() + " p ");

      // Coordinates must equal the stored values exactly, as doubles rendered into the SQL text.
      strSql.append("where latitude = " + dLat + " ");
      strSql.append("and longtitude = " + dLon + " ");
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql.toString());
      DbUtil.logSelect("TelelocatorEx::fetchLatLonPoi, SQL = " +
        strSql.toString());

      // An empty Vector, not null, comes back when no POI sits at the point.
      Vector vPoi = new Vector();

      while (rs.next()) {
        Poi poi = new Poi();
        setPoi(rs, poi);
        vPoi.addElement(poi);
      }

      return vPoi;
    } catch (SQLException e) {
      DbUtil.logError("TelelocatorEx::fetchPoi, " + e);
      DbUtil.logError(strSql.toString());
      throw e;
    } finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }
  
  
  public int tlWithinDistanceCount(double dSearchRadius) throws SQLException {
    Connection conn = null;
    // The SQL is built before the connection is opened, so the catch block can log the exact
    // statement that failed.
    String strSql = withinDistanceCountSql(dSearchRadius);
    try {
      conn = getConnection();
      return DbUtil.sqlCount(conn, strSql);
    } catch (SQLException e) {
      DbUtil.logError("TelelocatorEx::tlWithinDistanceCount, " + e);
      DbUtil.logError(strSql);
      throw e;
    } finally {
      DbUtil.cleanUp(conn);
    }
  }
  
  private String withinDistanceCountSql(double dSearchRadius){
	double dLat = 0;
	double dLon = 0;

	// Without an anchor, both coordinates stay 0, which disables the radius box below.
	if (m_addrAnchor != null) {
		dLat = m_addrAnchor.getLat();
		dLon = m_addrAnchor.getLon();
	}
	
	StringBuffer strSql = new StringBuffer();

    //  select
    strSql.append("select /*+ Rule */ count(poi_id) ");
	strSql.append("from " + getPoiTable() + " p ");
	
    // "1=1" lets every later predicate begin with "and", whichever filters apply.
    strSql.append("where 1=1 ");

    //  brand name predicate
    if (m_strBrandName.length() > 0) {
      // Head search accepts a brand matching either the normal prefix pattern or the head prefix
      // pattern. If prefixBrandName and suffixBrandName are both "%", brand " pizza " becomes the
      // pattern %PIZZA%.
      if (m_bIsPrefixHeadSearch) {
        strSql.append("and (brand_name like " +
          DbUtil.toValue(prefixBrandName + 
          m_strBrandName.trim().toUpperCase() + suffixBrandName) +
          " ");
          
        strSql.append(" or brand_name like " +
          DbUtil.toValue(prefixHeadBrandName + 
          m_strBrandName.trim().toUpperCase() + suffixBrandName) +
          ") ");        
      } else {
	  		// The brand is trimmed and uppercased before the prefix and suffix wildcards are
	  		// wrapped around it.
	  		strSql.append(" and brand_name like " +
			  DbUtil.toValue(prefixBrandName + 
			  m_strBrandName.trim().toUpperCase() + suffixBrandName) +
			  " ");
      }
    }

      //  anchor
      if (m_addrAnchor != null) {
	 		// The radius box is used only when the radius is positive and both anchor coordinates
	 		// are nonzero. Otherwise the first five characters of the postal code are matched, so
	 		// "12345-6789" becomes "12345". Failing that, city and province are matched.
	 		if (dSearchRadius > 0 && dLat != 0 && dLon != 0) {
	    		//  geo code, within distance
				double dBox = m_dUnit * dSearchRadius;

				strSql.append("and latitude between " +
			   		dLat + "-" + dBox +
			   		" and " + dLat + "+" + dBox + " ");

				strSql.append("and longtitude between " +
			   		dLon + "-" + dBox +
			    	" and " + dLon + "+" + dBox + " ");
	  		} else if (!DbUtil.isNullOrEmpty(m_addrAnchor.getPostalCode())) {
	    		//  zip code
				strSql.append("and postal_code = " +
			    	DbUtil.toValue(DbUtil.fixSingleQuote(
			    		m_addrAnchor.getPostalCode().substring(0, Math.min(5, m_addrAnchor.getPostalCode().length())))) + " ");
	  		} else {
	    		//  city & province
	    		if (!DbUtil.isNullOrEmpty(m_addrAnchor.getCity())) {
					// The quoted literal from DbUtil.toValue is uppercased as a whole, so city
					// values are matched in upper case.
					strSql.append("and city = " +
				    	DbUtil.toValue(m_addrAnchor.getCity()).toUpperCase() + " ");
	    		}
				// Province is added independently of city, so either one, both, or neither may
				// filter.
				if (!DbUtil.isNullOrEmpty(m_addrAnchor.getProvince())) {
	     			strSql.append("and province = " +
						DbUtil.toValue(m_addrAnchor.getProvince()).toUpperCase() + " ");
	    		}
	  		}
		}


		//  category predicate
		if (m_lCategoryId > 0) {
	    	// A category id of 0 or less, such as the -1 the constructors accept, adds no category
	    	// filter. A positive hierarchy id additionally limits the leaf mapping to that
	    	// hierarchy.
	    	if(m_lHierarchyId > 0) {
	    		//add categoryid & hierchyId as the conditions
	    		strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
	    		// Matches a POI whose category is any leaf listed under the requested category in
	    		// TN_CATEGORY_LEAFS.
	    		strSql.append("where p.category_id = s.LEAF_CATEGORY_ID ");
	    		strSql.append("and s.category_id = " + m_lCategoryId + " ");
	    		strSql.append("and s.hierarchy_id = " + m_lHierarchyId + " ");
	    		strSql.append(") ");
	    	} else {
	    		//add categoryid as the conditions
	    		strSql.append( "and exists ( select 1 from TN_CATEGORY_LEAFS s ");
	    		strSql.append("where p.category_id = s.LEAF_CATEGORY_ID ");
	    		strSql.append("and s.category_id = " + m_lCategoryId + " ");
	    		strSql.append(") ");
	    	}
	  	}

    return strSql.toString();
  }

  /**
   * set Category attributes
   */
  // helper method
  void setCategory(ResultSet rs, Category catg) throws SQLException {
    // Null inputs leave the category untouched and only log.
    if ((rs == null) || (catg == null)) {
      DbUtil.log("TelelocatorEx::setCategory, null parameter");

      return;
    }

    try {
      catg.setHierarchyId(rs.getLong("hierarchy_id"));
      catg.setCategoryLabel(rs.getString("category_label"));
      catg.setPath(rs.getString("path"));
      if (m_strVersion != null) {
        // The navigable column is read only when a version is set.
        catg.setNavigable(1 == rs.getLong("navigable"));
      }
      
       //add hasChildren ind.
         String strTemp = rs.getString("has_children_ind");
         // Only the exact value "Y" sets the flag. A null or any other value clears it.
         catg.setHasChildrenInd(strTemp!= null && strTemp.equals("Y"));

    } catch (SQLException e) {
      throw e;
    }
  }

  
  
  /**
   * Demo that looks up POIs by area code "408" with an empty anchor and logs each result and the
   * total time.
   */
  public static void main(String[] args) {
    long lStart = System.currentTimeMillis();

    try {
      Address addrAnchor = new Address();
      
      Telelocator tl  = new Telelocator(-1, null, addrAnchor, "TELLME");

      //look up POIs within specified area code
      Vector v1 =  tl.tlWithinAreaCode("408");
      DbUtil.log("1st page");
      Enumeration e = v1.elements();
      while (e.hasMoreElements()) {
        Poi poi = (Poi) e.nextElement();
        DbUtil.log(
      		"poi_id = " + poi.getPoiId() +
	  		"state = " + poi.getProvince() +
	  		", city = " + poi.getCity() +
	  		", cat = " + poi.getCategoryLabel() +
	  		", brand = " + poi.getBrandName() +
	  		", lat = " + poi.getLat() +
	  		", audio_id = " + poi.getAudioId()
           );
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    DbUtil.log("total time: " + (System.currentTimeMillis() - lStart) + " ms");
  }

  /**
   * Constructor for TelelocatorEx
   */
  public TelelocatorEx(
				      long lCategoryId,
              String strBrandName,
			      Address addrAnchor,
            String strCategoryTree,
            String strBrandNameMatching,
            boolean isCanonical) {
    // Forwards every argument, including the canonical flag, unchanged to Telelocator.
    super(
        lCategoryId,
        strBrandName,
		    addrAnchor,
		    strCategoryTree,
        strBrandNameMatching,
		    isCanonical
			     );
  }


  public void refreshCache() {
      // The refresh takes no hierarchy id or version, so it is not limited to this instance's
      // m_lHierarchyId or m_strVersion.
      CategoryCacheManager.refresh();
  }
}
