/*
 * JUnit 3 test that takes the shared category cache and table-name cache from CategoryCacheManager
 * and mostly prints results instead of checking them. Only testGetCategoryByID asserts anything.
 * testRefresh runs the printing tests, reloads both caches, then runs the same tests again so the
 * two outputs can be compared.
 */
package com.belrebex.db.poi.cache;

import com.belrebex.db.poi.Category;

import java.util.Vector;

import junit.framework.TestCase;

public class CategoryCacheImpTest extends TestCase {
	ICategoryCache imp;
	CategoryTableNameCache nameCache;

	/**
	 * Runs one lookup outside JUnit. If category 2041 is not found in hierarchy 2, version YP50,
	 * the call on the null result throws NullPointerException.
	 */
	public static void main(String[] args) throws Exception {
		ICategoryCache imp = CategoryCacheManager.getCategoryCache();
		CachedCategory category =
			imp.getCategoryByID(2, "YP50", 2041);

		System.out.println(category.isCanPopularSearch());
	}

	/**
	 * @see TestCase#setUp()
	 */
	protected void setUp()
		throws Exception
	{
		// setUp runs before each test, but the manager returns the same static instances every
		// time, so all tests share one cache state.
		nameCache = CategoryCacheManager.getCategoryTableNameCache();
		imp = CategoryCacheManager.getCategoryCache();
	}

	public void testGetAllCategories() {
	    System.out.println( "hirerarchy:1" + " version:" + "YP21"+ "," + "All Categories size:"+ imp.getAllCategories(1, "YP21").size());
	    System.out.println( "hirerarchy:2" + " version:" + "YP21"+ "," +"All Categories size:"+ imp.getAllCategories(2, "YP21").size());
	    System.out.println( "hirerarchy:3" + " version:" + "YP21"+ "," + "All Categories size:"+ imp.getAllCategories(3, "YP21").size());
	    
	    Vector vct = imp.getAllCategories(2, "YP21");
	    for(int i = 0; i < vct.size(); i ++)
	    {
	        // Each element must be a Category, or this cast throws ClassCastException.
	        Category cat = (Category)vct.get(i);
	        System.out.println(cat.getCategoryLabel());
	    }
	}


	public void testGetTableName() {
		// Prints null when category 3 is missing, or when neither it nor any of its ancestors maps
		// to a table.
		System.out.println( nameCache.getCategoryTableName(2, "YP21", 3));
	}

	public void testGetRootCategorieslongString() {
	    System.out.println( "hirerarchy:1" + "," + "version:" + "YP21" + "," +" Root Categories size:"+ imp.getRootCategories(1,"YP21").size());
	    System.out.println( "hirerarchy:2" + "," + "version:" + "YP21" + "," + " Root Categories size:"+ imp.getRootCategories(2,"YP21").size());
	    System.out.println( "hirerarchy:1" + "," + "version:" + "YP20" + "," + " Root Categories size:"+ imp.getRootCategories(1,"YP20").size());
	    System.out.println( "hirerarchy:2" + "," + "version:" + "YP20" + "," + " Root Categories size:"+ imp.getRootCategories(2,"YP20").size());
	    System.out.println( "hirerarchy:1" + "," + "version:" + "YP30" + "," +" Root Categories size:"+ imp.getRootCategories(1,"YP30").size());
	    System.out.println( "hirerarchy:2" + "," + "version:" + "YP30" + "," +" Root Categories size:"+ imp.getRootCategories(2,"YP30").size());
	}

	public void testGetCategoryByID() {
		System.out.print(imp.getCategoryByID(2, "YP21",6));
		assertNotNull(imp.getCategoryByID(2, "YP21",5));
		// This is the one-argument lookup. If id 325 is missing, calling getCategoryLabel throws
		// NullPointerException.
		System.out.print(imp.getCategoryByID(325).getCategoryLabel());
	}
	public void testRefresh()
	{
	    testGetAllCategories();
	    testGetRootCategorieslongString();
	    testGetTableName();
	    
	    CategoryCacheManager.refresh();
	    
	    testGetAllCategories();
	    testGetRootCategorieslongString();
	    testGetTableName();
	}
}
