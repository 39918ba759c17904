/*
 * Holds one community record with its owner user id, name, password, unread-message count and an
 * optional list of members. The member list stays null until addMember or setCommunityMember fills
 * it, so readers of getCommunityMembers must handle null. Setters return the instance for
 * chaining, and the two string setters ignore null.
 */
package com.belrebex.db.msg;

import java.io.Serializable;
import java.util.Vector;

public class Community implements Serializable
{
	static final long serialVersionUID = 5971956053351708380L;

    public Community()
    {
        m_lCommunityId = 0;
        m_lUserId = 0;
        m_strCommunityName = "";
        m_strPassword = "";
        m_vMembers = null;
        m_nNewMessageCount = 0;
    }

    long    m_lCommunityId;
    long    m_lUserId;
    String  m_strCommunityName;
    String  m_strPassword;
    Vector  m_vMembers;     //vector of CommunityMember
    int     m_nNewMessageCount;


    public long getCommunityId()
    {
        return m_lCommunityId;
    }

    public long getUserId()
    {
        return m_lUserId;
    }

    public String getCommunityName()
    {
        return m_strCommunityName;
    }

    public String getPassword()
    {
        return m_strPassword;
    }

    public int getNewMessageCount()
    {
        return m_nNewMessageCount;
    }

    public Vector getCommunityMembers()
    {
        return m_vMembers;
    }

    /**
     * Creates the Vector on the first add, then appends members in call order without checking for
     * duplicates.
     */
    public void addMember(CommunityMember cMember)
    {
        if(null==m_vMembers)
        {
            m_vMembers = new Vector();    
        }

        m_vMembers.addElement(cMember);
    }

    /**
     * Stores the given Vector itself, null included, replacing any list addMember built, so the
     * caller's later changes to that Vector show up here.
     */
    public Community setCommunityMember(Vector vMember)
    {
        m_vMembers = vMember;
        return this;
    }

    public Community setCommunityId(long lId)
    {
        if(lId != m_lCommunityId)
        {
            m_lCommunityId = lId;
        }
        return this;
    }

    public Community setUserId(long lId)
    {
        if(lId != m_lUserId)
        {
            m_lUserId = lId;
        }
        return this;
    }

    /**
     * A null name leaves the current name in place; for example, after setCommunityName("a") then
     * setCommunityName(null), getCommunityName still returns "a".
     */
    public Community setCommunityName(String strName)
    {
        if(strName!=null && !strName.equals(m_strCommunityName))
        {
            m_strCommunityName = strName;
        }
        return this;
    }

    /**
     * Same rule as the name: null is ignored and the stored password is kept.
     */
    public Community setPassword(String strPwd)
    {
        if(strPwd!=null && !strPwd.equals(m_strPassword))
        {
            m_strPassword = strPwd;
        }
        return this;
    }

    public Community setNewMessageCount(int nCount)
    {
        m_nNewMessageCount = nCount;        
        return this;
    }

}
