/*
 * Shared SQL building for the POI searches. This class supplies the plain POI column list, the
 * canonical-name inline view and the choice of table. Subclasses append the select, row-number,
 * from, where, name-filter and closing clauses to one SQLStatementWrapper. Every choice reads the
 * TnfProperty given at construction, chiefly its category, version and canonical-name flag. The
 * column lists end in a comma, so the caller must append one more column, such as distance, before
 * the from clause.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.poi.cache.CategoryCacheManager;
import com.belrebex.db.poi.cache.CategoryTableNameCache;
import com.belrebex.db.sqlutil.SQLStatementWrapper;

abstract class CommonSql {
	
	/**
	 * The trailing comma is needed because another selected column always follows.
	 * GasPriceCommonSql also reuses this text as a group-by list and closes it with 0.0.
	 */
	private final static String POI_COLUMNS = 
		"poi_id,latitude,longtitude,street_no,street,street2,suite," +
		"city,province,county,country,postal_code," +
		"geo_coding_source," +
		"promotion_type_id,p.category_id,p.category_id2,p.category_id3," +
		"display_priority_id,brand_name,feature_name," +
		"phone,fax,url,audio_id,p.navigable,layout_id,";

	/**
	 * Inside the inline view, the stored brand is renamed original_brand_name and the canonical
	 * form takes the brand_name column. Later brand_name filters therefore match the canonical
	 * form.
	 */
	private final static String CANONICAL_COLUMN =
		"select /*+ Rule */audio_id,tnpoi.brand_name original_brand_name,tnpoi.category_id,category_id2,category_id3,city," +
		"country,county,create_date,display_priority_id,fax,feature_name,geo_coding_source,latitude,latitude2," +
		"longtitude,longtitude2,phone,poi_id,postal_code,promotion_type_id,province,street,street2,street_no," +
		"suite,update_date,url,vendor_code,layout_id,navigable,tnc.canonical_form brand_name ";
	
	private final static String UNIQUE_POI_COLUMNS_LIST = 
		"select unique(poi_id),latitude,longtitude,street_no,street,street2,suite," +
		"city,province,county,country,postal_code," +
		"geo_coding_source," +
		"promotion_type_id,p.category_id,p.category_id2,p.category_id3," +
		"display_priority_id,brand_name,feature_name," +
		"phone,fax,url,audio_id,p.navigable,layout_id,";

	protected TnfProperty property = null;
	protected CommonSql( TnfProperty property ) {
		this.property = property;
	}
	
	/**
	 * Zero coordinates are passed as the default. The subclasses shown ignore the coordinates in
	 * this call.
	 */
	protected SQLStatementWrapper commonRownumberSql(
			SQLStatementWrapper sql ) {
		return commonRownumberSql( sql, 0, 0);
	}

	protected SQLStatementWrapper commonSelectSql(
			SQLStatementWrapper sql, 
			String strRule,
			double currentLat,
			double currentLon ) {
		return commonSelectSql( sql, strRule, currentLat, currentLon, null );
	}
	
	protected SQLStatementWrapper commonEndSql(
			SQLStatementWrapper sql ) {
		// The row window, group by and order by are all switched on by default.
		return commonEndSql( sql, true, true, true );
	}
	
	protected SQLStatementWrapper commonEndSql(
			SQLStatementWrapper sql,
			boolean needSrow ) {
		return commonEndSql( sql, needSrow, true, true );
	}

	protected abstract SQLStatementWrapper commonRownumberSql(
			SQLStatementWrapper sql,
			double currentLat,
			double currentLon );
	protected abstract SQLStatementWrapper commonSelectSql(
			SQLStatementWrapper sql,
			String strRule,
			double currentLat,
			double currentLon,
			String ordercol );
	
	protected abstract SQLStatementWrapper commonFromSql( SQLStatementWrapper sql );
	protected abstract SQLStatementWrapper commonWhereSql( SQLStatementWrapper sql );
	protected abstract SQLStatementWrapper commonEndSql(
			SQLStatementWrapper sql,
			boolean needSrow,
			boolean needGroup,
			boolean needOrderby );
	protected abstract SQLStatementWrapper getNameSearchRule(
			SQLStatementWrapper sql,
			boolean isFromPoiIds );
	
	String getCanonicalColumnList() {
		return CANONICAL_COLUMN;
	}
	
	String getPoiColumns() {
		return POI_COLUMNS;
	}
	
	/**
	 * A non-null strRule goes right after "select", for example a hint; null adds nothing. The
	 * result ends in a comma, so the caller must still add the distance column.
	 */
	String getPoiColumnList( String strRule ) {
		String strSql = "select ";
		if ( null != strRule )
			strSql += strRule;
		strSql += getPoiColumns();
		// a canonical table also gives the stored brand name, which BasePoiSetter reads
		if ( property.isCanonicalName() && !property.isGasPriceSearch() )
			strSql += "original_brand_name,";
		return strSql;
	}
	
	String getPoiColumnList() {
		return getPoiColumnList("");
	}
	
	String getUniquePoiColumnList() {
		return UNIQUE_POI_COLUMNS_LIST;
	}

	/*
	 *	Special POI tables
	 */
	String getPoiAirportTable() {
		if ( property.isCanonicalName() ) 
			return "tn_poi_airport_canonical";
		return "tn_poi_airport";
	}
	
	/**
	 * A positive category id is mapped through the table-name cache by hierarchy, version and
	 * category. If that lookup gives null, the generic table is used. In canonical mode the chosen
	 * table is wrapped in the canonical view, e.g. table T becomes "(select ... from T
	 * tnpoi,tn_canonicalforms tnc where ...)".
	 */
	String getPoiTable() {
		String tableName = null;
		if ( property.getCategoryId() > 0L ) {
			CategoryTableNameCache nameCache = CategoryCacheManager.getCategoryTableNameCache();
			tableName = nameCache.getCategoryTableName( property.getHierarchyId(), property.getVersion(), property.getCategoryId() );
		}

		if ( property.isCanonicalName() ) {
			if ( null != tableName ) 
				return getCanonicalTable( tableName );
			return "tn_poi_canonical";
		}
		if ( null != tableName ) 
			return tableName;	
		else
			return "tn_poi";
		
	}
	
	/**
	 * This is an inner join, so POI rows with no matching brand and category in tn_canonicalforms
	 * drop out of the view.
	 */
	String getCanonicalTable( String tableName ) {
		return	"(" + getCanonicalColumnList() +
		 		" from " + tableName + " tnpoi,tn_canonicalforms tnc" +
		 		" where tnpoi.brand_name=tnc.brand_name and tnpoi.category_id=tnc.category_id)";
	}
	
	/**
	 * Airport rows get no computed distance. A literal 0.0 fills the distance column so row
	 * readers still find it.
	 */
	String commonAirportSql() {
		return getUniquePoiColumnList() + ( property.isCanonicalName() ? "original_brand_name," : "" )
				+ " 0.0 distance from " + getPoiAirportTable() + " p ";
	}	
}
