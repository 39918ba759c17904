/*
 * Builds SQL statement wrappers for searching, fetching and updating point-of-interest rows;
 * nothing here runs them. Most search methods assemble the query in a fixed order through the
 * CommonSql generator: select list, row numbering, from, base where, name filter, the method's own
 * conditions, and an end clause. The TnfProperty passed to the constructor is read at each call
 * for the anchor, paging, brand patterns and search flags, so results follow its state at that
 * moment. Each bind value is appended in the order its placeholder appears. The update methods
 * return one or two statements, the first row bound directly and later rows added as batch
 * parameters.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.DbUtil;
import com.belrebex.db.poi.Poi;
import com.belrebex.db.sqlutil.SQLStatementWrapper;
import com.belrebex.proxycommon.ShapePts;
import com.belrebex.util.Utl;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

class PoiGenerator {
	
	/**
	 * Produces every shared SQL fragment; created once from the same property this class reads, so
	 * both see the same settings.
	 */
	private CommonSql 		generator 	= null;	
	private TnfProperty			property 	= null;
		
	/**
	 * Base table name; updates also target it whenever the configured POI table differs from it.
	 */
	private static final String POI_TABLE_NAME			= "tn_poi";
	/**
	 * Sole update target when the property is in gas-price mode.
	 */
	private static final String GAS_TABLE				= "tn_poi_0";

	public PoiGenerator(TnfProperty tnfProperty)
	{
		property 		= tnfProperty;
		// The generator must be built after property is assigned because it is derived from it.
		generator 		= TnfFactory.createCommonGenerator(property);
	}
	
	// given "from table" condition "search around anchorPt by dSearchRadius"
	SQLStatementWrapper withinDistanceSql(double dSearchRadius) 
	{
		// Book Keeping			
		SQLStatementWrapper stmt = new SQLStatementWrapper();

		// Coordinates default to 0.0 without an anchor; a zero here later disables the bounding
		// box.
		double dLat = 0.0;
		double dLon = 0.0;
		if(property.getAnchor()!=null)
		{
			dLat = property.getAnchor().getLat();
		 	dLon = property.getAnchor().getLon();
		}
		// The within-distance rule goes into the select fragment, and the anchor coordinates go to
		// the select and row-number fragments.
		stmt=generator.commonSelectSql(stmt,property.getWithinDistRule(),dLat,dLon);
		stmt=generator.commonRownumberSql(stmt, dLat, dLon);
		stmt=generator.commonFromSql(stmt);
		stmt=generator.commonWhereSql(stmt);
		// Name filter
		stmt=generator.getNameSearchRule(stmt, false);

		// Where clause
		if(property.getAnchor() != null)
		{
			// A radius of zero or less, or an anchor with latitude or longitude exactly 0, skips
			// the box and falls back to postal code, then city and province.
			if(dSearchRadius > 0 && dLat != 0 && dLon != 0)
			{
				// Half-width of the box in the table's coordinate units; for example dUnit 0.01
				// and radius 5 give 0.05, so latitude 40.0 matches 39.95 to 40.05.
				double dBox = property.getDUnit()* dSearchRadius;		
				// a square search box		
				stmt.appendSql(" and latitude between ? - ? and ? + ? ");
				// Four values per axis bind in placeholder order (centre, half-width, centre,
				// half-width), so the subtraction and addition happen in SQL.
				stmt.append(dLat) ;
				stmt.append(dBox) ;
				stmt.append(dLat) ;
				stmt.append(dBox) ;			
				stmt.appendSql(" and longtitude between ? - ?  and ? + ? ");
				stmt.append(dLon) ;
				stmt.append(dBox) ;
				stmt.append(dLon) ;
				stmt.append(dBox) ;		
			}			
			else if( !DbUtil.isNullOrEmpty( property.getAnchor().getPostalCode( )))
			{
				// Only the first five characters are bound, so the anchor postal code must have at
				// least five or substring throws.
				stmt.append(" and postal_code = ? ", property.getAnchor().getPostalCode( ).substring( 0, 5)) ;
			}
			else 
			{	// fall back to city and province of the anchor
				// City and province are added independently; with neither set, no location
				// condition is added.
				if( ! DbUtil.isNullOrEmpty( property.getAnchor().getCity()))
				{
					stmt.append( " and city = ? ", property.getAnchor().getCity().toUpperCase()) ;
				}
				if( ! DbUtil.isNullOrEmpty( property.getAnchor().getProvince()))
				{
					stmt.append( " and province = ? ", property.getAnchor().getProvince().toUpperCase()) ;
				}
			}
		}
		// The end fragment is appended after all where conditions so they all fall inside the
		// query it closes.
		stmt=generator.commonEndSql(stmt);

		return stmt;
	}
	
	
	//given poi id CSV Vector "select poi columns by poi id"
	SQLStatementWrapper getPoisSql(Vector poiIds) 
	{
		// Book Keeping			
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		// An empty or null id list yields a statement marked as not generatable instead of an
		// empty "in ()" list.
		if(poiIds == null || poiIds.size()==0)
		{
			stmt.disableCanGenerate();
			return stmt;
		}
			
		double dLat = 0.0;
		double dLon = 0.0;
		if(property.getAnchor()!=null)
		{
			 dLat = property.getAnchor().getLat();
		  	dLon = property.getAnchor().getLon();
		}
			
		// No within-distance rule is passed here, unlike the radius search.
		stmt=generator.commonSelectSql(stmt,null,dLat,dLon);
		stmt=generator.commonRownumberSql(stmt,dLat,dLon);
		stmt=generator.commonFromSql(stmt);	
		stmt=generator.commonWhereSql(stmt);

		// Ids are Strings parsed to long, so a non-numeric entry throws NumberFormatException.
		int poiidssize = poiIds.size();
		// where clause
		if ( property.isGasPriceSearch() )
		{
			// Gas-price mode ignores paging and puts every id into one in-list.
			stmt.appendSql( " and poi_id in (");
			int i=0;
			// The loop stops one short so the last id closes the list with "? )" instead of a
			// trailing comma.
			for(i=0;i<poiidssize-1;i++)
			{
				stmt.append(" ?,",Long.parseLong((String)poiIds.get(i)));
			}
			stmt.append("? )", Long.parseLong((String)poiIds.get(i)));
			stmt=generator.commonEndSql(stmt,true);
			
		}
		else if(poiidssize > property.getPageNo() * property.getPageSize())// requested page has ids
		{
			stmt.appendSql(" and poi_id in (");
			// Start index of the requested page; the loop stops at the page's last slot or the
			// list's last id, whichever comes first.
			int i = property.getPageNo() * property.getPageSize();
			for(;i < property.getPageNo() * property.getPageSize() + property.getPageSize()-1 && i < poiidssize - 1;++i)
			{
				stmt.append(" ?,",Long.parseLong((String)poiIds.get(i)));
			}
			stmt.append("? )", Long.parseLong((String)poiIds.get(i)));
			stmt=generator.commonEndSql(stmt, false);
		}
		else
		{
			// A page past the end of the list is marked as not generatable.
			stmt.disableCanGenerate();
		}

		return stmt;
	}
	
	//given 3 digits areacode "select poi columns by areacode"
	SQLStatementWrapper areaCodeSql(String strAreaCode) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		
		stmt=generator.commonSelectSql(stmt," ",0,0);
		stmt=generator.commonRownumberSql(stmt);
		stmt=generator.commonFromSql(stmt);
		stmt=generator.commonWhereSql(stmt);
		// Prefix match on the phone column; "416" binds "416%".
		stmt.append(" and phone like ? ", strAreaCode + "%");
		stmt=generator.getNameSearchRule(stmt, false);
		stmt=generator.commonEndSql(stmt);

		return stmt;
	}
	
	
	//"select poi columns by city&state"
	SQLStatementWrapper cityStateSql(String strCity,String strState) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		
		stmt=generator.commonSelectSql(stmt," ",0,0);
		stmt=generator.commonRownumberSql(stmt);
		stmt=generator.commonFromSql(stmt);
		stmt=generator.commonWhereSql(stmt);
		// A null city or state becomes "is null", since "= ?" bound to null matches no row in SQL.
		if(strCity == null)
			stmt.appendSql(" and city is null ");
		else stmt.append(" and city = ? ", strCity.toUpperCase());
		if(strState == null)
			stmt.appendSql(" and province is null ");
		else stmt.append(" and province = ? ", strState.toUpperCase());
		stmt=generator.getNameSearchRule(stmt, false);
		stmt=generator.commonEndSql(stmt);

		return stmt;
	}
	
	
	//"select poi columns by zipcode"
	SQLStatementWrapper zipcodeSql(String strZip) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		stmt=generator.commonSelectSql(stmt," ",0,0);
		stmt=generator.commonRownumberSql(stmt);
		stmt=generator.commonFromSql(stmt);
		stmt=generator.commonWhereSql(stmt);
		// A null zip binds an empty string; a non-null one is trimmed first.
		if(strZip != null)
			strZip = strZip.trim();
		else  strZip = "";
		stmt.append(" and postal_code = ? ", strZip);
		stmt=generator.getNameSearchRule(stmt, false);
		stmt=generator.commonEndSql(stmt);

		return stmt;
	}
	
	
	
	//along the way search
	SQLStatementWrapper alongTheWaySql(ShapePts searchPts, double dTolerance) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		
		stmt=generator.commonSelectSql(stmt,"/*+ Rule */",0,0);
		stmt=generator.commonRownumberSql(stmt);
		// "from table" condition
		stmt=generator.commonFromSql(stmt);
		stmt=generator.commonWhereSql(stmt);
		stmt=generator.getNameSearchRule(stmt, false);

		// "where condition"
		String strTemp = searchPts.toWhereClause(dTolerance, "latitude", "longtitude", 2*property.getDUnit()*property.getDUnit());
		// An empty clause becomes "1=0" so the query returns no rows instead of dropping the route
		// filter.
		if(strTemp.length()>0)
		{
			stmt.appendSql(" and ( " + strTemp + " ) ");
		}
		else stmt.appendSql(" and (1=0) ");

		stmt=generator.commonEndSql(stmt);
		return stmt;
	}


	// union of one select per route rectangle, ranked by distance
	SQLStatementWrapper alongRouteSql(Vector rects) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		double dLat = 0.0;
		double dLon = 0.0;
		
		if(property.getAnchor()!=null)
		{
			dLat = property.getAnchor().getLat();
		 	dLon = property.getAnchor().getLon();
		}

		// Wraps a union of per-rectangle selects; the outer query numbers rows by distance,
		// breaking ties by rectangle index, and joins categories.
		stmt.appendSql("select * from ( ");
		stmt.appendSql("select p.*, row_number() OVER( order by distance , ordercol) as srow ");
		stmt.appendSql("from ( ");
		int i = 0;
		for (Iterator it= rects.iterator(); it.hasNext(); i++)
		{
			// Every rectangle after the first is joined with "union all", so duplicates across
			// overlapping rectangles are kept.
			if(i!=0)
				stmt.appendSql(" union all ");
			stmt=generator.commonSelectSql(stmt,property.getWithinDistRule(),dLat,dLon,"ordercol");
			// The loop index i labels each branch's rows with its rectangle's position for the
			// tie-break ordering.
			stmt.appendSql(" "+ i +" ordercol ");
			stmt=generator.commonFromSql(stmt);
			stmt=generator.commonWhereSql(stmt);
			
			// rectangle coordinates are degrees scaled by 100000
			Rectangle rect  = (Rectangle)it.next();
			// x and width map to latitude, y and height to longitude; for example x 4012345 with
			// width 500 gives 40.12345 to 40.12845.
			double x1 = rect.x/100000.0;
			double x2 = (rect.x+rect.width)/100000.0;
			double y1 = rect.y/100000.0;
			double y2 = (rect.y+rect.height)/100000.0;

			stmt.append(" and ( latitude between ? ", x1);
			stmt.append(" and ? ", x2);
			stmt.append(" and longtitude between ? ", y1);
			stmt.append(" and ? ) ", y2);

			stmt=generator.getNameSearchRule(stmt, false);
			generator.commonEndSql(stmt, false, true, false);
		}
		stmt.appendSql(" )p, ");
		stmt.appendSql("TN_CATEGORY c ");
		stmt.appendSql("where c.category_id = p.category_id ");
		stmt=generator.commonEndSql(stmt,true, false, true);
		return stmt;
	}
	
	SQLStatementWrapper fetchPoiAirportsSql() 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		
		// Lists every airport row with no filter, in country, province, city, feature_name order.
		stmt.appendSql(generator.commonAirportSql());
		stmt.appendSql(" order by country, province, city, feature_name ");
		return stmt;
	}

	SQLStatementWrapper fetchPoiAirportsSql(String strCity, String strState) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		stmt.appendSql(generator.commonAirportSql());
		// Both arguments must be non-null; each is upper-cased and matched as a prefix.
		stmt.append("where province like ? ", strState.toUpperCase()+"%");
		stmt.append(" and city like ? ", strCity.toUpperCase()+"%");
		stmt.appendSql(" and feature_name is not null ");
		stmt.appendSql("order by brand_name, poi_id asc nulls last");

		return stmt;
	}
	
	//"select airport poi columns by airport code"
	SQLStatementWrapper fetchPoiByAirportCodeSql(String strAirportCode) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		stmt.appendSql(generator.commonAirportSql());
		// Exact match on the upper-cased code in feature_name.
		stmt.append("where feature_name = ? ", strAirportCode.toUpperCase());
		stmt.appendSql("order by brand_name, poi_id asc nulls last");
		return stmt;
	}

	//"select airport poi columns by airport name"
	SQLStatementWrapper fetchPoiByAirportNameSql(String name) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		stmt.appendSql(generator.commonAirportSql());
		// This fixed predicate lets each later condition begin with "and".
		stmt.appendSql("where feature_name is not null ");
		// Prefix-head search adds a second pattern combined with "or".
		if( name.length() > 0  )		//name
		{
			// Prefix-head mode matches either of two patterns built from different configured
			// prefixes, grouped in parentheses so the "or" stays inside the name condition.
			if (property.isPrefixHeadSearch())
			{
				stmt.append("and (brand_name like ? ", property.getPrefixBrandName()+name.toUpperCase()+property.getSuffixBrandName());
				stmt.append(" or brand_name like ? ) ", property.getPrefixHeadBrandName()+name.toUpperCase()+property.getSuffixBrandName());	
			}
			else
			{
				stmt.append("and brand_name like ? ", property.getPrefixBrandName()+name.toUpperCase()+property.getSuffixBrandName());	
			}
		}
		stmt.appendSql( " order by brand_name, poi_id asc nulls last"); 
		return stmt;
	}

	//"select airport poi columns by airport name or code"
	SQLStatementWrapper fetchPoiByAirportAliasSql(String alias) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		// Builds its own column list from the unique-column fragment, adding original_brand_name
		// and a constant 0.0 distance, instead of using the shared airport select.
		stmt.appendSql(generator.getUniquePoiColumnList());
		stmt.appendSql("original_brand_name, ");
		stmt.appendSql("0.0 distance ");
		stmt.appendSql(" from ");
		stmt.appendSql(generator.getPoiAirportTable());
		stmt.appendSql(" p ");
		stmt.appendSql("where feature_name is not null ");
		// An empty alias adds no name condition, so every airport row with a feature_name is
		// returned.
		if(alias.length() > 0)		//name
		{
			if (property.isPrefixHeadSearch())
			{
				stmt.append("and (brand_name like ? ", property.getPrefixBrandName()+alias.toUpperCase()+property.getSuffixBrandName());
				stmt.append(" or brand_name like ? ) ", property.getPrefixHeadBrandName()+alias.toUpperCase()+property.getSuffixBrandName());	
			}
			else
			{
				stmt.append("and brand_name like ? ", property.getPrefixBrandName()+alias.toUpperCase()+property.getSuffixBrandName());	
			}
		}

		stmt.appendSql( "order by brand_name, poi_id asc nulls last"); 
		return stmt;
	}

	//"select airport poi columns by market, city and state"
	SQLStatementWrapper fetchPoiAirportsSql(String market, String city, String state) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		stmt.appendSql(generator.commonAirportSql());
		stmt.appendSql(", TN_POI_MARKET m ");
		
		stmt.appendSql("where 1=1 ");
		if(!Utl.isNullOrEmpty(market))
		{
			stmt.append("and (m.market_name like ? ", market.toUpperCase()+"%");
		}
		if(!Utl.isNullOrEmpty(city))
		{
			// With a city given, state must be non-null; the conjunction depends on whether a
			// market condition opened first.
			stmt.append(Utl.isNullOrEmpty(market) ? " and ( m.market_state like ? " : " or ( m.market_state like ? ", state.toUpperCase()+"%");
			stmt.append(" and m.market_city like ? )", city.toUpperCase()+"%");
		}
		if(!Utl.isNullOrEmpty(market))
		{
			stmt.appendSql(") ");
		}

		stmt.appendSql("and feature_name = m.airport_code ");

		stmt.appendSql("order by brand_name, poi_id asc nulls last");

		return stmt;
	}

	
	SQLStatementWrapper fetchCanonicalFormsSql(String brand, long catId) {
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		stmt.appendSql("select canonical_form ");
		stmt.appendSql("from TN_CANONICALFORMS ");
		stmt.append("where category_id = ? ", catId);		
		// An empty brand leaves only the category filter; brand must be non-null.
		if( brand.length() > 0  )
		{
			if (property.isPrefixHeadSearch())
			{
				stmt.append(" and (brand_name like ? ", property.getPrefixBrandName()+brand.toUpperCase()+property.getSuffixBrandName());
				stmt.append(" or brand_name like ? ) ", property.getPrefixHeadBrandName()+brand.toUpperCase()+property.getSuffixBrandName());	
			}
			else
			{
				stmt.append(" and brand_name like ? ", property.getPrefixBrandName()+brand.toUpperCase()+property.getSuffixBrandName());
			}
		}

		return stmt;
	}
	
	// given poi id return poi columns
	SQLStatementWrapper fetchOnePoiSql(long lPoiId) 
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		// The plain column list is used, with no row numbering or end fragment.
		stmt.appendSql(generator.getPoiColumnList());
		// Add the distance between from the anchor to this poi
		stmt.appendSql("0.0 distance ");
		
		// "from table" condition
		stmt.appendSql("from " + generator.getPoiTable() + " p ");
		//"where condition"
		stmt.append("where poi_id = ? ", lPoiId);

		return stmt;
	}

	
	// given lat lon return poi columns
	SQLStatementWrapper fetchLatLonPoiSql(double dLat, double dLon)
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		stmt.appendSql(generator.getPoiColumnList());
		// Add the distance between from the anchor to this poi
		stmt.appendSql("0.0 distance ");
		
		// "from table" condition
		stmt.appendSql("from " + generator.getPoiTable() + " p ");
		//"where condition"
		stmt.appendSql("where latitude = " + dLat +" ");
		stmt.appendSql("and " + "longtitude = " + dLon +" ");

		return stmt;
	}
	
	// sql to get no of records that exist for Search Results
	SQLStatementWrapper withinDistanceCountSql(double dSearchRadius)  
	{
		double dLat = 0.0;
		double dLon = 0.0;		
		if(property.getAnchor()!=null)
		{
			 dLat = property.getAnchor().getLat();
		  	dLon = property.getAnchor().getLon();
		}
		
		// Book Keeping			
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		// Counts matches with the same location logic as withinDistanceSql, but writes coordinates
		// and category ids into the text instead of binding them.
		stmt.appendSql("select /*+ Rule */ count(poi_id) ");
		
		// "from table" condition
		stmt.appendSql("from " + generator.getPoiTable() + " p ");
		stmt.appendSql("where 1=1 ");
		// Brand name must be non-null; empty means no brand filter.
		if( property.getBrandName().length() > 0  )
		{
			if (property.isPrefixHeadSearch())
			{
				stmt.append(" and (brand_name like ? ", property.getPrefixBrandName()+property.getBrandName().toUpperCase()+property.getSuffixBrandName());
				stmt.append(" or brand_name like ? ) ", property.getPrefixHeadBrandName()+property.getBrandName().toUpperCase()+property.getSuffixBrandName());	
			}
			else
			{
				stmt.append(" and brand_name like ? ", property.getPrefixBrandName()+property.getBrandName().toUpperCase()+property.getSuffixBrandName());
			}
		}
	
		// "where condition"
		if(property.getAnchor() != null)
		{
			if(dSearchRadius > 0 && dLat != 0 && dLon != 0)
			{
				double dBox = property.getDUnit()* dSearchRadius;
				// a square search box		
				stmt.appendSql(" and latitude between " + dLat + "- " + dBox + " and " + dLat + " +  " + dBox);			
				stmt.appendSql(" and longtitude between " + dLon + "- " + dBox + " and " + dLon + " +  " + dBox);			
			} 		
			else if( !DbUtil.isNullOrEmpty( property.getAnchor().getPostalCode( )))
			{
				stmt.append(" and postal_code = ? ", property.getAnchor().getPostalCode( ).substring( 0,5 ));
			}
			else 
			{	// fall back to city and province of the anchor
				if( ! DbUtil.isNullOrEmpty( property.getAnchor().getCity()))
				{
					stmt.append(" and city = ? ", property.getAnchor().getCity().toUpperCase());
				}
				if( ! DbUtil.isNullOrEmpty( property.getAnchor().getProvince()))
				{
					stmt.append(" and province = ? ", property.getAnchor().getProvince().toUpperCase());
				}
			}	
		}

		// A positive category id restricts rows to leaf categories under it; a positive hierarchy
		// id further restricts which hierarchy's leaf mapping counts.
		if( property.getCategoryId() > 0 )
		{							
			if( property.getHierarchyId() > 0 )
			{
				stmt.appendSql(" and exists ( select 1 from TN_CATEGORY_LEAFS s ");
				stmt.appendSql(" where p.category_id = s.LEAF_CATEGORY_ID ");
				stmt.appendSql(" and s.category_id = " + property.getCategoryId());
				stmt.appendSql(" and s.hierarchy_id = " + property.getHierarchyId());
				stmt.appendSql(" ) ");														
			}
			else
			{
				stmt.appendSql(" and exists ( select 1 from TN_CATEGORY_LEAFS s ");
				stmt.appendSql(" where p.category_id = s.LEAF_CATEGORY_ID ");
				stmt.appendSql(" and s.category_id =  " + property.getCategoryId());
				stmt.appendSql(" ) ");														
			}
		}

		
		return stmt;
	}
	
	// given a POI list, construct a SQL to update the corresponding POI table
	SQLStatementWrapper[] updatePoisSql(Poi[] pois,String geoSource) 
	{
		
		// Book Keeping			
		SQLStatementWrapper[] res = null;
		String poitable				= generator.getPoiTable();
		
		// Gas-price mode updates only tn_poi_0, even if the configured table differs.
		if(property.isGasPriceSearch())
		{
			res = new SQLStatementWrapper[1];
			res[0] = updatePoisSql(GAS_TABLE, pois,geoSource);
		}
		else if(poitable.trim().equalsIgnoreCase(POI_TABLE_NAME))
		{
			res = new SQLStatementWrapper[1];
			res[0] = updatePoisSql(POI_TABLE_NAME,pois,geoSource);
		}
		else
		{
			// Base table first, then the configured table, with the same rows in both.
			res = new SQLStatementWrapper[2];
			res[0] = updatePoisSql(POI_TABLE_NAME,pois,geoSource);
			res[1] = updatePoisSql(poitable,pois,geoSource);
		}

		return res;
	}

	private SQLStatementWrapper updatePoisSql(String tableName,Poi[] pois,String geoSource) 
	{
		// Book Keeping			
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		
		stmt.appendSql("update ");
		stmt.appendSql(tableName);
		// Ten placeholders per row; update_date and gc_successful are set in SQL rather than
		// bound.
		stmt.appendSql(" set latitude = ?, longtitude = ?, street_no = ?, street = ? , city = ?, province = ?, country = ?, postal_code = ?, geo_coding_source = ?, update_date = sysdate, gc_successful = 1 ");
		stmt.appendSql(" where poi_id = ? ");
		
		// pois must hold at least one element; the first row's values are bound as the statement's
		// own parameters.
		stmt.append(( pois[0]).getLat());
		stmt.append( (pois[0]).getLon());	
		stmt.append( (pois[0]).getStreetNo());	
		stmt.append( (pois[0]).getStreet());	
		stmt.append( (pois[0]).getCity());	
		stmt.append( (pois[0]).getProvince());	
		stmt.append( (pois[0]).getCountry());		
		stmt.append( (pois[0]).getPostalCode());
		
		stmt.append(geoSource);

		stmt.append( (pois[0]).getPoiId());

		if( pois.length > 1 )
		{		
			// Each later POI adds one batch row whose ten values follow the same order as the
			// placeholders.
			for( int i=1; i<pois.length; i++)
			{
				stmt.appendBatchParam(( pois[i]).getLat());
				stmt.appendBatchParam( (pois[i]).getLon());	
				stmt.appendBatchParam( (pois[i]).getStreetNo());	
				stmt.appendBatchParam( (pois[i]).getStreet());	
				stmt.appendBatchParam( (pois[i]).getCity());	
				stmt.appendBatchParam( (pois[i]).getProvince());	
				stmt.appendBatchParam( (pois[i]).getCountry());		
				stmt.appendBatchParam( (pois[i]).getPostalCode());
				
				stmt.appendBatchParam(geoSource);
				
				stmt.appendBatchParam( (pois[i]).getPoiId());
		    }	
		}
		return stmt;
	}
		
	// given a a list of POI ids, construct a SQL to update the geo coding source
	SQLStatementWrapper[] updatePoiGeoSourceSql(long[] poiIds,String geoSource) 
	{		
		// Book Keeping			
		SQLStatementWrapper[] res = null;
		// Chooses target tables the same way as updatePoisSql.
		String poitable				= generator.getPoiTable();
		
		if(property.isGasPriceSearch())
		{
			res = new SQLStatementWrapper[1];
			res[0] = updatePoiGeoSourceSql(GAS_TABLE,poiIds,geoSource);
		}
		else if(poitable.trim().equalsIgnoreCase(POI_TABLE_NAME))
		{
			res = new SQLStatementWrapper[1];
			res[0] = updatePoiGeoSourceSql(POI_TABLE_NAME,poiIds,geoSource);
		}
		else
		{
			res = new SQLStatementWrapper[2];
			res[0] = updatePoiGeoSourceSql(POI_TABLE_NAME,poiIds,geoSource);
			res[1] = updatePoiGeoSourceSql(poitable,poiIds,geoSource);
		}

		return res;		
	}

	
	private SQLStatementWrapper updatePoiGeoSourceSql(String tableName, long[] poiIds, String geoSource)
	{
		// Book Keeping			
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		
		stmt.appendSql("update ");
		stmt.appendSql(tableName);
		// Marks the rows as geocoded successfully with gc_successful = 1.
		stmt.appendSql(" set geo_coding_source = ?,update_date = sysdate,  gc_successful = 1 ");
		stmt.appendSql(" where poi_id = ? " );
		stmt.append(geoSource);
		// poiIds must be non-empty; later ids become batch rows of geoSource and id.
		stmt.append(poiIds[0]);
	
		for(int i=1; i<poiIds.length; i++)
		{
			stmt.appendBatchParam( geoSource);
			stmt.appendBatchParam( poiIds[i]);
		}

		return stmt ;
	}
	
	// mark POIs as 'to be disabled'
	SQLStatementWrapper[] disablePoisSql(long[] poiIds,String geoSource) 
	{		
		// Book Keeping			
		SQLStatementWrapper[] res = null;
		// Chooses target tables the same way as updatePoisSql.
		String poitable				= generator.getPoiTable();
		
		if(property.isGasPriceSearch())
		{
			res = new SQLStatementWrapper[1];
			res[0] = disablePoisSql(GAS_TABLE, poiIds,geoSource);
		}
		else if(poitable.trim().equalsIgnoreCase(POI_TABLE_NAME))
		{
			res = new SQLStatementWrapper[1];
			res[0] = disablePoisSql(POI_TABLE_NAME,poiIds,geoSource);
		}
		else
		{
			res = new SQLStatementWrapper[2];
			res[0] = disablePoisSql(POI_TABLE_NAME,poiIds,geoSource);
			res[1] = disablePoisSql(poitable,poiIds,geoSource);
		}
		return res;		
	}
	
	private SQLStatementWrapper disablePoisSql(String tableName, long[] poiIds, String geoSource )
	{
		// Book Keeping			
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		
		stmt.appendSql("update ");
		stmt.appendSql(tableName);
		// Differs from the geo-source update only in writing gc_successful = 0.
		stmt.appendSql(" set geo_coding_source = ?, update_date = sysdate, gc_successful = 0 ");
		stmt.appendSql(" where poi_id = ? " );
		stmt.append(geoSource);
		stmt.append( poiIds[0]);
	
		for(int i=1; i<poiIds.length; i++ )
		{
			stmt.appendBatchParam( geoSource);
			stmt.appendBatchParam( poiIds[i]);
		}

		return stmt;
	}


	/**
	 * Writes one log row per id; status and isSucc are parallel arrays at least as long as poiIds.
	 */
	SQLStatementWrapper logPoiUpdateSql(long[] poiIds, int[] status , int[]isSucc)
	{
		SQLStatementWrapper stmt = new SQLStatementWrapper();
		
		stmt.appendSql("insert into tn_poi_gc_log(poi_id,status,gc_successful,create_time) values (?,?,?,sysdate)" );

		// The first triple binds directly; each later index adds a batch row in id, status,
		// success order.
		stmt.append(poiIds[0]);
		stmt.append(status[0]);
		stmt.append(isSucc[0]);
	
		for(int i=1; i<poiIds.length; i++ )
		{
			stmt.appendBatchParam( poiIds[i]);
			stmt.appendBatchParam( status[i]);
			stmt.appendBatchParam( isSucc[i]);
		}
		
		return stmt;
	}
	
	
}
