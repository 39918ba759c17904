/*
 * Holds one entry of a group: its own id, the owning group id, first and last name, email, phone,
 * a user id, and the WAP alert flag with a subscriber number. All string fields start as empty
 * strings rather than null and all ids start at 0. bIsWapValid reports whether a subscriber number
 * is present, and setters return the instance for chaining.
 */
package com.belrebex.db.msg;

import java.io.Serializable;

public class GroupMember implements Serializable
{
	static final long serialVersionUID = 3246349586052249932L;

    public GroupMember()
    {
        m_lGroupMemberId = 0;
        m_lGroupId = 0;
        m_strFirstName = "";
        m_strLastName = "";    
        m_strEmail = "";
        m_strPhone = "";
        m_lUserId = 0;
        m_bWapAlertInd = false;
        m_strSubscriberNo = "";
    }

    long    m_lGroupMemberId;
    long    m_lGroupId;
    String  m_strFirstName;
    String  m_strLastName;
    String  m_strEmail;
    String  m_strPhone;
    long    m_lUserId;
    boolean m_bWapAlertInd;
    String  m_strSubscriberNo;

    public long getGroupMemberId()
    {
        return m_lGroupMemberId;
    }

    public long getGroupId()
    {
        return m_lGroupId;
    }

    public String getFirstName()
    {
        return m_strFirstName;
    }

    public String getLastName()
    {
        return m_strLastName;
    }

    public String getEmail()
    {
        return m_strEmail;
    }

    public String getPhone()
    {
        return m_strPhone;
    }

    public long getUserId()
	{
		return m_lUserId;
	}

	public boolean getWapAlertInd()
	{
		return m_bWapAlertInd;
	}

	public String getSubscriberNo()
	{
		return m_strSubscriberNo;
	}

	/**
	 * True only when the subscriber number is neither null nor empty. The constructor default ""
	 * gives false, "12345" gives true, and setSubscriberNo(null) also gives false. The WAP alert
	 * flag itself is not consulted.
	 */
	public boolean bIsWapValid()
	{
		if(m_strSubscriberNo!=null && !m_strSubscriberNo.equals(""))
			return true;
		else
			return false;
	}


    public GroupMember setGroupMemberId(long lId)
    {
        m_lGroupMemberId = lId;
        return this;
    }

    public GroupMember setGroupId(long lId)
    {
        m_lGroupId = lId;
        return this;
    }

    public GroupMember setFirstName(String strFirstName)
    {
        m_strFirstName = strFirstName;
        return this;
    }

    public GroupMember setLastName(String strLastName)
    {
        m_strLastName = strLastName;
        return this;
    }

    public GroupMember setEmail(String strEmail)
    {
        m_strEmail = strEmail;
        return this;
    }

    public GroupMember setPhone(String strPhone)
    {
        m_strPhone = strPhone;
        return this;
    }

    public GroupMember setUserId(long lUserId)
    {
        m_lUserId = lUserId;
        return this;
    }

    public GroupMember setWapAlertInd(boolean b)
    {
        m_bWapAlertInd = b;
        return this;
    }

    public GroupMember setSubscriberNo(String strNo)
    {
        m_strSubscriberNo = strNo;
        return this;
    }
}
