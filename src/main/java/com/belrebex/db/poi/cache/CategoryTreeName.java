package com.belrebex.db.poi.cache;

/**
 * CategoryTreeName is the key to identify several category trees.
 * 
 */
public class CategoryTreeName {

	/**
	 * hierarchy id
	 */
	private long hierarchyID;
	/**
	 * version id
	 */
	private String versionID;
	
	//Cached the hashcoode of this object
	private int myHashCode;

	/**
	 * constructor.
	 * @param hierarchyID
	 * @param versionID
	 */
	public CategoryTreeName(long hierarchyID, String versionID) {
		this.hierarchyID = hierarchyID;
		// Uppercasing makes "yp21" and "YP21" the same key.
		if(null != versionID)
			this.versionID = versionID.toUpperCase();
		
		// The fields never change after construction, so the hash is computed once; (2, "yp21")
		// hashes "2/YP21", and a null version hashes "2/null".
		myHashCode = new String(hierarchyID + "/" + this.versionID).hashCode();
	}

	/**
	 * returns hierarchy id
	 * @return long
	 */
	public long getHierarchyID() {
		return hierarchyID;
	}

	/**
	 * returns version id
	 * @return String
	 */
	public String getVersionID() {
		return versionID;
	}

	/**
	 * The two object are equal if both the hierarchy id and version id
	 * are equal to each other.
	 * This override the Object.equals() method.
	 * @param Object
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj instanceof CategoryTreeName) {
			CategoryTreeName name = (CategoryTreeName) obj;
			// Two null versions compare equal by ==, which matches their equal hash strings.
			if(null != versionID)
				return hierarchyID == name.getHierarchyID() && versionID.equals(name.getVersionID());
			else
				return hierarchyID == name.getHierarchyID() && versionID == name.getVersionID(); 
		}
		return false;
	}

	/**
	 * This override the Object.hashCode() method, which should be 
	 * overrided when overriding the Object.equals() method. 
	 * @return int
	 */
	public int hashCode() {
		return myHashCode;
	}
}
