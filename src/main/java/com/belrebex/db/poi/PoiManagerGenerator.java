/*
 * Builds SQL text for category and POI lookups without running any query. The constructor sets the
 * page size, category filter, brand filter and anchor address, and these drive getCountSql, getSql
 * and the ordering methods. The category methods and the single-POI methods depend only on their
 * arguments. m_strOrderBy is shared state: orderBy, orderByDistance and getSql all append to it,
 * so the clause grows across calls and is never reset. The location filter uses a bounding box
 * around the anchor's coordinates, or else the anchor's postal code prefix, or else its city and
 * province.
 */
package com.belrebex.db.poi;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;
import com.belrebex.db.sqlutil.SQLGenerator;

import java.util.Vector;

/**
 * Generates SQLs to produce specific results
 */ 
public class PoiManagerGenerator implements SQLGenerator {
	// convert from miles to degree of latitude and longtitude
	public static final double dMILE = 0.016;
	/**
	 * Degrees per kilometre and per metre, on the same scale as dMILE; within this class only
	 * dMILE is ever assigned to m_dUnit.
	 */
	public static final double dKM = 0.01;
	public static final double dMETER = 1e-05;

	// 5 miles by default
	public static final double dDEFAULT_SEARCHING_RADIUS = 5;

	/**
	 * Used by the no-argument constructor, and when a constructor is given zero or less.
	 */
	public static final int nDEFAULT_PAGE_SIZE = 20;
	
	/**
	 * Unit labels; getUnitName returns m_strUnit, which starts as MILE to match m_dUnit.
	 */
	public static final String MILE="MI";
	public static final String KM="KM";
	public static final String METER="M";

	// to mile by default
	double m_dUnit = dMILE;

	// to mile by default
	String m_strUnit = MILE;

	// number of rows allowed per page
	int m_nPageSize = nDEFAULT_PAGE_SIZE;
	
	// no category filter by default
	long m_lCategoryId = -1;
	
	// to any by default
	String m_strBrandName = "";
	
	// anchor is null by default
	Address m_addrAnchor = null; 
	
	// order by is empty by default
	public String m_strOrderBy = "";
	
	/**
	 * Constructor
	 */
	public PoiManagerGenerator() {

	}
	
	/**
	 * A page size of zero or less falls back to nDEFAULT_PAGE_SIZE, and a null brand keeps the
	 * empty default, which turns the brand filter off. A clone of the anchor is stored rather than
	 * the caller's object.
	 */
	public PoiManagerGenerator(int nPageSize, long lCategoryId, String strBrandName, Address addrAnchor ) {
		m_nPageSize = (0 < nPageSize) ? nPageSize : nDEFAULT_PAGE_SIZE; 
		m_lCategoryId = lCategoryId;
		if ( null != addrAnchor ) {
			m_addrAnchor = (Address)(addrAnchor.clone()); 		
		}
		if ( null != strBrandName ) {
			m_strBrandName = strBrandName;
		}
	}


	/**
	 * generate SQL to fetch all categories whose label contains the given text,
	 * ordered by category label
	 *
	 * @param strPrefix matching pattern
	 * @return SQL String
	 */	
	public String fetchCategorySql(String strPrefix) {
		// A null prefix drops the label filter, so every category joined to the hierarchy is
		// returned. Otherwise quotes are escaped and the text is upper-cased to match
		// upper(label); for example, "cafe" gives like '%CAFE%'.
		StringBuffer strSql = new StringBuffer();
		strSql.append("select c.category_id, c.category_label, has_children_ind ");
		strSql.append("from tn_category_hierarchy ch, tn_category c ");
		strSql.append("where ch.category_id = c.category_id ");
		if (null != strPrefix) {
			strSql.append("and upper(c.category_label) like " );
			strSql.append("'%" + DbUtil.fixSingleQuote(strPrefix).toUpperCase() + "%' " );
		}
		strSql.append("order by c.category_label ");

		  return strSql.toString();
	}
	
