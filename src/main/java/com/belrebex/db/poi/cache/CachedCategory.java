/*
 * Category record extended with the fields the cache loads from the hierarchy table (search key,
 * version, display sequence) and with tree links: a list of child nodes, a parent reference and a
 * popular-search flag. The cache code fills these through the setters and add, and its searches
 * walk the tree through children().
 */
package com.belrebex.db.poi.cache;

import com.belrebex.db.poi.Category;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class CachedCategory extends Category implements TreeNode {

	private static final long serialVersionUID = -5202385581184112568L;

	public String toString()
	{
		return super.toString() + "\n" +
		"searchKey = " + searchKey + "\n" +
		"versionID = " + versionID + "\n" +
		"displaySeq = " + displaySeq + "\n";
	}
	
	private String searchKey;
	
	private String versionID;
	
	private int displaySeq;
	
	/**
	 * Child nodes in the order add was called; remove drops the first entry equal to the given
	 * node.
	 */
	protected Vector children = new Vector();
	
	protected TreeNode parent;
	
	/**
	 * Starts false and is set by the cache when the node, or one of its ancestors, is listed in a
	 * configured popular-category rule.
	 */
	private boolean canPopularSearch = false;
	
	/**
	 * One instance is shared by every node whose child list is empty, so leaves allocate nothing;
	 * it holds no state, so sharing it has no effect between nodes.
	 */
	private static Enumeration EMPTY_ENUMERATION = new Enumeration() {
		
		public boolean hasMoreElements() {
			return false;
		}
		
		public Object nextElement() {
			throw new NoSuchElementException("No more elements");
		}
	};
	
	/**
	 * @param lCategoryId
	 */
	public CachedCategory(long lCategoryId) {
		super(lCategoryId);
	}

	/**
	 * The cache uses this form for hierarchy rows, where a top-level entry arrives with parent id
	 * -1.
	 */
	public CachedCategory(long lCategoryId, long lParentCategoryId){
		super(lCategoryId, lParentCategoryId);
	}
	
	/**
	 * @return Returns the displaySeq.
	 */
	public int getDisplaySeq() {
		return displaySeq;
	}
	/**
	 * @param displaySeq The displaySeq to set.
	 */
	public void setDisplaySeq(int displaySeq) {
		this.displaySeq = displaySeq;
	}
	/**
	 * @return Returns the searchKey.
	 */
	public String getSearchKey() {
		return searchKey;
	}
	/**
	 * @param searchKey The searchKey to set.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
	/**
	 * @return Returns the versionID.
	 */
	public String getVersionID() {
		return versionID;
	}
	/**
	 * @param versionID The versionID to set.
	 */
	public void setVersionID(String versionID) {
		this.versionID = versionID;
	}
	
	public void add(TreeNode child)
	{
		children.add(child);
	}

	/**
	 * A node with an empty child list gets the shared empty enumeration; otherwise the enumeration
	 * reads this node's own child vector directly.
	 */
	public Enumeration children() {
		if(children.isEmpty())
			return EMPTY_ENUMERATION;
		return children.elements();
	}

	public void remove(TreeNode child)
	{
		children.remove(child);
	}
	
	public TreeNode getParent()
	{
		return parent;
	}
	
	public void setParent(TreeNode parent)
	{
		this.parent = parent;
	}

	public boolean isCanPopularSearch()
	{
		return canPopularSearch;
	}

	public void setCanPopularSearch(boolean canPopularSearch)
	{
		this.canPopularSearch = canPopularSearch;
	}
	
}
