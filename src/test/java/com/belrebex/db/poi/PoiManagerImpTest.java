/*
 * Tests PoiManager's category and POI queries on pool mypoi against the rows PoiTestData seeds
 * once per JVM: category lists, lookups by parent, name prefix and id, leaf names and hierarchy
 * strings, then POIs by category, brand and a box around ANCHOR, by id and position, and by zip
 * code with paging. labels turns a result Vector of Poi or Category into names so whole results,
 * order included, compare as one string.
 */
package com.belrebex.db.poi;

import static com.belrebex.db.poi.PoiTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Categories and POIs through PoiManager (pool mypoi).
 */
public class PoiManagerImpTest {

	@BeforeClass
	public static void seedRows() throws Exception {
		// PoiTestData guards itself with a synchronized done flag, so other poi test classes
		// calling seed again insert nothing twice.
		PoiTestData.seed();
	}

	private static List<String> labels(Vector v) {
		List<String> out = new ArrayList<String>();
		// A Poi contributes its brand name, anything else is cast to Category for its label.
		for (Object o : v)
			out.add(o instanceof Poi ? ((Poi) o).getBrandName() : ((Category) o).getCategoryLabel());
		return out;
	}

	@Test
	public void categoriesByParentPrefixIdLeavesAndHierarchy() throws Exception {
		PoiManager pm = new PoiManagerImp();
		List<String> roots = labels(pm.fetchAllCategories());
		assertTrue(roots.toString(), roots.contains("Food") && roots.contains("Gas"));
		List<String> web = labels(pm.fetchAllWebCategories());
		// Gas is a root but not a web category.
		assertTrue(web.contains("Food") && !web.contains("Gas"));
		// The children of Restaurants, Coffee Shops before Pizza.
		assertEquals("[Coffee Shops, Pizza]", labels(pm.fetchCategory(RESTAURANTS)).toString());
		// Under FOOD the prefix "rest" finds Restaurants regardless of case.
		assertEquals("[Restaurants]", labels(pm.fetchCategory(FOOD, "rest")).toString());
		// Coffee Shops stands in three hierarchies: listed once
		assertEquals("[Coffee Shops]", labels(pm.fetchCategory("coffee")).toString());
		Category pizza = pm.fetchOneCategory(PIZZA);
		assertEquals("Pizza", pizza.getCategoryLabel());
		assertFalse(pizza.hasChildren());
		assertTrue(pm.fetchOneCategory(FOOD).hasChildren());
		List<String> leafs = new ArrayList<String>();
		// Pizza's names "Pizza, Pizzeria" come back as two leaf entries for the same id.
		for (Object o : pm.fetchLeafCategory())
			if (((Category) o).getCategoryId() == PIZZA)
				leafs.add(((Category) o).getCategoryName());
		assertEquals("[Pizza, Pizzeria]", leafs.toString());
		// The path from root down to PIZZA, joined by commas.
		assertEquals("Food,Restaurants,Pizza", pm.getCategoryHierarchyString(PIZZA));
	}

	@Test
	public void poisByCategoryBrandAndAnchorBox() throws Exception {
		// RESTAURANTS reaches PIZZA and COFFEE through tn_category_leafs; no brand is given.
		PoiManagerImp pm = new PoiManagerImp(20, RESTAURANTS, null, ANCHOR);
		// a 5-mile box (0.08 degree): FAR PIZZA lies outside
		assertEquals(5, pm.count());
		Vector v = pm.fetchPoi(0);
		// Nearest first from ANCHOR (11.40, -111.00): PIZZA PLACE at (11.401, -111.001) leads and
		// BEAN CAFE at (11.420, -111.020) comes last; gas stations and the canonical STARBUCKS row
		// are not among them.
		assertEquals("[PIZZA PLACE, JOE'S COFFEE, ROMA PIZZA, SHELLY'S DELI, BEAN CAFE]", labels(v).toString());
		assertEquals(0.09, ((Poi) v.get(0)).getDistance(), 0.001);
		assertEquals("Pizza", ((Poi) v.get(0)).getCategoryLabel());
		// With the argument 20, FAR PIZZA at (11.600, -111.300) is counted too, giving six.
		assertEquals(6, pm.count(20));
		assertEquals("[ROMA PIZZA]", labels(new PoiManagerImp(20, PIZZA, "roma", ANCHOR).fetchPoi(0)).toString());
		// One row per page, page 1: the second-nearest Pizza row, ROMA PIZZA after PIZZA PLACE.
		assertEquals("[ROMA PIZZA]", labels(new PoiManagerImp(1, PIZZA, null, ANCHOR).fetchPoi(1)).toString());
	}

	@Test
	public void onePoiByIdAndPositionAndByZipCode() throws Exception {
		PoiManager pm = new PoiManagerImp();
		Poi poi = pm.fetchOnePoi(11000002L);
		assertEquals("ROMA PIZZA", poi.getBrandName());
		assertEquals(11.405, poi.getLat(), 1e-9);
		assertEquals("Pizza", poi.getCategoryLabel());
		assertEquals("12 MAIN ST", pm.fetchPoiAddress(11000002L).getStreet());
		// ROMA PIZZA's exact position finds that row alone.
		assertEquals("[ROMA PIZZA]", labels(pm.fetchOnePoi(11.405, -111.004)).toString());
		Vector v = new Vector();
		// by the city and state of the zip code, page 0 of 1 row: both rows counted
		int n = pm.fetchPoiByZipcode(0, 1, PIZZA, "pizza", "11086", v);
		assertEquals(2, n);
		// The brand "pizza" matches PIZZA PLACE and ROMA PIZZA in ELEVENVILLE; FAR PIZZA lies in
		// ELEVENTOWN and is not counted.
		assertEquals("[PIZZA PLACE]", labels(v).toString());
	}

	/** Slip: the no-argument manager had page size 0, so a page held every row. */
	@Test
	public void defaultPageSizeIsTwenty() throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("mypoi");
		int nAll;
		try {
			// Counts every POI that joins to a category, the number a page without a limit would
			// hold.
			nAll = DbUtil.sqlCount(conn, "select count(*) from tn_poi p, tn_category c where p.category_id = c.category_id");
		} finally {
			DbUtil.cleanUp(conn);
		}
		// The seeded tn_poi rows alone number 29, so a 20-row page really is cut short.
		assertTrue(nAll > 20);
		assertEquals(20, new PoiManagerImp().fetchPoi(0).size());
	}
}
