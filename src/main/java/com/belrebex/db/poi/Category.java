/*
 * Holds one category's ids, label, name, path, display sequence and two flags as a serializable
 * value object. Both constructors end in the two-argument one, which sets the defaults. Every
 * setter except setDisSeq returns this, so calls can be chained.
 */
package com.belrebex.db.poi;

import java.io.Serializable;

/***
 * Class to hold Category information.
 *
 */

public class Category implements Serializable
{
    
    /**
     * Fixed serialization id; changing it stops earlier serialized Category objects from
     * deserializing.
     */
    private static final long serialVersionUID = -5654305068621715448L;
    
    private long lCategoryId;            //CategoryId
    private long lHierarchyId;            //HierarchyId
    private long lParentCategoryId;
    private String strCategoryLabel; //CategoryLabel
    private String strCategoryName;  //CategoryName
    private String strPath;          //Path
    private int disSeq;             //DisSeq
    private boolean bHasChildrenInd;
    private boolean bNavigable;

    /**
     * Constructor
     * @param lCId           CategoryId
     */
    public Category(long lCId)
    {
        // Passes -1 as the parent id, so a category built this way returns -1 from
        // getParentCategoryId.
        this(lCId, -1);
    }

    public Category(long lCId, long lPCId)
    {
        // Defaults come first and the arguments overwrite the two ids afterwards. Label, name and
        // path start as empty strings rather than null, bNavigable starts true, and disSeq is left
        // at 0.
        lCategoryId = 0;
        lHierarchyId = 0;
        lParentCategoryId = -1;
        strCategoryLabel = "";
        strCategoryName = "";
        strPath = "";
        bHasChildrenInd = false;
        bNavigable = true;
        lCategoryId = lCId;
        lParentCategoryId = lPCId;
    }

    public long getCategoryId() 
    { 
        return lCategoryId; 
    }
    
    public long getParentCategoryId() 
    { 
        return lParentCategoryId; 
    }

    public long getHierarchyId() 
    { 
        return lHierarchyId; 
    }
    
    public Category setHierarchyId(long lId)
    {
        lHierarchyId = lId;
        return this;
    }
    
    public Category setCategoryLabel(String strParam)
    {
        strCategoryLabel = strParam;
        return this;
    }
    
    public String getCategoryLabel() 
    { 
        return strCategoryLabel; 
    }

    public Category setCategoryName(String strParam)
    {
        strCategoryName = strParam;
        return this;
    }
    
    public String getCategoryName() 
    { 
        return strCategoryName; 
    }
    
    public Category setPath(String strParam)
    {
        strPath = strParam;
        return this;
    }
    
    public String getPath() 
    { 
        return strPath; 
    }
    
    public Category setHasChildrenInd(boolean bHasChildrenIndIn)
    {
        bHasChildrenInd = bHasChildrenIndIn;
        
        return this;
    }
    
    public int getDisSeq() { return disSeq; }
    /**
     * Returns void, unlike the other setters, so it cannot be part of a chain.
     */
    public void setDisSeq(int displaySeq) { disSeq = displaySeq; }
    
    public boolean hasChildren()
    {
        return bHasChildrenInd;
    }

    public Category setNavigable(boolean bNavigableIn)
    {
        bNavigable = bNavigableIn;
        
        return this;
    }
    
    public boolean isNavigable()
    {
        return bNavigable;
    }
    
    public String toString()
    {
        // Shows only the label and name, on two lines; label "A" and name "B" give
        // "strCategoryLabel: A\nstrCategoryName: B".
        return new StringBuffer().append("strCategoryLabel: ").append(strCategoryLabel).append("\n").append("strCategoryName: ").append(strCategoryName).toString();
    }
}
