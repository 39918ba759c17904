package com.belrebex.db.poi.cache;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class contains all the categories in a hierarchy id and version id.
 * The categories in a Category Tree have tree structure. 
 */
public class CategoryTree {

	/**
	 * The category structure of the tree.
	 */
	private HashMap categoriesMap;
	/**
	 * Categories in input order, one per id.
	 */
	private Vector sortedCategories;
		
	/**
	 * Root categories of the tree.
	 */
	private Vector rootCategoris;

	private CategoryTreeName name;

	/**
	 * The constructor initaize a CattegoryTree with a vector of categories. It
	 * will use the parentid in each category to build the tree. 
	 * 
	 * @param id The CategoryTreeName of the Tree.
	 * @param vctCategories
	 */
	public CategoryTree(
		CategoryTreeName id,
		Vector vctCategories) {
		categoriesMap = new HashMap();
		sortedCategories = new Vector();
		rootCategoris = new Vector();
		name = id;
		buildTree(vctCategories);
	}

	/**
	 * Use the parentid in each category to build the tree. 
	 */
	private void buildTree(Vector categoriesNodes) {
		//construct a map with key of the category id.
		Enumeration enumeration = categoriesNodes.elements();
		while (enumeration.hasMoreElements()) {
			// For a repeated id only the first category goes into the map and sortedCategories.
			CachedCategory category = (CachedCategory) enumeration.nextElement();
			//skip categories whose id is already in the map
			if (!categoriesMap.containsKey(new Long(category.getCategoryId())))
			{
			categoriesMap.put(
				new Long(category.getCategoryId()), 
				category);
				sortedCategories.add(category);
		}
		}

		// All ids must be in the map before linking, because a child can come before its parent in
		// the vector.
		enumeration = sortedCategories.elements();
		while (enumeration.hasMoreElements()) {
			CachedCategory category = (CachedCategory) enumeration.nextElement();
			long id = category.getParentCategoryId();
			// Only a negative parent id marks a root; 0 is looked up as a real id.
			if (id < 0) {
				rootCategoris.add(category);
			} else {
				CachedCategory parent =
					(CachedCategory) categoriesMap.get(new Long(id));
				// Every non-negative parent id must belong to a category in the same vector, or
				// parent is null here.
				parent.add(category);
				category.setParent(parent);
			}

		}
	}

	public CachedCategory getCategoryByID(long categoryID) {
		return (CachedCategory) categoriesMap.get(new Long(categoryID));
	}

	public Vector getRootCategories() {
		// Returns the internal vector itself, so changes made by callers alter the tree.
		return rootCategoris;
	}
	
	public Vector getAllCategories()
	{
		return sortedCategories;
	}

	/**
	 * Returns the name.
	 * @return CategoryTreeName
	 */
	public CategoryTreeName getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(CategoryTreeName name) {
		this.name = name;
	}

}