	/**
	 * generate SQL to fetch all categories with same parent,
	 * or all top level categories if the parent ID is -1
	 *
	 * @param lParentCategoryId parent category ID
	 * @param strPrefix matching pattern
	 * @return SQL String
	 */
	public String fetchCategorySql(
		long lParentCategoryId,
		String strPrefix) {
		StringBuffer strSql = new StringBuffer();
		strSql.append("select c.category_id, c.category_label, has_children_ind ");
		strSql.append("from tn_category_hierarchy ch, tn_category c ");
		strSql.append("where ch.category_id = c.category_id ");

		// Only -1 selects root categories, whose parent_category_id is null; any other value,
		// including 0, is compared literally.
		if ( -1 == lParentCategoryId ) {
			strSql.append("and parent_category_id is null ");
		} else {
			strSql.append("and parent_category_id = " +
				lParentCategoryId  + " " );
		}

		if (null != strPrefix) {
			strSql.append("and upper(c.category_label) like " );
			strSql.append("'%" + DbUtil.fixSingleQuote(strPrefix).toUpperCase() + "%' " );
		}

		strSql.append("order by c.category_label ");		
		return strSql.toString();
	}

	/**
	 * generate SQL to fetch a category
	 *
	 * @param lCategoryId category ID
	 * @return SQL String
	 */
	public String fetchOneCategory(long lCategoryId) {
		StringBuffer strSql = new StringBuffer();
		strSql.append("select c.category_id, c.category_label, has_children_ind ");
		strSql.append("from tn_category_hierarchy ch, tn_category c ");
		strSql.append("where ch.category_id = c.category_id ");
		strSql.append("and c.category_id = " + lCategoryId );
		return strSql.toString();
	}

	/**
	 * get SQL to count records
	 *
	 * @return SQL String
	 */
	public String getCountSql(double dSearchRadius) {
		// Coordinates are read only when the anchor has a street. Otherwise they stay 0, so the
		// bounding box below is skipped in favour of the postal code or city and province.
		double dLat = 0., dLon=0.;
		if ( null != m_addrAnchor && !DbUtil.isNullOrEmpty(m_addrAnchor.getStreet())) {
			dLat = m_addrAnchor.getLat();
			dLon = m_addrAnchor.getLon();
		}
		
		String strSql = ""; 

		strSql += "select ";
		strSql += "count(latitude) ";
		strSql += "from TN_POI p ";

		String strWhere = "";

		// Only positive ids filter. The exists subquery keeps POIs whose category is a leaf under
		// the chosen category in TN_CATEGORY_LEAFS.
		if ( 0 < m_lCategoryId ) {
			strWhere += "and exists ( select 1 from TN_CATEGORY_LEAFS s ";
			strWhere += "where p.category_id = s.LEAF_CATEGORY_ID ";
			strWhere += "and s.category_id = " + m_lCategoryId + " ";
			strWhere += ") ";			
		}
		
		if ( null != m_strBrandName && m_strBrandName.length() > 0 ) {
			strWhere += "and p.brand_name like " +
			DbUtil.toValue( "%"+m_strBrandName.toUpperCase()+"%" ) + " ";
		}

		// Each condition begins with "and ", so substring(4) strips the first "and " before "where
		// " is prefixed.
		if ( null != strWhere && strWhere.length() > 0 ) {
			strSql += "where " + strWhere.substring(4);
		} else {
			// the location conditions below start with "and"
			strSql += "where 1 = 1 ";
		}

		if ( null != m_addrAnchor ) {
			if ( 0 < dSearchRadius && 0 != dLat && 0 != dLon ) {
				// Box half-width in degrees: with the mile unit and a 5-mile radius, 0.016 * 5 =
				// 0.08, so latitude must lie between dLat-0.08 and dLat+0.08. The database
				// evaluates these sums.
				double dBox = m_dUnit * dSearchRadius;

				strSql += "and p.latitude between " + dLat + "-" + dBox
				+ " and " + dLat + "+" + dBox + " ";
				strSql += "and p.longtitude between " + dLon + "-" + dBox
				+ " and " + dLon + "+" + dBox + " ";					
			} else if ( !DbUtil.isNullOrEmpty(m_addrAnchor.getPostalCode()) ) {
				// Only the first five characters of the postal code are compared; for example,
				// 12345-6789 becomes 12345, and a shorter code is used whole.
				strSql += "and p.postal_code = '" + DbUtil.fixSingleQuote(m_addrAnchor.getPostalCode().substring(0, Math.min(5, m_addrAnchor.getPostalCode().length()))) + "' ";
			} else {
				if ( !DbUtil.isNullOrEmpty(m_addrAnchor.getCity()) ) {
					strSql += "and p.city = '" + DbUtil.fixSingleQuote(m_addrAnchor.getCity().toUpperCase()) + "' ";
				}
				if ( !DbUtil.isNullOrEmpty(m_addrAnchor.getProvince()) ) {
					strSql += "and p.province = '" + DbUtil.fixSingleQuote(m_addrAnchor.getProvince().toUpperCase()) + "' ";
				}
			}
		}

		return strSql;
	}
	
