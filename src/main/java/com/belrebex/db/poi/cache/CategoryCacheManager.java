/*
 * Holds one category cache and one table-name cache, both built when the class loads, and always
 * returns those same instances. refresh reloads both in place.
 */
package com.belrebex.db.poi.cache;

public class CategoryCacheManager {
	private static ICategoryCache treeCache = new CategoryCacheImp();
	private static CategoryTableNameCache tableNamceCache =
		new CategoryTableNameCache();
	public CategoryCacheManager() {
		super();
	}

	public static ICategoryCache getCategoryCache() {
		return treeCache;
	}
	
	public static CategoryTableNameCache getCategoryTableNameCache() {
		return tableNamceCache;
	}
	
	public static void refresh()
	{
	    treeCache.refresh();
	    tableNamceCache.refresh();
	}
}
