/*
 * Supplies SQL text fragments that callers build POI queries from: column lists, a canonical-brand
 * subquery and gas-price pivot columns. Several of the lists end with a comma, so the caller must
 * append further columns before adding its own FROM clause. The gas-price search columns and the
 * date-info columns are meant to be used as a pair, with the second reading the aliases the first
 * produces.
 */
package com.belrebex.db.poi;

public class PoiUtil {
    /**
     * Ends with a comma, so the caller must add at least one more column, such as distance. The p.
     * prefix requires the POI table to be aliased as p.
     */
    private static final String POI_COLUMNS =
		"poi_id,latitude,longtitude,street_no,street,street2,"
		+ "suite,city,province,county,country,postal_code,"
		+ "geo_coding_source,promotion_type_id,"
		+ "p.category_id,p.category_id2,p.category_id3,"
		+ "display_priority_id,brand_name,feature_name,"
		+ "phone,fax,url,audio_id,p.navigable,layout_id,";
	private static final String UNIQUE_POI_COLUMNS_LIST =
		"select unique(poi_id),latitude,longtitude,street_no,street,street2,"
		+ "suite,city,province,county,country,postal_code,"
		+ "geo_coding_source,promotion_type_id,"
		+ "p.category_id,p.category_id2,p.category_id3,"
		+ "display_priority_id,brand_name,feature_name,"
		+ "phone,fax,url,audio_id,p.navigable,layout_id,";
	/**
	 * Exposes the canonical brand name as brand_name and keeps the raw one as original_brand_name,
	 * so rows read through this list see the canonical form.
	 */
	private static final String CANONICAL_COLUMN =
					  "select /*+ Rule */audio_id,tnpoi.brand_name original_brand_name,"
					+ "tnpoi.category_id,category_id2,category_id3,"
					+ "city,country,county,create_date,"
					+ "display_priority_id,fax,feature_name,"
					+ "geo_coding_source,latitude,latitude2,"
					+ "longtitude,longtitude2,phone,"
					+ "poi_id,postal_code,promotion_type_id,"
					+ "province,street,street2,street_no,"
					+ "suite,update_date,url,vendor_code,"
					+ "layout_id,navigable,"
					+ "tnc.canonical_form brand_name ";
	/**
	 * For each gas type 0 to 3, prefixes the price with its eight-character yyyymmdd update date.
	 * A string max then picks the row with the latest date, which carries that date's price.
	 */
	private static final String GASPRICE_SEARCH_COLUMNS =
					"max(decode(g.GAS_TYPE_ID,0 ,to_char(LAST_UPDATE_TIME,'yyyymmdd')||g.price )) basic_date_price," +
					"max(decode(g.GAS_TYPE_ID,1 ,to_char(LAST_UPDATE_TIME,'yyyymmdd')||g.price )) plus_date_price," +
					"max(decode(g.GAS_TYPE_ID,2 ,to_char(LAST_UPDATE_TIME,'yyyymmdd')||g.price )) premium_date_price," +
					"max(decode(g.GAS_TYPE_ID,3 ,to_char(LAST_UPDATE_TIME,'yyyymmdd')||g.price )) diesel_date_price,";
	/**
	 * Splits each max value back apart: characters 1 to 8 become the price date and the rest, from
	 * character 9, is the price. An outer query must expose distance and the four *_date_price
	 * aliases.
	 */
	private static final String GASPRICE_DATEINFO_COLUMNS =
					"poi_id,latitude,longtitude,street_no,street,street2,"
					+ "suite,city,province,county,country,postal_code,"
					+ "geo_coding_source,promotion_type_id,"
					+ "category_id,category_id2,category_id3,"
					+ "display_priority_id,brand_name,feature_name,"
					+ "phone,fax,url,audio_id,distance,navigable,layout_id,"
                    + "to_date(substr(basic_date_price,1,8),'yyyymmdd') basic_price_date,substr(basic_date_price,9) basic_price,"
                    + "to_date(substr(plus_date_price,1,8),'yyyymmdd') plus_price_date,substr(plus_date_price,9) plus_price,"
                    + "to_date(substr(premium_date_price,1,8),'yyyymmdd') premium_price_date,substr(premium_date_price,9) premium_price,"
                    + "to_date(substr(diesel_date_price,1,8),'yyyymmdd') diesel_price_date,substr(diesel_date_price,9) diesel_price" ;
    public static String getPoiColumns() {
        return POI_COLUMNS;
    }

    public static String getPoiColumnList() {
        return getPoiColumnList("");
    }

    /**
     * strRule goes between "select " and the columns, for example an optimizer hint; null adds
     * nothing.
     */
    public static String getPoiColumnList(String strRule) {
        String strSql = "select ";
        if (strRule != null)
            strSql += strRule;
        strSql += getPoiColumns();
        return strSql;
    }

	public static String getUniquePoiColumnList() {
        return UNIQUE_POI_COLUMNS_LIST;
    }
	
	public static String getCanonicalColumnList(){
		return CANONICAL_COLUMN;
		}
	/**
	 * Returns a parenthesized subquery that keeps only POIs whose brand name and category have a
	 * row in tn_canonicalforms.
	 */
	public static String getCanonicalTable(String tableName){
		return "(" + getCanonicalColumnList() + " from " + tableName + " tnpoi,tn_canonicalforms tnc" +
		" where tnpoi.brand_name=tnc.brand_name and tnpoi.category_id=tnc.category_id)";
		}
	public static String getGasPriceSearchColumns(){
		return GASPRICE_SEARCH_COLUMNS;
		}
	public static String getGasPriceDateInfoColumns(){
		return GASPRICE_DATEINFO_COLUMNS;
		}
}