	/**
	 * nPageNo, nPageSize and vPoi are not read. POIs are matched by joining tn_postal_code on
	 * province and city, so every POI in the zip code's city and province qualifies, not only
	 * those carrying that code.
	 */
	public String fetchPoiByZipcode(int nPageNo, int nPageSize, 
									long lCategoryId, 
									String strSearchString, 
									String strZipcode, 
									Vector vPoi) {
		StringBuffer strSql = new StringBuffer();

		strSql.append("select poi_id, latitude, longtitude, street_no, street, street2, ");
		strSql.append("suite, p.city, p.province, p.county, p.country, p.postal_code, ");
		strSql.append("promotion_type_id, p.category_id, display_priority_id, brand_name, ");
		strSql.append("feature_name, phone,fax,url, geo_coding_source, c.category_label, ");
		// distance is the constant 0.0, giving the same column list as getSql.
		strSql.append("c.category_name, 0.0 distance ");
		strSql.append("from TN_POI p, TN_CATEGORY c, tn_postal_code pc ");

		strSql.append("where pc.postal_code = '" + (null == strZipcode ? strZipcode : DbUtil.fixSingleQuote(strZipcode)) + "' ");
		strSql.append("and c.category_id = p.category_id ");
		strSql.append("and pc.province = p.province ");
		strSql.append("and pc.city = p.city ");		
		
		if ( 0 < lCategoryId ) {
			strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
			strSql.append("where p.category_id = s.LEAF_CATEGORY_ID ");
			strSql.append("and s.category_id = " + lCategoryId + " ");
			strSql.append(") ");			
		}
		
		if ( !DbUtil.isNullOrEmpty(strSearchString) ) {
			strSql.append("and brand_name like " +
			DbUtil.toValue( "%"+strSearchString.toUpperCase()+"%" ) + " ");
		}

		strSql.append(" order by brand_name ");
				
		 return strSql.toString();		
	}
	
	/**
	 * generate SQL to fetch one poi by its ID
	 *
	 * @param lPoiId POI ID
	 * @return SQL String
	 */
	public String fetchOnePoi(long lPoiId) {
		StringBuffer strSql = new StringBuffer();
		strSql.append("select poi_id,latitude,longtitude,street_no,");
		strSql.append("street,street2,suite,city,province,county,country,");
		strSql.append("postal_code, promotion_type_id, p.category_id, display_priority_id,");
		strSql.append("brand_name,feature_name,phone,fax,url,geo_coding_source,c.category_label, ");
		strSql.append("c.category_name, 0.0 distance ");
		strSql.append("from tn_poi p, tn_category c ");
		strSql.append("where poi_id = " + lPoiId + " ");
		strSql.append("and p.category_id = c.category_id");		
		return strSql.toString();
	}

