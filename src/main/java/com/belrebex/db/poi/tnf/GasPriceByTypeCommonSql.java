/*
 * Builds a paged search over gas stations for the fuel types linked to one category, returning one
 * row per station and fuel type with its latest price. commonSelectSql opens "select * from (" and
 * lists POI, distance and price columns ending in a comma. commonRownumberSql then adds srow,
 * after which the from, where and name rules follow. commonEndSql closes the inner query, keeps
 * the requested page by srow and orders by price, then distance.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.sqlutil.SQLStatementWrapper;

class GasPriceByTypeCommonSql extends CommonSql {

	GasPriceByTypeCommonSql( TnfProperty property ) {
		super(property);
	}


	protected SQLStatementWrapper commonEndSql(
			SQLStatementWrapper sql,
			boolean needSrow,
			boolean needGroup,
			boolean needOrderby) {
		// Closes the subquery opened by commonSelectSql. needGroup has no effect in this class.
		sql.appendSql(")");
		
		if ( needSrow ) {
			// pageNo is zero based: pageNo 2 with pageSize 10 gives bounds 20 and 30, so srow 21
			// through 30 is kept.
			sql.append(
			" where srow > ? ", 
			(long)(property.getPageNo() * property.getPageSize()));
			sql.append(
			" and srow <= ? ", 
			(long)(property.getPageNo() * property.getPageSize() + property.getPageSize()));
		}

		if ( needOrderby ) {
			sql.appendSql(" order by  price, distance ");
		}
		
		return sql;
	}


	protected SQLStatementWrapper commonFromSql(SQLStatementWrapper sql) {
		sql.appendSql("from tn_poi_0 p, tn_gas_price g, tn_gas_type_def td ");
		return sql;
	}


	protected SQLStatementWrapper commonRownumberSql(
			SQLStatementWrapper sql, 
			double currentLat, 
			double currentLon) {
		// Rows with no price are numbered last, so priced stations fill the first pages.
		sql.appendSql("row_number() OVER ( order by g.price asc nulls last ) as srow ");
		return sql;
	}


	protected SQLStatementWrapper commonSelectSql(
			SQLStatementWrapper sql,
			String strRule,
			double currentLat,
			double currentLon,
			String ordercol) {
			sql.appendSql("select * from ( ");
			sql.appendSql(getPoiColumnList(strRule));
			
			// Exactly 0,0 is taken as no current position, and every row then gets distance 0.0.
			if ( currentLat == 0 && currentLon == 0 )
				sql.appendSql("0.0 distance ");
			else {
				// Spherical law of cosines: acos(sin·sin + cos·cos·cos(dLon)), times a scale,
				// divided by the distance unit and rounded to 2 places. Rounding the acos argument
				// to 12 places first turns float excess such as 1.0000000000000002 into 1, which
				// keeps it within acos's range. The ten values appended below follow the ten ?
				// marks in order.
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
			sql.appendSql("g.price, g.last_update_time,g.gas_type_id, ");
		return sql;
	}


	protected SQLStatementWrapper commonWhereSql(SQLStatementWrapper sql) {
		sql.appendSql("where p.feature_name is not null ");
		sql.appendSql(" and p.feature_name = g.station_id ");
		sql.appendSql(" and g.gas_type_id = td.gas_type_id ");
		sql.append(" and td.category_id = ?", property.getCategoryId() );
		// The correlated subquery keeps only the rows with the newest last_update_time for each
		// station and gas type.
		sql.appendSql(" and g.last_update_time = ");
		sql.appendSql( " (select max(last_update_time) ");
        sql.appendSql( " from tn_gas_price tg ");
        sql.appendSql( " where tg.station_id = g.station_id ");
        sql.appendSql( " and tg.gas_type_id = g.gas_type_id) ");
		
		return sql;
	}


	protected SQLStatementWrapper getNameSearchRule(
			SQLStatementWrapper sql, 
			boolean isFromPoiIds) {
		if (property.isBrandNameSearch()) {
			// Prefix-head search matches either of two like patterns; otherwise a single pattern
			// is used. Each pattern is a prefix, the upper-cased brand and a suffix.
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
}
