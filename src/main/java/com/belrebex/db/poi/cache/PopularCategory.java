package com.belrebex.db.poi.cache;

import java.util.Vector;

/**
 * PopularCategory is the data only use internal the cache
 * it contains a vector of category ids  in the same tree level
 */
class PopularCategory {
	private String popularVersion;
	private int popularHierarchy;
	private Vector popularCatids; // categoryids with the same tree level

	/**
	 * Constructor for PopularCategory.
	 */
	public PopularCategory() {
		super();
		// Defaults are an empty version, hierarchy 0 and no ids, so size() is 0 until
		// addCategoryId is called.
		popularVersion = "";
		popularHierarchy = 0;
		popularCatids = new Vector();
	}

	/**
	 * Returns the popularHierarchy.
	 * @return int
	 */
	public int getPopularHierarchy() {
		return popularHierarchy;
	}

	/**
	 * Sets the popularHierarchy.
	 * @param popularHierarchy The popularHierarchy to set
	 */
	public void setPopularHierarchy(int popularHierarchy) {
		this.popularHierarchy = popularHierarchy;
	}

	/**
	 * Returns the size of the category ids contained in the object
	 * @return int
	 */
	public int size() {
		return popularCatids.size();
	}

	/**
	 * get the category id
	 * @param index
	 * @return long
	 */
	public long getCategoryId(int index) {
		// The index must be below size(); ids come back in the order they were added.
		return ((Long) popularCatids.get(index)).longValue();
	}

	/**
	 * add the category id
	 * @param catId
	 */
	public void addCategoryId(long catId) {
		// Ids are stored as Long, and duplicates are kept.
		popularCatids.add(new Long(catId));
	}
	/**
	 * Returns the popularVersion.
	 * @return String
	 */
	public String getPopularVersion() {
		return popularVersion;
	}

	/**
	 * Sets the popularVersion.
	 * @param popularVersion The popularVersion to set
	 */
	public void setPopularVersion(String popularVersion) {
		this.popularVersion = popularVersion;
	}

}