	/**
	 * generate SQL to fetch one poi by its latitude, longtitude
	 *
	 * @param dLat latitude
	 * @param dLon longtitude
	 * @return SQL String
	 */
	public String fetchOnePoi(double dLat, double dLon) {
		StringBuffer strSql = new StringBuffer();

		strSql.append("select poi_id,latitude,longtitude,street_no,street,");
		strSql.append("street2,suite,city,province,county,country,postal_code,");
		strSql.append("promotion_type_id,p.category_id,display_priority_id,");
		strSql.append("brand_name,feature_name,phone,geo_coding_source,fax,");
		strSql.append("url,c.category_label, c.category_name, 0.0 distance ");
		strSql.append("from tn_poi p, tn_category c ");
		strSql.append("where latitude = " + dLat + " ");
		strSql.append("and longtitude = " + dLon + " ");
		strSql.append("and p.category_id = c.category_id");
						
		return strSql.toString();
	}

	/**
	 * get SQL
	 *
	 * @return SQL String
	 */
	public String getSql(double dSearchRadius) {
		// Unlike getCountSql, coordinates are read whenever an anchor exists, so the distance
		// column can be computed without a street; the bounding box below still requires one.
		double dLat = 0., dLon=0.;
		if ( null != m_addrAnchor ) {
			dLat = m_addrAnchor.getLat();
			dLon = m_addrAnchor.getLon();
		}
		
		StringBuffer strSql = new StringBuffer();

		strSql.append("select poi_id,latitude,longtitude,street_no,");
		strSql.append("street,street2,suite,city,province,county,country,");
		strSql.append("postal_code,promotion_type_id,p.category_id,display_priority_id,");
		strSql.append("brand_name,feature_name,phone,fax,url,geo_coding_source,c.category_label, c.category_name, ");

		if ( 0 != dLat && 0 != dLon ) {
			// The distance is the Euclidean distance in degrees divided by m_dUnit, rounded to two
			// places. For example, a POI 0.016 degrees due north of the anchor gives 0.016/0.016 =
			// 1.00 miles.
			strSql.append("round( sqrt((latitude - " + dLat + ")*(latitude - "+ dLat + ") + ");
			strSql.append("(longtitude - " + dLon + ")*(longtitude - "+ dLon + "))/" + m_dUnit + ", 2 ) distance ");
		} else {
			strSql.append("0.0 distance ");
			// The returned SQL has no order by. The clause is kept in m_strOrderBy and read
			// through orderBy(), and here it gains brand_name because there is no distance to sort
			// on.
			orderBy("brand_name");
		}
		strSql.append("from TN_POI p, TN_CATEGORY c ");
		strSql.append("where c.category_id = p.category_id ");

		if ( 0 < m_lCategoryId ) {
			strSql.append("and exists ( select 1 from TN_CATEGORY_LEAFS s ");
			strSql.append("where p.category_id = s.LEAF_CATEGORY_ID ");
			strSql.append("and s.category_id = " + m_lCategoryId + " ");
			strSql.append(") ");			
		}
		
		if ( null != m_strBrandName && m_strBrandName.length() > 0 ) {
			strSql.append("and brand_name like " +
			DbUtil.toValue( "%"+m_strBrandName.toUpperCase()+"%" ) + " ");
		}

		if ( null != m_addrAnchor ) {
			// The box needs a positive radius, non-zero coordinates and a street. Otherwise the
			// same postal code, then city and province, fallback as getCountSql applies.
			if ( 0 < dSearchRadius && 0 != dLat && 0 != dLon  && !DbUtil.isNullOrEmpty(m_addrAnchor.getStreet())) {
				double dBox = m_dUnit * dSearchRadius;

				strSql.append("and latitude between " + dLat + "-" + dBox
				+ " and " + dLat + "+" + dBox + " ");
				strSql.append("and longtitude between " + dLon + "-" + dBox
				+ " and " + dLon + "+" + dBox + " ");					
			} else if ( !DbUtil.isNullOrEmpty(m_addrAnchor.getPostalCode()) ) {
				strSql.append("and postal_code = '" + DbUtil.fixSingleQuote(m_addrAnchor.getPostalCode().substring(0, Math.min(5, m_addrAnchor.getPostalCode().length()))) + "' ");
			} else {
				if ( !DbUtil.isNullOrEmpty(m_addrAnchor.getCity()) ) {
					strSql.append("and city = '" + DbUtil.fixSingleQuote(m_addrAnchor.getCity().toUpperCase()) + "' ");
				}
				if ( !DbUtil.isNullOrEmpty(m_addrAnchor.getProvince()) ) {
					strSql.append("and province = '" + DbUtil.fixSingleQuote(m_addrAnchor.getProvince().toUpperCase()) + "' ");
				}
			}
		}

		 return strSql.toString();
	}

