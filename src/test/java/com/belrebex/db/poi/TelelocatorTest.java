package com.belrebex.db.poi;

import static com.belrebex.db.poi.PoiTestData.*;
import static com.belrebex.db.poi.TelelocatorBase.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Telelocator family (pools by category tree) and DrivingDistanceFilter.
 */
public class TelelocatorTest {

	@BeforeClass
	public static void seedRows() throws Exception {
		PoiTestData.seed();
	}

	/** "type price date" of each gas price of the POI. */
	static String gas(Poi poi) {
		StringBuffer sb = new StringBuffer();
		for (Object o : poi.getGasPrice()) {
			GasPriceInfo g = (GasPriceInfo) o;
			sb.append(g.getGasType() + " " + g.getGasPrice() + " "
					+ new SimpleDateFormat("yyyy-MM-dd").format(g.getLastUpdateTime()) + ";");
		}
		return sb.toString();
	}

	@Test
	public void withinDistanceClosestAreaCodeCityStateAndZip() throws Exception {
		Telelocator tl = new Telelocator(FOOD, null, ANCHOR, INFOUSA);
		Vector v = tl.tlWithinDistance(1);
		assertEquals("[PIZZA PLACE, JOE'S COFFEE, ROMA PIZZA, SHELLY'S DELI]", brands(v).toString());
		assertEquals(0.09, ((Poi) v.get(0)).getDistance(), 1e-9);
		assertEquals(0.53, ((Poi) v.get(3)).getDistance(), 1e-9);
		assertEquals("Pizza", ((Poi) v.get(0)).getCategoryLabel());
		assertEquals("PIZZA PLACE", tl.tlClosest().getBrandName());
		assertEquals("[BEAN CAFE, FAR PIZZA, PIZZA PLACE, ROMA PIZZA]",
				sorted(new TelelocatorEx(TELLME).tlWithinAreaCode("110")).toString());
		assertEquals("[PIZZA PLACE, ROMA PIZZA]", sorted(new Telelocator(-1, "pizza", null, INFOUSA)
				.tlWithinCityState("elevenville", "ca")).toString());
		assertEquals("[BEAN CAFE, JOE'S COFFEE, SHELLY'S DELI]",
				sorted(new TelelocatorEx(COFFEE, null, null, NAVTECH).tlWithinZipcode("11086-1234")).toString());
		TelelocatorEx ex = new TelelocatorEx(-1, null, null, NAVTECH03);
		assertEquals("ROMA PIZZA", ex.fetchOnePoi(11000002L).getBrandName());
		assertEquals("[ROMA PIZZA]", brands(ex.fetchLatLonPoi(11.405, -111.004)).toString());
	}

	@Test
	public void categoriesFromTheCache() throws Exception {
		TelelocatorEx ex = new TelelocatorEx(-1, null, null, TELEATLAS, PREFIX, H, "YP31");
		assertEquals(5, ex.fetchAllCategory().size());
		assertEquals(2, ex.fetchAllParentCategory().size());
		// prefix mode: a word of the search key starts with the text
		assertEquals("[Shell, Coffee Shops]", labels(ex.fetchCategory("sh")).toString());
		assertEquals("[Chevron, Shell]", labels(ex.fetchChildCategory(GAS_PRICES, null)).toString());
		assertEquals("Shell", ex.fetchOneCategory(30002).getCategoryLabel());
		assertEquals("path Shell", ex.getCategoryHierarchyString(30002));
		assertNull(new TelelocatorEx(INFOUSA).fetchAllCategory());
	}

	static List<String> labels(Vector v) {
		List<String> out = new ArrayList<String>();
		for (Object o : v)
			out.add(((Category) o).getCategoryLabel());
		return out;
	}

	/** tlAlongTheWay: off the corridor left out, route order, detours measured by the route stand-in. */
	@Test
	public void alongTheWay() throws Exception {
		Telelocator tl = new Telelocator(-1, null, null, TELEATLAS, ANY, H, "YP31");
		// ROUTE C lies on the route with a 1.9-mile detour: out at drivability 1, in at 2
		Vector v = tl.tlAlongTheWay(ROUTE);
		assertEquals("[ROUTE B, ROUTE A]", brands(v).toString());
		assertEquals("[ROUTE B, ROUTE A, ROUTE C]", brands(tl.tlAlongTheWay(ROUTE, 0.004, 2.0)).toString());
		// slip: the copy into a ShapePointPoi lost navigable and layout
		assertFalse(((Poi) v.get(1)).isNavigable());
		assertEquals("L7", ((Poi) v.get(1)).getLayoutType());
		// origin to destination, 6.8 miles: a stop 0.5 degree off the way adds far more than 1 mile
		Address o = new Address().setLat(12).setLon(-112), d = new Address().setLat(12).setLon(-111.9);
		v.add(new Poi().setBrandName("OFF").setLat(12.5).setLon(-111.95));
		assertEquals("[ROUTE B, ROUTE A]", brands(DrivingDistanceFilter.filter(o, d, v, 1.0)).toString());
	}

