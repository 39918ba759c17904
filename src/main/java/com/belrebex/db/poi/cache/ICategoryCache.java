package com.belrebex.db.poi.cache;

import java.util.Vector;

/**
 * ICategoryCache provide interfaces to access the category data.
 */
public interface ICategoryCache {

	/**
	 * Returns all categories in a version of hierarchy.
	 * 
	 * @param hierarchyID The hierarchy id
	 * @param versionID The version id
	 * @return Vector A vector of CachedCategory.
	 */
	public Vector getAllCategories(long hierarchyID, String versionID);
	
	/**
	 * Returns the root categories in a version of hierarchy.
	 * 
	 * @param hierarchyID The hierarchy id
	 * @param versionID The version id
	 * @return Vector A vector of CachedCategory.
	 * @see com.belrebex.db.poi.cache.CachedCategory for detail.
	 */
	public Vector getRootCategories(long hierarchyID, String versionID);

	/**
	 * Returns the Category which is identified by the category id.
	 * 
	 * @param hierarchyID The hierarchy id
	 * @param versionID The version id
	 * @param categoryID The category id
	 * @return CachedCategory A CachedCategory object
	 * @see com.belrebex.db.poi.cache.CachedCategory for detail.
	 */
	public CachedCategory getCategoryByID(
		long hierarchyID,
		String versionID,
		long categoryID);
	
	/**
	 * Looks up a category by id alone, with no hierarchy or version given to choose a tree;
	 * CategoryCacheImpTest expects id 325 to be found this way.
	 */
	public CachedCategory getCategoryByID(
		long categoryID);
		
	/**
	 * Returns the leaf nodes that contain by a category which is
	 * identified by the category id.
	 * 
	 * @param hierarchyID The hierarchy id
	 * @param versionID The version id
	 * @param category The category id
	 * @return long[] An array of leaf node ids.
	 * @see com.belrebex.db.poi.cache.CachedCategory for detail.
	 */
	public long[] getLeafNodesByID(
		long hierarchyID,
		String versionID,
		long category);

	/**
	 * Returns the leaf nodes that contain by a category which is 
	 * identified by the category name. If there are more than one
	 * category has the same name, then all the leaf nodes of these
	 * categories are returned.
	 * 
	 * @param hierarchyID The hierarchy id
	 * @param versionID The version id
	 * @param category The category name
	 * @return long[] An array of leaf node ids.
	 * @see com.belrebex.db.poi.cache.CachedCategory for detail.
	 */
	public long[] getLeafNodesByName(
		long hierarchyID,
		String versionID,
		String category);

	/**
	 * Return all leaf nodes of the gas category.
	 * 
	 * @param hierarchyID The hierarchy id
	 * @param versionID The version id
	 * @return long[] An array of gas leaf node ids.
	 */
	public long[] getAllLeafNodesOfGasPrice(
		long hierarchyID,
		String versionID);

	/**
	 * Returns recursive info of two categories, that they are be inherited to each other.
	 * 
	 * @param categroyID1 The first category id
	 * @param categroyID2 The second category id
	 * @return boolean is false if without parent-child releationship without considering the unknow category
	 * 			 is true if it have two category parent-child releationship.
	 */
    public boolean isPLRelation( long categroyID1, long categroyID2 );
    /**
     * Refresh the cache
     */
    public void refresh();
}
