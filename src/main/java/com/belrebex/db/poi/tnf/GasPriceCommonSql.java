/*
 * Builds a paged gas-price search that returns one row per station with the latest price for each
 * of four fuel types. The inner query joins stations to price rows, packs each fuel type's update
 * date and price into one string, and keeps the max per station by group by. The outer select
 * splits those strings back into date and price columns. Rows are numbered by the lowest price of
 * the chosen fuel, the page is cut by srow, and results are ordered by that fuel's price, then
 * distance. Each method appends to the text before it, so the select, row-number, from, where,
 * name-rule and end steps must run in that order.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.sqlutil.SQLStatementWrapper;

class GasPriceCommonSql extends CommonSql {
	
	/**
	 * For each fuel type id 0 to 3, the text yyyymmdd||price is built and max keeps the greatest
	 * string, which is the latest date. On the same date, the price text decides as a string
	 * comparison.
	 */
	private final static String GASPRICE_SEARCH_COLUMNS = 
		"max(decode(g.GAS_TYPE_ID,0 ,to_char(LAST_UPDATE_TIME,'yyyymmdd')||g.price )) basic_date_price," +		
		"max(decode(g.GAS_TYPE_ID,1 ,to_char(LAST_UPDATE_TIME,'yyyymmdd')||g.price )) plus_date_price," +			
		"max(decode(g.GAS_TYPE_ID,2 ,to_char(LAST_UPDATE_TIME,'yyyymmdd')||g.price )) premium_date_price," + 			
		"max(decode(g.GAS_TYPE_ID,3 ,to_char(LAST_UPDATE_TIME,'yyyymmdd')||g.price )) diesel_date_price,";
	
	/**
	 * Each packed string is split here: the first eight characters become the date and the rest
	 * the price text. A fuel type with no price yields NULL in both columns.
	 */
	private final static String GASPRICE_DATEINFO_COLUMNS = 
		"poi_id,latitude,longtitude,street_no,street,street2,suite," +
		"city,province,county,country,postal_code," +
		"geo_coding_source," +
		"promotion_type_id,category_id,category_id2,category_id3," +
		"display_priority_id,brand_name,feature_name," +
		"phone,fax,url,audio_id,distance,navigable,layout_id," +
		"to_date(substr(basic_date_price,1,8),'yyyymmdd') basic_price_date,"+ 
		"substr(basic_date_price,9) basic_price,"+
		"to_date(substr(plus_date_price,1,8),'yyyymmdd') plus_price_date,"+ 
		"substr(plus_date_price,9) plus_price,"+
		"to_date(substr(premium_date_price,1,8),'yyyymmdd') premium_price_date,"+ 
		"substr(premium_date_price,9) premium_price,"+
		"to_date(substr(diesel_date_price,1,8),'yyyymmdd') diesel_price_date,"+ 
		"substr(diesel_date_price,9) diesel_price";
		
       
		
	GasPriceCommonSql( TnfProperty property ) {
		super(property);		
	}


	protected SQLStatementWrapper commonEndSql(
			SQLStatementWrapper sql,
			boolean needSrow,
			boolean needGroup,
			boolean needOrderby) {		
		
		// The POI column list ends in a comma, so the appended 0.0 completes the group-by list.
		if ( needGroup ) {			
			sql.appendSql(" group by " + getPoiColumns());
			sql.appendSql(" 0.0 ");		
		}
		
		// Closes the subquery opened by commonSelectSql, after the grouping.
		sql.appendSql(")");
		
		if ( needSrow ) {
			sql.append(
			" where srow > ? ", 
			(long)(property.getPageNo() * property.getPageSize()));
			sql.append(
			" and srow <= ? ", 
			(long)(property.getPageNo() * property.getPageSize() + property.getPageSize()));
		}

		if ( needOrderby ) {					
			// The price column comes from getGasPriceOrderColumn and defaults to basic_price.
			sql.appendSql(" order by " + getGasPriceOrderColumn() + ", distance ");
		}
		
		return sql;
	}


	protected SQLStatementWrapper commonFromSql(SQLStatementWrapper sql) {
		sql.appendSql("from tn_poi_0 p, tn_gas_price g ");
		return sql;
	}


	protected SQLStatementWrapper commonRownumberSql(
			SQLStatementWrapper sql, 
			double currentLat, 
			double currentLon) {			
			sql.appendSql("row_number() OVER ( order by ");
			// srow is computed after grouping, over the lowest price of the chosen fuel type per
			// station. Stations with no such price are numbered last.
			sql.appendSql( getGasPriceSRow());
			sql.appendSql("asc nulls last ) as srow ");
		return sql;
	}


	protected SQLStatementWrapper commonSelectSql(
			SQLStatementWrapper sql,
			String strRule,
			double currentLat,
			double currentLon,
			String ordercol) {
		
		// A null or blank ordercol adds nothing. Otherwise it becomes an extra outer column, e.g.
		// "x" gives "select <date info columns>, x from (".
		if ( ordercol == null || ordercol.trim().length() == 0  ) {
			sql.appendSql("select " + this.getGasPriceDateInfoColumns() + " from ( ");
		}else{
			sql.appendSql("select " + this.getGasPriceDateInfoColumns() + 
					", " +  ordercol + " from ( ");
		}	
		
			sql.appendSql(getPoiColumnList(strRule));
			
			// Same distance expression and bind order as the per-type search. 0,0 means no
			// position and yields 0.0.
			if ( currentLat == 0 && currentLon == 0 )
				sql.appendSql("0.0 distance ");
			else {
				sql.appendSql("round(acos(round(sin(latitude * ? ) * sin( ? * ?) + ");
				sql.appendSql("cos(latitude * ?) *cos(? * ? ) * cos((longtitude - ?)* ?),12)) * ? /?,2) distance ");
				sql.append( 0.01745329252 );
				sql.append( currentLat );
				sql.append( 0.01745329252 );
				sql.append( 0.01745329252 );
				sql.append( currentLat );
				sql.append( 0.01745329252 );
				sql.append( currentLon );
				sql.append( 0.01745329252 );
				sql.append( 63.78137 );
				sql.append( property.getDUnit() );
			}
			
			sql.appendSql(" , ");
			/* gas price columns */
			
			sql.appendSql(this.getGasPriceSearchColumns());
			
		return sql;
	}


	protected SQLStatementWrapper commonWhereSql(SQLStatementWrapper sql) {
		// Only stations whose feature_name equals a price row's station_id are kept.
		sql.appendSql("where p.feature_name is not null ");		
		sql.appendSql(" and p.feature_name = g.station_id ");		
		return sql;
	}


	protected SQLStatementWrapper getNameSearchRule(
			SQLStatementWrapper sql, 
			boolean isFromPoiIds) {		
		// Category 0 or 50500 adds no category filter; any other category restricts p.category_id.
		if (property.getCategoryId() != 0 && property.getCategoryId() != 50500 && property.getCategoryId() != 50500) {			
				sql.append(" and p.category_id = ? ", property.getCategoryId() );
		}
		
		if (property.isBrandNameSearch()) {			
			
			if (property.isPrefixHeadSearch()) {
				sql.append("and (brand_name like ? ", 
						(property.getPrefixBrandName() + 
								property.getBrandName().toUpperCase()
								+ property.getSuffixBrandName()));
				sql.append(" or brand_name like ? ) ", 
						(property.getPrefixHeadBrandName() + 
								property.getBrandName().toUpperCase()
								+ property.getSuffixBrandName()));
			} else {
				sql.append(" and brand_name like ? ", 
						(property.getPrefixBrandName() +
								property.getBrandName().toUpperCase()
								+ property.getSuffixBrandName()));
			}
		}
		return sql;
	
	}
	
	/**
	 * The search key picks fuel type 0 to 3, and a null or unknown key falls back to type 0, the
	 * same as basic_price. The text ends with ")", so the caller's "asc" can follow directly.
	 */
	String getGasPriceSRow(){
    	
    	String strSql = "";
     	
    	if ( "basic_price".equals( property.getGasPriceSearchKey()) ){
    		strSql += "min(decode(g.GAS_TYPE_ID,0 ,g.price ))";
    	}else if ("plus_price".equals( property.getGasPriceSearchKey()) ){
    		strSql += "min(decode(g.GAS_TYPE_ID,1 ,g.price ))";
    	}else if ( "premium_price".equals( property.getGasPriceSearchKey()) ){
    		strSql += "min(decode(g.GAS_TYPE_ID,2 ,g.price ))";
    	}else if ( "diesel_price".equals( property.getGasPriceSearchKey()) ){
    		strSql += "min(decode(g.GAS_TYPE_ID,3 ,g.price ))";
    	}else{
    		strSql += "min(decode(g.GAS_TYPE_ID,0 ,g.price ))";
    	}
    	
    	return strSql;        	
    }
	
	/**
	 * A null or unknown key falls back to basic_price, matching the type 0 default in
	 * getGasPriceSRow.
	 */
	private String getGasPriceOrderColumn(){
		String key = property.getGasPriceSearchKey();
		if ( "plus_price".equals( key ) || "premium_price".equals( key )
				|| "diesel_price".equals( key ) ) {
			return key;
		}
		return "basic_price";
	}
	
	private String getGasPriceSearchColumns(){
		return GASPRICE_SEARCH_COLUMNS;
	}
	
	private String getGasPriceDateInfoColumns(){
		return GASPRICE_DATEINFO_COLUMNS;
	}

}
