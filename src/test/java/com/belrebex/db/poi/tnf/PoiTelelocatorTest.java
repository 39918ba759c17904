/*
 * Runs PoiTelelocator over the seeded rows: searches by distance, by id list, by city and state,
 * by zip, by area code and along a route; gas prices per station and per gas type; airport and
 * canonical-name lookups; and the writes that update, disable and log POIs. Most searches are
 * built through teleAtlas, which fixes the anchor, data source, hierarchy and the ANY argument, so
 * each case varies only category, brand and version. The upkeep test writes through PoiTelelocator
 * and checks the results both through its searches and through raw SQL in row, which reads pool
 * teleatlas. Rows changed by the upkeep test stay changed.
 */
package com.belrebex.db.poi.tnf;

import static com.belrebex.db.poi.PoiTestData.*;
import static com.belrebex.db.poi.tnf.PoiTelelocator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belrebex.db.DbUtil;
import com.belrebex.db.poi.GasPriceInfo;
import com.belrebex.db.poi.Poi;
import com.belrebex.db.poi.PoiTestData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PoiTelelocator's searches (pool teleatlas) on the rows of PoiTestData, and its upkeep of
 * the POI tables.
 */
public class PoiTelelocatorTest {

	/**
	 * Runs once before any test, so all searches see the same seeded rows.
	 */
	@BeforeClass
	public static void seedRows() throws Exception {
		PoiTestData.seed();
	}

	/**
	 * Fixes every argument but category, brand and version; the tests pass -1 or null for the ones
	 * they do not use.
	 */
	static PoiTelelocator teleAtlas(long cat, String brand, String version) {
		return new PoiTelelocator(cat, brand, ANCHOR, TELEATLAS, ANY, H, version);
	}

	@Test
	public void searchesByDistanceIdsCityStateZipAreaCodeAndRoute() throws Exception {
		// Finds coffee POIs within 1 mile of ANCHOR in version YP31.
		Vector v = teleAtlas(COFFEE, null, "YP31").tlWithinDistance(1);
		assertEquals("[JOE'S COFFEE, SHELLY'S DELI]", brands(v).toString());
		// great-circle miles from the anchor
		assertEquals(0.29, ((Poi) v.get(0)).getDistance(), 0.011);
		assertEquals("Coffee Shops", ((Poi) v.get(0)).getCategoryLabel());
		// Ids are passed as strings in the order 11000002, 11000001, yet PIZZA PLACE comes first,
		// so the result does not follow the order of the list given.
		assertEquals("[PIZZA PLACE, ROMA PIZZA]", brands(teleAtlas(-1, null, "YP31")
				.tlGetPois(new Vector(Arrays.asList("11000002", "11000001")))).toString());
		// Kept in a variable because the distance count at the end of the test reuses the same
		// brand; that count of 2 matches the two pizza POIs found here.
		PoiTelelocator pizza = teleAtlas(-1, "pizza", "YP31");
		// Sorted, because the order of a city and state search is not asserted.
		assertEquals("[PIZZA PLACE, ROMA PIZZA]", sorted(pizza.tlWithinCityState("elevenville", "ca")).toString());
		assertEquals("[BEAN CAFE, JOE'S COFFEE, SHELLY'S DELI]",
				sorted(teleAtlas(COFFEE, null, "YP31").tlWithinZipcode("11086")).toString());
		// Only one coffee POI has area code 119, while the zip search above finds three.
		assertEquals("[JOE'S COFFEE]", brands(teleAtlas(-1, null, "YP31").tlWithinAreaCode("119")).toString());
		v = teleAtlas(-1, null, "YP31").tlAlongTheWay(ROUTE);
		assertEquals("[ROUTE B, ROUTE A]", brands(v).toString());
		assertFalse(((Poi) v.get(1)).isNavigable());
		// slip: the count ran its '?' through a plain Statement, so no brand could be bound
		assertEquals(2, pizza.tlWithinDistanceCount(1));
	}

	@Test
	public void gasPricesPerStationAndPerType() throws Exception {
		// Gas-prices category within 1 mile: SHELL is nearer than CHEVRON.
		Vector v = teleAtlas(GAS_PRICES, null, "YP31").tlWithinDistance(1);
		assertEquals("[SHELL, CHEVRON]", brands(v).toString());
		// CHEVRON carries two prices, and the first of them is 3.459.
		assertEquals(2, ((Poi) v.get(1)).getGasPrice().size());
		assertEquals(3.459, ((GasPriceInfo) ((Poi) v.get(1)).getGasPrice().get(0)).getGasPrice(), 1e-9);
		// YP50 below the gas root: the latest price of the category's gas type (702: basic)
		v = teleAtlas(702, null, "YP50").tlWithinDistance(1);
		// The YP50 search finds the same two stations, but each station now carries only the price
		// of one gas type.
		assertEquals("[SHELL, CHEVRON]", brands(v).toString());
		GasPriceInfo g = (GasPriceInfo) ((Poi) v.get(1)).getGasPrice().get(0);
		// Type 0 at 3.459 is the same price that comes first for CHEVRON in the YP31 search.
		assertEquals(0, g.getGasType());
		assertEquals(3.459, g.getGasPrice(), 1e-9);
	}

