/*
 * Fills a Poi from the current row of a query result. Address, coordinates, category ids, brand,
 * contact and distance columns are copied directly, then the category cache adds a label and a
 * name. Optional columns are read only when the TnfProperty says the query selected them. Null
 * arguments are logged and leave the Poi untouched. An SQLException is logged and rethrown, so the
 * Poi may be left partly filled.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.DbUtil;
import com.belrebex.db.poi.Category;
import com.belrebex.db.poi.Poi;
import com.belrebex.db.poi.cache.CategoryCacheManager;
import com.belrebex.db.poi.cache.ICategoryCache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class BasePoiSetter extends PoiSetter {

	BasePoiSetter( TnfProperty property ) {
		super(property);
	}

	void setPoi( ResultSet rs, Poi poi) throws SQLException {
		if (rs == null || poi == null) {
			DbUtil.logError("BasePoiSetter::setPoi, null parameter");
			return;
		}

		try {
			poi.setPoiId( rs.getLong("poi_id") );
			poi.setLat(rs.getDouble("latitude"));
			poi.setLon(rs.getDouble("longtitude"));
			poi.setStreetNo(rs.getString("street_no"));
			poi.setStreet(rs.getString("street"));
			poi.setStreet2(rs.getString("street2"));
			poi.setSuite(rs.getString("suite"));
			poi.setCity(rs.getString("city"));
			poi.setProvince(rs.getString("province"));
			poi.setCounty(rs.getString("county"));
			poi.setCountry(rs.getString("country"));
			poi.setPostalCode(rs.getString("postal_code"));
			
			poi.setDisplayPriorityId(rs.getLong("display_priority_id"));
			poi.setPromotionTypeId(rs.getLong("promotion_type_id"));

			// getLong returns 0 for SQL NULL, so a missing secondary or tertiary category reads as
			// 0.
			poi.setCategoryId(rs.getLong("category_id"));
			poi.setCategoryId2(rs.getLong("category_id2"));
			poi.setCategoryId3(rs.getLong("category_id3"));
			poi.setBrandName(rs.getString("brand_name"));

			poi.setFeatureName(rs.getString("feature_name"));
			poi.setGeoCodingSource(rs.getString("geo_coding_source")); 

			poi.setPhone(rs.getString("phone")); 
			poi.setFax(rs.getString("fax")); 
			poi.setUrl(rs.getString("url")); 

			poi.setAudioId(rs.getString("audio_id")); 
			poi.setDistance(rs.getDouble("distance"));

			ICategoryCache cache = CategoryCacheManager.getCategoryCache();
			// The lookup uses only the primary category_id. When the cache has no entry, the label
			// and name keep whatever the Poi already held.
			Category category = cache.getCategoryByID(rs.getLong("category_id"));
			if ( null != category ) {
				poi.setCategoryLabel(category.getCategoryLabel());
				poi.setCategoryName(category.getCategoryName());
			}
			
			// navigable and layout_id are read only when a version is set. navigable is true only
			// for the value 1, and a NULL or empty layout_id leaves the Poi's layout id unchanged.
			if ( null != property.getVersion() ) {
				poi.setNavigable( 1L == rs.getLong("navigable") );
				if ( null != rs.getString("layout_id") && !"".equals( rs.getString("layout_id") ) )
					poi.setLayoutId( rs.getString("layout_id") );
			}
			
			if ( property.isCanonicalName() ) {
				// The canonical tables supply original_brand_name, while brand_name holds the
				// canonical form there.
				if ( null != rs.getString("original_brand_name") ) {
					// The alias list holds only the one stored name. When original_brand_name is
					// NULL, no aliases are set at all.
					Vector v = new Vector();
					v.add( rs.getString("original_brand_name") );
					poi.setAliases(v);
				}
			}
			
		} catch ( SQLException e ) {
			e.printStackTrace();
			DbUtil.logError("Telelocator::setPoi, " + e);
			throw e;
		}
		return;
	}

}
