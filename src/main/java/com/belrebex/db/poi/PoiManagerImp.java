/*
 * Extends PoiManagerImpBase so that each POI filled from a result set is geocoded again whenever
 * its geocoding source fails DbGeocoder's version check.
 */
package com.belrebex.db.poi;

import com.belrebex.db.DbGeocoder;
import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Locator library
 */
public class PoiManagerImp extends PoiManagerImpBase {
	/**
	 * constructor
	 */
	public PoiManagerImp() {
	}

	/**
	 * constructor
	 */
	public PoiManagerImp(
		int nPageSize,
		long lCategoryId,
		String strBrandName,
		Address addrAnchor
		) {
		super(nPageSize, lCategoryId, strBrandName, addrAnchor);
	}

	public void setPoi(ResultSet rs, Poi poi) throws SQLException {
		Connection conn = null;
		super.setPoi(rs, poi);

		// If Georcoding is not performed yet, do it
		if ( false == DbGeocoder.isGeocodingVersionMatched(poi.getGeoCodingSource()) ) {
			try {
				// A connection is opened only when geocoding is needed, and it is released in
				// finally even if geocoding throws.
				conn = getConnection();
				poi = DbGeocoder.geocode(conn, poi);
			} finally {
				DbUtil.cleanUp(conn);
			}
		}
	}

	/**
	 * CLI Test
	 */
	public static void main(String args[]) throws Exception {
		// Fetches the POI with id 338 and prints it.
		PoiManagerImp manager = new PoiManagerImp();
		Poi poi = manager.fetchOnePoi(338L);
		System.out.println(poi);
	}
}