	@Test
	public void airportsCanonicalFormsAndCanonicalNames() throws Exception {
		PoiTelelocator tl = new PoiTelelocator(INFOUSA);
		// With no arguments, the search returns all three seeded airports.
		assertEquals(3, tl.fetchPoiAirports().size());
		assertEquals("[MINETA AIRPORT, SAN JOSE INTERNATIONAL AIRPORT]",
				brands(tl.fetchPoiAirports("san j", "ca")).toString());
		assertEquals("[SAN FRANCISCO INTERNATIONAL AIRPORT]", brands(tl.fetchPoiByAirportCode("sfo")).toString());
		// The alias "mineta" leads to POI 11000601.
		assertEquals(11000601, ((Poi) tl.fetchPoiByAirportAlias("mineta").get(0)).getPoiId());
		// slips: the name ignored, the city ORed to 1=1 without a market, the constructor's brand bound
		assertEquals("[SAN FRANCISCO INTERNATIONAL AIRPORT]", brands(tl.fetchPoiByAirportName("san fran")).toString());
		assertEquals("[MINETA AIRPORT, SAN JOSE INTERNATIONAL AIRPORT]",
				brands(tl.fetchPoiAirports("", "san jose", "ca")).toString());
		// For "starbucks" in COFFEE, only the one form STARBUCKS comes back.
		assertEquals("[STARBUCKS]", tl.fetchCanonicalForms("starbucks", COFFEE).toString());
		// slip: original_brand_name was never selected, so every canonical search failed
		Vector v = new PoiTelelocator(COFFEE, "", ANCHOR, INFOUSA, ANY, true).tlWithinDistance(1);
		// With an empty brand and true as the last argument, the search returns one POI branded
		// STARBUCKS whose aliases hold STARBUCKS COFFEE.
		assertEquals("[STARBUCKS]", brands(v).toString());
		assertEquals("[STARBUCKS COFFEE]", ((Poi) v.get(0)).getAliases().toString());
		// The same flag fills the aliases on the airport-code lookup.
		Poi sjc = (Poi) new PoiTelelocator(-1, null, null, INFOUSA, ANY, true).fetchPoiByAirportCode("sjc").get(0);
		assertEquals("[SAN JOSE INTERNATIONAL AIRPORT]", sjc.getAliases().toString());
	}

	@Test
	public void updateDisableAndLogPois() throws Exception {
		PoiTelelocator tl = teleAtlas(-1, null, "YP31");
		Poi[] pois = new Poi[2];
		// Builds POIs 11000051 and 11000052 at latitudes 13.5 and 14.5, both in UPKEEPVILLE, KS.
		for (int i = 0; i < 2; i++)
			pois[i] = new Poi().setPoiId(11000051 + i).setLat(13.5 + i).setLon(-113.5).setStreetNo("5")
					.setStreet("NEW ST").setCity("UPKEEPVILLE").setProvince("KS").setCountry("USA").setPostalCode("11051");
		// Writes the new addresses and positions under the source GEO_2.
		tl.updatePois(pois, "GEO_2");
		// The POIs now turn up in the city they were moved to.
		assertEquals("[UPDATE ONE, UPDATE TWO]", sorted(tl.tlWithinCityState("upkeepville", "ks")).toString());
		// Columns are joined by single spaces: latitude 13.5, number 5, street, zip 11051 and a
		// success flag of 1, on a row that now has an update date.
		assertEquals("13.5 5 NEW ST 11051 1", row("select latitude, street_no, street, postal_code, gc_successful "
				+ "from tn_poi where poi_id = 11000051 and update_date is not null"));
		// Disabling 11000052 removes it from the city search.
		tl.disablePois(new long[] { 11000052 }, "GEO_2");
		assertEquals("[UPDATE ONE]", brands(tl.tlWithinCityState("upkeepville", "ks")).toString());
		// slip: status and success were bound to each other's columns
		tl.logPoiUpdate(new long[] { 11000051, 11000052 }, new int[] { 7, 8 }, new int[] { 1, 0 });
		assertEquals("1 7 0 8", row("select a.gc_successful, a.status, b.gc_successful, b.status from tn_poi_gc_log a, "
				+ "tn_poi_gc_log b where a.poi_id = 11000051 and b.poi_id = 11000052 and a.create_time is not null"));
	}

	/** The columns of the query's one row, as text separated by spaces. */
	static String row(String sql) throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("teleatlas");
		try {
			// Reads only the first row the query returns.
			ResultSet rs = conn.createStatement().executeQuery(sql);
			rs.next();
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(i == 1 ? "" : " ").append(rs.getString(i));
			return sb.toString();
		} finally {
			// Returns the connection to the pool even when the query fails.
			DbUtil.cleanUp(conn);
		}
	}
}
