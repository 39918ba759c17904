/*
 * Extends an Addrbook entry with group membership: a group id, a group address-book id, a group
 * type that starts at 1, and an owner flag. The sharer role is defined as the opposite of the
 * owner flag.
 */
package com.belrebex.db.address;

import java.io.Serializable;

public class GroupAddrbook
    extends Addrbook implements Serializable
{
    private static final long serialVersionUID = 3257563997250203705L;

    protected long    groupAddrbookId            = 0L;
    protected long    groupId                    = 0L;
    protected boolean isOwner                    = false;
    protected int     groupType                  = 1;

    public boolean isOwner()
    {
        return isOwner;
    }
    /**
     * Derived rather than stored, so a new instance, whose isOwner is false, counts as a sharer.
     */
    public boolean isSharer()
    {
		return !isOwner;
    }

    public long getGroupAddrbookId()
    {
    	return groupAddrbookId;
    }
    public long getGroupId()
    {
    	return groupId;
    }    

    public void setOwner(boolean isOwner)
    {
        this.isOwner = isOwner;
    }

    public void setGroupAddrbookId(long id)
    {
    	this.groupAddrbookId = id;
    }
    public void setGroupId(long id)
    {
    	this.groupId = id;
    }        

    public int getGroupType()
    {
    	return groupType;
    }
    public void setGroupType(int type)
    {
    	this.groupType = type;
    }

   /**
    * Lists only the group fields declared here, not any inherited Addrbook state.
    */
   public String toString()
   {
	  StringBuffer buffer = new StringBuffer();

	  buffer.append("GroupAddrbook[");
	  buffer.append("groupAddrbookId = ").append( groupAddrbookId );
	  buffer.append(" groupId = ").append( groupId );
	  buffer.append(" groupType = ").append( groupType );
	  buffer.append(" isOwner = ").append( isOwner );
	  buffer.append("]");

	  return buffer.toString();
   }
}
