package com.belrebex.db.poi;

import static com.belrebex.db.TestRows.exec;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;
import com.belrebex.db.poi.cache.CategoryCacheManager;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ShapePts;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The POI rows the poi tests share, made once per JVM: a category tree (hierarchy 1, no version)
 * Food > Restaurants > Pizza / Coffee Shops and Gas > Gas Stations, a TeleAtlas tree (hierarchy
 * 11, YP31 and YP32) Gas Prices (50500) > Chevron 30001 / Shell 30002 and Business (50000) >
 * Coffee Shops; POIs around ANCHOR in ELEVENVILLE CA 11086, gas stations with prices (tn_poi_0),
 * POIs along ROUTE, airports, canonical names. Roots 11000200 and 50500 keep their POIs in
 * tn_poi_0.
 */
public class PoiTestData {
	public static final long FOOD = 11000100, RESTAURANTS = 11000110, PIZZA = 11000111,
			COFFEE = 11000112, GAS = 11000200, GAS_STATIONS = 11000210, GAS_PRICES = 50500;
	public static final long H = 11;
	public static final Address ANCHOR = new Address().setLat(11.40).setLon(-111.00)
			.setStreet("1 MAIN ST").setCity("ELEVENVILLE").setProvince("CA").setPostalCode("11086");
	/** East along lat 12 from lon -112.00 to -111.90, a shape point every 0.02 degree. */
	public static final ShapePts ROUTE = new ShapePts(Arrays.asList(new LatLonPoint(12, -112.00),
			new LatLonPoint(12, -111.98), new LatLonPoint(12, -111.96), new LatLonPoint(12, -111.94),
			new LatLonPoint(12, -111.92), new LatLonPoint(12, -111.90)));

	private static boolean done = false;

