/*
 * Minimal parent-child tree contract. The table-name lookup climbs ancestors through getParent
 * until it returns null.
 */
package com.belrebex.db.poi.cache;

import java.util.Enumeration;

/**
 * A simplified tree node interface.
 */
public interface  TreeNode {
	public void add(TreeNode child);
	public Enumeration children();
	public void remove(TreeNode child);
	public TreeNode getParent();
	public void setParent(TreeNode parent);
}
