/*
 * Checks the category cache against the seeded trees: categories and roots looked up by hierarchy
 * and version, single categories and table names by id, leaf ids by node, by name and by
 * sound-alike name, and a refresh that picks up rows inserted after loading. Every test takes the
 * cache from CategoryCacheManager, and the refresh test keeps the reference it got before calling
 * refresh, so it passes only if refresh updates that same cache object. Rows inserted by the
 * refresh test are never removed.
 */
package com.belrebex.db.poi.cache;

import static com.belrebex.db.TestRows.exec;
import static com.belrebex.db.poi.PoiTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrebex.db.DbUtil;
import com.belrebex.db.poi.Category;
import com.belrebex.db.poi.PoiTestData;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The category cache (pool teleatlas) over the trees of PoiTestData: hierarchy 1 without a
 * version, hierarchy 11 in YP31 and YP32.
 */
public class CategoryCacheTest {

	/**
	 * Runs once before any test, so every lookup below finds the seeded trees.
	 */
	@BeforeClass
	public static void seedRows() throws Exception {
		PoiTestData.seed();
	}

	/**
	 * Keeps the Vector's order, so the assertions check the order of categories as well as their
	 * labels; an element that is not a Category throws ClassCastException.
	 */
	private static List<String> labels(Vector v) {
		List<String> out = new ArrayList<String>();
		for (Object o : v)
			out.add(((Category) o).getCategoryLabel());
		return out;
	}

	@Test
	public void treesPerHierarchyAndVersionAndCategoriesById() {
		ICategoryCache cache = CategoryCacheManager.getCategoryCache();
		// The version is passed as "yp31" here and as "YP31" elsewhere, so this passes only if
		// version matching ignores case; each root comes before its children.
		assertEquals("[Gas Prices, Chevron, Shell, Business, Coffee Shops]",
				labels(cache.getAllCategories(H, "yp31")).toString());
		assertEquals("[Gas Prices, Business]", labels(cache.getRootCategories(H, "YP32")).toString());
		assertEquals("[Food, Gas]", labels(cache.getRootCategories(1, null)).toString());
		// An unknown version gives an empty list, not null.
		assertEquals(0, cache.getAllCategories(H, "YP99").size());
		CachedCategory shell = cache.getCategoryByID(H, "YP31", 30002);
		assertEquals("Gas Prices", ((Category) shell.getParent()).getCategoryLabel());
		assertEquals("path Shell", shell.getPath());
		// The same id asked for in hierarchy 1 with no version gives null, so an id is found only
		// inside its own tree.
		assertNull(cache.getCategoryByID(1, null, 30002));
		// The one-argument lookup finds a category by id alone, with no hierarchy or version.
		assertEquals("Pizza, Pizzeria", cache.getCategoryByID(PIZZA).getCategoryName());
		assertEquals("tn_poi_0", CategoryCacheManager.getCategoryTableNameCache().getCategoryTableName(H, "YP31", 30002));
		assertEquals("tn_poi_0", CategoryCacheManager.getCategoryTableNameCache().getCategoryTableName(1, null, GAS_STATIONS));
		// A category with no table of its own gives null.
		assertNull(CategoryCacheManager.getCategoryTableNameCache().getCategoryTableName(1, null, PIZZA));
	}

	@Test
	public void leavesByIdByNameAndBySoundAlikeName() {
		ICategoryCache cache = CategoryCacheManager.getCategoryCache();
		// Returns the ids of the leaves below the given node; node 0 on the next line yields every
		// leaf of the tree.
		assertEquals("[11000111, 11000112]", Arrays.toString(cache.getLeafNodesByID(1, null, FOOD)));
		assertEquals("[30001, 30002, 11000112]", Arrays.toString(cache.getLeafNodesByID(H, "YP31", 0)));
		// A node missing from the tree gives null rather than an empty array.
		assertNull(cache.getLeafNodesByID(H, "YP31", PIZZA));
		// one word: whole words; words with a space: word prefixes in order
		assertEquals("[11000112]", Arrays.toString(cache.getLeafNodesByName(H, "YP31", "coffee")));
		// "coff" is not a whole word of any label, so the one-word search finds nothing.
		assertNull(cache.getLeafNodesByName(H, "YP31", "coff"));
		assertEquals("[30001, 30002]", Arrays.toString(cache.getLeafNodesByName(H, "YP31", "gas pri")));
		// misspelt: same sound, edit distance 1 in 5 letters; 4 letters must be exact
		assertEquals("[11000112]", Arrays.toString(cache.getLeafNodesByName(H, "YP31", "cofee")));
		// Four letters must match exactly, so "kofi" finds nothing even though it may sound like
		// "coffee".
		assertNull(cache.getLeafNodesByName(H, "YP31", "kofi"));
		// YP21 yields 26 ids while YP31 yields only its two gas children, so the result depends on
		// the version given.
		assertEquals(26, cache.getAllLeafNodesOfGasPrice(H, "YP21").length);
		assertEquals("[30001, 30002]", Arrays.toString(cache.getAllLeafNodesOfGasPrice(H, "YP31")));
	}

	@Test
	public void refreshLoadsNewRows() throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("teleatlas");
		try {
			// Adds a category and a root row for hierarchy 11, version YP30, a version no earlier
			// lookup has returned rows for.
			exec(conn, "insert into tn_category values (11000900, 'Refreshed', null, 'REFRESHED', 1)");
			exec(conn, "insert into tn_category_hierarchy values (11000900, null, 11, 'YP30', 'Refreshed', null, 'N', 1)");
		} finally {
			// Returns the connection even when an insert fails.
			DbUtil.cleanUp(conn);
		}
		ICategoryCache cache = CategoryCacheManager.getCategoryCache();
		// The cache still holds what it loaded before the inserts, so YP30 has no roots yet.
		assertEquals(0, cache.getRootCategories(H, "YP30").size());
		// Reloads the trees; the cache variable obtained above then shows the new root and the new
		// id.
		CategoryCacheManager.refresh();
		assertEquals("[Refreshed]", labels(cache.getRootCategories(H, "YP30")).toString());
		assertEquals("Refreshed", cache.getCategoryByID(11000900).getCategoryLabel());
	}
}
