/*
 * Holds a named group owned by one user together with an optional list of GroupMember entries. The
 * list is null until addMember creates it or setGroupMembers assigns one, and setters return the
 * instance for chaining.
 */
package com.belrebex.db.msg;

import java.io.Serializable;
import java.util.Vector;

public class Group implements Serializable
{
	static final long serialVersionUID = -53986508560744663L;

    public Group()
    {
        m_lGroupId = 0;
        m_lUserId = 0;
        m_strGroupName = "";
        m_vGroupMembers = null;
    }

    long m_lGroupId;
    long m_lUserId;
    String m_strGroupName;
    Vector m_vGroupMembers;
    
    public long getGroupId()
    {
        return m_lGroupId;
    }

    public long getUserId()
    {
        return m_lUserId;
    }

    public String getGroupName()
    {
        return m_strGroupName;
    }

    public Vector getGroupMembers()
    {
        return m_vGroupMembers;
    }

    /**
     * Creates the Vector on first use and appends without checking for duplicates.
     */
    public void addMember(GroupMember cMember)
    {
        if(null==m_vGroupMembers)
        {
            m_vGroupMembers = new Vector();
        }

        m_vGroupMembers.addElement(cMember);
    }

    /**
     * Assigns the given Vector itself, null included, replacing anything addMember collected.
     */
    public Group setGroupMembers(Vector vMember)
    {
        m_vGroupMembers = vMember;
        return this;
    }

    public Group setGroupId(long lId)
    {
       m_lGroupId = lId;
       return this;
    }

    public Group setUserId(long lId)
    {
        m_lUserId = lId;
        return this;
    }

    public Group setGroupName(String strName)
    {
        m_strGroupName = strName;
        return this;
    }

}