	@Test
	public void airportsCanonicalFormsAndCanonicalNames() throws Exception {
		TelelocatorBase tl = new TelelocatorBase(INFOUSA);
		assertEquals("[MINETA AIRPORT, SAN JOSE INTERNATIONAL AIRPORT]",
				brands(tl.fetchPoiAirports("san j", "ca")).toString());
		assertEquals("[SAN FRANCISCO INTERNATIONAL AIRPORT]", brands(tl.fetchPoiByAirportCode("sfo")).toString());
		Vector alias = tl.fetchPoiByAirportAlias("mineta");
		assertEquals(11000601, ((Poi) alias.get(0)).getPoiId());
		assertEquals(3, tl.fetchPoiAirports("bay", null, null).size());
		// slips: the name was ignored (the constructor's brand used); without a market every
		// airport matched any city
		assertEquals("[SAN FRANCISCO INTERNATIONAL AIRPORT]", brands(tl.fetchPoiByAirportName("san fran")).toString());
		assertEquals("[MINETA AIRPORT, SAN JOSE INTERNATIONAL AIRPORT]",
				brands(tl.fetchPoiAirports("", "san jose", "ca")).toString());
		// slip: the brand bound was the constructor's, not the one given
		assertEquals("[STARBUCKS]", tl.fetchCanonicalForms("starbucks", COFFEE).toString());
		// slip: original_brand_name was read but never selected, so no alias
		Vector v = new Telelocator(COFFEE, "", ANCHOR, INFOUSA, ANY, true).tlWithinDistance(1);
		assertEquals("[STARBUCKS]", brands(v).toString());
		assertEquals("[STARBUCKS COFFEE]", ((Poi) v.get(0)).getAliases().toString());
		TelelocatorBase canon = new TelelocatorBase(-1, null, null, INFOUSA, ANY, true);
		Poi sjc = (Poi) canon.fetchPoiByAirportCode("sjc").get(0);
		assertEquals("[SAN JOSE INTERNATIONAL AIRPORT]", sjc.getAliases().toString());
		sjc = (Poi) canon.fetchPoiAirports("", "san jose", "ca").get(0);
		assertEquals("[SAN JOSE INTERNATIONAL AIRPORT]", sjc.getAliases().toString());
	}

	@Test
	public void gasPricesByBasicPrice() throws Exception {
		Vector v = new Telelocator(GAS_PRICES, null, ANCHOR, TELEATLAS, ANY, H, "YP31").tlWithinDistance(1);
		assertEquals("[SHELL, CHEVRON]", brands(v).toString());
		assertEquals("0 3.399 2024-01-06;3 4.1 2024-01-06;", gas((Poi) v.get(0)));
		assertEquals("0 3.459 2024-01-05;1 3.659 2024-01-05;", gas((Poi) v.get(1)));
	}

	/** Slip: YP31 was tested twice and YP32 never, so YP32 dropped the gas stations of 50500. */
	@Test
	public void brandSearchUnderTheGasRootKeepsStationsInEveryYp3Version() throws Exception {
		for (String version : new String[] { "YP31", "YP32" })
			assertEquals(version, "[SHELL]", brands(new Telelocator(GAS_PRICES, "shell", ANCHOR, TELEATLAS, ANY, H,
					version).tlWithinDistance(1)).toString());
	}

	/** Slip: the gas category range was static, so the last tree built set it for every search. */
	@Test
	public void brandSearchLeavesOutItsOwnTreesGasCategories() throws Exception {
		Telelocator tl = new Telelocator(-1, "shell", ANCHOR, TELEATLAS, ANY, H, "YP31");
		new Telelocator(NAVTECH03);
		assertEquals("[SHELLY'S DELI]", brands(tl.tlWithinDistance(1)).toString());
	}

	/** Slip: quotes were escaped twice in the brand and anchor literals. */
	@Test
	public void brandAndCityWithAQuote() throws Exception {
		assertEquals("[JOE'S COFFEE]",
				brands(new Telelocator(-1, "joe's", ANCHOR, INFOUSA).tlWithinDistance(1)).toString());
		assertEquals(1, new TelelocatorEx(-1, "joe's", ANCHOR, INFOUSA).tlWithinDistanceCount(1));
		Address city = new Address().setCity("o'eleven").setProvince("ca");
		assertEquals("[SHELLY'S DELI]", brands(new Telelocator(-1, null, city, INFOUSA).tlWithinDistance(1)).toString());
		assertEquals(1, new TelelocatorEx(-1, null, city, INFOUSA).tlWithinDistanceCount(1));
	}

	/** Slip: a re-geocoded POI was written to tn_poi only, not to the table it was read from. */
	@Test
	public void regeocodedPoiIsWrittenToItsOwnTable() throws Exception {
		Vector v = new Telelocator(GAS_STATIONS, null, null, INFOUSA).tlWithinCityState("staleville", "ca");
		assertEquals("[STALE GAS]", brands(v).toString());
		assertEquals("GEO_2", ((Poi) v.get(0)).getGeoCodingSource());
		Connection conn = DbUtil.getConnectionFromPool("mypoi");
		try {
			assertEquals(1, DbUtil.sqlCount(conn,
					"select count(*) from tn_poi_0 where poi_id = 11000040 and geo_coding_source = 'GEO_2'"));
		} finally {
			DbUtil.cleanUp(conn);
		}
	}
}