	/**
	 * get order by
	 *
	 * @return order by statement, orderByDistance() + orderBy("brand_name") by default
	 */
	public String orderBy() {
		// An empty clause defaults to distance, when the anchor has coordinates, followed by
		// brand_name; for example, order by (latitude - lat)*(...) + (...), brand_name. A clause
		// that is not empty is returned unchanged.
		if ( null != m_strOrderBy && 0 == m_strOrderBy.length() ) {
			orderByDistance();
			orderBy("brand_name");		
		}

		return m_strOrderBy;
	}

	/**
	 * order by
	 *
	 * @return appended order by
	 */
	public String orderBy(String strOrderBy) {
		// The first call opens the clause with "order by" and later calls append with a comma, so
		// repeated calls keep adding columns.
		if ( null != m_strOrderBy && 0 == m_strOrderBy.length() ) {
			m_strOrderBy += "order by " + strOrderBy;
		} else {
			m_strOrderBy += ", " + strOrderBy;
		}

		return m_strOrderBy;
	}

	/**
	 * get order by distance
	 *
	 * @return order by distance
	 */
	public String orderByDistance() {
		// Sorts by squared degree distance, which gives the same order as getSql's distance
		// without the sqrt. Nothing is added when the anchor is missing or either coordinate is 0.
		if ( null != m_addrAnchor &&
			 0 != m_addrAnchor.getLat() && 0 != m_addrAnchor.getLon() ) {

			if ( null != m_strOrderBy && 0 == m_strOrderBy.length() ) {
				m_strOrderBy += "order by (latitude - " + m_addrAnchor.getLat() + ")*(latitude - "+ m_addrAnchor.getLat() + ") + ";
				m_strOrderBy += "(longtitude - " + m_addrAnchor.getLon() + ")*(longtitude - "+ m_addrAnchor.getLon() + ")";
			} else {
				m_strOrderBy += ", (latitude - " + m_addrAnchor.getLat() + ")*(latitude - "+ m_addrAnchor.getLat() + ") + ";
				m_strOrderBy += "(longtitude - " + m_addrAnchor.getLon() + ")*(longtitude - "+ m_addrAnchor.getLon() + ")";
			}
		}
		
		return m_strOrderBy;
	}

	/**
	 * fetch leaf category
	 *
	 * @return CategoryId CategoryName
	 */
	public String fetchLeafCategorySql() {
		StringBuffer strSql = new StringBuffer();
		strSql.append("select distinct c.category_id, c.category_name ");
		strSql.append("from tn_category c, ");
		strSql.append("tn_category_hierarchy h ");
		strSql.append("where category_name is not null ");
		// A category counts as a leaf when has_children_ind is null or anything other than 'Y';
		// distinct collapses repeated hierarchy rows.
		strSql.append("and ( has_children_ind is null or has_children_ind <> 'Y' ) ");
		strSql.append("and c.category_id = h.category_id ");
		strSql.append("order by category_id ");
		return strSql.toString();
	}

	/**
	 * getUnitName
	 */
	public String getUnitName() {
		return m_strUnit;
	}
}