	public static synchronized void seed() throws Exception {
		if (done)
			return;
		Connection conn = DbUtil.getConnectionFromPool("mypoi");
		try {
			Object[][] cats = { { FOOD, "Food", null }, { RESTAURANTS, "Restaurants", null },
					{ PIZZA, "Pizza", "Pizza, Pizzeria" }, { COFFEE, "Coffee Shops", "Coffee" },
					{ GAS, "Gas", null }, { GAS_STATIONS, "Gas Stations", "Gas Station" },
					{ GAS_PRICES, "Gas Prices", null }, { 50000L, "Business", null },
					{ 30001L, "Chevron", "Chevron" }, { 30002L, "Shell", "Shell" } };
			for (Object[] c : cats)
				exec(conn, "insert into tn_category values (?, ?, ?, ?, 1)", c[0], c[1], c[2],
						((String) c[1]).toUpperCase());
			Object[][] tree = { { FOOD, null, "Y" }, { RESTAURANTS, FOOD, "Y" }, { PIZZA, RESTAURANTS, "N" },
					{ COFFEE, RESTAURANTS, "N" }, { GAS, null, "Y" }, { GAS_STATIONS, GAS, "N" } };
			for (int i = 0; i < tree.length; i++)
				exec(conn, "insert into tn_category_hierarchy values (?, ?, 1, null, ?, ?, ?, ?)",
						tree[i][0], tree[i][1], cats[i][1], "path " + cats[i][1], tree[i][2], i + 1);
			for (String v : new String[] { "YP31", "YP32" }) {
				Object[][] ta = { { GAS_PRICES, null, "Y", "Gas Prices" }, { 30001L, GAS_PRICES, "N", "Chevron" },
						{ 30002L, GAS_PRICES, "N", "Shell" }, { 50000L, null, "Y", "Business" },
						{ COFFEE, 50000L, "N", "Coffee Shops" } };
				for (int i = 0; i < ta.length; i++)
					exec(conn, "insert into tn_category_hierarchy values (?, ?, ?, ?, ?, ?, ?, ?)",
							ta[i][0], ta[i][1], H, v, ta[i][3], "path " + ta[i][3], ta[i][2], i + 1);
			}
			long[][] leafs = { { FOOD, PIZZA, 1 }, { FOOD, COFFEE, 1 }, { RESTAURANTS, PIZZA, 1 },
					{ RESTAURANTS, COFFEE, 1 }, { PIZZA, PIZZA, 1 }, { COFFEE, COFFEE, 1 },
					{ GAS, GAS_STATIONS, 1 }, { GAS_STATIONS, GAS_STATIONS, 1 }, { GAS_PRICES, 30001, H },
					{ GAS_PRICES, 30002, H }, { 50000, COFFEE, H }, { COFFEE, COFFEE, H } };
			for (long[] l : leafs)
				exec(conn, "insert into tn_category_leafs values (?, ?, ?)", l[0], l[1], l[2]);
			exec(conn, "insert into tn_poi_index_table values (?, 'tn_poi_0')", GAS);
			exec(conn, "insert into tn_poi_index_table values (?, 'tn_poi_0')", GAS_PRICES);
			exec(conn, "insert into tn_postal_code values ('11086', 'ELEVENVILLE', 'CA', 'USA')");

			// around the anchor (11.40, -111.00)
			poi(conn, "tn_poi", 11000001, "PIZZA PLACE", PIZZA, 11.401, -111.001, "1105550001");
			poi(conn, "tn_poi", 11000002, "ROMA PIZZA", PIZZA, 11.405, -111.004, "1105550002");
			poi(conn, "tn_poi", 11000003, "BEAN CAFE", COFFEE, 11.420, -111.020, "1105550003");
			poi(conn, "tn_poi", 11000004, "JOE'S COFFEE", COFFEE, 11.403, -111.003, "1195550004");
			poi(conn, "tn_poi", 11000005, "FAR PIZZA", PIZZA, 11.600, -111.300, "1105550005");
			exec(conn, "update tn_poi set city = 'ELEVENTOWN', postal_code = '11099' where poi_id = 11000005");
			poi(conn, "tn_poi", 11000006, "SHELLY'S DELI", COFFEE, 11.406, -111.006, null);
			exec(conn, "update tn_poi set city = 'O''ELEVEN' where poi_id = 11000006");
			poi(conn, "tn_poi_canonical", 11000021, "STARBUCKS", COFFEE, 11.402, -111.001, null);
			exec(conn, "update tn_poi_canonical set original_brand_name = 'STARBUCKS COFFEE'");
			// gas stations: in tn_poi and in their own table tn_poi_0, prices by station
			for (String t : new String[] { "tn_poi", "tn_poi_0" }) {
				poi(conn, t, 11000031, "CHEVRON", 30001, 11.402, -111.002, null);
				poi(conn, t, 11000032, "SHELL", 30002, 11.404, -111.005, null);
				exec(conn, "update " + t + " set feature_name = 'ST' || poi_id where poi_id in (11000031, 11000032)");
			}
			Object[][] prices = { { "ST11000031", 0, 3.999, "2023-12-01" }, { "ST11000031", 0, 3.459, "2024-01-05" },
					{ "ST11000031", 1, 3.659, "2024-01-05" }, { "ST11000032", 0, 3.399, "2024-01-06" },
					{ "ST11000032", 3, 4.100, "2024-01-06" } };
			for (Object[] p : prices)
				exec(conn, "insert into tn_gas_price values (?, ?, ?, to_date(?, 'yyyy-mm-dd'))", p);
			for (int t = 0; t < 4; t++)
				exec(conn, "insert into tn_gas_type_def values (?, ?)", t, 702 + t);
			// a gas station whose geocoding is stale, only in tn_poi_0
			poi(conn, "tn_poi_0", 11000040, "STALE GAS", GAS_STATIONS, 14.0, -114.0, null);
			exec(conn, "update tn_poi_0 set geo_coding_source = 'GEO_1', city = 'STALEVILLE' where poi_id = 11000040");

			// along ROUTE: two on it, one on it with a detour of 1.9 miles, one 0.01 degree off it
			poi(conn, "tn_poi", 11000011, "ROUTE A", PIZZA, 12.001, -111.954, null);
			exec(conn, "update tn_poi set navigable = 0, layout_id = 'L7' where poi_id = 11000011");
			poi(conn, "tn_poi", 11000012, "ROUTE B", PIZZA, 11.999, -111.994, null);
			poi(conn, "tn_poi", 11000013, "ROUTE C", PIZZA, 12.002, -111.926, null);
			poi(conn, "tn_poi", 11000014, "ROUTE D", PIZZA, 12.010, -111.950, null);
			// rows the upkeep jobs change, and fillers far away
			poi(conn, "tn_poi", 11000051, "UPDATE ONE", PIZZA, 13.0, -113.0, null);
			poi(conn, "tn_poi", 11000052, "UPDATE TWO", PIZZA, 13.1, -113.1, null);
			exec(conn, "update tn_poi set city = 'UPKEEPVILLE' where poi_id in (11000051, 11000052)");
			for (int i = 0; i < 15; i++)
				poi(conn, "tn_poi", 11000070 + i, "FILLER " + i, PIZZA, 15.0, -115.0 + i / 100.0, null);

			// airports, an alias row each in the plain and the canonical table, and their markets
			for (String t : new String[] { "tn_poi_airport", "tn_poi_airport_canonical" }) {
				poi(conn, t, 11000601, "SAN JOSE INTERNATIONAL AIRPORT", 588, 37.36, -121.93, null);
				poi(conn, t, 11000602, "MINETA AIRPORT", 588, 37.36, -121.93, null);
				poi(conn, t, 11000603, "SAN FRANCISCO INTERNATIONAL AIRPORT", 588, 37.62, -122.38, null);
				exec(conn, "update " + t + " set poi_id = 11000601, feature_name = 'SJC', city = 'SAN JOSE', "
						+ "original_brand_name = 'SAN JOSE INTERNATIONAL AIRPORT' where poi_id in (11000601, 11000602)");
				exec(conn, "update " + t + " set feature_name = 'SFO', city = 'SAN FRANCISCO', "
						+ "original_brand_name = brand_name where poi_id = 11000603");
			}
			exec(conn, "insert into tn_poi_market values ('BAY AREA', 'SAN JOSE', 'CA', 'SJC')");
			exec(conn, "insert into tn_poi_market values ('BAY AREA', 'SAN FRANCISCO', 'CA', 'SFO')");
			exec(conn, "insert into tn_canonicalforms values ('STARBUCKS COFFEE', ?, 'STARBUCKS')", COFFEE);
			exec(conn, "insert into tn_canonicalforms values ('PEETS COFFEE', ?, 'PEETS')", COFFEE);
		} finally {
			DbUtil.cleanUp(conn);
		}
		CategoryCacheManager.refresh();
		done = true;
	}

	/** A POI row in ELEVENVILLE CA 11086, geocoded by the current source (GEO_2). */
	static void poi(Connection conn, String table, long id, String brand, long cat, double lat,
			double lon, String phone) throws Exception {
		exec(conn, "insert into " + table + " (poi_id, latitude, longtitude, street_no, street, city, province, "
				+ "country, postal_code, geo_coding_source, category_id, brand_name, phone, navigable) "
				+ "values (?, ?, ?, '12', 'MAIN ST', 'ELEVENVILLE', 'CA', 'USA', '11086', 'GEO_2', ?, ?, ?, 1)",
				id, lat, lon, cat, brand, phone);
	}

	/** The brand names of the POIs found, in their order. */
	public static List<String> brands(Vector v) {
		List<String> out = new ArrayList<String>();
		for (Object o : v)
			out.add(((Poi) o).getBrandName());
		return out;
	}

	/** The brand names, sorted. */
	public static List<String> sorted(Vector v) {
		List<String> out = brands(v);
		Collections.sort(out);
		return out;
	}
}
